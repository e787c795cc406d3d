// Stand-in for the Google Play services maps client's IMarkerDelegate.Stub under the name MapDelegate uses;
// asInterface is ipc.BinderHelper's.
package mapsmodel;

import android.os.IBinder;

import ipc.BinderHelper;

public final class TileOverlayStub {
    private TileOverlayStub() {}

    public static TileOverlayDelegate asInterface(IBinder binder) {
        return BinderHelper.asInterface(binder);
    }
}
