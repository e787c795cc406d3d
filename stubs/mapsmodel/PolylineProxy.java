// Stand-in for the Google Play services maps client's IPolylineDelegate proxy.
package mapsmodel;

import android.os.IBinder;

import remote.RemoteBinder;

public final class PolylineProxy extends RemoteBinder implements PolylineDelegate {
    public PolylineProxy(IBinder remote) {
        super(remote, DESCRIPTOR, 2);
    }
}
