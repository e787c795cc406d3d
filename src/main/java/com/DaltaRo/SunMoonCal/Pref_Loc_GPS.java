/*
 * Shows live GPS readings on one screen: whether the provider is on, satellites used versus seen,
 * a bar chart of satellite signal levels, accuracy, heading, speed, coordinates and a looked-up
 * address. The screen also lets the user save the current fix through a confirmation dialog.
 * onCreate binds label and value views and registers a satellite status listener, using the GNSS
 * callback from Android N and the older GpsStatus listener below that, then draws the first state.
 * onResume and onPause add and remove GPS location updates, while onStart and onStop own a
 * one-second timer. Location callbacks only store values in fields; refreshDisplay turns them into
 * text and starts a reverse geocode after the fix has moved more than 10 km.
 */
package com.DaltaRo.SunMoonCal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.Outlines;
import androidx.activity.DelayedAction;
import androidx.emoji2.text.GnssStatusRegistration;

import callback.DeferredCallback;

import java.util.Arrays;
import java.util.Timer;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;
import app.sunmoon.GeocodeTask;
import app.sunmoon.GnssStatusListener;
import app.sunmoon.GpsSaveListener;
import app.sunmoon.UiThreadTask;

import permissions.PermissionChecker;

public class Pref_Loc_GPS extends Activity implements LocationListener, android.location.GpsStatus.Listener {
    public int screenWidth, screenHeight;
    public CalendarModel helper;
    public Timer localTimeTimer;
    public boolean initialized;
    public LocationManager locationManager = null;
    public TextView gpsStatusView, accuracyView, headingView, speedView, latitudeView, longitudeView, addressView;
    public TextView satellitesInUseView;
    public TextView satelliteMessageView;
    public ImageView satelliteLevelImage;
    /**
     * Signal levels of the satellites used in the latest fix, one per chart bar; null until the
     * first satellite status event arrives.
     */
    public float[] satelliteSnrs;
    public int satellitesTotal, satellitesUsed;
    public String addressPrimary = "", addressSecondary = "";
    public double latitude = 0, longitude = 0, timeZone = 0, bearing = 0, speed = 0, accuracy = 0;
    /**
     * Point the last address lookup ran for; it starts at 0,0 because latitude and longitude are
     * declared, and set to 0, before it.
     */
    public double previousLatitude = latitude, previousLongitude = longitude;
    /**
     * Set by the first fix and never cleared here; it switches refreshDisplay from placeholders to
     * real values.
     */
    public boolean hasLocation = false;
    public GeocodeTask addressTask;
    /**
     * Passed to the OK button's GpsSaveListener; the Cancel button passes 1 instead.
     */
    public static final int INITIAL_VALUE = 0;
    public Button saveButton;
    public GnssStatusListener statusListener;

    @Override
    public final void onDestroy() {
        // The satellite status listeners registered in onCreate are removed with the screen.
        if (this.locationManager != null) {
            // statusListener is only set when the GNSS callback was registered, so a null value
            // means this activity was added as a GpsStatus listener instead.
            if (statusListener != null) this.locationManager.unregisterGnssStatusCallback(statusListener);
            else this.locationManager.removeGpsStatusListener(this);
        }
        super.onDestroy();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_loc_gps);
        int[] screenSize = AppUtils.getScreenSize(this);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        // The content column is clamped to the shorter screen side, so it fits in either
        // orientation.
        int minSize = Math.min(screenHeight,screenWidth);
        LinearLayout allArea_ll = findViewById(R.id.allArea_ll);
        allArea_ll.getLayoutParams().width = minSize;
        AppUtils.setupLayout(this,allArea_ll, 0.05f);
        helper = new CalendarModel(this);
        TextView Status_left, Status_right;
        TextView Used_left, Used_right;
        TextView Acurracy_left, Acurracy_right;
        TextView Heading_left, Heading_right;
        TextView Speed_left, Speed_right;
        TextView Latitude_left, Latitude_right;
        TextView Longitude_left, Longitude_right;
        TextView Address_left, Address_right;
        satelliteLevelImage = findViewById(R.id.SatelliteLevel_iv);
        satelliteMessageView = findViewById(R.id.SatelliteMessage_iv);
        saveButton = findViewById(R.id.Save_btn);
        // In RTL layouts the left and right view ids are swapped, so the *_left variables always
        // hold the label views and the *_right variables the value views.
        if(AppUtils.isRtl()) {
            Status_left = findViewById(R.id.GPS_Status_right);
            Status_right = findViewById(R.id.GPS_Status_left);
            Used_left = findViewById(R.id.Satellites_In_Use_right);
            Used_right = findViewById(R.id.Satellites_In_Use_left);
            Acurracy_left = findViewById(R.id.Accuracy_right);
            Acurracy_right = findViewById(R.id.Accuracy_left);
            Heading_left = findViewById(R.id.Heading_right);
            Heading_right = findViewById(R.id.Heading_left);
            Speed_left = findViewById(R.id.Speed_right);
            Speed_right = findViewById(R.id.Speed_left);
            Latitude_left = findViewById(R.id.Latitude_right);
            Latitude_right = findViewById(R.id.Latitude_left);
            Longitude_left = findViewById(R.id.Longitude_right);
            Longitude_right = findViewById(R.id.Longitude_left);
            Address_left = findViewById(R.id.Address_right);
            Address_right = findViewById(R.id.Address_left);
        }
        else {
            Status_left = findViewById(R.id.GPS_Status_left);
            Status_right = findViewById(R.id.GPS_Status_right);
            Used_left = findViewById(R.id.Satellites_In_Use_left);
            Used_right = findViewById(R.id.Satellites_In_Use_right);
            Acurracy_left = findViewById(R.id.Accuracy_left);
            Acurracy_right = findViewById(R.id.Accuracy_right);
            Heading_left = findViewById(R.id.Heading_left);
            Heading_right = findViewById(R.id.Heading_right);
            Speed_left = findViewById(R.id.Speed_left);
            Speed_right = findViewById(R.id.Speed_right);
            Latitude_left = findViewById(R.id.Latitude_left);
            Latitude_right = findViewById(R.id.Latitude_right);
            Longitude_left = findViewById(R.id.Longitude_left);
            Longitude_right = findViewById(R.id.Longitude_right);
            Address_left = findViewById(R.id.Address_left);
            Address_right = findViewById(R.id.Address_right);
        }
        saveButton.setVisibility(View.GONE);
        Status_left.setText(getString(R.string.GPS));
        Acurracy_left.setText(getString(R.string.Accuracy));
        Heading_left.setText(getString(R.string.Heading));
        Speed_left.setText(getString(R.string.Speed));
        Latitude_left.setText(getString(R.string.Latitude));
        Longitude_left.setText(getString(R.string.Longitude));
        Address_left.setText(getString(R.string.Address));
        Used_left.setText(getString(R.string.SatellitesInUse));
        Status_left.setTextColor(0xAAFFFF00);
        Acurracy_left.setTextColor(0xAAFFFF00);
        Heading_left.setTextColor(0xAAFFFF00);
        Speed_left.setTextColor(0xAAFFFF00);
        Latitude_left.setTextColor(0xAAFFFF00);
        Longitude_left.setTextColor(0xAAFFFF00);
        Address_left.setTextColor(0xAAFFFF00);
        Used_left.setTextColor(0xAAFFFF00);
        // Only the value views are kept in fields; the label views are set once here and not
        // touched again.
        gpsStatusView = Status_right;
        accuracyView = Acurracy_right;
        headingView = Heading_right;
        speedView = Speed_right;
        latitudeView = Latitude_right;
        longitudeView = Longitude_right;
        addressView = Address_right;
        satellitesInUseView = Used_right;
        gpsStatusView.setTextColor(0xAAFFFFFF);
        accuracyView.setTextColor(0xAAFFFFFF);
        headingView.setTextColor(0xAAFFFFFF);
        speedView.setTextColor(0xAAFFFFFF);
        latitudeView.setTextColor(0xAAFFFFFF);
        longitudeView.setTextColor(0xAAFFFFFF);
        addressView.setTextColor(0xAAFFFFFF);
        satellitesInUseView.setTextColor(0xAAFFFFFF);
        // Start up.
        initialized = false;
        // Everything below needs fine location permission; without it the activity finishes
        // straight away.
        if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // From Android N the GnssStatus callback is used and its listener is kept for
            // onDestroy; older versions register this activity as a GpsStatus.Listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (this.locationManager != null) {
                    statusListener = new GnssStatusListener(this);
                    GnssStatusRegistration.register(this.locationManager, statusListener);
                }
            } else {
                if (this.locationManager != null)
                    this.locationManager.addGpsStatusListener(this);
            }
            // Update GPS status.
            boolean isOn = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            updateGpsStatus(isOn);
            //Update the number of satellite searching.
            showSatelliteCount(true);
            //Show the reception status in the graph.
            drawSatelliteChart();
            // Update the display of the new location information.
            refreshDisplay();
        }
        // If the permission is denied, finish the activity.
        else {
            finish();
        }
    }
    @Override
    public final void onStop() {
        super.onStop();
        // A cancelled java.util.Timer cannot be scheduled again, so it is dropped here and onStart
        // builds a new one; purge clears the cancelled task from its queue.
        this.localTimeTimer.cancel();
        this.localTimeTimer.purge();
        this.localTimeTimer = null;
    }
    public final void refreshDisplay() {
        // An address lookup runs only with a fix and network access; the distance from the last
        // looked-up point uses coordinates converted from degrees to radians with the factor
        // π/180.
        if(this.hasLocation == true && AppUtils.isNetworkAvailable(this)) {
            double lat1 = this.latitude * 0.017453292519943295;
            double lat2 = this.previousLatitude * 0.017453292519943295;
            // Great-circle distance in kilometres.
            double distance = Math.acos(Outlines.addCos((this.previousLongitude - this.longitude) * 0.017453292519943295, Math.cos(lat2) * Math.cos(lat1), Math.sin(lat2) * Math.sin(lat1))) * 6371.0;
            // The distance is rounded to two decimals: 10.004 km becomes 10.0 and fails the check,
            // while 10.006 km becomes 10.01 and passes.
            double distanceInKm = Math.round(distance * 100) / 100.0;
            // The previous point starts at 0,0, so the first fix more than 10 km from there
            // triggers a lookup. The previous point moves before the task starts, so the next
            // lookup needs another 10 km move away from this fix.
            if (distanceInKm > 10f) {
                this.previousLatitude = this.latitude;
                this.previousLongitude = this.longitude;
                // Get full address.
                // If the task is in progress, cancel it first.
                if (this.addressTask != null) {
                    this.addressTask.cancel(true);
                    this.addressTask = null;
                }
                // Execute a new geocode task.
                this.addressTask = new GeocodeTask(new DeferredCallback(22, this));
                this.addressTask.silent = true;
                this.addressTask.setup(this, "", this.latitude, this.longitude, "");
                this.addressTask.execute();
            }
        }
        // Without a fix the fields show "-". Latitude and longitude show Searching only while the
        // GPS provider is enabled.
        if(this.hasLocation) {
            this.accuracyView.setText(this.helper.applyDirectionMark((int)this.accuracy + " " + getString(R.string.meterM)));
            this.headingView.setText(this.helper.formatDigits((int)Math.round(this.bearing)) + "°");
            this.speedView.setText(this.helper.applyDirectionMark((int)Math.round(this.speed) + " " + getString(R.string.meterPerSec)));
            this.latitudeView.setText(this.helper.applyDirectionMark(this.latitude + "") + "°");
            this.longitudeView.setText(this.helper.applyDirectionMark(this.longitude + "") + "°");
        }
        else {
            this.accuracyView.setText("-");
            this.headingView.setText("-");
            this.speedView.setText("-");
            if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                this.latitudeView.setText(this.getString(R.string.Searching));
                this.longitudeView.setText(this.getString(R.string.Searching));
            } else {
                this.latitudeView.setText("-");
                this.longitudeView.setText("-");
            }
        }
        // Append address secondary
        this.addressView.setText(this.addressPrimary.length() > 0 ? this.addressPrimary + (this.addressSecondary.length() > 0 ? " , " + this.addressSecondary : "") : "--");
    }

    public final void drawSatelliteChart() {
        // The chart is half the shorter screen side wide and half that high, with 2.5% and 5%
        // margins. For example, 1080 px gives a 540×270 bitmap with a 513×243 plot whose top-left
        // corner is at (13.5, 13.5).
        float width = Math.min(screenWidth, screenHeight) / 2f;
        float height = width / 2f;
        Paint p = new Paint();
        p.setAntiAlias(true);
        Bitmap bmp = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0x33FFFF00);
        float graphLeft = width * 0.025f;
        float graphRight = width - graphLeft;
        float graphTop = height * 0.05f;
        float graphBottom = height - graphTop;
        float graphWidth = graphRight - graphLeft;
        float graphHeight = graphBottom - graphTop;
        float maxSnr = 50;
        float y;
        p.setStyle(Paint.Style.STROKE);
        // Draw the border.
        p.setColor(0xFF888888);
        canvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, p);
        // Four inner lines split the plot into five bands, 48.6 px apart in the example, so each
        // band covers 10 SNR units of the 50 maximum.
        float divider = graphHeight / 5f;
        y = graphTop + divider;
        // Draw horizontal lines.
        p.setColor(0xFF888888);
        for (int i = 0; i < 4; i ++) {
            canvas.drawLine(graphLeft, y, graphRight, y, p);
            y += divider;
        }
        // A null array means no satellite event has arrived and the message stays visible. An
        // empty array hides the message and draws no bars.
        if (satelliteSnrs == null) {
            satelliteMessageView.setVisibility(View.VISIBLE);
        }
        else {
            satelliteMessageView.setVisibility(View.GONE);
            // Each used satellite gets an equal slot with 10% left as a gap. For example, 3
            // satellites across 513 px get 171 px slots holding bars 153.9 px wide.
            float barWidth = graphWidth / satelliteSnrs.length;
            float barGap = barWidth * 0.1f;
            p.setStyle(Paint.Style.FILL);
            float left = graphLeft;
            float right;
            int color;
            for (float snr : satelliteSnrs) {
                // Values above 50 are clamped so bars never pass the top edge. Colours step at 15,
                // 20, 25, 30 and 40.
                snr = Math.min(snr, maxSnr);
                if (snr < 15) {
                    color = 0xCCDD0000;
                }
                else if (snr < 20) {
                    color = 0xCCEE8000;
                }
                else if (snr < 25) {
                    color = 0xCCAA8800;
                }
                else if (snr < 30) {
                    color = 0xCC00AA88;
                }
                else if (snr < 40) {
                    color = 0xCC00AA00;
                }
                else {
                    color = 0xCC00FFAA;
                }
                p.setColor(color);
                right = left + barWidth - barGap;
                // Bar height scales linearly. SNR 25 on a 243 px plot gives 121.5 px, so the top
                // of the bar sits at 256.5 − 121.5 = 135.
                y = graphBottom - (snr * graphHeight / maxSnr);
                canvas.drawRect(left, y, right, graphBottom, p);
                left += barWidth;
            }
        }
        this.satelliteLevelImage.setImageBitmap(bmp);
    }
    public final void updateGpsStatus(boolean isOn) {
        // On a device without GPS hardware a message is shown and the activity finishes.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            AppUtils.showMessage(this, this.getString(R.string.NoGPS));
            finish();
        }

        else if (isOn) {
            // Turning on shows the chart and message views; drawSatelliteChart later hides the
            // message once signal data exists.
            gpsStatusView.setTextColor(0xFF00FF00);
            gpsStatusView.setText(getString(R.string.On));
            this.satelliteLevelImage.setVisibility(View.VISIBLE);
            this.satelliteMessageView.setVisibility(View.VISIBLE);
        }
        else {
            // Turning off zeroes both counts and shows "0" in the satellites-in-use field.
            satellitesTotal = satellitesUsed = 0;
            gpsStatusView.setTextColor(0xFFFF0000);
            gpsStatusView.setText(getString(R.string.Off));
            this.satelliteLevelImage.setVisibility(View.GONE);
            this.satelliteMessageView.setVisibility(View.GONE);
            showSatelliteCount(true);
        }
    }
    public final void showSatelliteCount(boolean cleared) {
        // cleared forces "0"; otherwise the text is used/total. For example, 5 used of 9 gives
        // "5/9", or "5\9" in RTL.
        String text = cleared ? "0" : satellitesUsed + (AppUtils.isRtl() ? "\\" : "/") + satellitesTotal;
        this.satellitesInUseView.setText(this.helper.applyDirectionMark(text));
    }
    @Override
    public final void onLocationChanged(Location location) {
        // The fix is only stored here; the views change when refreshDisplay next runs. The save
        // button appears with the first fix and stays visible.
        this.hasLocation = true;
        this.latitude = AppUtils.round(location.getLatitude(), 7);
        this.longitude = AppUtils.round(location.getLongitude(), 7);
        this.bearing = location.getBearing();
        this.speed = location.getSpeed();
        this.accuracy = location.getAccuracy();
        this.saveButton.setVisibility(View.VISIBLE);
    }
    @Override
    public final void onProviderDisabled(String provider) {

        // Only the GPS provider affects the status line; other providers are ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            updateGpsStatus(false);
        }
    }
    @Override
    public final void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {

            updateGpsStatus(true);
        }
    }
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public final void onGpsStatusChanged(int event) {
        if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Only satellite-status and first-fix events rebuild the data; other GpsStatus events
            // are ignored.
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS || event == GpsStatus.GPS_EVENT_FIRST_FIX) {
                // Any exception skips the count and chart refresh, leaving the fields reset or
                // partly filled.
                try {
                    // Counts and the array are reset on each event, so they describe only the
                    // latest snapshot. The array grows by one for each satellite used in the fix
                    // and holds their SNRs in iteration order, while satellitesTotal counts every
                    // reported satellite. For example, 9 reported with 5 used gives an array of
                    // length 5 and the text "5/9".
                    this.satellitesUsed = this.satellitesTotal = 0;
                    this.satelliteSnrs = new float[0];
                    @SuppressLint("MissingPermission") GpsStatus status = this.locationManager.getGpsStatus(null);
                    if (status != null) {
                        int count = 0;
                        for (GpsSatellite sat : status.getSatellites()) {
                            if (sat.usedInFix()) {
                                this.satellitesUsed ++;
                                // Grow the array to hold one more signal level.
                                this.satelliteSnrs = Arrays.copyOf(this.satelliteSnrs, count + 1);
                                this.satelliteSnrs[count ++] = sat.getSnr();
                            }
                            this.satellitesTotal ++;
                        }
                    }
                    showSatelliteCount(false);
                    drawSatelliteChart();
                }
                catch (Exception e) {
                }
            }
        }
    }
    @Override
    public final void onResume() {
        super.onResume();
        if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Updates are requested at most every 1000 ms and 1 m of movement and are delivered to
            // onLocationChanged. A failure is ignored, and then no fixes arrive. onPause removes
            // these updates again.
            try {
                // Register for location updates.
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 /* minTime */, 1 /* minDistance */, this);
            }
            catch (Exception e) {
            }
        }
    }
    @Override
    public final void onPause() {
        super.onPause();
        // locationManager is still null when permission was missing during onCreate.
        if (this.locationManager != null && PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Unregister location listener.
            this.locationManager.removeUpdates(this);
        }
    }

    public void onClickHandler(View v) {
        // Only the save button is handled. The dialog message combines the addresses, coordinates
        // and timeZone through AppUtils.formatLocationMessage.
        if (v.getId() == R.id.Save_btn) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(R.drawable.ic_home);
            alertDialogBuilder.setTitle(getString(R.string.SetAsNewLocation));
            alertDialogBuilder.setMessage(
                    AppUtils.formatLocationMessage(this.helper, this.addressPrimary, this.helper.applyDirectionMark(this.addressSecondary), this.latitude, this.longitude, this.timeZone)
            );
            // OK and Cancel both use GpsSaveListener and are told apart by the second argument. A
            // touch outside cancels the dialog without calling either button listener.
            alertDialogBuilder.setPositiveButton(getString(R.string.OK), new GpsSaveListener(this , INITIAL_VALUE));
            alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new GpsSaveListener(this , 1));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }
    @Override
    public final void onStart() {
        super.onStart();
        // Start the one-second timer.
        DelayedAction timerAction = new DelayedAction(14, this);
        localTimeTimer = new Timer("Local Time");
        // The task runs at once and then every 1000 ms at a fixed rate, through UiThreadTask. The
        // timer is recreated at each start because onStop cancels it.
        localTimeTimer.scheduleAtFixedRate(new UiThreadTask(this, timerAction, 3), 0, 1000);
    }

    // Lets other classes run the default back behaviour of this activity.
    public static void callSuperOnBackPressed(Pref_Loc_GPS activity) {
        activity.superOnBackPressed();
    }

    /**
     * super.onBackPressed can only be reached from inside this class, so this private bridge lets
     * the static helper run it.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
