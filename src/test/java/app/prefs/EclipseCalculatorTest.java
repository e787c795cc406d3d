package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sunmoon.CalendarData;
import app.sunmoon.CalendarModel;
import app.sunmoon.SolarEclipse;

/**
 * Local circumstances of the total solar eclipse of 2024 April 8, computed by EclipseCalculator
 * from the Besselian elements shipped in se.dat (read through CalendarData and SolarEclipse), against
 * published contact times (NASA eclipse bulletin / timeanddate.com local tables), within 2 minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class EclipseCalculatorTest {

	private static final double MINUTE = 1.0 / 60.0;

	private CalendarModel model;
	private double[] elements;

	/** Julian day of a Gregorian date and UT clock time (Meeus, Astronomical Algorithms, 7.1). */
	private static double jd(int y, int m, int d, int h, int mi, int s) {
		if (m <= 2) {
			y -= 1;
			m += 12;
		}
		int a = y / 100;
		int b = 2 - a + a / 4;
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5 + (h + mi / 60.0 + s / 3600.0) / 24.0;
	}

	@Before
	public void loadElements() throws Exception {
		model = new CalendarModel(RuntimeEnvironment.getApplication());
		model.timeZone = 0.0;
		CalendarData data = new CalendarData(model);
		for (int i = 0; i < 400 && !data.isLoaded; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("eclipse data loaded", data.isLoaded);
		SolarEclipse eclipse = data.sunEventAt(jd(2024, 4, 8, 0, 0, 0));
		assertNotNull("solar eclipse on 2024-04-08", eclipse);
		elements = eclipse.valueList;
		assertNotNull("Besselian elements", elements);
		assertEquals("gamma", 0.3431, eclipse.gamma, 0.001);
	}

	/** UT hours of a contact state: t + t0 (TT) - delta T. */
	private double ut(Object state) {
		return ((double[]) state)[1] + elements[1] - elements[4] / 3600.0;
	}

	private static void assertTime(String what, int h, int m, int s, double actualHours) {
		double expected = h + m / 60.0 + s / 3600.0;
		assertTrue(what + ": expected " + expected + " h UT, got " + actualHours + " h ("
				+ (actualHours - expected) / MINUTE + " min)", Math.abs(actualHours - expected) <= 2 * MINUTE);
	}

	/** Dallas, Texas, on the path: totality 18:40:43 to 18:44:35 UT, partial 17:23:20 to 20:02:48 UT. */
	@Test
	public void dallasSeesTotality() {
		EclipseCalculator calc = new EclipseCalculator(model);
		assertEquals("central, Sun up", 5, calc.getEclipseType(32.7767, -96.7970, elements));
		assertEquals("total", 3.0, ((double[]) calc.solarState)[35], 0.0);
		assertTime("C1", 17, 23, 20, ut(calc.partialStartState));
		assertTime("C2", 18, 40, 43, ut(calc.centralStartState));
		assertTime("C3", 18, 44, 35, ut(calc.centralEndState));
		assertTime("C4", 20, 2, 48, ut(calc.partialEndState));
		String text = calc.buildDescription(32.7767, -96.7970, elements);
		assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(com.DaltaRo.SunMoonCal.R.string.TotalSolarEcl)));
	}

	/** New York City, off the path: partial only, magnitude 0.90, 18:10:32 to 20:35:58 UT. */
	@Test
	public void newYorkSeesPartialOnly() {
		EclipseCalculator calc = new EclipseCalculator(model);
		assertEquals("partial, Sun up", 7, calc.getEclipseType(40.7128, -74.0060, elements));
		assertEquals("magnitude", 0.90, ((double[]) calc.solarState)[34], 0.02);
		assertTime("C1", 18, 10, 32, ut(calc.partialStartState));
		assertTime("C4", 20, 35, 58, ut(calc.partialEndState));
	}

	/** Rome: the eclipse happened during the European night, so nothing of it was visible. */
	@Test
	public void romeHasTheSunBelowTheHorizon() {
		EclipseCalculator calc = new EclipseCalculator(model);
		assertEquals("partial with the Sun below the horizon", 6, calc.getEclipseType(41.9028, 12.4964, elements));
		assertTrue(((double[]) calc.solarState)[31] < 0.0);
	}
}
