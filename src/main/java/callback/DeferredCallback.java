package callback;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.RuntimeRemoteException;

import app.sunmoon.DialogClickHandler2;
import app.sunmoon.EventCallback;
import com.DaltaRo.SunMoonCal.Map;
import com.DaltaRo.SunMoonCal.Pref_Loc_GPS;

import maps.listeners.UiSettingsProxy;
import remote.RemoteBinder;

/**
 * A callback that carries its target. Kind 21: a place found from the map's search dialog
 * refreshes the map; 22: the GPS screen's address lookup; 23: Pref_Main, for its cache size task;
 * 27: a map camera update (target is the wrapped CameraPosition that MapDelegate.animateCamera
 * sends); 28: the map's UI settings (target is the UiSettingsProxy).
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
                ((Map) ((DialogClickHandler2) target).p1).refresh();
                break;
            case 22: {
                // A failed lookup (no country, no address) keeps what the screen had.
                if (country.isEmpty() && address.isEmpty()) break;
                Pref_Loc_GPS gps = (Pref_Loc_GPS) target;
                gps.addressPrimary = country;
                gps.addressSecondary = address;
                gps.timeZone = timeZone;
                gps.refreshDisplay();
                break;
            }
            default:
                break;
        }
    }

    /** Kind 28: turns the map toolbar on or off (IUiSettingsDelegate code 18). */
    public void setMapToolbarEnabled(boolean enabled) {
        try {
            RemoteBinder settings = (UiSettingsProxy) target;
            Parcel request = settings.obtainData();
            request.writeInt(enabled ? 1 : 0);
            settings.transactAndRecycle(request, 18);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
