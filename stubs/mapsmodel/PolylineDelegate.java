// Stand-in for the Google Play services maps client's IPolylineDelegate interface
// (com.google.android.gms.maps.model.internal.IPolylineDelegate).
package mapsmodel;

import android.os.IInterface;

public interface PolylineDelegate extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolylineDelegate";
}
