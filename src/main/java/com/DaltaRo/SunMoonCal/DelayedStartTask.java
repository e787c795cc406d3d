package com.DaltaRo.SunMoonCal;

import android.os.Handler;
import android.os.Looper;

/**
 * Ecl_Info's counterpart of EclipseWaitTimer: once the eclipse data is loaded, shows the solar
 * table, or the lunar one when only a lunar eclipse falls on the chosen day. Until then it checks
 * again every 50 ms.
 */
final class DelayedStartTask implements Runnable {
	private final Ecl_Info info;

	DelayedStartTask(Ecl_Info info) {
		this.info = info;
	}

	@Override
	public void run() {
		if (info.isFinishing()) return;
		if (!info.skyData.isLoaded) {
			new Handler(Looper.getMainLooper()).postDelayed(this, 50);
			return;
		}
		double day = info.calculator.julianDay;
		boolean lunarOnly = info.skyData.sunEventAt(day) == null && info.skyData.moonEventAt(day) != null;
		info.switchEclipseType(lunarOnly ? 1 : 0);
	}
}
