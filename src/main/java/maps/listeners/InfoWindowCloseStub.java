/*
 * Handles info window close events by refreshing the map when the closed marker carries a sun or
 * moon tag. dispatchTransaction accepts code 1, reads the marker binder, then makes a second,
 * synchronous call back into that marker to fetch its tag before deciding.
 */
package maps.listeners;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.RuntimeRemoteException;

import com.DaltaRo.SunMoonCal.Map;

import app.sunmoon.MapEventHandler;
import binder.BinderStub;
import ipc.BinderHelper;
import ipc.IServiceListener;
import ipc.SensorServiceDescriptor;
import ipc.SensorServiceProxy;
import remote.RemoteBinder;
import support.InfoWindowCloseDelegate;
import wrapper.IObjectWrapper;
import wrapper.ObjectWrapper;

public abstract class InfoWindowCloseStub extends BinderStub {

    public InfoWindowCloseStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowCloseListener", 1);
    }

	@Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        Map map;
		if (code != 1) {
			return false;
		}
		IServiceListener marker = BinderHelper.asInterface(data.readStrongBinder());
        SensorServiceDescriptor.enforceNoDataAvail(data);
        InfoWindowCloseDelegate callback = (InfoWindowCloseDelegate) this;
        // A null marker binder throws NullPointerException before any remote call is made, so
        // writeNoException is never reached.
        if (marker == null) {
            throw new NullPointerException("null reference");
        }
        MapEventHandler eventHandler = callback.handler;
        Object tag;
        // reads the tag of the closed marker
        try {
            RemoteBinder proxy = (SensorServiceProxy) marker;
            // Transaction 30 on the marker proxy returns the tag as a wrapped object; the binder
            // is read from the reply before the parcel is recycled.
            Parcel tagReply = proxy.transactAndRead(proxy.obtainData(), 30);
            IObjectWrapper wrapper = ObjectWrapper.asInterface(tagReply.readStrongBinder());
            tagReply.recycle();
            tag = ObjectWrapper.unwrap(wrapper);
        } catch (RemoteException e) {
            // A remote failure is rethrown unchecked as RuntimeRemoteException, which keeps the
            // dispatch signature.
            throw new RuntimeRemoteException(e);
        }
        // Only tags equal to "sun" or "moon" trigger a refresh; a null tag or any other tag leaves
        // the map unchanged.
        if (tag != null && (tag.equals("sun") || tag.equals("moon"))) {
            map = eventHandler.map;
            map.refresh();
        }

        reply.writeNoException();
        return true;
	}
}
