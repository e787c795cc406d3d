// Stand-in for the Google Play services maps client's IMarkerDelegate under the name MapDelegate uses;
// one type with ipc.IServiceListener (this is its alias).
package mapsmodel;

import ipc.IServiceListener;

public interface TileOverlayDelegate extends IServiceListener {
}
