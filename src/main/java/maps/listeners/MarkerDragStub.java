/*
 * Receives marker drag callbacks. Codes 1 and 2 only validate the marker binder. Code 3 fetches
 * the dragged marker's position with a synchronous call back into it and hands that LatLng to
 * Map.handleSelection as a new selection. Any other code returns false. MapReadyStub registers
 * this listener only in mode 1.
 */
package maps.listeners;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.RuntimeRemoteException;

import com.DaltaRo.SunMoonCal.Map;
import com.google.android.gms.maps.model.LatLng;

import app.sunmoon.MapEventHandler;
import binder.BinderStub;
import ipc.BinderHelper;
import ipc.IServiceListener;
import ipc.SensorServiceDescriptor;
import ipc.SensorServiceProxy;
import remote.RemoteBinder;
import support.MarkerDragDelegate;

public abstract class MarkerDragStub extends BinderStub {

    public MarkerDragStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener", 1);
    }
    
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        switch (code) {
            default:
                return false;
            // Codes 1 and 2 read and null-check the marker, then break to the shared success reply
            // without touching the map.
            case 1:
                IServiceListener marker = BinderHelper.asInterface(data.readStrongBinder());
                SensorServiceDescriptor.enforceNoDataAvail(data);
                if (marker == null) {
                    throw new NullPointerException("null reference");
                }
                break;
            case 2:
                IServiceListener movingMarker = BinderHelper.asInterface(data.readStrongBinder());
                SensorServiceDescriptor.enforceNoDataAvail(data);
                if (movingMarker == null) {
                    throw new NullPointerException("null reference");
                }
                break;
            case 3:
                IServiceListener markerDelegate = BinderHelper.asInterface(data.readStrongBinder());
                SensorServiceDescriptor.enforceNoDataAvail(data);
                MarkerDragDelegate callback = (MarkerDragDelegate) this;
                // The null check comes before the remote position read, so a null marker throws
                // instead of being called into.
                if (markerDelegate == null) {
                    throw new NullPointerException("null reference");
                }
                MapEventHandler eventHandler = callback.handler;
                LatLng position;
                // reads the position of the dragged marker
                try {
                    RemoteBinder proxy = (SensorServiceProxy) markerDelegate;
                    // Transaction 4 on the marker proxy returns its position. The LatLng is read
                    // before the reply parcel is recycled, because a recycled parcel may be
                    // reused.
                    Parcel positionReply = proxy.transactAndRead(proxy.obtainData(), 4);
                    position = SensorServiceDescriptor.readTypedObject(positionReply, LatLng.CREATOR);
                    positionReply.recycle();
                } catch (RemoteException e) {
                    // A remote failure is rethrown unchecked as RuntimeRemoteException, so no
                    // selection is made.
                    throw new RuntimeRemoteException(e);
                }
                // The selection uses kind "new", the same kind MapLongClickStub uses for a long
                // press in mode 1, so dropping a dragged marker and long-pressing the map select a
                // location the same way.
                Map.handleSelection(eventHandler.map, "new", position);
                break;
        }
        reply.writeNoException();
        return true;
    }
}
