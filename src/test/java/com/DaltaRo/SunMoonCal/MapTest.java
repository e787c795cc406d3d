/*
 * Opens the Map activity in picker mode (mapMode 1), qibla mode (mapMode 2) and eclipse mode,
 * drives it with synthetic touch events, and checks markers, dialogs, stored preferences and the
 * compass bitmap. Each test opens screens through open, which registers them with the
 * RunningScreens rule. The helpers longPress, tap and tapInfoWindow turn LatLng or screen points
 * into MotionEvents on the MapView. The Places shadow replaces Geocoder, so each lookup returns
 * whatever the test put in the shared static list found. setUp empties that list before each test,
 * so lookups return an empty list unless a test adds an address. Results land in the default
 * SharedPreferences, which the tests read back through prefs.
 */
package com.DaltaRo.SunMoonCal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.internal.InProcessMap.MarkerImpl;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The map: one test per job, driven through the maps stand-in with real touches (a long
 * press, a tap on a marker or its info window), then the info-window rules. AsyncTasks run inline;
 * the geocoder answers what a test puts in Places.found.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi", shadows = MapTest.Places.class)
public class MapTest {
    /** Ends the calendar, compass and map screens that a test sets up, and their timers with them. */
    @Rule
    public final RunningScreens running = new RunningScreens();

    /**
     * The long-press point for both qibla tests.
     */
    private static final LatLng TEHRAN = new LatLng(35.6892, 51.389);

    /** The device's geocoder: every lookup answers the addresses in found. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and shared by every Geocoder instance, so it holds across activities within a
         * test; setUp clears it so one test's addresses never reach the next.
         */
        static final List<Address> found = new ArrayList<>();

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Calls the listener synchronously with the list itself and ignores name and max; with
            // an empty list the app reports NotFound, as the tests expect.
            listener.onGeocode(found);
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
            // Reverse lookups ignore the coordinates as well, so a press anywhere yields the same
            // addresses.
            listener.onGeocode(found);
        }
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Places.found.clear();
    }

    @Test
    public void pickerLongPressProposesThePointAndOkStoresItAndReturnsOk() {
        // The address's own coordinates are 0, 0; the stored latitude must match the pressed
        // marker, not the address.
        Places.found.add(place("Spain", "Calle Mayor 1, Madrid, Spain", 0, 0));
        Map map = open(new Intent().putExtra("mapMode", 1));
        longPress(map.mapView, new LatLng(26.5, 50.0));
        MarkerImpl picked = marker(map.mapView, R.drawable.marker_blue);
        assertEquals(1, Map.pendingCode);
        String message = shadowOf(latestDialog()).getMessage().toString();
        // The dialog text must hold both the country name and the address line.
        assertTrue(message, message.contains("Spain") && message.contains("Calle Mayor 1, Madrid"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Spain", prefs().getString("GPS_LocationName", ""));
        // Coordinates are stored as strings and parsed back, and 1e-6 degrees allows for the
        // decimal formatting.
        assertEquals(picked.position.latitude, Double.parseDouble(prefs().getString("GPS_Latitude", "")), 1e-6);
        assertEquals(picked.position.longitude, Double.parseDouble(prefs().getString("GPS_Longitude", "")), 1e-6);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // OK both sets RESULT_OK and finishes the picker.
        assertTrue(map.isFinishing());
    }

    @Test
    public void pickerPointTheGeocoderCannotNameIsProposedWithItsCoordinates() {
        // No address is queued, so the reverse lookup finds nothing.
        Map map = open(new Intent().putExtra("mapMode", 1));
        longPress(map.mapView, new LatLng(26.5, 50.0));
        assertEquals(map.getString(R.string.NotFound), ShadowToast.getTextOfLatestToast());
        String message = shadowOf(latestDialog()).getMessage().toString();
        assertTrue(message, message.contains(map.getString(R.string.ThisLocation)));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A 0.05 tolerance allows for the point shifting slightly on its way from LatLng to screen
        // pixels and back.
        assertEquals(26.5, Double.parseDouble(prefs().getString("GPS_Latitude", "")), 0.05);
        assertTrue(map.isFinishing());
    }

    @Test
    public void pickedPointTakesTheZoneOfItsRegionAndOpenSeaTheNominalZone() {
        // Home is set next to each press point before the map is opened.
        prefs().edit().putString("GPS_Latitude", "28.6").putString("GPS_Longitude", "77.2").commit();
        Places.found.add(place("India", "Connaught Place, New Delhi, India", 0, 0));
        Map map = open(new Intent().putExtra("mapMode", 1));
        longPress(map.mapView, new LatLng(28.63, 77.22));
        String message = shadowOf(latestDialog()).getMessage().toString();
        // The five and a half hour offset must be shown as GMT+5:30 and stored as 5.5.
        assertTrue(message, message.contains("GMT+5:30"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5.5", prefs().getString("GPS_TimeZone", ""));

        Places.found.clear();
        prefs().edit().putString("GPS_Latitude", "-10").putString("GPS_Longitude", "-25").commit();
        Map sea = open(new Intent().putExtra("mapMode", 1));
        longPress(sea.mapView, new LatLng(-10.02, -25.03));
        message = shadowOf(latestDialog()).getMessage().toString();
        // With no address the nominal zone applies: round(-25.03 / 15) = round(-1.67) = -2, shown
        // in whole hours with no minutes part.
        assertTrue(message, message.contains("GMT-2") && !message.contains("GMT-2:"));
    }

    @Test
    public void qiblaLongPressPutsTheTurnedMarkerAndTheLinesAndMarkerClickRedrawsTheCompass() {
        Map map = open(new Intent().putExtra("mapMode", 2));
        // The dial before any press, kept for comparison.
        Bitmap plain = compass(map);
        longPress(map.mapView, TEHRAN);
        MarkerImpl qibla = marker(map.mapView, R.drawable.direction_marker);
        assertEquals(TEHRAN.latitude, qibla.position.latitude, 0.1);
        // The marker is rotated by the initial great-circle bearing to the Kaaba, which
        // bearingToKaaba recomputes here, to within 0.01 degrees.
        assertEquals(bearingToKaaba(qibla.position), qibla.rotation, 0.01);
        assertEquals(map.getString(R.string.ThisLocation), qibla.options.title);
        assertTrue(qibla.options.snippet, qibla.options.snippet.startsWith(map.getString(R.string.QiblaBearing)
                + ": " + String.format(Locale.ROOT, "%.1f", bearingToKaaba(qibla.position))));
        // One press must leave exactly two overlays on the map.
        assertEquals(2, map.overlays.size());
        Bitmap turned = compass(map);
        assertFalse(turned.sameAs(plain));
        // drawCompass(-1f) redraws the dial, so the sameAs check below proves that the marker tap
        // drew the turned dial again.
        map.compass.drawCompass(-1f);
        tap(map.mapView, map.mapView.toScreenLocation(qibla.position));
        assertTrue(compass(map).sameAs(turned));
    }

    @Test
    public void compassOverlayPointsAtHomesQiblaAndTheDotAtThePressedPlacesQibla() {
        Map map = open(new Intent().putExtra("mapMode", 2));
        longPress(map.mapView, TEHRAN);
        Bitmap dial = compass(map);
        map.compass.drawCompass(-1f);
        Bitmap plain = compass(map);
        // The bitmap's radius and the radius of an inner circle 0.8 of its width; for a 200 px
        // wide bitmap, (int) (200 * 0.8f) / 2 = 80, beside 100.
        int radius = dial.getWidth() / 2, smallRadius = (int) (dial.getWidth() * 0.8f) / 2;
        // The green needle of the overlay, half-way out along home's qibla bearing.
        double home = bearingToKaaba(new LatLng(map.calendar.latitude, map.calendar.longitude));
        // Shifting by 16 and 8 and masking with 0xFF unpacks the red and green bytes of the ARGB
        // pixel; the low byte is blue.
        int needle = dialPixel(dial, home, smallRadius / 2), red = needle >> 16 & 0xFF, green = needle >> 8 & 0xFF;
        // Green must exceed twice red and twice blue, a loose check for a green pixel that needs
        // no exact shade: 0xFF20A010 gives red 32, green 160, blue 16 and passes.
        assertTrue(Integer.toHexString(needle), green > 2 * red && green > 2 * (needle & 0xFF));
        // The red dot sits on the ring at the pressed place's qibla bearing, not a quarter turn on.
        double place = bearingToKaaba(marker(map.mapView, R.drawable.direction_marker).position);
        // Midway between the two radii, (100 + 80) / 2 = 90 for a 200 px dial.
        float ring = (radius + smallRadius) / 2f;
        assertFalse(dialPixel(dial, place, ring) == dialPixel(plain, place, ring));
        // The pixel must differ from the plain dial at the bearing and match it a quarter turn on,
        // which fails if the dot is drawn 90 degrees off.
        assertEquals(dialPixel(plain, place + 90, ring), dialPixel(dial, place + 90, ring));
    }

    @Test
    public void eclipseMapZoomsToElevenAndLongPressShowsTheLocalCircumstances() {
        // An ECLIPSE extra carrying a String Julian day opens the eclipse mode rather than a
        // mapMode.
        Map map = open(new Intent().putExtra("ECLIPSE", "2461442.5"));
        // Half a second of clock time lets the delayed eclipse drawing run.
        idleFor(500);
        assertEquals(11f, map.mapView.map.maxZoom, 0f);
        assertNotNull(marker(map.mapView, map.getString(R.string.map_greatest_eclipse) + " (" + map.getString(R.string.SolarEclipse) + ")"));
        // Before any press, the overlay text starts with the home location's name.
        assertTrue(map.overlayText.getText().toString().startsWith(map.calendar.locationName));
        longPress(map.mapView, new LatLng(-25.0, -45.0));
        String shown = map.overlayText.getText().toString();
        assertEquals(View.VISIBLE, map.overlayView.getVisibility());
        // After the press, the overlay must be visible, labelled ThisLocation and report an
        // annular eclipse.
        assertTrue(shown, shown.startsWith(map.getString(R.string.ThisLocation)) && shown.contains("Annular"));
    }

    @Test
    public void foundPlaceIsStoredOnOkAndAPlaceNotFoundEndsWithItsMessage() {
        Map map = open(new Intent().putExtra("mapMode", 2));
        // Places.found is still empty, so the search shows NotFound and the result stays
        // RESULT_CANCELED.
        findPlace(map, "Atlantis");
        assertEquals(map.getString(R.string.NotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());

        // From here the geocoder answers Cairo, and OK must store its latitude text, return
        // RESULT_OK and move the home marker to its longitude.
        Places.found.add(place("Egypt", "Cairo, Egypt", 30.0444, 31.2357));
        findPlace(map, "Cairo");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("30.0444", prefs().getString("GPS_Latitude", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(31.2357, marker(map.mapView, R.drawable.ic_home).position.longitude, 1e-9);
    }

    @Test
    public void optionsAreSavedOnOkAndApplied() {
        Map map = open(new Intent().putExtra("mapMode", 2));
        // Menu item 2 starts Map_Options, which is built from the started intent so it sees the
        // same extras.
        shadowOf(map).clickMenuItem(2);
        Intent started = shadowOf(map).getNextStartedActivity();
        Map_Options options = Robolectric.buildActivity(Map_Options.class, started).setup().get();
        // In qibla mode chkBox5 is shown and chkBox7 is hidden.
        assertEquals(View.VISIBLE, options.findViewById(R.id.chkBox5).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.chkBox7).getVisibility());
        ((CheckBox) options.findViewById(R.id.chkBox1)).setChecked(true);
        ((CheckBox) options.findViewById(R.id.chkBox2)).setChecked(false);
        ViewGroup boxes = (ViewGroup) options.findViewById(R.id.chkBox1).getParent();
        // The last child of the check boxes' parent is clicked as the confirming button, which
        // saves the options and finishes the screen.
        boxes.getChildAt(boxes.getChildCount() - 1).performClick();
        assertTrue(options.isFinishing());
        assertTrue(prefs().getBoolean("MapIsSatelliteMode", false));
        // No preference may have been written under an empty key.
        assertFalse(prefs().contains(""));
        // The result is delivered as RESULT_CANCELED, yet the map must still apply the saved
        // options: map type 2 and a hidden zoom-in button.
        shadowOf(map).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, map.mapView.map.mapType);
        assertEquals(View.GONE, map.mapView.zoomInButton.getVisibility());
    }

    @Test
    public void homeInfoWindowTogglesRiseAndSetAndPickerWarnsWhenGpsIsOff() {
        Map map = open(new Intent().putExtra("mapMode", 2));
        idleFor(3500); // the blink on home ends; the top of home's icon is clear of its qibla arrow
        RectF home = map.mapView.markerBounds(marker(map.mapView, R.drawable.ic_home));
        // markerBounds gives the icon's screen rectangle, and the point 2 px below its top edge
        // lies inside it.
        tap(map.mapView, new PointF(home.centerX(), home.top + 2));
        // Tapping home's info window turns rise and set on, saves MapShowRiseAndSet and adds a
        // sun_tiny marker.
        tapInfoWindow(map.mapView);
        assertTrue(map.showRiseAndSet && prefs().getBoolean("MapShowRiseAndSet", false));
        assertNotNull(marker(map.mapView, R.drawable.sun_tiny));

        LocationManager manager = (LocationManager) map.getSystemService(LocationManager.class);
        // With the GPS provider off, tapping home's info window in the picker must show GPSIsOff
        // and leave picker.marker null.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Map picker = open(new Intent().putExtra("mapMode", 1));
        tap(picker.mapView, picker.mapView.toScreenLocation(marker(picker.mapView, R.drawable.ic_home).position));
        tapInfoWindow(picker.mapView);
        assertEquals(map.getString(R.string.GPSIsOff), ShadowToast.getTextOfLatestToast());
        assertNull(picker.marker);
    }

    // ---- helpers ----

    private Map open(Intent extras) {
        // The caller's extras are merged into an explicit intent for Map.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Map.class).putExtras(extras);
        Map map = running.setup(Robolectric.buildActivity(Map.class, intent));
        idle();
        return map;
    }

    private static void findPlace(Map map, String name) {
        // Menu item 1 opens the search dialog whose content view is the EditText.
        shadowOf(map).clickMenuItem(1);
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Address place(String country, String line, double lat, double lon) {
        Address address = new Address(Locale.ENGLISH);
        address.setCountryName(country);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /** The newest marker that shows this title or icon (a drawable id). */
    private static MarkerImpl marker(MapView view, Object shown) {
        MarkerImpl found = null;
        for (MarkerImpl marker : view.map.markers) {
            // Later markers overwrite found, so the newest match wins; shown is compared with both
            // the title and the icon id, so a String title and an Integer drawable id share this
            // helper.
            if (shown.equals(marker.options.title) || shown.equals(marker.iconResource())) found = marker;
        }
        // Fails with the looked-up title or id when no marker matches.
        assertNotNull(String.valueOf(shown), found);
        return found;
    }

    private static void longPress(MapView view, LatLng point) {
        PointF at = view.toScreenLocation(point);
        long down = SystemClock.uptimeMillis();
        // Down and up share one downTime; 700 ms of looper time passes between them, longer than
        // the platform's default long-press timeout, so the gesture counts as a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        idleFor(700);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    private static void tap(MapView view, PointF at) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // The up comes 50 ms after the down in event time and no looper time passes, so this is a
        // tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    private static void tapInfoWindow(MapView view) {
        RectF window = view.infoWindowBounds();
        // A null rectangle means no info window is showing.
        assertNotNull(window);
        tap(view, new PointF(window.centerX(), window.centerY()));
    }

    /** Initial great-circle bearing from a point to the Kaaba, in degrees from north. */
    private static double bearingToKaaba(LatLng from) {
        // 21.4225 N, 39.8262 E is used as the Kaaba; dl is the longitude difference to it.
        double p1 = Math.toRadians(from.latitude), p2 = Math.toRadians(21.4225), dl = Math.toRadians(39.8262 - from.longitude);
        double y = Math.sin(dl) * Math.cos(p2), x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        // The forward-azimuth formula; atan2 gives -180 to 180, and adding 360 then taking % 360
        // maps that to 0 to 360, so -90 becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static Bitmap compass(Map map) {
        // The compass image's drawable must be a BitmapDrawable for this cast.
        return ((BitmapDrawable) map.compass.compassImage.getDrawable()).getBitmap();
    }

    /** The dial's pixel at a bearing from north and a distance from its centre. */
    private static int dialPixel(Bitmap dial, double bearing, float distance) {
        double a = Math.toRadians(bearing);
        // Bearings run clockwise from north and screen y grows downward, so x adds sin and y
        // subtracts cos; bearing 90 at distance 80 on a 200 px dial gives pixel (180, 100).
        return dial.getPixel((int) Math.round(dial.getWidth() / 2f + Math.sin(a) * distance),
                (int) Math.round(dial.getHeight() / 2f - Math.cos(a) * distance));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the paused main-looper clock on by ms, running the delayed posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
