// Stand-in for the Google Play services map engine (the IGoogleMapDelegate that the Maps client talks to
// through binder transactions). It lives in the app's process, answers the transactions the app's code
// sends (camera, markers, polylines, map type, my-location, UI settings, listener registration) and calls
// the registered listener binders back when the user acts on the MapView that owns it.
package com.google.android.gms.maps.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import ipc.SensorServiceDescriptor;
import mapobjects.PolylineSettings;
import mapobjects.TileOverlaySettings;
import wrapper.IObjectWrapper;
import wrapper.ObjectWrapper;

public final class InProcessMap extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IGoogleMapDelegate";

    // Listener registrations (IGoogleMapDelegate codes) and the callbacks' own codes.
    public static final int MAP_CLICK = 28, MAP_LONG_CLICK = 29, MARKER_CLICK = 30, MARKER_DRAG = 31,
            INFO_WINDOW_CLICK = 32, INFO_WINDOW_ADAPTER = 33, MY_LOCATION_BUTTON_CLICK = 37, MAP_LOADED = 42,
            INFO_WINDOW_CLOSE = 86, CAMERA_MOVE = 97, MY_LOCATION_CLICK = 107;
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;

    public final MapView view;
    public LatLng target = new LatLng(0, 0);
    public float zoom = 2f;
    public float minZoom = 1f;
    public float maxZoom = 21f;
    public int mapType = MAP_TYPE_NORMAL;
    public boolean myLocationEnabled;
    public final UiSettingsImpl uiSettings = new UiSettingsImpl();
    public final List<MarkerImpl> markers = new ArrayList<>();
    public final List<PolylineImpl> polylines = new ArrayList<>();
    public final SparseArray<IBinder> listeners = new SparseArray<>();
    /** The marker whose info window is open, or null. */
    public MarkerImpl infoWindowMarker;

    public InProcessMap(MapView view) {
        this.view = view;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private static void ok(Parcel reply) {
        if (reply != null) {
            reply.writeNoException();
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        // This stub answers only the delegate calls listed here. Any other call code falls to
        // Binder.onTransact, which returns false, whereas Play services implements the whole
        // delegate.
        switch (code) {
            case 7: { // animateCameraWithDurationAndCallback(update, durationMs, callback)
                IBinder update = data.readStrongBinder();
                // The duration and the completion callback are read and dropped. The camera jumps
                // at once and the callback is never told the move ended, unlike Google Maps, which
                // animates over the duration and then calls it.
                data.readInt();
                data.readStrongBinder();
                applyCameraUpdate(ObjectWrapper.unwrap(ObjectWrapper.asInterface(update)));
                ok(reply);
                return true;
            }
            case 9: { // addPolyline(options)
                PolylineSettings options = SensorServiceDescriptor.readTypedObject(data, PolylineSettings.CREATOR);
                PolylineImpl polyline = new PolylineImpl(options);
                polylines.add(polyline);
                view.invalidate();
                ok(reply);
                reply.writeStrongBinder(polyline);
                return true;
            }
            case 11: { // addMarker(options)
                TileOverlaySettings options = SensorServiceDescriptor.readTypedObject(data, TileOverlaySettings.CREATOR);
                MarkerImpl marker = new MarkerImpl(options);
                markers.add(marker);
                view.invalidate();
                ok(reply);
                reply.writeStrongBinder(marker);
                return true;
            }
            case 16: // setMapType
                mapType = data.readInt();
                view.invalidate();
                ok(reply);
                return true;
            case 22: // setMyLocationEnabled
                myLocationEnabled = data.readInt() != 0;
                view.applySettings();
                ok(reply);
                return true;
            case 25: // getUiSettings
                ok(reply);
                reply.writeStrongBinder(uiSettings);
                return true;
            case MAP_CLICK: case MAP_LONG_CLICK: case MARKER_CLICK: case MARKER_DRAG: case INFO_WINDOW_CLICK:
            // The info window adapter is stored like the listeners, but call never passes
            // INFO_WINDOW_ADAPTER. The view always draws the marker's title and snippet, where
            // Google Maps would use the adapter's contents.
            case INFO_WINDOW_ADAPTER: case MY_LOCATION_BUTTON_CLICK: case MAP_LOADED: case INFO_WINDOW_CLOSE:
            case CAMERA_MOVE: case MY_LOCATION_CLICK: {
                IBinder listener = data.readStrongBinder();
                if (listener == null) {
                    listeners.remove(code);
                } else {
                    listeners.put(code, listener);
                }
                ok(reply);
                return true;
            }
            case 93: // setMaxZoomPreference
                maxZoom = data.readFloat();
                zoom = Math.min(zoom, maxZoom);
                view.invalidate();
                ok(reply);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /** A camera update carries a CameraPosition (target and zoom). */
    public void applyCameraUpdate(Object update) {
        if (update instanceof CameraPosition) {
            CameraPosition position = (CameraPosition) update;
            moveCamera(position.target, position.zoom);
        }
    }

    public void moveCamera(LatLng newTarget, float newZoom) {
        target = new LatLng(Math.max(-85, Math.min(85, newTarget.latitude)), newTarget.longitude);
        zoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        view.invalidate();
        call(CAMERA_MOVE, 1, null);
    }

    // ---- calls back into the app's listener binders ----

    private interface Args {
        void write(Parcel data);
    }

    /** Sends one callback; returns the int the listener replied (0 when it replied none or is not registered). */
    private int call(int listenerCode, int code, Args args) {
        IBinder listener = listeners.get(listenerCode);
        if (listener == null) {
            return 0;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(listener.getInterfaceDescriptor());
            if (args != null) {
                args.write(data);
            }
            listener.transact(code, data, reply, 0);
            reply.readException();
            return reply.dataAvail() >= 4 ? reply.readInt() : 0;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void fireMapLoaded() {
        call(MAP_LOADED, 1, null);
    }

    /** A tap on the map away from markers: the open info window closes, then the click is reported. */
    public void click(LatLng point) {
        closeInfoWindow();
        call(MAP_CLICK, 1, data -> SensorServiceDescriptor.writeParcelable(data, point));
    }

    public void longClick(LatLng point) {
        call(MAP_LONG_CLICK, 1, data -> SensorServiceDescriptor.writeParcelable(data, point));
    }

    /** A tap on a marker. Unless the listener consumes it, the camera centres on the marker and its info window opens. */
    public boolean clickMarker(MarkerImpl marker) {
        boolean consumed = call(MARKER_CLICK, 1, data -> data.writeStrongBinder(marker)) != 0;
        if (!consumed && markers.contains(marker)) {
            moveCamera(marker.position, zoom);
            if (marker.options.title != null) {
                showInfoWindow(marker);
            }
        }
        return consumed;
    }

    public void showInfoWindow(MarkerImpl marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            closeInfoWindow();
        }
        infoWindowMarker = marker;
        view.invalidate();
    }

    public void closeInfoWindow() {
        MarkerImpl closed = infoWindowMarker;
        if (closed != null) {
            infoWindowMarker = null;
            view.invalidate();
            call(INFO_WINDOW_CLOSE, 1, data -> data.writeStrongBinder(closed));
        }
    }

    public void clickInfoWindow() {
        MarkerImpl marker = infoWindowMarker;
        if (marker != null) {
            call(INFO_WINDOW_CLICK, 1, data -> data.writeStrongBinder(marker));
        }
    }

    public void startDrag(MarkerImpl marker) {
        closeInfoWindow();
        call(MARKER_DRAG, 1, data -> data.writeStrongBinder(marker));
    }

    public void drag(MarkerImpl marker, LatLng point) {
        marker.position = point;
        view.invalidate();
        call(MARKER_DRAG, 2, data -> data.writeStrongBinder(marker));
    }

    public void endDrag(MarkerImpl marker, LatLng point) {
        marker.position = point;
        view.invalidate();
        call(MARKER_DRAG, 3, data -> data.writeStrongBinder(marker));
    }

    /** The my-location button: unless the listener consumes the click, the camera goes to the device's location. */
    public boolean clickMyLocationButton() {
        boolean consumed = call(MY_LOCATION_BUTTON_CLICK, 1, null) != 0;
        Location location = myLocation();
        if (!consumed && location != null) {
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), Math.max(zoom, 12f));
        }
        return consumed;
    }

    public void clickMyLocation() {
        Location location = myLocation();
        if (location != null) {
            call(MY_LOCATION_CLICK, 1, data -> SensorServiceDescriptor.writeParcelable(data, location));
        }
    }

    /** The newest last-known fix of any provider, when the location layer is on and permission is granted. */
    public Location myLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        Context context = view.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                    // a provider this app may not read
                }
            }
        }
        return best;
    }

    /** The top-most visible marker added last wins a touch. */
    public List<MarkerImpl> markersTopFirst() {
        // Touch order here is add order alone. Google Maps also orders markers by their z-index.
        List<MarkerImpl> list = new ArrayList<>(markers);
        java.util.Collections.reverse(list);
        return list;
    }

    // ---- the objects behind the map's delegates ----

    /** IMarkerDelegate: a marker on this map. */
    public final class MarkerImpl extends Binder implements IInterface {
        public final TileOverlaySettings options;
        public LatLng position;
        public float rotation;
        public boolean visible;
        public IObjectWrapper tag;

        MarkerImpl(TileOverlaySettings options) {
            this.options = options;
            this.position = options.position;
            this.rotation = options.rotation;
            this.visible = options.visible;
            attachInterface(this, ipc.IServiceListener.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The drawable resource of the icon, or 0 for the default pin. */
        public int iconResource() {
            Object icon = options.icon == null ? null : ObjectWrapper.unwrap(options.icon);
            return icon instanceof Integer ? (Integer) icon : 0;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(ipc.IServiceListener.DESCRIPTOR);
            switch (code) {
                case 1: // remove
                    markers.remove(this);
                    if (infoWindowMarker == this) {
                        infoWindowMarker = null;
                    }
                    break;
                case 4: // getPosition
                    ok(reply);
                    SensorServiceDescriptor.writeParcelable(reply, position);
                    return true;
                case 14: // setVisible
                    visible = data.readInt() != 0;
                    break;
                case 15: // isVisible
                    ok(reply);
                    reply.writeInt(visible ? 1 : 0);
                    return true;
                case 22: // setRotation
                    rotation = data.readFloat();
                    break;
                case 29: // setTag
                    tag = ObjectWrapper.asInterface(data.readStrongBinder());
                    break;
                case 30: // getTag
                    ok(reply);
                    reply.writeStrongBinder(tag == null ? null : tag.asBinder());
                    return true;
                // A marker answers only the codes above. Others, such as moving it or changing its
                // title, fall to Binder.onTransact and return false here, while Play services
                // handles them.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            view.invalidate();
            ok(reply);
            return true;
        }
    }

    /** IPolylineDelegate: a line on this map. */
    public final class PolylineImpl extends Binder implements IInterface {
        public final PolylineSettings options;

        PolylineImpl(PolylineSettings options) {
            this.options = options;
            attachInterface(this, mapsmodel.PolylineDelegate.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A polyline answers only remove. Setting its points, colour or width after it is
            // added returns false here, unlike Google Maps, where the line is redrawn.
            if (code != 1) { // only remove
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(mapsmodel.PolylineDelegate.DESCRIPTOR);
            polylines.remove(this);
            view.invalidate();
            ok(reply);
            return true;
        }
    }

    /** IUiSettingsDelegate: the set* calls the app makes (codes 1, 2, 6 and 18); this map shows only the zoom controls. */
    public final class UiSettingsImpl extends Binder implements IInterface {
        public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IUiSettingsDelegate";
        public boolean zoomControls;

        UiSettingsImpl() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: zoomControls = data.readInt() != 0; break;
                case 2: case 6: case 18: break; // compass, tilt gestures, map toolbar: none of them here
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            view.applySettings();
            ok(reply);
            return true;
        }
    }
}
