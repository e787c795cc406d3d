// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.MapLoadedStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.MapLoadedStub;

public final class MapLoadedDelegate extends MapLoadedStub {
    public final MapEventHandler handler;

    public MapLoadedDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
