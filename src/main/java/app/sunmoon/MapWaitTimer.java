/*
 * Polls every 50 ms for up to 4 seconds, at most 80 ticks, until the map's eclipse data is loaded,
 * then finishes map loading once and cancels itself.
 */
package app.sunmoon;

import android.os.CountDownTimer;

import com.DaltaRo.SunMoonCal.Map;

// ============================================================
// MapWaitTimer
// Waits for the map to finish loading
// ============================================================

public final class MapWaitTimer extends CountDownTimer {
    public final MapEventHandler owner;

    public MapWaitTimer(MapEventHandler mapEventHandler) {
        super(4000L, 50L);
        this.owner = mapEventHandler;
    }

    @Override
    public final void onFinish() {}

    @Override
    public final void onTick(long millisUntilFinished) {
        Map map = this.owner.map;
        if (map.eclipseData.isLoaded) {
            map.finishLoading();
            cancel();
        }
    }
}
