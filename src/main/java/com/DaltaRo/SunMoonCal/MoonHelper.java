package com.DaltaRo.SunMoonCal;

import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarModel;
import app.sunmoon.MoonCalculator;

/**
 * The Moon for the calendar pages, handed on to the AstroCalc's MoonCalculator. moonPolarDay
 * means the Moon stays above the horizon all day, moonPolarNight below it. Julian days are local.
 */
public final class MoonHelper {
	public final PrayerTimes parent;
	public String moonRise = "", moonSet = "";
	public boolean moonPolarDay, moonPolarNight;
	/** Altitude at the computed moment; azimuth at moonset when the Moon sets that day, else at the moment. */
	public double altitude, azimuth;
	public int sightingStatus;
	private double cacheLast, cacheNext;

	public MoonHelper(PrayerTimes parent) {
		this.parent = parent;
	}

	private MoonCalculator calc() {
		CalendarModel s = parent.settings;
		MoonCalculator m = parent.astro.moon;
		m.setLocation(s.timeZone, s.latitude, s.longitude);
		return m;
	}

	private double tz() {
		return parent.settings.timeZone / 24.0;
	}

	public void compute(double jd) {
		MoonCalculator m = calc();
		m.compute(jd);
		moonRise = m.riseText;
		moonSet = m.setText;
		moonPolarDay = m.aboveAllDay;
		moonPolarNight = m.belowAllDay;
		altitude = m.altitude;
		azimuth = m.setTime > 0 ? m.positionAt(m.setTime)[2] : m.azimuth;
	}

	/** {last new moon at or before jd, next new moon after jd} as local JDs. */
	public double[] moonTimes(double jd) {
		if (!(jd >= cacheLast && jd < cacheNext)) {
			double ut = jd - tz();
			cacheLast = MoonCalculator.newMoonBefore(ut) + tz();
			cacheNext = MoonCalculator.newMoonAfter(cacheLast - tz() + 1.0) + tz();
		}
		return new double[]{cacheLast, cacheNext};
	}

	/** True when a principal phase (new moon, first quarter, full moon, last quarter) falls on jd's local day. */
	public boolean hasNoteOn(double jd) {
		double start = Math.floor(jd - 0.5) + 0.5 - tz();
		double e0 = MoonCalculator.elongationLongitude(start);
		double e1 = MoonCalculator.elongationLongitude(start + 1.0);
		if (e1 < e0) e1 += 360.0;
		return Math.floor(e0 / 90.0) != Math.floor(e1 / 90.0);
	}

	/** Topocentric Moon at jd: [0] ra, [1] dec, [2] azimuth, [3] altitude (degrees). */
	public double[] eclipseCoords(double jd) {
		return calc().positionAt(jd);
	}

	/** The next new moon after jd as a local JD (0 if none is found). */
	public double findNewMoon(double jd) {
		double t = MoonCalculator.newMoonAfter(jd - tz());
		return t > 0 ? t + tz() : 0;
	}

	/**
	 * The sunset (local JD) of the first evening from the relevant conjunction on when Yallop's
	 * class is A to C: from the last new moon if it is less than three days old, else from the
	 * next one.
	 */
	public double sightingTime(double jd) {
		CalendarModel s = parent.settings;
		double ut = jd - tz();
		double conj = MoonCalculator.newMoonBefore(ut);
		if (ut - conj > 3.0) conj = MoonCalculator.newMoonAfter(ut);
		AstroCalc astro = parent.astro;
		double day = Math.floor(conj + tz() - 0.5) + 0.5;
		double last = 0;
		for (int i = 0; i < 4; i++, day += 1.0) {
			double sunset = astro.riseSetTimes(astro.observer, astro.moon, day, s.latitude, s.longitude, s.timeZone)[4];
			if (sunset <= 0 || sunset - tz() < conj) continue;
			last = sunset;
			astro.observer.update(sunset);
			if (AstroCalc.visibilityClass(AstroCalc.visibilityParameter(astro.observer, astro.moon, sunset)) <= 3) return sunset;
		}
		return last;
	}
}
