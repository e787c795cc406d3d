/*
 * Completes map initialization once the maps service delivers the map delegate.
 * dispatchTransaction accepts code 1, resolves the IGoogleMapDelegate binder into a
 * MapDelegateProxy, wraps it in a MapDelegate and stores that on the owning Map. It then
 * configures UI settings and registers the event listeners, each through a synchronous binder
 * call. The steps run in a fixed order. The delegate listeners registered here are the types the
 * other stubs in this package cast themselves to, so those stubs read and write the Map state set
 * up here.
 */
package maps.listeners;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.RuntimeRemoteException;

import com.DaltaRo.SunMoonCal.Map;

import app.sunmoon.MapEventHandler;
import app.work.data.MapDelegate;
import binder.BinderStub;
import compat.ColorResolver;
import ipc.SensorServiceDescriptor;
import mapsinternal.MapDelegateProxy;
import remote.RemoteBinder;
import support.CameraChangeDelegate;
import support.InfoWindowClickDelegate;
import support.InfoWindowCloseDelegate;
import support.MapClickDelegate;
import support.MapIdleDelegate;
import support.MapLoadedDelegate;
import support.MapLongClickDelegate;
import support.MapReadyDelegate;
import support.MarkerClickDelegate;
import support.MarkerDragDelegate;
import support.MyLocationButtonClickDelegate;
import support.MyLocationClickDelegate;
import callback.DeferredCallback;

public abstract class MapReadyStub extends BinderStub {

	public MapReadyStub() {
		super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 1);
	}

	@Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
		}

        // Names the only mode in which a marker drag listener is registered.
        int markerDragMode = 1;
        Map map;
        IBinder binder = data.readStrongBinder();
        MapDelegateProxy delegateProxy;
        // With a null binder, the MapDelegate is built around a null proxy.
        if (binder == null) {
            delegateProxy = null;
        } else {
            // queryLocalInterface returns an object only when the delegate lives in this process.
            // The instanceof check reuses it when it is already a MapDelegateProxy; otherwise a
            // new proxy wraps the remote binder.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            delegateProxy = localInterface instanceof MapDelegateProxy ? (MapDelegateProxy) localInterface : new MapDelegateProxy(binder);
        }
        SensorServiceDescriptor.enforceNoDataAvail(data);
        MapReadyDelegate callback = (MapReadyDelegate) this;
        MapDelegate mapDelegate = new MapDelegate(delegateProxy);
        // owner must be the Map; the cast throws ClassCastException otherwise. mapDelegate is
        // stored first because every later step reads map.mapDelegate.
        map = (Map) callback.owner;
        map.mapDelegate = mapDelegate;

        // UI settings: flag 1, toolbar, flag 2 and flag 6 are enabled
        DeferredCallback uiSettings = mapDelegate.getUiSettings();
        try {
            // getUiSettings is fetched again before each settings call rather than held. Each
            // fetched target is cast to UiSettingsProxy and sent the single int argument 1.
            RemoteBinder settings = (UiSettingsProxy) uiSettings.target;
            Parcel request = settings.obtainData();
            request.writeInt(1);
            settings.transactAndRecycle(request, 1);
        } catch (RemoteException e) {
            // Each call is synchronous; a RemoteException aborts the rest of setup as an unchecked
            // RuntimeRemoteException, leaving later listeners unregistered.
            throw new RuntimeRemoteException(e);
        }
        // The toolbar uses the typed setter, while the other settings build their transaction by
        // hand on the proxy.
        map.mapDelegate.getUiSettings().setMapToolbarEnabled(true);
        DeferredCallback uiSettings2 = map.mapDelegate.getUiSettings();
        try {
            RemoteBinder settings = (UiSettingsProxy) uiSettings2.target;
            Parcel request = settings.obtainData();
            request.writeInt(1);
            settings.transactAndRecycle(request, 2);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        DeferredCallback uiSettings3 = map.mapDelegate.getUiSettings();
        try {
            RemoteBinder settings = (UiSettingsProxy) uiSettings3.target;
            Parcel request = settings.obtainData();
            request.writeInt(1);
            settings.transactAndRecycle(request, 6);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // In mode 3 only, the map proxy receives transaction 93 carrying the float 11.0, before
        // any listener is registered.
        if(map.mode == 3) {
            MapDelegate zoomDelegate = map.mapDelegate;
            try {
                RemoteBinder proxy = (MapDelegateProxy) zoomDelegate.source;
                Parcel request = proxy.obtainData();
                request.writeFloat(11.0F);
                proxy.transactAndRecycle(request, 93);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        // Permission is checked only at this moment; nothing in this method calls enableMyLocation
        // again if it is granted later.
        if (ColorResolver.checkPermission(map, permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            map.mapDelegate.enableMyLocation();
        }

        // Every registration block below follows one pattern. It re-reads map.mapDelegate, casts
        // its source to MapDelegateProxy, writes a fresh delegate listener as a strong interface
        // so the maps service can call back into this process, and sends it under its own code.
        MapDelegate clickDelegate = map.mapDelegate;
        // Each registration builds a new MapEventHandler over the same Map. Codes sent: 28 click,
        // 29 long click, 97 camera change, 30 marker click, 86 info window close, 32 info window
        // click, 37 my-location button, 107 my-location click, 31 marker drag, 33 info-window adapter
        // (named MapIdleDelegate), 42 loaded.
        MapEventHandler clickHandler = new MapEventHandler(map);
        Object clickTarget = clickDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) clickTarget;
            MapClickDelegate listener = new MapClickDelegate(clickHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 28);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate longClickDelegate = map.mapDelegate;
        MapEventHandler longClickHandler = new MapEventHandler(map);
        Object longClickTarget = longClickDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) longClickTarget;
            MapLongClickDelegate listener = new MapLongClickDelegate(longClickHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 29);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate cameraChangeDelegate = map.mapDelegate;
        MapEventHandler cameraChangeHandler = new MapEventHandler(map);
        Object cameraChangeTarget = cameraChangeDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) cameraChangeTarget;
            CameraChangeDelegate listener = new CameraChangeDelegate(cameraChangeHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 97);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate markerClickDelegate = map.mapDelegate;
        MapEventHandler markerClickHandler = new MapEventHandler(map);
        Object markerClickTarget = markerClickDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) markerClickTarget;
            MarkerClickDelegate listener = new MarkerClickDelegate(markerClickHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 30);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate infoWindowCloseDelegate = map.mapDelegate;
        MapEventHandler infoWindowCloseHandler = new MapEventHandler(map);
        Object infoWindowCloseTarget = infoWindowCloseDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) infoWindowCloseTarget;
            InfoWindowCloseDelegate listener = new InfoWindowCloseDelegate(infoWindowCloseHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 86);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate infoWindowClickDelegate = map.mapDelegate;
        MapEventHandler infoWindowClickHandler = new MapEventHandler(map);
        Object infoWindowClickTarget = infoWindowClickDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) infoWindowClickTarget;
            InfoWindowClickDelegate listener = new InfoWindowClickDelegate(infoWindowClickHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 32);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate myLocationButtonDelegate = map.mapDelegate;
        MapEventHandler myLocationButtonHandler = new MapEventHandler(map);
        Object myLocationButtonTarget = myLocationButtonDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) myLocationButtonTarget;
            MyLocationButtonClickDelegate listener = new MyLocationButtonClickDelegate(myLocationButtonHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 37);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate myLocationClickDelegate = map.mapDelegate;
        MapEventHandler myLocationClickHandler = new MapEventHandler(map);
        Object myLocationClickTarget = myLocationClickDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) myLocationClickTarget;
            MyLocationClickDelegate listener = new MyLocationClickDelegate(myLocationClickHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 107);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // The drag listener exists only in mode 1, where MarkerDragStub turns a finished drag into
        // a new selection; other modes receive no drag callbacks.
        if(map.mode == markerDragMode) {
            MapDelegate markerDragDelegate = map.mapDelegate;
            MapEventHandler markerDragHandler = new MapEventHandler(map);
            Object markerDragTarget = markerDragDelegate.source;
            try {
                RemoteBinder proxy = (MapDelegateProxy) markerDragTarget;
                MarkerDragDelegate listener = new MarkerDragDelegate(markerDragHandler);
                Parcel request = proxy.obtainData();
                SensorServiceDescriptor.writeStrongInterface(request, listener);
                proxy.transactAndRecycle(request, 31);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        MapDelegate mapIdleDelegate = map.mapDelegate;
        MapEventHandler mapIdleHandler = new MapEventHandler(map);
        Object mapIdleTarget = mapIdleDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) mapIdleTarget;
            // Registered in every mode, unlike the drag listener.
            MapIdleDelegate listener = new MapIdleDelegate(mapIdleHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 33);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        MapDelegate mapLoadedDelegate = map.mapDelegate;
        MapEventHandler mapLoadedHandler = new MapEventHandler(map);
        Object mapLoadedTarget = mapLoadedDelegate.source;
        try {
            RemoteBinder proxy = (MapDelegateProxy) mapLoadedTarget;
            // The loaded callback is registered after every other listener; MapLoadedStub then
            // runs setupMap and, in mode 3, the wait timer.
            MapLoadedDelegate listener = new MapLoadedDelegate(mapLoadedHandler);
            Parcel request = proxy.obtainData();
            SensorServiceDescriptor.writeStrongInterface(request, listener);
            proxy.transactAndRecycle(request, 42);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // Reached only when every remote call above has succeeded.
        reply.writeNoException();
        return true;
    }
}
