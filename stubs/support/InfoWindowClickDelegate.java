// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.InfoWindowClickStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.InfoWindowClickStub;

public final class InfoWindowClickDelegate extends InfoWindowClickStub {
    public final MapEventHandler handler;

    public InfoWindowClickDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
