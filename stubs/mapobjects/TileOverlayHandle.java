// Stand-in for Google Play services' Marker under the name MapDelegate.addMarker returns (alias of
// app.maps.CompassControl, which the app's CompassView keeps).
package mapobjects;

import app.maps.CompassControl;
import mapsmodel.TileOverlayDelegate;

public class TileOverlayHandle extends CompassControl {
    public TileOverlayHandle(TileOverlayDelegate delegate) {
        super(delegate);
    }
}
