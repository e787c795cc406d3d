// Stand-in for the Google Play services maps client's IGoogleMapDelegate proxy
// (com.google.android.gms.maps.internal.zzg): MapDelegate and MapReadyStub write the transactions themselves.
package mapsinternal;

import android.os.IBinder;

import binder.BaseProxy;

public final class MapDelegateProxy extends BaseProxy {
    public MapDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 2);
    }
}
