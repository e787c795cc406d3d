/*
 * Feeds GNSS status updates into the Pref_Loc_GPS screen. The first fix marks the screen as
 * initialized, and updates that arrive before it are ignored. After that, each update recounts the
 * satellites, keeps the signal strength in dB-Hz of those used in the fix, and redraws the count
 * and chart.
 */
package app.sunmoon;

import android.location.GnssStatus;
import android.os.Build;

import com.DaltaRo.SunMoonCal.Pref_Loc_GPS;

public final class GnssStatusListener extends GnssStatus.Callback {
    public final Pref_Loc_GPS gps;

    public GnssStatusListener(Pref_Loc_GPS gps) {
        this.gps = gps;
    }

    @Override
    public void onFirstFix(int ttff) {
        gps.initialized = true;
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        // GnssStatus needs API level 24.
        if (Build.VERSION.SDK_INT >= 24) {
            if (gps.initialized) {
                try {
                    gps.satellitesTotal = status.getSatelliteCount();
                    gps.satellitesUsed = 0;
                    // A new array is sized to all visible satellites each time, and entries for
                    // satellites not used in the fix stay 0.
                    gps.satelliteSnrs = new float[gps.satellitesTotal];
                    for (int i = 0; i < gps.satellitesTotal; i++) {
                        if (status.usedInFix(i)) {
                            gps.satellitesUsed++;
                            gps.satelliteSnrs[i] = status.getCn0DbHz(i);
                        }
                    }
                    // Any exception from the status or drawing calls is swallowed, which can leave
                    // the satellite fields partly updated.
                    gps.showSatelliteCount(false);
                    gps.drawSatelliteChart();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

}
