package app.sunmoon;

import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.Pref_Loc_GPS;

public final class GpsSaveListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Pref_Loc_GPS gps;

    public GpsSaveListener(Pref_Loc_GPS gps, int mode) {
        this.mode = mode;
        this.gps = gps;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        // Mode 0 stores the fix with "--" for an empty address part, altitude "0" and the looked-up
        // zone, then leaves through callSuperOnBackPressed. Other modes do nothing.
        case 0:
            AppUtils.storeLocation(gps, gps.addressPrimary.length() > 0 ? gps.addressPrimary : "--",
                    gps.addressSecondary.length() > 0 ? gps.addressSecondary : "--",
                    String.valueOf(gps.latitude), String.valueOf(gps.longitude),
                    "0", String.valueOf(gps.timeZone), "0");
            Pref_Loc_GPS.callSuperOnBackPressed(gps);
            break;
        default:
            break;
        }
    }
}
