// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a handle on an
// IMarkerDelegate (field service). The app reaches it as CompassControl, mapobjects.TileOverlayHandle and
// AlternateTileOverlay (subclasses); getLocation/setBearing/setRunning are its names for
// getPosition/setRotation/setVisible.
package app.maps;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.RuntimeRemoteException;

import com.google.android.gms.maps.model.LatLng;

import ipc.IServiceListener;
import ipc.SensorServiceDescriptor;
import ipc.SensorServiceProxy;
import remote.RemoteBinder;
import wrapper.ObjectWrapper;

public class CompassControl {
    public final IServiceListener service;

    public CompassControl(IServiceListener service) {
        if (service == null) {
            throw new NullPointerException("null reference");
        }
        this.service = service;
    }

    private RemoteBinder proxy() {
        return service instanceof RemoteBinder ? (RemoteBinder) service : new SensorServiceProxy(service.asBinder());
    }

    private Parcel read(int code) {
        try {
            RemoteBinder proxy = proxy();
            return proxy.transactAndRead(proxy.obtainData(), code);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    private void send(Parcel data, int code) {
        try {
            proxy().transactAndRecycle(data, code);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void remove() {
        send(proxy().obtainData(), 1);
    }

    public LatLng getPosition() {
        Parcel reply = read(4);
        LatLng position = SensorServiceDescriptor.readTypedObject(reply, LatLng.CREATOR);
        reply.recycle();
        return position;
    }

    public LatLng getLocation() {
        return getPosition();
    }

    public void setRunning(boolean visible) {
        Parcel data = proxy().obtainData();
        data.writeInt(visible ? 1 : 0);
        send(data, 14);
    }

    public void setBearing(float rotation) {
        Parcel data = proxy().obtainData();
        data.writeFloat(rotation);
        send(data, 22);
    }

    public void setTag(Object tag) {
        Parcel data = proxy().obtainData();
        SensorServiceDescriptor.writeStrongInterface(data, ObjectWrapper.wrap(tag));
        send(data, 29);
    }

    public Object getTag() {
        Parcel reply = read(30);
        Object tag = ObjectWrapper.unwrap(ObjectWrapper.asInterface(reply.readStrongBinder()));
        reply.recycle();
        return tag;
    }
}
