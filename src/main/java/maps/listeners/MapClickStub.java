/*
 * Reacts to plain map taps sent under code 1 by resetting transient UI on the shared Map: the
 * compass is redrawn, the map refreshed and the overlay view hidden. The Map is reached through
 * the handler of the MapClickDelegate this stub is cast to.
 */
package maps.listeners;

import android.os.Parcel;
import android.view.View;

import com.DaltaRo.SunMoonCal.Map;
import com.google.android.gms.maps.model.LatLng;

import app.sunmoon.CompassView;
import binder.BinderStub;
import ipc.SensorServiceDescriptor;
import support.MapClickDelegate;

public abstract class MapClickStub extends BinderStub {

    public MapClickStub() {super("com.google.android.gms.maps.internal.IOnMapClickListener", 1);}

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        Map map;
        if (code != 1) {
            return false;
        }
        // The tapped LatLng is read first, in the order the arguments were written, before
        // enforceNoDataAvail checks the parcel.
        SensorServiceDescriptor.readTypedObject(data, LatLng.CREATOR);
        SensorServiceDescriptor.enforceNoDataAvail(data);
        map = ((MapClickDelegate) this).handler.map;
        // In every mode a map click resets the compass, refreshes the map and hides the overlay.
        CompassView compass = map.compass;
        compass.drawCompass(-1f);
        map.refresh();
        map.overlayView.setVisibility(View.GONE);

        reply.writeNoException();
        return true;
	}
}
