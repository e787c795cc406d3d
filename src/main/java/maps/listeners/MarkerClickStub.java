/*
 * Handles marker taps delivered under code 1. It reads the tapped marker, wraps it in
 * CompassControl and acts on the marker's tag according to Map.mode. Mode 2 redraws the compass
 * toward a "qibla" marker; mode 3 selects eclipse or home markers or hides the overlay. Untagged
 * markers and other modes only get the reply.
 */
package maps.listeners;

import android.os.Parcel;
import android.view.View;

import com.DaltaRo.SunMoonCal.Map;

import app.sunmoon.AppUtils;
import app.sunmoon.MapEventHandler;
import binder.BinderStub;
import ipc.BinderHelper;
import ipc.IServiceListener;
import ipc.SensorServiceDescriptor;
import app.maps.CompassControl;
import support.MarkerClickDelegate;

public abstract class MarkerClickStub extends BinderStub {

	public MarkerClickStub() {
		super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 1);
	}

	@Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
		}

        boolean consumed;
        IServiceListener markerDelegate = BinderHelper.asInterface(data.readStrongBinder());
        SensorServiceDescriptor.enforceNoDataAvail(data);
        MarkerClickDelegate callback = (MarkerClickDelegate) this;
        CompassControl marker = new CompassControl(markerDelegate);
        MapEventHandler eventHandler = callback.handler;
        consumed = false;
        Object tag = marker.getTag();
        if (tag != null) {
            Map map = eventHandler.map;
            int mode = map.mode;
            // Only the "qibla" marker placed by MapLongClickStub redraws the compass, using
            // bearingTo with 5 on the marker's current position; other tags in mode 2 change
            // nothing.
            if (mode == 2) {
                if (tag.equals("qibla")) {
                    map.compass.drawCompass((float) AppUtils.bearingTo(
                            marker.getPosition().latitude, marker.getPosition().longitude, 5));
                }
            } else if (mode == 3) {
                // In mode 3, "eclipse", "eclLunGE" and "home" select their position with the tag
                // as kind; any other tag hides the overlay.
                if (!tag.equals("eclipse") && !tag.equals("eclLunGE") && !tag.equals("home")) {
                    map.overlayView.setVisibility(View.GONE);
                } else {
                    eventHandler.map.selectLocation(
                            marker.getPosition().latitude, marker.getPosition().longitude, tag.toString());
                }
            }
        }

        reply.writeNoException();
        // consumed is never set to true, so the reply always carries 0. That tells the maps
        // service the click was not consumed, and its default marker behavior still runs.
        reply.writeInt(consumed ? 1 : 0);
        return true;
    }
}
