/*
 * Wraps a map-delegate binder proxy held in source and turns each public call into one Binder
 * transaction. Arguments go into a parcel from obtainData, which is sent with a fixed numeric
 * code. Getters use transactAndRead and recycle the reply after reading it, while setter-style
 * calls use transactOneway and read no reply. Returned binders become local interfaces or proxies
 * and are then wrapped in handle types; the UI-settings wrapper is fetched once and kept in
 * uiSettings. Every RemoteException is rethrown as RuntimeRemoteException, which must be unchecked
 * because no method declares a throws clause.
 */
package app.work.data;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;

import callback.DeferredCallback;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.HashMap;

import mapobjects.AlternateTileOverlay;
import mapobjects.PolylineHandle;
import mapobjects.PolylineSettings;
import mapobjects.TileOverlayHandle;
import mapobjects.TileOverlaySettings;

import mapsinternal.MapDelegateProxy;
import maps.listeners.UiSettingsProxy;

import mapsmodel.PolylineDelegate;
import mapsmodel.PolylineProxy;
import ipc.SensorServiceDescriptor;
import mapsmodel.TileOverlayDelegate;
import mapsmodel.TileOverlayStub;

import wrapper.WrappedObject;

/**
 * The map (GoogleMap) around its IGoogleMapDelegate proxy.
 */
public final class MapDelegate {
    /**
     * Null until the first getUiSettings call, then holds that wrapper for the life of this
     * object, even when it wraps a null proxy.
     */
    public DeferredCallback uiSettings;
    /**
     * Always non-null after construction because the constructor throws on a null proxy; every
     * method casts it back to MapDelegateProxy before building a parcel.
     */
    public final Object source;
    /**
     * This and primary both start as empty HashMaps created by the constructor, and are typed
     * Object, so any user must cast them.
     */
    public final Object secondary;
    public final Object primary;

    /**
     * Sends the settings as a parcelable with code 11 and converts the returned binder with
     * TileOverlayStub.asInterface. A null delegate gives a null result; otherwise settings.mode
     * picks the wrapper, e.g. mode 1 gives AlternateTileOverlay and mode 0 or 2 gives
     * TileOverlayHandle.
     */
    public final TileOverlayHandle addMarker(TileOverlaySettings settings) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            SensorServiceDescriptor.writeParcelable(parcelIn, settings);
            Parcel parcelOut = proxy.transactAndRead(parcelIn, 11);
            TileOverlayDelegate markerDelegate = TileOverlayStub.asInterface(parcelOut.readStrongBinder());
            // The binder is read before recycling because a recycled Parcel's contents must not be
            // read again.
            parcelOut.recycle();
            if (markerDelegate != null) {
                return settings.mode == 1 ? new AlternateTileOverlay(markerDelegate) : new TileOverlayHandle(markerDelegate);
            }
            return null;
        } catch (RemoteException e) {
            // Converts the checked exception so callers need no try block; the cause is kept.
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    /**
     * Unlike addMarker, this always returns a handle, even around a null delegate.
     */
    public final PolylineHandle addPolyline(PolylineSettings polylineSettings) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            SensorServiceDescriptor.writeParcelable(parcelIn, polylineSettings);
            Parcel parcelOut = proxy.transactAndRead(parcelIn, 9);
            IBinder binder = parcelOut.readStrongBinder();
            PolylineDelegate polylineDelegate;
            if (binder == null) {
                polylineDelegate = null;
            } else {
                // queryLocalInterface returns the implementation directly when the delegate lives
                // in this process; otherwise it returns null, and the binder is wrapped in a
                // PolylineProxy that forwards calls across processes.
                IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                polylineDelegate = iInterface instanceof PolylineDelegate ? (PolylineDelegate) iInterface : new PolylineProxy(binder);
            }
            parcelOut.recycle();
            return new PolylineHandle(polylineDelegate);
        } catch (RemoteException e) {
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    public final void animateCamera(DeferredCallback update, int duration) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            // update.target must be a WrappedObject; the cast runs before any parcel is obtained,
            // so a wrong type fails with ClassCastException and sends nothing.
            WrappedObject wrapped = (WrappedObject) update.target;
            Parcel parcelIn = proxy.obtainData();
            // The remote side reads fields in write order: the wrapped binder, then the duration
            // int, then a null binder. Reordering these writes would corrupt the call.
            SensorServiceDescriptor.writeBinder(parcelIn, wrapped);
            parcelIn.writeInt(duration);
            SensorServiceDescriptor.writeBinder(parcelIn, null);
            // One-way send, so no reply parcel is read or recycled here.
            proxy.transactOneway(parcelIn, 7);
            return;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    public final CameraPosition getCameraPosition() {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            // The request carries no arguments; code 1 returns a CameraPosition built through its
            // CREATOR.
            Parcel parcelOut = proxy.transactAndRead(proxy.obtainData(), 1);
            CameraPosition cameraPosition = SensorServiceDescriptor.readParcelable(parcelOut, CameraPosition.CREATOR);
            parcelOut.recycle();
            return cameraPosition;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    public final int getZoom() {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            // Code 15 replies with a single int, which is returned unchanged.
            Parcel parcelOut = proxy.transactAndRead(proxy.obtainData(), 15);
            int result = parcelOut.readInt();
            parcelOut.recycle();
            return result;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    /**
     * The first call fetches and stores the result in uiSettings; later calls make no transaction.
     */
    public final DeferredCallback getUiSettings() {
        try {
            if (uiSettings == null) {
                BaseProxy proxy = (MapDelegateProxy) this.source;
                Parcel parcelOut = proxy.transactAndRead(proxy.obtainData(), 25);
                IBinder binder = parcelOut.readStrongBinder();
                UiSettingsProxy uiSettingsProxy;
                if (binder == null) {
                    uiSettingsProxy = null;
                } else {
                    // Same local-or-proxy choice as in addPolyline; a null binder leaves
                    // uiSettingsProxy null, and that null is still wrapped and cached below.
                    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
                    uiSettingsProxy = iInterface instanceof UiSettingsProxy ? (UiSettingsProxy) iInterface : new UiSettingsProxy(binder);
                }
                parcelOut.recycle();
                uiSettings = new DeferredCallback(28, uiSettingsProxy);
            }
            return uiSettings;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    public final void setMapType(int mapType) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            // The value is passed through unchecked with code 16; any range check happens on the
            // remote side, if anywhere.
            parcelIn.writeInt(mapType);
            proxy.transactOneway(parcelIn, 16);
            return;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    public final void enableMyLocation() {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            // The method takes no flag, so code 22 is only ever sent with 1.
            parcelIn.writeInt(1);
            proxy.transactOneway(parcelIn, 22);
            return;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
    }

    /**
     * The maps are created before the null check, yet a null proxy still throws
     * NullPointerException ("null reference"), so no instance escapes.
     */
    public MapDelegate(MapDelegateProxy googleMapDelegate) {
        primary = new HashMap<>();
        secondary = new HashMap<>();
        if (googleMapDelegate == null) {
            throw new NullPointerException("null reference");
        }
        this.source = googleMapDelegate;
    }
}
