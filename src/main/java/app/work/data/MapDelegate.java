package app.work.data;

import android.graphics.Typeface;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.emoji2.text.u_2;

import binder.BaseProxy;

import callback.DeferredCallback;

import com.google.android.gms.maps.model.CameraPosition;

import database.AppDatabase;

import fontdata.EmojiEntry;
import fontdata.EmojiTable;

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
import mapsmodel.PolylineStub;
import ipc.SensorServiceDescriptor;
import mapsmodel.TileOverlayDelegate;
import mapsmodel.TileOverlayStub;

import sqlite.BoundStatement;

import statement.SharedStatement;

import wrapper.WrappedObject;

/**
 * Each constructor gives the fields a different role: emoji table metadata, a map proxy, or
 * WorkProgress deletes. Call only the methods that match the constructor used.
 */
public final class MapDelegate {
    public Object cached;
    public final Object source;
    public final Object secondary;
    public final Object primary;

    public MapDelegate(Typeface typeface, EmojiTable table) {
        this.cached = typeface;
        this.source = table;
        secondary = new u_2(1024);
        // Field 6 of the table is a vector; its first int is the entry count.
        int countOffset = table.fieldOffset(6);
        int count;
        if (countOffset != 0) {
            int vectorStart = countOffset + table.position;
            // The int at vectorStart is an offset relative to itself. The vector's length is
            // stored at the position it points to.
            int vectorPosition = table.buffer.getInt(vectorStart) + vectorStart;
            count = table.buffer.getInt(vectorPosition);
        } else {
            count = 0;
        }
        // Each entry reserves two chars, because Character.toChars writes one char for a BMP code
        // point and two for a supplementary one. For example, entry 3 writes at index 6.
        primary = new char[count * 2];
        // This reads the same field as the count, so the loop bound equals the array size.
        int lengthOffset = table.fieldOffset(6);
        int length;
        if (lengthOffset != 0) {
            int vectorStart = lengthOffset + table.position;
            int vectorPosition = table.buffer.getInt(vectorStart) + vectorStart;
            length = table.buffer.getInt(vectorPosition);
        } else {
            length = 0;
        }
        for (int index = 0; index < length; index++) {
            androidx.emoji2.text.p_2 metadata = new androidx.emoji2.text.p_2(this, index);
            EmojiEntry entry = metadata.c();
            int idOffset = entry.fieldOffset(4);
            // An entry with no id field writes code point 0.
            Character.toChars(idOffset != 0 ? entry.buffer.getInt(idOffset + entry.position) : 0, (char[]) primary, index * 2);
            // One failing entry aborts the whole constructor.
            if ((metadata.b() > 0 ? 1 : 0) == 0) {
                throw new IllegalArgumentException("invalid metadata codepoint length");
            }
            ((u_2) secondary).a(metadata, 0, metadata.b() - 1);
        }
    }

    /**
     * The reply parcel is recycled before returning. A null binder gives a null handle, and
     * settings.mode 1 selects AlternateTileOverlay. A RemoteException is rethrown unchecked.
     */
    public final TileOverlayHandle addTileOverlay(TileOverlaySettings settings) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            SensorServiceDescriptor.writeParcelable(parcelIn, settings);
            Parcel parcelOut = proxy.transactAndRead(parcelIn, 11);
            TileOverlayDelegate tileOverlayDelegate = TileOverlayStub.asInterface(parcelOut.readStrongBinder());
            parcelOut.recycle();
            if (tileOverlayDelegate != null) {
                return settings.mode == 1 ? new AlternateTileOverlay(tileOverlayDelegate) : new TileOverlayHandle(tileOverlayDelegate);
            }
            return null;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    /**
     * Unlike addTileOverlay, this always returns a handle, even around a null delegate.
     */
    public final PolylineHandle addPolyline(PolylineSettings polylineSettings) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            SensorServiceDescriptor.writeParcelable(parcelIn, polylineSettings);
            Parcel parcelOut = proxy.transactAndRead(parcelIn, 9);
            IBinder binder = parcelOut.readStrongBinder();
            int code = PolylineStub.code;
            PolylineDelegate polylineDelegate;
            if (binder == null) {
                polylineDelegate = null;
            } else {
                // In process, the local object is used directly; otherwise the binder is wrapped
                // in a proxy.
                IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                polylineDelegate = iInterface instanceof PolylineDelegate ? (PolylineDelegate) iInterface : new PolylineProxy(binder);
            }
            parcelOut.recycle();
            return new PolylineHandle(polylineDelegate);
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    /**
     * One-way, so this does not wait for the call to be applied. The write order (object,
     * duration, null binder) must match what the receiver reads.
     */
    public final void BlurPath(DeferredCallback update, int duration) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            WrappedObject wrapped = (WrappedObject) update.target;
            Parcel parcelIn = proxy.obtainData();
            SensorServiceDescriptor.writeBinder(parcelIn, wrapped);
            parcelIn.writeInt(duration);
            SensorServiceDescriptor.writeBinder(parcelIn, null);
            proxy.transactOneway(parcelIn, 7);
            return;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    /**
     * Valid only for the database constructor and must not run on the main thread. A null id binds
     * SQL NULL, which work_spec_id=? never matches, so nothing is deleted.
     */
    public final void deleteById(String workSpecId) {
        Object database = this.source;
        ((AppDatabase) database).assertNotMainThread();
        Object query = this.secondary;
        BoundStatement statement = ((SharedStatement) query).acquire();
        if (workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(workSpecId, 1);
        }
        ((AppDatabase) database).beginTransaction();
        try {
            statement.executeUpdateDelete();
            ((AppDatabase) database).setTransactionSuccessful();
        } finally {
            ((AppDatabase) database).endTransaction();
            ((SharedStatement) query).release(statement);
        }
    }

    /**
     * Uses the mode 1 query held in cached, so there is no argument to bind.
     */
    public final void deleteAll() {
        Object database = this.source;
        ((AppDatabase) database).assertNotMainThread();
        BoundStatement statement = ((SharedStatement) cached).acquire();
        ((AppDatabase) database).beginTransaction();
        try {
            statement.executeUpdateDelete();
            ((AppDatabase) database).setTransactionSuccessful();
        } finally {
            ((AppDatabase) database).endTransaction();
            ((SharedStatement) cached).release(statement);
        }
    }

    public final CameraPosition getCameraPosition() {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelOut = proxy.transactAndRead(proxy.obtainData(), 1);
            CameraPosition cameraPosition = (CameraPosition) SensorServiceDescriptor.readParcelable(parcelOut, CameraPosition.CREATOR);
            parcelOut.recycle();
            return cameraPosition;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    public final int getZoom() {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelOut = proxy.transactAndRead(proxy.obtainData(), 15);
            int result = parcelOut.readInt();
            parcelOut.recycle();
            return result;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    /**
     * The first call fetches and stores the result in cached; later calls make no transaction.
     */
    public final DeferredCallback getUiSettings() {
        try {
            if (cached == null) {
                BaseProxy proxy = (MapDelegateProxy) this.source;
                Parcel parcelOut = proxy.transactAndRead(proxy.obtainData(), 25);
                IBinder binder = parcelOut.readStrongBinder();
                UiSettingsProxy uiSettingsProxy;
                if (binder == null) {
                    uiSettingsProxy = null;
                } else {
                    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
                    uiSettingsProxy = iInterface instanceof UiSettingsProxy ? (UiSettingsProxy) iInterface : new UiSettingsProxy(binder);
                }
                parcelOut.recycle();
                cached = new DeferredCallback(28, uiSettingsProxy);
            }
            return (DeferredCallback) cached;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    public final void setMapType(int mapType) {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            parcelIn.writeInt(mapType);
            proxy.transactOneway(parcelIn, 16);
            return;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    /**
     * Always sends 1, so this method cannot turn the setting off.
     */
    public final void enableMyLocation() {
        try {
            BaseProxy proxy = (MapDelegateProxy) this.source;
            Parcel parcelIn = proxy.obtainData();
            int token = SensorServiceDescriptor.token;
            parcelIn.writeInt(1);
            proxy.transactOneway(parcelIn, 22);
            return;
        } catch (RemoteException e) {
            throw new androidx.fragment.app.n_2(e);
        }
    }

    public MapDelegate(MapDelegateProxy googleMapDelegate) {
        primary = new HashMap<>();
        secondary = new HashMap<>();
        // The maps are created before this check, but the throw discards the instance anyway.
        if (googleMapDelegate == null) {
            throw new NullPointerException("null reference");
        }
        this.source = googleMapDelegate;
    }

    public MapDelegate(AppDatabase database) {
        this.source = database;
        primary = new EntityAdapter(this, database, 4);
        // The mode 0 query deletes by id (used by deleteById); the mode 1 query deletes every row
        // (used by deleteAll).
        secondary = new WorkProgressDeleteQuery(database, 0);
        cached = new WorkProgressDeleteQuery(database, 1);
    }
}
