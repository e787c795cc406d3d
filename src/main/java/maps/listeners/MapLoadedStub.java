/*
 * Runs setup when the maps service reports the map loaded under code 1: it flags the Map as
 * loaded, rebuilds the options menu and calls setupMap.
 */
package maps.listeners;

import android.os.Parcel;

import com.DaltaRo.SunMoonCal.Map;

import app.sunmoon.MapEventHandler;
import app.sunmoon.MapWaitTimer;
import binder.BinderStub;
import support.MapLoadedDelegate;

public abstract class MapLoadedStub extends BinderStub {

	public MapLoadedStub() {
		super("com.google.android.gms.maps.internal.IOnMapLoadedCallback", 1);
	}

	@Override
	public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
		}

        MapEventHandler eventHandler = ((MapLoadedDelegate) this).handler;
        Map map = eventHandler.map;
        map.loaded = true;
		map.invalidateOptionsMenu();
		map.setupMap();
        // Only mode 3 starts a MapWaitTimer, built over the same handler, and only after setupMap
        // has run.
        if (map.mode == 3)
            new MapWaitTimer(eventHandler).start();

        reply.writeNoException();
        return true;
    }
}
