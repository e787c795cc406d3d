package app.sunmoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.DaltaRo.SunMoonCal.ActivityUtils;

import org.junit.Test;

/**
 * AppUtils' calendars, qibla and digits against published facts. Plain JUnit: these members are
 * static arithmetic and need no Android runtime. Date parts are {day, month, year[, h, mi, s]}.
 */
public class AppUtilsTest {

	/** J2000.0 is JD 2451545.0; Thursday 4 October 1582 (Julian) was followed by Friday 15 October. */
	@Test
	public void civilDatesMatchJ2000AndTheGregorianChange() {
		assertEquals(2451545.0, AppUtils.julianDay(1, 1, 2000, 12, 0, 0), 1e-9);
		assertArrayEquals(new int[]{1, 1, 2000, 12, 0, 0}, AppUtils.julianToDateTime(2451545.0));

		double lastJulian = AppUtils.julianDay(4, 10, 1582, 0, 0, 0);
		assertEquals(2299159.5, lastJulian, 1e-9);
		assertEquals(1.0, AppUtils.julianDay(15, 10, 1582, 0, 0, 0) - lastJulian, 1e-9);
		assertArrayEquals(new int[]{4, 10, 1582, 0, 0, 0}, AppUtils.julianToDateTime(lastJulian));
		assertArrayEquals(new int[]{15, 10, 1582, 0, 0, 0}, AppUtils.julianToDateTime(lastJulian + 1));
	}

	/** 1 Ramadan 1445 AH fell on 11 March 2024 (tabular, within a day); 1 Farvardin 1403 SH on 20 March 2024,
	 * after 29 Esfand 1402 (a common year). */
	@Test
	public void hijriAndSolarHijriMatchKnownDates() {
		double march11 = AppUtils.julianDay(11, 3, 2024, 0, 0, 0);
		assertEquals(march11, AppUtils.hijriToJulian(1, 9, 1445, null), 1.0);
		// Tabular Ramadan has 30 days: 1 Shawwal 1445 (Eid al-Fitr) is 10 April 2024.
		assertEquals(march11 + 30, AppUtils.hijriToJulian(1, 10, 1445, null), 1e-9);

		double march20 = AppUtils.julianDay(20, 3, 2024, 0, 0, 0);
		assertEquals(march20, AppUtils.solarHijriToJulianDay(1, 1, 1403), 1e-9);
		assertArrayEquals(new int[]{1, 1, 1403}, ActivityUtils.solarHijriDate(march20));
		assertArrayEquals(new int[]{29, 12, 1402}, AppUtils.julianDayToSolarHijri(march20 - 1));
	}

	/** Every day from 763 to 2406 AD survives JD -> date -> JD in the three calendars. */
	@Test
	public void conversionsRoundTripDayByDay() {
		for (double jd = 2000000.5; jd < 2600000.5; jd += 1) {
			int[] g = AppUtils.julianToDateTime(jd + 0.25);
			assertEquals("civil " + jd, jd + 0.25, AppUtils.julianDay(g[0], g[1], g[2], g[3], g[4], g[5]), 1e-6);
			int[] h = AppUtils.julianToHijri(jd, 0);
			assertEquals("hijri " + jd, jd, AppUtils.hijriToJulian(h[0], h[1], h[2], null), 1e-9);
			int[] s = AppUtils.julianDayToSolarHijri(jd);
			assertEquals("solar " + jd, jd, AppUtils.solarHijriToJulianDay(s[0], s[1], s[2]), 1e-9);
		}
	}

	/**
	 * Published qibla bearings (great circle, from true north): London 119.0, New York 58.5,
	 * Jakarta 295.1 degrees. London to the Kaaba is about 4,794 km (spherical, R = 6371 km).
	 */
	@Test
	public void qiblaBearingAndDistanceMatchPublishedValues() {
		assertEquals(119.0, AppUtils.qiblaAzimuth(51.5074, -0.1278, 2), 0.5);
		assertEquals(58.5, AppUtils.qiblaAzimuth(40.7128, -74.0060, 2), 0.5);
		assertEquals(295.1, AppUtils.qiblaAzimuth(-6.2088, 106.8456, 2), 0.5);
		assertEquals(4794.0, AppUtils.qiblaDistance(51.5074, -0.1278, 1), 4794.0 * 0.01);
	}

	/** Western -> Arabic-Indic (U+0660..), and both Arabic-Indic and Persian (U+06F0..) -> Western. */
	@Test
	public void digitConversionsBetweenWesternArabicIndicAndPersian() {
		String western = "12:05 2024-03-11 AH";
		String arabic = "\u0661\u0662:\u0660\u0665 \u0662\u0660\u0662\u0664-\u0660\u0663-\u0661\u0661 AH";
		assertEquals(arabic, AppUtils.toEasternDigits(western));
		assertEquals(western, AppUtils.toWesternDigits(arabic));
		assertEquals("1403/01/01", AppUtils.toWesternDigits("\u06F1\u06F4\u06F0\u06F3/\u06F0\u06F1/\u06F0\u06F1"));
		assertEquals("0123456789", AppUtils.toWesternDigits(AppUtils.toEasternDigits("0123456789")));
	}
}
