package com.DaltaRo.SunMoonCal;

import android.content.Context;

import app.prefs.EclipseCalculator;
import app.sunmoon.CalendarData;
import app.sunmoon.CalendarModel;
import app.sunmoon.SolarEclipse;

/**
 * Local circumstances of the solar eclipse that peaks at a given JD (EclipseCalculator codes:
 * 4, 5 and 7 are visible here, see EclipseCalculator.getEclipseType).
 */
final class EclipseTimeHelper {

	private final CalendarData      data;
	private final EclipseCalculator calculator;

	EclipseTimeHelper(Context context, CalendarModel settings, CalendarData data) {

		this.data       = data;
		this.calculator = new EclipseCalculator(settings);
	}

	int eclipseType(double latitude, double longitude, double jd) {

		SolarEclipse eclipse = data.sunEventAt(ActivityUtils.floorDay(jd));
		if (eclipse == null) return 0;

		return calculator.getEclipseType(latitude, longitude, eclipse.valueList);
	}
}
