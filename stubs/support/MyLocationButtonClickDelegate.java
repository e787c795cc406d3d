// Stand-in for the Google Play services maps client's wrapper that turns the app's listener into the
// binder the map calls (the app's code is in maps.listeners.MyLocationButtonClickStub); it holds the app's handler.
package support;

import app.sunmoon.MapEventHandler;
import maps.listeners.MyLocationButtonClickStub;

public final class MyLocationButtonClickDelegate extends MyLocationButtonClickStub {
    public final MapEventHandler handler;

    public MyLocationButtonClickDelegate(MapEventHandler handler) {
        this.handler = handler;
    }
}
