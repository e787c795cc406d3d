// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.MarkerDragStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.MarkerDragStub;

public final class MarkerDragDelegate extends MarkerDragStub {
    public final MapEventHandler handler;

    public MarkerDragDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
