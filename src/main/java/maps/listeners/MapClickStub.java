package maps.listeners;

import android.os.Parcel;

import com.DaltaRo.SunMoonCal.Map;
import com.google.android.gms.maps.model.LatLng;

import app.sunmoon.CompassView;
import binder.BinderStub;
import ipc.SensorServiceDescriptor;
import support.MapClickDelegate;

public abstract class MapClickStub extends BinderStub {

    public MapClickStub() {super("com.google.android.gms.maps.internal.IOnMapClickListener", 1);}

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) {
        Map map;
        if (i != 1) {
            return false;
        }
        // The clicked LatLng is read only to consume the parcel; the position itself is not used.
        SensorServiceDescriptor.readTypedObject(parcel, LatLng.CREATOR);
        SensorServiceDescriptor.enforceNoDataAvail(parcel);
        map = ((MapClickDelegate) this).handler.map;
        // In every mode a map click resets the compass, refreshes the map and hides the overlay (8
        // is View.GONE).
        CompassView compass = map.compass;
        compass.drawCompass(-1f);
        map.refresh();
        map.overlayView.setVisibility(8);

        parcel2.writeNoException();
        return true;
	}
}
