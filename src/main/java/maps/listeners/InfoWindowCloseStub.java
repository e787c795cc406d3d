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
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) {
        Map map;
		if (i != 1) {
			return false;
		}
		IServiceListener marker = BinderHelper.asInterface(parcel.readStrongBinder());
        SensorServiceDescriptor.enforceNoDataAvail(parcel);
        InfoWindowCloseDelegate callback = (InfoWindowCloseDelegate) this;
        // A null marker throws before the tag is read or a reply written.
        if (marker == null) {
            throw new NullPointerException("null reference");
        }
        MapEventHandler eventHandler = callback.handler;
        Object object;
        // reads the tag of the closed marker
        try {
            RemoteBinder proxy = (SensorServiceProxy) marker;
            Parcel parcel3 = proxy.transactAndRead(proxy.obtainData(), 30);
            IObjectWrapper wrapper = ObjectWrapper.asInterface(parcel3.readStrongBinder());
            parcel3.recycle();
            object = ObjectWrapper.unwrap(wrapper);
        } catch (RemoteException e) {
            // A remote failure is rethrown unchecked as RuntimeRemoteException, which keeps the
            // dispatch signature.
            throw new RuntimeRemoteException(e);
        }
        // Only closing a "sun" or "moon" marker refreshes the map; untagged and other markers are
        // ignored.
        if (object != null && (object.equals("sun") || object.equals("moon"))) {
            map = eventHandler.map;
            map.refresh();
        }

        // The reply carries no payload, only the no-exception header.
        parcel2.writeNoException();
        return true;
	}
}
