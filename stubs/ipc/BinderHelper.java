// Stand-in for the Google Play services maps client's IMarkerDelegate.Stub.asInterface
// (also reached as mapsmodel.TileOverlayStub.asInterface).
package ipc;

import android.os.IBinder;
import android.os.IInterface;

import mapsmodel.TileOverlayDelegate;

public final class BinderHelper {
    private BinderHelper() {}

    /** The in-process object when the binder holds one, else a proxy; null for a null binder. */
    public static TileOverlayDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(IServiceListener.DESCRIPTOR);
        return local instanceof TileOverlayDelegate ? (TileOverlayDelegate) local : new SensorServiceProxy(binder);
    }
}
