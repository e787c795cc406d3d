package com.DaltaRo.SunMoonCal;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.RuntimeRemoteException;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.maps.CompassControl;
import app.prefs.AppPrefs;
import app.prefs.EclipseCalculator;
import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarData;
import app.sunmoon.CalendarModel;
import app.sunmoon.CompassView;
import app.sunmoon.DialogClickHandler;
import app.sunmoon.DialogClickHandler2;
import app.sunmoon.DialogOptionListener;
import app.sunmoon.EventCalc;
import app.sunmoon.GeocodeTask;
import app.sunmoon.LunarEclipse;
import app.sunmoon.MapEventHandler;
import app.sunmoon.ServicePollTimer;
import app.sunmoon.SolarEclipse;
import app.sunmoon.TimeZoneRegion;
import app.sunmoon.UiThreadTask;
import app.work.data.MapDelegate;
import callback.DeferredCallback;
import versions.VersionUtils;
import mapobjects.PolylineSettings;
import maps.listeners.UiSettingsProxy;
import markers.MarkerOptions;
import markers.Overlay;
import remote.RemoteBinder;
import support.MapReadyDelegate;
import wrapper.ObjectWrapper;

/**
 * The map screen, in three modes. 1 (extra mapMode 1, from Pref_Main): pick a location; a long press,
 * a dragged marker or the my-location dot proposes a point, reverse-geocoded where a geocoder answers,
 * and OK stores it and returns RESULT_OK. 2 (mapMode 2, or the QIBLAICON/QIBLALINE extras): the qibla
 * from home and from any long-pressed point, with a compass overlay. 3 (extra ECLIPSE, a JD): the
 * eclipse of that day; a long press or a click on the eclipse or home marker shows the local
 * circumstances. The map's events arrive in the listener stubs of maps.listeners, which call back here.
 */
public class Map extends Activity {

    /** The Kaaba, the end of every qibla line. */
    public static final double KAABA_LATITUDE = 21.4225;
    public static final double KAABA_LONGITUDE = 39.8262;
    private static final int REQUEST_OPTIONS = 3;
    private static final int MENU_FIND_PLACE = 1;
    private static final int MENU_OPTIONS = 2;
    /** DeferredCallback kind of a camera update (MapDelegate.animateCamera sends its target). */
    private static final int CAMERA_UPDATE = 27;

    /** 1 while a picked point waits for the user's answer, else 0. */
    public static int pendingCode;

    public MapDelegate mapDelegate;
    public int mode;
    public CompassView compass;
    /** The local-circumstances panel (mode 3). */
    public View overlayView;
    public TextView overlayText;
    public boolean loaded;
    /** Lines of the last long-pressed point (mode 2). */
    public List<Overlay> overlays;
    /** The marker of the last long-pressed or picked point. */
    public CompassControl marker;
    public boolean showRiseAndSet;
    public CalendarModel calendar;
    /** The eclipse data (mode 3); MapWaitTimer waits until it is loaded. */
    public CalendarData eclipseData;
    /** The name typed in the find-place dialog. */
    public String locationName;

    public MapView mapView;
    public double eclipseJd;
    public SolarEclipse solarEclipse;
    public LunarEclipse lunarEclipse;
    public boolean qiblaIcon = true;
    public boolean qiblaLine = true;
    /** The reverse geocoding of a picked point, until its dialog is answered. */
    public GeocodeTask pendingTask;
    /** Markers and lines drawn around home; updateLocation replaces them. */
    private final List<CompassControl> homeMarkers = new ArrayList<>();
    private final List<Overlay> homeLines = new ArrayList<>();
    private CompassControl homeQibla;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendar = new CalendarModel(this);

        Intent intent = getIntent();
        mode = intent.getIntExtra("mapMode", 0);
        String eclipse = intent.getStringExtra("ECLIPSE");
        if (eclipse != null) {
            mode = 3;
            eclipseJd = Double.parseDouble(eclipse);
        }
        // The old main screen asks for the qibla with two extras and no mode.
        if (intent.hasExtra("QIBLAICON") || intent.hasExtra("QIBLALINE")) {
            mode = 2;
            qiblaIcon = "1".equals(intent.getStringExtra("QIBLAICON"));
            qiblaLine = "1".equals(intent.getStringExtra("QIBLALINE"));
        }
        if (mode < 1 || mode > 3) {
            mode = 2;
        }
        showRiseAndSet = AppPrefs.prefs(this).getBoolean("MapShowRiseAndSet", false);

        setContentView(R.layout.map_main);
        setTitle(mode == 1 ? R.string.SetAsNewLocation : mode == 2 ? R.string.Qibla : R.string.Eclipse);
        ActionBar bar = getActionBar();
        if (bar != null) {
            AppUtils.styleActionBar(this, bar);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        overlayView = findViewById(R.id.map_overlay_sv);
        overlayText = (TextView) findViewById(R.id.map_overlay_tv);
        overlayView.setOnClickListener(v -> v.setVisibility(View.GONE));
        // Only the qibla map shows the compass.
        compass = new CompassView(this, calendar, mode == 2);
        if (mode == 3) {
            eclipseData = new CalendarData(calendar);
        }

        mapView = (MapView) findViewById(R.id.map_view);
        // MapReadyStub stores the map in mapDelegate and registers the other listener stubs.
        mapView.getMapAsync(new MapReadyDelegate(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (compass.available) {
            compass.sensorManager.registerListener(compass, compass.magneticSensor, SensorManager.SENSOR_DELAY_UI);
            compass.sensorManager.registerListener(compass, compass.accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // Sun and moon markers move with the time: redraw them every minute.
        timer = new Timer(true);
        timer.schedule(new UiThreadTask(this, () -> {
            if (loaded && showRiseAndSet && mode != 1) {
                updateLocation(calendar.latitude, calendar.longitude);
            }
        }, 2), 60000L, 60000L);
    }

    @Override
    public void onPause() {
        if (compass.available) {
            compass.sensorManager.unregisterListener(compass);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    // ---------------------------------------------------------------------------------------------
    // Called by the listener stubs
    // ---------------------------------------------------------------------------------------------

    /** After the map has loaded (MapLoadedStub): options, home content and camera. */
    public void setupMap() {
        SharedPreferences prefs = AppPrefs.prefs(this);
        applyOptions();
        updateLocation(calendar.latitude, calendar.longitude);
        LatLng start = new LatLng(calendar.latitude, calendar.longitude);
        if (prefs.getBoolean("MapMoveToCurrentLocation", false)) {
            Location fix = lastKnownLocation();
            if (fix != null) {
                start = new LatLng(fix.getLatitude(), fix.getLongitude());
            }
        }
        moveCamera(start, mode == 1 ? 10f : mode == 2 ? 4f : 2f, prefs.getBoolean("MapAnimateToHome", true));
        if (mode == 2 && qiblaIcon && homeQibla != null) {
            compass.callback = homeQibla;
            compass.drawCompass((float) AppUtils.bearingTo(calendar.latitude, calendar.longitude, 5));
            // A blue marker blinks on home for three seconds and then hides.
            MarkerOptions pulse = new MarkerOptions();
            pulse.position = new LatLng(calendar.latitude, calendar.longitude);
            pulse.icon = VersionUtils.bitmapFromResource(R.drawable.marker_blue);
            CompassControl blink = mapDelegate.addMarker(pulse);
            homeMarkers.add(blink);
            new ServicePollTimer(3000L, blink).start();
        }
    }

    /** Eclipse data has loaded (MapWaitTimer): eclipse markers, camera and the circumstances at home. */
    public void finishLoading() {
        solarEclipse = eclipseData.sunEventAt(eclipseJd);
        lunarEclipse = eclipseData.moonEventAt(eclipseJd);
        invalidateOptionsMenu();
        updateLocation(calendar.latitude, calendar.longitude);
        LatLng greatest = greatestEclipse();
        if (greatest != null) {
            moveCamera(greatest, 2f, AppPrefs.prefs(this).getBoolean("MapAnimateToHome", true));
        }
        selectLocation(calendar.latitude, calendar.longitude, "home");
    }

    /**
     * Reloads the stored location. When it changed (a find-place or picked location was stored),
     * the result is RESULT_OK and mode 1 closes; otherwise the map is redrawn around home. A picked
     * point whose reverse geocoding failed is proposed with its coordinates only.
     */
    public void refresh() {
        double oldLatitude = calendar.latitude;
        double oldLongitude = calendar.longitude;
        String oldName = calendar.locationName;
        calendar.loadPreferences();
        boolean changed = calendar.latitude != oldLatitude || calendar.longitude != oldLongitude
                || !String.valueOf(calendar.locationName).equals(String.valueOf(oldName));
        GeocodeTask failed = null;
        if (changed) {
            setResult(RESULT_OK);
            compass.updateDeclination();
        } else if (pendingTask != null && pendingTask.errorMessage != null && pendingTask.errorMessage.length() > 0) {
            failed = pendingTask;
        }
        pendingTask = null;
        pendingCode = failed != null ? 1 : 0;
        if (changed && mode == 1) {
            finish();
            return;
        }
        if (mapDelegate == null) {
            return;
        }
        if (pendingCode == 0) {
            removeSelection();
        }
        updateLocation(calendar.latitude, calendar.longitude);
        if (changed) {
            moveCamera(new LatLng(calendar.latitude, calendar.longitude), mode == 3 ? 2f : 4f, true);
        }
        if (failed != null) {
            proposeWithoutAddress(failed);
        }
    }

    /** Redraws what belongs to home at lat/lon: its marker, the qibla, rise and set, the eclipse markers. */
    public void updateLocation(double lat, double lon) {
        if (mapDelegate == null) {
            return;
        }
        for (CompassControl m : homeMarkers) {
            m.remove();
        }
        homeMarkers.clear();
        for (Overlay line : homeLines) {
            line.remove();
        }
        homeLines.clear();
        LatLng home = new LatLng(lat, lon);

        if (mode == 2 && qiblaLine) {
            homeLines.addAll(drawCircle(lat, lon, 0xFF00AA00, 3));
            MarkerOptions kaaba = new MarkerOptions();
            kaaba.position = new LatLng(KAABA_LATITUDE, KAABA_LONGITUDE);
            kaaba.icon = VersionUtils.bitmapFromResource(R.drawable.qibla_tiny);
            kaaba.anchorV = 0.5f;
            kaaba.title = getString(R.string.map_kaaba);
            kaaba.snippet = buildTitle(KAABA_LATITUDE, KAABA_LONGITUDE);
            addMarker(kaaba, "kaaba");
        }
        if (mode != 1 && showRiseAndSet) {
            drawRiseAndSet(lat, lon);
        }
        if (mode == 3) {
            drawEclipse();
        }

        MarkerOptions options = new MarkerOptions();
        options.position = home;
        options.icon = VersionUtils.bitmapFromResource(R.drawable.ic_home);
        options.anchorV = 0.5f;
        options.title = calendar.locationName;
        options.snippet = mode == 2 ? buildSnippet(lat, lon) : buildTitle(lat, lon);
        // In mode 1 home can be dragged to a new place (MarkerDragStub).
        options.draggable = mode == 1;
        addMarker(options, "home");

        if (mode == 2 && qiblaIcon) {
            CompassControl old = homeQibla;
            MarkerOptions qibla = new MarkerOptions();
            qibla.position = home;
            qibla.rotation = (float) AppUtils.bearingTo(lat, lon, 2);
            qibla.icon = VersionUtils.bitmapFromResource(R.drawable.direction_marker);
            qibla.anchorU = 0.5f;
            qibla.anchorV = 0.5f;
            qibla.title = getString(R.string.Qibla);
            qibla.snippet = buildSnippet(lat, lon);
            homeQibla = addMarker(qibla, "qibla");
            if (compass.callback == null || compass.callback == old) {
                compass.callback = homeQibla;
            }
        }
    }

    /** Coordinates of a point as text, in the user's coordinate format. */
    public String buildTitle(double lat, double lon) {
        return AppUtils.formatCoord(calendar, lat, 1) + ", " + AppUtils.formatCoord(calendar, lon, 0);
    }

    /** Qibla bearing and distance from a point. */
    public String buildSnippet(double lat, double lon) {
        return getString(R.string.QiblaBearing) + ": " + AppUtils.bearingTo(lat, lon, 2) + "\u00B0, "
                + getString(R.string.QiblaDistance) + ": "
                + AppUtils.formatQiblaDistance(calendar, AppUtils.qiblaDistance(lat, lon, 0), 0);
    }

    /**
     * The great circle from a point to the Kaaba and a ring of 100 km around the point, in the given
     * colour and width; the caller removes them later.
     */
    public List<Overlay> drawCircle(double lat, double lon, int argb, int width) {
        List<Overlay> lines = new ArrayList<>();
        PolylineSettings route = new PolylineSettings().color(argb).width(width);
        double[] a = unitVector(lat, lon);
        double[] b = unitVector(KAABA_LATITUDE, KAABA_LONGITUDE);
        double angle = Math.acos(Math.max(-1, Math.min(1, a[0] * b[0] + a[1] * b[1] + a[2] * b[2])));
        int steps = 64;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double wa = angle < 1e-9 ? 1 - f : Math.sin((1 - f) * angle) / Math.sin(angle);
            double wb = angle < 1e-9 ? f : Math.sin(f * angle) / Math.sin(angle);
            double x = wa * a[0] + wb * b[0], y = wa * a[1] + wb * b[1], z = wa * a[2] + wb * b[2];
            route.add(new LatLng(Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x))));
        }
        lines.add(mapDelegate.addPolyline(route));
        PolylineSettings ring = new PolylineSettings().color(argb).width(width);
        for (int bearing = 0; bearing <= 360; bearing += 10) {
            ring.add(destination(lat, lon, bearing, 100.0));
        }
        lines.add(mapDelegate.addPolyline(ring));
        return lines;
    }

    /** Shows the local circumstances of the eclipse at a point (mode 3). */
    public void selectLocation(double lat, double lon, String tag) {
        if (eclipseData == null || !eclipseData.isLoaded) {
            return;
        }
        String heading;
        if ("home".equals(tag)) {
            heading = calendar.locationName;
        } else if ("eclLunGE".equals(tag)) {
            heading = getString(R.string.map_greatest_eclipse) + " (" + getString(R.string.LunarEclipse) + ")";
        } else {
            heading = getString(R.string.ThisLocation);
        }
        StringBuilder html = new StringBuilder();
        html.append("<b>").append(heading).append("</b><br>").append(buildTitle(lat, lon)).append("<br>");
        if (solarEclipse == null && lunarEclipse == null) {
            html.append(getString(R.string.NoEclipse));
        }
        if (solarEclipse != null) {
            html.append("<b>").append(getString(R.string.SolarEclipse)).append("</b> ")
                    .append(solarEclipse.eclTypeA).append("<br>");
            if (solarEclipse.valueList != null) {
                html.append(new EclipseCalculator(calendar).buildDescription(lat, lon, solarEclipse.valueList));
            }
        }
        if (lunarEclipse != null) {
            html.append("<br><b>").append(getString(R.string.LunarEclipse)).append("</b> ")
                    .append(lunarEclipse.typeA).append("<br>");
            html.append(new EventCalc(calendar, lunarEclipse, eclipseJd).buildEvents(lat, lon));
        }
        overlayText.setText(Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY));
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * A point picked in mode 1: "new" with the pressed or dropped point, "gps" (my-location click)
     * and "home" (home's info window, with GPS on) with the device's last fix. It is marked and
     * reverse-geocoded; GeocodeTask's dialog stores it on OK.
     */
    public static void handleSelection(Map map, String kind, LatLng point) {
        double lat;
        double lon;
        if (point != null) {
            lat = point.latitude;
            lon = point.longitude;
        } else {
            Location fix = map.lastKnownLocation();
            if (fix == null) {
                AppUtils.showToast(map, map.getString(R.string.map_no_fix));
                return;
            }
            lat = fix.getLatitude();
            lon = fix.getLongitude();
        }
        if (map.marker != null) {
            map.marker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        options.position = new LatLng(lat, lon);
        options.icon = VersionUtils.bitmapFromResource(R.drawable.marker_blue);
        options.title = map.getString(R.string.ThisLocation);
        options.snippet = map.buildTitle(lat, lon);
        options.draggable = true;
        map.marker = map.mapDelegate.addMarker(options);
        map.marker.setTag(kind);

        pendingCode = 1;
        GeocodeTask task = new GeocodeTask(new MapEventHandler(map));
        task.setup(map, map.getString(R.string.SetAsNewLocation), lat, lon, "");
        map.pendingTask = task;
        task.execute();
    }

    // ---------------------------------------------------------------------------------------------
    // Menu and options
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_FIND_PLACE, 0, R.string.map_find_place).setIcon(android.R.drawable.ic_menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_OPTIONS, 1, R.string.map_options).setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both need the map: MapLoadedStub sets loaded and invalidates the menu.
        menu.findItem(MENU_FIND_PLACE).setEnabled(loaded);
        menu.findItem(MENU_OPTIONS).setEnabled(loaded);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_FIND_PLACE:
                showFindPlace();
                return true;
            case MENU_OPTIONS:
                showOptions();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Asks for a place name; DialogClickHandler2 geocodes it and GeocodeTask's dialog stores it. */
    public void showFindPlace() {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(R.string.map_find_place_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.map_find_place)
                .setView(input)
                .setPositiveButton(R.string.OK, new DialogClickHandler2(this, 0, input))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** Map_Options shows one check box per "key#default#label" extra; an empty extra hides its box. */
    public void showOptions() {
        Intent intent = new Intent(this, Map_Options.class);
        intent.putExtra("Title", getString(R.string.map_options));
        intent.putExtra("1", "MapIsSatelliteMode#0#" + getString(R.string.map_opt_satellite));
        intent.putExtra("2", "MapZoomControlVisible#1#" + getString(R.string.map_opt_zoom));
        intent.putExtra("3", "MapMoveToCurrentLocation#0#" + getString(R.string.map_opt_my_location));
        intent.putExtra("4", "MapAnimateToHome#1#" + getString(R.string.map_opt_animate));
        intent.putExtra("5", mode == 2 ? "MapShowCompass#1#" + getString(R.string.map_opt_compass) : "");
        intent.putExtra("6", mode != 1 ? "MapShowRiseAndSet#0#" + getString(R.string.map_opt_rise_set) : "");
        intent.putExtra("7", "");
        startActivityForResult(intent, REQUEST_OPTIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPTIONS) {
            // Map_Options saves on OK and returns no result: the saved options apply either way.
            showRiseAndSet = AppPrefs.prefs(this).getBoolean("MapShowRiseAndSet", false);
            compass.updateVisibility();
            if (mapDelegate != null) {
                applyOptions();
                updateLocation(calendar.latitude, calendar.longitude);
            }
        }
    }

    /** Map type and zoom buttons from the saved options. */
    public void applyOptions() {
        SharedPreferences prefs = AppPrefs.prefs(this);
        mapDelegate.setMapType(prefs.getBoolean("MapIsSatelliteMode", false) ? 2 : 1);
        setUiSetting(1, prefs.getBoolean("MapZoomControlVisible", true));
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    /** One IUiSettingsDelegate switch (1 zoom controls, 2 compass, 6 tilt, ...). */
    private void setUiSetting(int code, boolean on) {
        DeferredCallback uiSettings = mapDelegate.getUiSettings();
        try {
            RemoteBinder settings = (UiSettingsProxy) uiSettings.target;
            Parcel request = settings.obtainData();
            request.writeInt(on ? 1 : 0);
            settings.transactAndRecycle(request, code);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    private void moveCamera(LatLng target, float zoom, boolean animate) {
        mapDelegate.animateCamera(new DeferredCallback(CAMERA_UPDATE,
                ObjectWrapper.wrap(new CameraPosition(target, zoom))), animate ? 1000 : 0);
    }

    private CompassControl addMarker(MarkerOptions options, String tag) {
        CompassControl added = mapDelegate.addMarker(options);
        added.setTag(tag);
        homeMarkers.add(added);
        return added;
    }

    /** Removes the marker and lines of the last long-pressed or picked point. */
    private void removeSelection() {
        if (overlays != null) {
            for (Overlay line : overlays) {
                line.remove();
            }
            overlays = null;
        }
        if (marker != null) {
            if (compass.callback == marker) {
                compass.callback = homeQibla;
            }
            marker.remove();
            marker = null;
        }
    }

    /** Sun and moon rise and set directions from home, and where the sun and moon stand now. */
    private void drawRiseAndSet(double lat, double lon) {
        calendar.setToNow();
        double jd = calendar.julianDay;
        AstroCalc astro = new AstroCalc(calendar);
        astro.sunDay.computeDay(jd);
        astro.moonCalc.computeDay(jd);
        if (astro.sunDay.hasRise) {
            riseSetLine(lat, lon, astro.sunDay.riseAzimuth, 0xFFFFA000, getString(R.string.SunRise), astro.sunDay.sunriseText);
        }
        if (astro.sunDay.hasSet) {
            riseSetLine(lat, lon, astro.sunDay.setAzimuth, 0xFFFF5722, getString(R.string.SunSet), astro.sunDay.sunsetText);
        }
        if (astro.moonCalc.hasMoonArc) {
            riseSetLine(lat, lon, astro.moonCalc.moonRiseAzimuth, 0xFF9E9E9E, getString(R.string.MoonRise), astro.moonCalc.riseText);
        }
        if (astro.moonCalc.moonArcReady) {
            riseSetLine(lat, lon, astro.moonCalc.moonSetAzimuth, 0xFF616161, getString(R.string.MoonSet), astro.moonCalc.setText);
        }
        // julianDay is the day's start; the bodies stand where they are at this minute.
        double[] sun = astro.sunDay.sunState(calendar.baseJulianDay);
        double[] moon = astro.moonCalc.positionAt(calendar.baseJulianDay);
        bodyMarker(lat, lon, sun[4], sun[5], R.drawable.sun_tiny, getString(R.string.Sun), "sun");
        bodyMarker(lat, lon, moon[2], moon[3], R.drawable.moon_tiny, getString(R.string.Moon), "moon");
    }

    private void riseSetLine(double lat, double lon, double azimuth, int argb, String title, String time) {
        LatLng end = destination(lat, lon, azimuth, 500.0);
        homeLines.add(mapDelegate.addPolyline(new PolylineSettings().color(argb).width(4f)
                .add(new LatLng(lat, lon)).add(end)));
        MarkerOptions options = new MarkerOptions();
        options.position = end;
        options.title = title + " " + time;
        options.snippet = getString(R.string.Azimuth) + ": " + AppUtils.roundTo(azimuth, 1) + "\u00B0";
        addMarker(options, "riseSet");
    }

    private void bodyMarker(double lat, double lon, double azimuth, double altitude, int icon, String title, String tag) {
        MarkerOptions options = new MarkerOptions();
        options.position = destination(lat, lon, azimuth, 350.0);
        options.icon = VersionUtils.bitmapFromResource(icon);
        options.anchorV = 0.5f;
        options.title = title;
        options.snippet = getString(R.string.Azimuth) + ": " + AppUtils.roundTo(azimuth, 1) + "\u00B0, "
                + getString(R.string.Altitude) + ": " + AppUtils.roundTo(altitude, 1) + "\u00B0";
        addMarker(options, tag);
    }

    /** The greatest-eclipse points: solar (tag "eclipse") and lunar (tag "eclLunGE"). */
    private void drawEclipse() {
        if (solarEclipse != null && solarEclipse.latitude != null && solarEclipse.longitude != null) {
            MarkerOptions options = new MarkerOptions();
            options.position = new LatLng(solarEclipse.latitude, solarEclipse.longitude);
            options.title = getString(R.string.map_greatest_eclipse) + " (" + getString(R.string.SolarEclipse) + ")";
            options.snippet = solarEclipse.eclTypeA + " " + solarEclipse.peakDate + " " + solarEclipse.peakTime;
            addMarker(options, "eclipse");
        }
        if (lunarEclipse != null) {
            double lat = parseCoordinate(lunarEclipse.latitudeText);
            double lon = parseCoordinate(lunarEclipse.longitudeText);
            if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                MarkerOptions options = new MarkerOptions();
                options.position = new LatLng(lat, lon);
                options.icon = VersionUtils.bitmapFromResource(R.drawable.moon_tiny);
                options.anchorV = 0.5f;
                options.title = getString(R.string.map_greatest_eclipse) + " (" + getString(R.string.LunarEclipse) + ")";
                options.snippet = lunarEclipse.typeA + " " + lunarEclipse.peakDate + " " + lunarEclipse.peakTime;
                addMarker(options, "eclLunGE");
            }
        }
    }

    private LatLng greatestEclipse() {
        if (solarEclipse != null && solarEclipse.latitude != null && solarEclipse.longitude != null) {
            return new LatLng(solarEclipse.latitude, solarEclipse.longitude);
        }
        if (lunarEclipse != null) {
            double lat = parseCoordinate(lunarEclipse.latitudeText);
            double lon = parseCoordinate(lunarEclipse.longitudeText);
            if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                return new LatLng(lat, lon);
            }
        }
        return null;
    }

    /** "12.5N", "40W" or "-12.5" in degrees; NaN when unreadable. */
    private static double parseCoordinate(String text) {
        if (text == null) {
            return Double.NaN;
        }
        String t = text.trim().toUpperCase();
        double sign = 1;
        if (t.endsWith("S") || t.endsWith("W")) {
            sign = -1;
        }
        t = t.replaceAll("[NSEW]", "");
        try {
            return sign * Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * A picked point the geocoder could not name: the same dialog as GeocodeTask's, with the
     * coordinates for an address and the zone of the region that contains the point.
     */
    private void proposeWithoutAddress(GeocodeTask task) {
        task.latitude = AppUtils.roundTo(task.latitude, 6);
        task.longitude = AppUtils.roundTo(task.longitude, 6);
        task.country = getString(R.string.ThisLocation);
        task.address = buildTitle(task.latitude, task.longitude);
        double zone = Math.round(task.longitude / 15.0);
        for (TimeZoneRegion region : AppUtils.getTimeZoneRegions(this)) {
            if (AppUtils.isInsideRegion(task.longitude, task.latitude, region.boundary)) {
                zone = region.offset;
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_home)
                .setTitle(R.string.SetAsNewLocation)
                .setMessage(AppUtils.buildLocationMessage(calendar, task.country, task.address, task.latitude, task.longitude, zone))
                .setPositiveButton(getString(R.string.OK), new DialogOptionListener(task, zone, 1))
                .setNegativeButton(getString(R.string.Cancel), new DialogClickHandler(6, task))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** The newest last-known fix of any provider, or null without a fix or a location permission. */
    public Location lastKnownLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                    // a provider this app may not read
                }
            }
        }
        return best;
    }

    private static double[] unitVector(double lat, double lon) {
        double phi = Math.toRadians(lat), lambda = Math.toRadians(lon);
        return new double[]{Math.cos(phi) * Math.cos(lambda), Math.cos(phi) * Math.sin(lambda), Math.sin(phi)};
    }

    /** The point reached from lat/lon along a bearing (degrees from north) after km kilometres. */
    private static LatLng destination(double lat, double lon, double bearing, double km) {
        double d = km / 6371.0;
        double phi = Math.toRadians(lat), lambda = Math.toRadians(lon), theta = Math.toRadians(bearing);
        double phi2 = Math.asin(Math.sin(phi) * Math.cos(d) + Math.cos(phi) * Math.sin(d) * Math.cos(theta));
        double lambda2 = lambda + Math.atan2(Math.sin(theta) * Math.sin(d) * Math.cos(phi), Math.cos(d) - Math.sin(phi) * Math.sin(phi2));
        return new LatLng(Math.toDegrees(phi2), Math.toDegrees(lambda2));
    }
}
