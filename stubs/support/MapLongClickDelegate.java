// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.MapLongClickStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.MapLongClickStub;

public final class MapLongClickDelegate extends MapLongClickStub {
    public final MapEventHandler handler;

    public MapLongClickDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
