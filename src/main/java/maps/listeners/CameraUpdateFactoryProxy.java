/*
 * Client-side binder proxy that pairs a remote IBinder with the camera update factory delegate
 * interface descriptor.
 */
package maps.listeners;

import android.os.IBinder;

import remote.RemoteBinder;

public final class CameraUpdateFactoryProxy extends RemoteBinder {

    public CameraUpdateFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate", 2);
    }
}
