// Stand-in for the Google Play services maps client's IMarkerDelegate proxy
// (com.google.android.gms.maps.model.internal.IMarkerDelegate.Stub.Proxy). ServicePollTimer calls its
// transactAndRead under the name transact.
package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import mapsmodel.TileOverlayDelegate;
import remote.RemoteBinder;

public final class SensorServiceProxy extends RemoteBinder implements TileOverlayDelegate {
    public SensorServiceProxy(IBinder remote) {
        super(remote, DESCRIPTOR, 2);
    }

    public Parcel transact(Parcel data, int code) throws RemoteException {
        return transactAndRead(data, code);
    }
}
