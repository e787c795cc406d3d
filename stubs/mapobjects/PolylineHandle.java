// Stand-in for Google Play services' Polyline under the name MapDelegate.addPolyline returns (alias of
// markers.Overlay).
package mapobjects;

import mapsmodel.PolylineDelegate;
import markers.Overlay;

public final class PolylineHandle extends Overlay {
    public PolylineHandle(PolylineDelegate delegate) {
        super(delegate);
    }
}
