package com.DaltaRo.SunMoonCal;

import app.sunmoon.CalendarModel;
import app.sunmoon.SunMoonDay;

/**
 * The Sun's day for the calendar pages, read from the AstroCalc's SunMoonDay. polarDay means
 * the Sun stays above the horizon all day, polarNight below it.
 */
public final class SunHelper {
	public final PrayerTimes parent;
	public boolean polarDay, polarNight;
	/** Altitude at the computed moment; azimuth at sunset when the Sun sets that day, else at the moment. */
	public double altitude, azimuth;
	public String riseTime = "", setTime = "";
	public String civilDawn = "", civilDusk = "", nauticalDawn = "", nauticalDusk = "", astroDawn = "", astroDusk = "";
	/** {day length, midday}, {night length to sunrise, midnight}, {night length to true dawn, midnight}. */
	public String dayLength = "", midday = "", nightLength = "", midnight = "", nightToDawnLength = "", nightToDawnMidpoint = "";

	public SunHelper(PrayerTimes parent) {
		this.parent = parent;
	}

	public void compute(double jd) {
		CalendarModel s = parent.settings;
		SunMoonDay d = parent.astro.sunDay;
		d.setParameters(s.timeZone, s.latitude, s.longitude);
		d.computeDay(jd);
		altitude = d.altitude;
		azimuth = d.hasSet ? d.setAzimuth : d.azimuth;
		riseTime = d.sunriseText;
		setTime = d.sunsetText;
		civilDawn = d.civilRiseText;
		civilDusk = d.civilSetText;
		nauticalDawn = d.nauticalRiseText;
		nauticalDusk = d.nauticalSetText;
		astroDawn = d.astroRiseText;
		astroDusk = d.astroSetText;
		polarDay = riseTime.startsWith("*");
		polarNight = riseTime.startsWith(".");
		dayLength = nz(d.dayLengthText);
		midday = nz(d.middayText);
		nightLength = nz(d.nightLengthToRise);
		midnight = nz(d.midnightToRise);
		nightToDawnLength = nz(d.nightLengthToDawn);
		nightToDawnMidpoint = nz(d.midnightToDawn);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
