// Stand-in for Google Play services' com.google.android.gms.maps.model.AdvancedMarker (a Marker made
// from MarkerOptions of mode 1).
package mapobjects;

import mapsmodel.TileOverlayDelegate;

public final class AlternateTileOverlay extends TileOverlayHandle {
    public AlternateTileOverlay(TileOverlayDelegate delegate) {
        super(delegate);
    }
}
