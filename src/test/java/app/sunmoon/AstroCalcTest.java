package app.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The astronomy engine against published facts. Plain JUnit: only the static kernels of
 * AstroCalc and MoonCalculator are used, so no Android runtime is needed. Julian days are built
 * here (Meeus 7.1) so the tests do not depend on AppUtils.
 */
public class AstroCalcTest {

	private static final double MIN = 1.0 / 1440.0;

	/** Julian day of a Gregorian date and clock time (Meeus, Astronomical Algorithms, 7.1). */
	private static double jd(int y, int m, int d, int h, int mi) {
		if (m <= 2) {
			y -= 1;
			m += 12;
		}
		int a = y / 100;
		int b = 2 - a + a / 4;
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5 + (h + mi / 60.0) / 24.0;
	}

	private static void assertTime(String what, double expected, double actual, double minutes) {
		assertTrue(what + ": expected JD " + expected + " got " + actual + " (" + (actual - expected) / MIN + " min)",
				Math.abs(actual - expected) <= minutes * MIN);
	}

	/** Meeus example 47.a: the Moon on 1992 April 12, 0h TD. */
	@Test
	public void moonPositionMatchesMeeusExample() {
		double[] g = MoonCalculator.geocentric(2448724.5);
		assertEquals(133.167265, g[0], 0.003);
		assertEquals(-3.229126, g[1], 0.003);
		assertEquals(368409.7, g[2], 20.0);
	}

	/** London, 21 June 2024 (BST, UT+1): sunrise 04:43, sunset 21:21 (HM Nautical Almanac Office / timeanddate). */
	@Test
	public void sunriseSunsetLondon() {
		double day = jd(2024, 6, 21, 0, 0);
		double[] rs = AstroCalc.sunRiseSet(day, 1.0, 51.5074, -0.1278, -0.8333);
		assertTime("sunrise", jd(2024, 6, 21, 4, 43), rs[0], 2);
		assertTime("sunset", jd(2024, 6, 21, 21, 21), rs[1], 2);
	}

	/**
	 * Makkah, Umm al-Qura (Fajr 18.5°, Isha 90 minutes after Maghrib), the official timetable of
	 * ummulqura.org.sa: 5 March 2016 05:22 06:37 12:33 15:55 18:27 19:57; 4 June 2016 04:11
	 * 05:37 12:20 15:37 19:01 20:31 (local time, UT+3).
	 */
	@Test
	public void prayerTimesMakkahUmmAlQura() {
		int[][] published = {{2016, 3, 5, 5, 22, 6, 37, 12, 33, 15, 55, 18, 27, 19, 57},
				{2016, 6, 4, 4, 11, 5, 37, 12, 20, 15, 37, 19, 1, 20, 31}};
		for (int[] p : published) {
			double day = jd(p[0], p[1], p[2], 0, 0);
			double[] t = AstroCalc.prayerJds(day, 3.0, 21.427009, 39.828685, -18.5, 0.0, -18.0, 0, 3, 1.0, false);
			int[] slot = {0, 1, 2, 3, 5, 6};
			String[] names = {"Fajr", "sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};
			for (int i = 0; i < slot.length; i++) {
				assertTime(p[0] + "-" + p[1] + "-" + p[2] + " " + names[i],
						jd(p[0], p[1], p[2], p[3 + 2 * i], p[4 + 2 * i]), t[slot[i]], 2);
			}
		}
	}

	/** The March equinox of 2024 was on 20 March at 03:06 UTC. */
	@Test
	public void marchEquinox2024() {
		double lo = jd(2024, 3, 19, 0, 0), hi = jd(2024, 3, 22, 0, 0);
		for (int i = 0; i < 50; i++) {
			double mid = (lo + hi) / 2;
			if (AstroCalc.sunPosition(mid, 0.0)[2] > 180.0) lo = mid;
			else hi = mid;
		}
		assertTime("equinox", jd(2024, 3, 20, 3, 6), lo, 10);
	}

	/** New moon of 8 April 2024 at 18:21 UTC (the day of the total solar eclipse). */
	@Test
	public void newMoonApril2024() {
		double nm = MoonCalculator.newMoonAfter(jd(2024, 4, 1, 0, 0));
		assertTime("new moon", jd(2024, 4, 8, 18, 21), nm, 10);
		double before = MoonCalculator.newMoonBefore(jd(2024, 4, 20, 0, 0));
		assertTime("last new moon", jd(2024, 4, 8, 18, 21), before, 10);
	}

	/** London, 26 April 2021: moonrise 19:28 BST (The Guardian, "How to watch the supermoon", 26 April 2021). */
	@Test
	public void moonriseLondon() {
		double[] rs = MoonCalculator.riseSet(jd(2021, 4, 26, 0, 0), 1.0, 51.5074, -0.1278);
		assertTime("moonrise", jd(2021, 4, 26, 19, 28), rs[0], 5);
	}

	/** Lunar perigee of 7 April 2024, 17:50 UT, 358,850 km. */
	@Test
	public void lunarPerigeeApril2024() {
		double[] a = AstroCalc.nextMoonApsis(jd(2024, 4, 1, 0, 0), 0.0);
		assertEquals(1.0, a[1], 0.0);
		assertTime("perigee", jd(2024, 4, 7, 17, 50), a[0], 60);
		assertEquals(358850.0, AstroCalc.moonDistanceAt(a[0], 0.0), 100.0);
	}

	/**
	 * Makkah after the new moon of 8 April 2024: that evening the Moon set before the Sun (no
	 * crescent, class F); on the evening of 9 April the crescent was easily visible to the naked
	 * eye across the Middle East (Yallop class A or B).
	 */
	@Test
	public void crescentVisibilityMakkahApril2024() {
		double lat = 21.4225, lon = 39.8262, tz = 3.0;
		double[] sun8 = AstroCalc.sunRiseSet(jd(2024, 4, 8, 0, 0), tz, lat, lon, -0.8333);
		double[] moon8 = MoonCalculator.riseSet(jd(2024, 4, 8, 0, 0), tz, lat, lon);
		assertTrue("moon sets before the sun on 8 April", moon8[1] > 0 && moon8[1] < sun8[1]);

		double sunset = AstroCalc.sunRiseSet(jd(2024, 4, 9, 0, 0), tz, lat, lon, -0.8333)[1];
		double moonset = MoonCalculator.riseSet(jd(2024, 4, 9, 0, 0), tz, lat, lon)[1];
		assertTrue("moon sets after the sun on 9 April", moonset > sunset);
		double best = sunset + 4.0 / 9.0 * (moonset - sunset);
		int cls = AstroCalc.visibilityClass(AstroCalc.yallopQ(best - tz / 24.0, lat, lon));
		assertTrue("class A or B, got " + cls, cls >= 1 && cls <= 2);
		assertEquals(6, AstroCalc.visibilityClass(-0.5));
	}
}
