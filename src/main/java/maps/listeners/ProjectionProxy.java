/*
 * Binder proxy that pairs a remote IBinder with the projection delegate interface descriptor.
 */
package maps.listeners;

import android.os.IBinder;

import remote.RemoteBinder;

public final class ProjectionProxy extends RemoteBinder {

	public ProjectionProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate", 2);
	}
}
