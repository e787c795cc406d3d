// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a handle on an
// IPolylineDelegate (MapDelegate.addPolyline returns it as mapobjects.PolylineHandle, a subclass alias).
package markers;

import android.os.RemoteException;

import androidx.fragment.app.RuntimeRemoteException;

import mapsmodel.PolylineDelegate;
import mapsmodel.PolylineProxy;
import remote.RemoteBinder;

public class Overlay {
    public final PolylineDelegate delegate;

    public Overlay(PolylineDelegate delegate) {
        this.delegate = delegate;
    }

    public void remove() {
        if (delegate == null) {
            return;
        }
        try {
            RemoteBinder proxy = delegate instanceof RemoteBinder ? (RemoteBinder) delegate : new PolylineProxy(delegate.asBinder());
            proxy.transactAndRecycle(proxy.obtainData(), 1);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
