// Stand-in for the Google Play services maps client's IMarkerDelegate interface
// (com.google.android.gms.maps.model.internal.IMarkerDelegate); calls go through SensorServiceProxy.
package ipc;

import android.os.IInterface;

public interface IServiceListener extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";
}
