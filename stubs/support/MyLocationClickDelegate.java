// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.MyLocationClickStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.MyLocationClickStub;

public final class MyLocationClickDelegate extends MyLocationClickStub {
    public final MapEventHandler handler;

    public MyLocationClickDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
