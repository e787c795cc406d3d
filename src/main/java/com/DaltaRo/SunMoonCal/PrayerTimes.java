package com.DaltaRo.SunMoonCal;

import android.content.Context;

import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarModel;
import app.sunmoon.MoonCalculator;

/**
 * The calendar's prayer-time and crescent helper. It holds no astronomy of its own: the times
 * come from AstroCalc, the Sun's day from SunMoonDay (through SunHelper) and the Moon from
 * MoonCalculator (through MoonHelper). Julian days are local civil time.
 */
public final class PrayerTimes {
	public final CalendarModel settings;
	public final Context context;
	public final AstroCalc astro;
	public final SunHelper sun;
	public final MoonHelper moon;
	/** Filled by computeSpan: the day's seven slots as local hours, the next prayer (no sunrise or sunset) after the time and the minutes left to it. */
	public double[] spanHours = new double[7];
	public int nextPrayer = -1;
	public double minutesToNext;

	public PrayerTimes(CalendarModel settings) {
		this.settings = settings;
		this.context = settings.context;
		this.astro = new AstroCalc(settings);
		this.sun = new SunHelper(this);
		this.moon = new MoonHelper(this);
	}

	/** Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha of jd's day as "HH:MM" ("" = none). */
	public String[] prayerTimes(double jd) {
		return astro.prayerTimes(jd);
	}

	/** The day's slots for the prayer graph, and which slot comes next after the moment jdTime. */
	public void computeSpan(double jdTime, double jdDay) {
		spanHours = astro.prayerHours(jdDay);
		// joined prayers: Asr is prayed with Dhuhr and Isha with Maghrib
		if (methodGroup(settings.prayerMethod) == 3) spanHours[3] = spanHours[6] = Double.NaN;
		double dayStart = Math.floor(jdDay - 0.5) + 0.5;
		double hour = (jdTime - dayStart) * 24.0;
		nextPrayer = -1;
		minutesToNext = 0;
		for (int i = 0; i < spanHours.length; i++) {
			if (i != 1 && i != 4 && !Double.isNaN(spanHours[i]) && spanHours[i] > hour) {
				nextPrayer = i;
				minutesToNext = (spanHours[i] - hour) * 60.0;
				break;
			}
		}
	}

	/** 5 for the five-prayer layout, 3 when Dhuhr/Asr and Maghrib/Isha are joined. */
	public static int methodGroup(int method) {
		return AstroCalc.prayerCount(method, 1);
	}

	/**
	 * Crescent data for the evening of jd's day: [0] status (1 the Moon sets after the Sun, 2 the
	 * conjunction is still to come, 3 no sunset, 4 sunset and moonset in the same minute, 5 the
	 * Moon sets first, 6 no moonset), [1] sunset and [2] moonset as local JDs, [3] moonset minus
	 * sunset in days, [4] Yallop's best time (sunset + 4/9 of the lag), [5] Moon age at sunset in
	 * days.
	 */
	public double[] moonSightingData(SunHelper sunHelper, MoonHelper moonHelper, double jd, double tz, double lat, double lon) {
		AstroCalc.Observer obs = astro.observer;
		obs.update(jd);
		obs.latitude = lat;
		obs.longitude = lon;
		obs.timeZone = tz;
		double[] r = astro.riseSetTimes(obs, astro.moon, jd, lat, lon, tz);
		double sunset = r[4], moonset = r[2];
		double[] out = new double[6];
		out[1] = sunset;
		out[2] = moonset;
		if (sunset <= 0) {
			out[0] = 3;
			out[4] = Math.floor(jd - 0.5) + 1.0;
		} else {
			double ut = sunset - tz / 24.0;
			double lastNew = MoonCalculator.newMoonBefore(ut);
			out[5] = ut - lastNew;
			out[3] = moonset > 0 ? moonset - sunset : 0;
			out[4] = r[3];
			if (out[5] > 20.0) out[0] = 2;
			else if (moonset <= 0) out[0] = 6;
			else if (Math.abs(moonset - sunset) < 1.0 / 1440.0) out[0] = 4;
			else if (moonset < sunset) out[0] = 5;
			else out[0] = 1;
		}
		moonHelper.sightingStatus = (int) out[0];
		return out;
	}

	/**
	 * Yallop's crescent parameter q at the best time h (local JD) for the settings' place, or
	 * -9.99 when the last moonSightingData found no crescent to look for.
	 */
	public static double sunMoonAngle(SunHelper sunHelper, MoonHelper moonHelper, double h) {
		int status = moonHelper.sightingStatus;
		if (h <= 0 || (status != 1 && status != 4)) return -9.99;
		CalendarModel s = sunHelper.parent.settings;
		return AstroCalc.yallopQ(h - s.timeZone / 24.0, s.latitude, s.longitude);
	}

	/** Yallop's class 1..6 (A..F) of q. */
	public static int bestTimeIndex(double q) {
		return AstroCalc.visibilityClass(q);
	}

	public String bestTimeName(int visibilityClass) {
		int[] ids = {R.string.Astro_CrescentA, R.string.Astro_CrescentB, R.string.Astro_CrescentC,
				R.string.Astro_CrescentD, R.string.Astro_CrescentE, R.string.Astro_CrescentF};
		int i = Math.max(1, Math.min(6, visibilityClass)) - 1;
		return context.getString(ids[i]);
	}

	/** Text for a moonSightingData status other than 1. */
	public String eventText(int status) {
		switch (status) {
			case 2: return context.getString(R.string.Astro_MoonBeforeConjunction);
			case 3: return context.getString(R.string.Astro_NoSunset);
			case 4: return context.getString(R.string.SunsetAndMoonset);
			case 5: return context.getString(R.string.MoonSetsBeforeSun);
			case 6: return context.getString(R.string.Astro_NoMoonset);
			default: return bestTimeName(6);
		}
	}
}
