// Stand-in for Google Play services' MarkerOptions under the name the listener stubs use (alias of
// mapobjects.TileOverlaySettings, which MapDelegate.addMarker takes).
package markers;

import mapobjects.TileOverlaySettings;

public class MarkerOptions extends TileOverlaySettings {
}
