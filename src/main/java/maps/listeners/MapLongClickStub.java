/*
 * Turns a long press on the map into a mode-specific placement. The pressed LatLng is read from
 * the parcel. Mode 1 hands it to Map.handleSelection as a new location. Mode 2 redraws a circle
 * and places a direction marker whose rotation and compass come from AppUtils.bearingTo. Mode 3
 * drops a blue eclipse marker and selects that spot. Any other mode only writes the reply.
 */
package maps.listeners;

import android.os.Parcel;

import com.DaltaRo.SunMoonCal.Map;
import com.DaltaRo.SunMoonCal.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;

import app.sunmoon.AppUtils;
import app.sunmoon.CompassView;
import app.sunmoon.MapEventHandler;
import app.work.data.MapDelegate;
import binder.BinderStub;
import versions.VersionUtils;
import ipc.SensorServiceDescriptor;
import markers.MarkerOptions;
import markers.Overlay;
import support.MapLongClickDelegate;

public abstract class MapLongClickStub extends BinderStub {

	public MapLongClickStub() {
		super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 1);
	}

	@Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
		}

        LatLng latLng = SensorServiceDescriptor.readTypedObject(data, LatLng.CREATOR);
        SensorServiceDescriptor.enforceNoDataAvail(data);
        MapEventHandler eventHandler = ((MapLongClickDelegate) this).handler;
        Map map = eventHandler.map;
        if (map.mode == 1) {
            Map.handleSelection(map, "new", latLng);
        } else if (map.mode == 2) {
			/* remove the previous circle and qibla marker */
            if (map.overlays != null) {
				// Every overlay from the previous press is removed before drawCircle's result
				// replaces the list, so the next long press can remove exactly what this one drew.
				for (Iterator<Overlay> it = map.overlays.iterator();
						it.hasNext();) {
                    Overlay item = it.next();
					item.remove();
                }
			}

            eventHandler.map.overlays = eventHandler.map.drawCircle(
                    latLng.latitude, latLng.longitude, -16776995, 4);

            // The previous marker is removed before map.marker is reassigned; otherwise its
            // reference would be lost and it would stay on the map.
            if(map.marker != null)
                map.marker.remove();

            // set qibla marker
            MapDelegate mapDelegate = map.mapDelegate;
            MarkerOptions markerOptions = new MarkerOptions();
            double latitude;
            double longitude;
			markerOptions.position = new LatLng(latitude = latLng.latitude, longitude = latLng.longitude);
			final int decimals = 2;
			// The marker rotation uses bearingTo with 2 as its third argument, while the compass
			// below uses 5 for the same point.
			markerOptions.rotation = (float) AppUtils
					.bearingTo(latitude, longitude,
                            decimals);
			markerOptions.icon = VersionUtils
					.bitmapFromResource(R.drawable.direction_marker);
			markerOptions.anchorU = 0.5f;
			markerOptions.anchorV = 0.5f;
			markerOptions.title = map.getString(R.string.ThisLocation);
			markerOptions.snippet = map.buildSnippet(latitude, longitude);
			map.marker = mapDelegate.addMarker(markerOptions);
			final String qiblaTag = "qibla";
            // The "qibla" tag is what MarkerClickStub checks to redraw the compass when this
            // marker is later tapped.
            map.marker.setTag(qiblaTag);
            CompassView compass = map.compass;
            // The compass keeps the new marker as its callback, replacing any earlier one.
            compass.callback = map.marker;
			compass.drawCompass((float) AppUtils
					.bearingTo(latitude, longitude, 5));
        } else if (map.mode == 3) {
            if(map.marker != null)
                map.marker.remove();

            MapDelegate mapDelegate = map.mapDelegate;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position = new LatLng(latLng.latitude, latLng.longitude);
            markerOptions.title = map.getString(R.string.ThisLocation);
            markerOptions.icon = VersionUtils.bitmapFromResource(R.drawable.marker_blue);
            markerOptions.snippet = map.buildTitle(
                    latLng.latitude, latLng.longitude);
            map.marker = mapDelegate.addMarker(markerOptions);

            // The "eclipse" tag is both stored on the marker and passed to selectLocation as the
            // kind, so a later tap handled by MarkerClickStub reselects this spot with the same
            // kind.
            final String eclipseTag = "eclipse";
            map.marker.setTag(eclipseTag);
            eventHandler.map.selectLocation(
                    latLng.latitude, latLng.longitude, eclipseTag);
        }

        reply.writeNoException();
        return true;
    }
}
