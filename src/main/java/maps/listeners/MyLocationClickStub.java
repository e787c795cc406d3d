/*
 * Handles taps on the my-location dot under code 1: the Location is read from the parcel, and in
 * mode 1 the GPS position is selected through Map.handleSelection.
 */
package maps.listeners;

import android.location.Location;
import android.os.Parcel;

import com.DaltaRo.SunMoonCal.Map;

import binder.BinderStub;
import ipc.SensorServiceDescriptor;
import support.MyLocationClickDelegate;

public abstract class MyLocationClickStub extends BinderStub {

    public MyLocationClickStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationClickListener", 1);
    }

	@Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
		}

        Location location = SensorServiceDescriptor.readTypedObject(data, Location.CREATOR);
        SensorServiceDescriptor.enforceNoDataAvail(data);
        Map map = ((MyLocationClickDelegate) this).handler.map;
        // The selection uses kind "gps" with a null position, like the home selection in
        // InfoWindowClickStub; in other modes the tap only gets the reply.
        if (map.mode == 1) {
            Map.handleSelection(map, "gps", null);
        }

        reply.writeNoException();
        return true;
    }
}
