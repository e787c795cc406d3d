// Stand-in for the Google Play services maps client's info-window adapter wrapper (IInfoWindowAdapter,
// registered with code 33). The app gives it no body, so both calls answer null: the map draws its
// default window with the marker's title and snippet.
package support;

import android.os.Parcel;

import app.sunmoon.MapEventHandler;
import binder.BinderStub;

public final class MapIdleDelegate extends BinderStub {
    public MapIdleDelegate(MapEventHandler handler) {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter", 1);
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        // 1 getInfoWindow(marker), 2 getInfoContents(marker): each returns a wrapped View or null.
        if (code != 1 && code != 2) {
            return false;
        }
        data.readStrongBinder();
        reply.writeNoException();
        reply.writeStrongBinder(null);
        return true;
    }
}
