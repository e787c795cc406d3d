/*
 * Receives info window click transactions from the maps service and turns them into app actions.
 * dispatchTransaction accepts only code 1, reads the clicked marker as a strong binder, wraps it
 * in CompassControl and reaches the shared Map through the handler of the InfoWindowClickDelegate
 * this stub is cast to. Map.mode picks the action: in mode 1 a GPS check gates a home selection,
 * and in other modes the marker tag decides.
 */
package maps.listeners;

import android.os.Parcel;

import com.DaltaRo.SunMoonCal.Map;
import com.DaltaRo.SunMoonCal.R;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;
import binder.BinderStub;
import ipc.BinderHelper;
import ipc.IServiceListener;
import ipc.SensorServiceDescriptor;
import app.maps.CompassControl;
import support.InfoWindowClickDelegate;

public abstract class InfoWindowClickStub extends BinderStub {

    public InfoWindowClickStub() {super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener", 1);}

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        Map  map;
        // Any code other than 1 returns false without reading the parcel or writing a reply.
        if (code != 1) {
            return false;
        }
        IServiceListener markerDelegate = BinderHelper.asInterface(data.readStrongBinder());
        SensorServiceDescriptor.enforceNoDataAvail(data);
        // The cast requires this stub to be an InfoWindowClickDelegate; any other subclass fails
        // here with ClassCastException.
        InfoWindowClickDelegate callback = (InfoWindowClickDelegate) this;
        CompassControl marker = new CompassControl(markerDelegate);
        map = callback.handler.map;
        // In mode 1 the marker is not consulted: with GPS on, the home location is selected with a
        // null position, otherwise a toast reports that GPS is off.
        if(map.mode == 1) {
            if(AppUtils.isGpsEnabled(map))
                Map.handleSelection(map, "home", null);
            else
                AppUtils.showToast(map,
                        map.getString(R.string.GPSIsOff));
        } else {
            if(marker.getTag() != null) {
                if (marker.getTag().equals("home")) {
                    // Tapping the home info window toggles showRiseAndSet, redraws from the
                    // calendar's stored coordinates and persists the flag under MapShowRiseAndSet,
                    // so a second tap restores the previous state.
                    map.showRiseAndSet = !map.showRiseAndSet;
                    CalendarModel calendar = map.calendar;
                    map.updateLocation(calendar.latitude, calendar.longitude);
                    AppUtils.saveBoolean(map, "MapShowRiseAndSet",
                            map.showRiseAndSet);
                } else {
                    // Markers tagged riseSet or eclipse do nothing here; any other tagged marker
                    // shows a toast built from its latitude and longitude. Untagged markers are
                    // skipped by the null check above.
                    if (!marker.getTag().equals("riseSet") && !marker.getTag().equals("eclipse")) {
                        AppUtils.showToast(map,
                                map.buildTitle(marker.getPosition().latitude,
                                        marker.getPosition().longitude));
                    }
                }
            }
        }
        reply.writeNoException();
        return true;
	}
}
