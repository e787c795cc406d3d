package callback;

import app.sunmoon.DialogClickHandler2;
import app.sunmoon.EventCallback;
import com.DaltaRo.SunMoonCal.Map;
import com.DaltaRo.SunMoonCal.Pref_Loc_GPS;

/**
 * A callback that carries its target. Kind 21: a place found from the map's search dialog
 * refreshes the map; 22: the GPS screen's address lookup; 23: Pref_Main, for its cache size task;
 * 28: the map's UI settings.
 */
public final class DeferredCallback implements EventCallback {
    public final int kind;
    public final Object target;

    public DeferredCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onEvent(String country, String address, double timeZone) {
        switch (kind) {
            case 21:
                ((Map) ((DialogClickHandler2) target).p1).refreshMap();
                break;
            case 22: {
                Pref_Loc_GPS gps = (Pref_Loc_GPS) target;
                gps.addressPrimary = country;
                gps.addressSecondary = address;
                gps.altitude = timeZone;
                break;
            }
            default:
                break;
        }
    }
}
