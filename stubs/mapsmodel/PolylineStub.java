// Stand-in for the Google Play services maps client's IPolylineDelegate.Stub; MapDelegate only reads a
// static of it.
package mapsmodel;

public final class PolylineStub {
    public static int code = 0;

    private PolylineStub() {}
}
