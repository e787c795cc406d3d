// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.InfoWindowCloseStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.InfoWindowCloseStub;

public final class InfoWindowCloseDelegate extends InfoWindowCloseStub {
    public final MapEventHandler handler;

    public InfoWindowCloseDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
