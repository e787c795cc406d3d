// Stand-in for the Google Play services maps client's map-ready wrapper (the app's code is in
// maps.listeners.MapReadyStub); owner is the activity that asked for the map.
package support;

import maps.listeners.MapReadyStub;

public final class MapReadyDelegate extends MapReadyStub {
    public final Object owner;

    public MapReadyDelegate(Object owner) {
        this.owner = owner;
    }
}
