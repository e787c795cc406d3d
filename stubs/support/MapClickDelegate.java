// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.MapClickStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.MapClickStub;

public final class MapClickDelegate extends MapClickStub {
    public final MapEventHandler handler;

    public MapClickDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
