/*
 * Refreshes the held map for every event it receives.
 */
package app.sunmoon;

import com.DaltaRo.SunMoonCal.Map;

// ============================================================
// MapEventHandler
// Map event handler
// ============================================================

public final class MapEventHandler implements EventCallback {
    public final Map map;

    public MapEventHandler(Map map) {
        this.map = map;
    }

    @Override
    public final void onEvent(String eventType, String eventName, double eventValue) {
        this.map.refresh();
    }
}
