// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.MarkerClickStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.MarkerClickStub;

public final class MarkerClickDelegate extends MarkerClickStub {
    public final MapEventHandler handler;

    public MarkerClickDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
