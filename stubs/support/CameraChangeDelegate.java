// Stand-in for the Google Play services maps client's camera-move listener wrapper
// (IOnCameraMoveListener). The app registers it but gives it no body, so a camera move only answers.
package support;

import android.os.Parcel;

import app.sunmoon.MapEventHandler;
import binder.BinderStub;

public final class CameraChangeDelegate extends BinderStub {
    public CameraChangeDelegate(MapEventHandler handler) {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener", 1);
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        reply.writeNoException();
        return true;
    }
}
