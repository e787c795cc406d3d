package app.sunmoon;

import android.content.Context;

import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The astronomy engine: Sun (Meeus, "Astronomical Algorithms", ch. 25), sidereal time (ch. 12),
 * Earth's apsides (ch. 38), rise/set scans (Montenbruck-Pfleger, "Astronomy on the Personal
 * Computer", 3.8), prayer times, Yallop's crescent criterion (NAO Technical Note 69) and the
 * planets (Standish, JPL approximate Keplerian elements). The Moon is in MoonCalculator.
 * Julian days that the members take and give are local civil time (UT + timeZone / 24) unless a
 * name says UT or TT.
 */
public final class AstroCalc {

	public static String ABOVE_ALL_DAY = "Above horizon all day";
	public static String BELOW_ALL_DAY = "Below horizon all day";
	public static String NO_RISE = "No rise";
	public static String NO_SET = "No set";

	public final CalendarModel settings;
	public final Context context;
	public final Observer observer;
	/** Sun's apparent ecliptic longitude at the last sunCalc.setJulianDay or sunDay.computeDay. */
	public double eclipticLongitude;
	public final SunMoonDay sunDay;
	/** The same day object as sunDay. */
	public final SunMoonDay today;
	public final SunTimes sun;
	/** The same object as sun. */
	public final SunTimes sunCalc;
	public final MoonCalculator moon;
	/** The same object as moon. */
	public final MoonCalculator moonCalc;

	public AstroCalc(CalendarModel settings) {
		this.settings = settings;
		this.context = settings.context;
		if (context != null) {
			ABOVE_ALL_DAY = context.getString(R.string.SunIsAboveHorizonAllDay);
			BELOW_ALL_DAY = context.getString(R.string.SunIsBelowHorizonAllDay);
			NO_RISE = context.getString(R.string.Astro_NoRise);
			NO_SET = context.getString(R.string.Astro_NoSet);
		}
		this.observer = new Observer(settings);
		this.sunDay = new SunMoonDay(this);
		this.today = sunDay;
		this.sun = new SunTimes();
		this.sunCalc = sun;
		this.moon = new MoonCalculator(this);
		this.moonCalc = moon;
	}

	/** The observer's place and zone, copied from the settings. */
	public static final class Observer {
		public double latitude, longitude, timeZone;
		final CalendarModel settings;

		Observer(CalendarModel s) {
			settings = s;
			latitude = s.latitude;
			longitude = s.longitude;
			timeZone = s.timeZone;
		}

		/** Re-reads place and zone from the settings. */
		public void update(double jd) {
			latitude = settings.latitude;
			longitude = settings.longitude;
			timeZone = settings.timeZone;
		}
	}

	/**
	 * The Sun's day texts for the exports and the sub-solar point. compute(jd) fills the lengths
	 * from sunDay.computeDay: day length and midday, and from sunset the night length, midnight
	 * and the start of the last third, measured to the next sunrise and to the next true dawn
	 * (astronomical twilight).
	 */
	public final class SunTimes {
		public double longitude, latitude;
		public String dayLength = "", middayTime = "";
		public String nightLengthToDawn = "", midnightToDawn = "", lastThirdToDawn = "";
		public String nightLengthToRise = "", midnightToRise = "", lastThirdToRise = "";

		public String[] riseSet(double jd) {
			return sunDay.riseSetTimes(Math.floor(jd - 0.5) + 0.5);
		}

		public void compute(double jd) {
			SunMoonDay d = sunDay;
			d.computeDay(jd);
			dayLength = nz(d.dayLengthText);
			middayTime = nz(d.middayText);
			nightLengthToRise = nz(d.nightLengthToRise);
			midnightToRise = nz(d.midnightToRise);
			lastThirdToRise = nz(d.lastThirdToRise);
			nightLengthToDawn = nz(d.nightLengthToDawn);
			midnightToDawn = nz(d.midnightToDawn);
			lastThirdToDawn = nz(d.lastThirdToDawn);
			setJulianDay(jd);
		}

		/** Sub-solar point at jd: latitude = declination, longitude = RA - GMST. */
		public void setJulianDay(double jd) {
			double tz = settings.timeZone;
			double[] p = sunPosition(jd, tz);
			eclipticLongitude = p[2];
			latitude = p[1];
			longitude = norm180(p[0] - gmst(jd - tz / 24.0));
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	// ------------------------------------------------------------------ basic statics

	static double norm360(double a) {
		a %= 360.0;
		return a < 0 ? a + 360.0 : a;
	}

	static double norm180(double a) {
		a = norm360(a);
		return a > 180.0 ? a - 360.0 : a;
	}

	/** ΔT = TT - UT in seconds (Espenak and Meeus polynomials). */
	public static double deltaT(double jdUT) {
		double y = 2000.0 + (jdUT - 2451544.5) / 365.2425;
		double t = y - 2000.0;
		if (y >= 2005 && y < 2050) return 62.92 + 0.32217 * t + 0.005589 * t * t;
		if (y >= 1986 && y < 2005)
			return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * t * t * t * t
					+ 0.00002373599 * t * t * t * t * t;
		if (y >= 1961 && y < 1986) {
			t = y - 1975;
			return 45.45 + 1.067 * t - t * t / 260.0 - t * t * t / 718.0;
		}
		double u = (y - 1820.0) / 100.0;
		if (y >= 2050 && y < 2150) return -20 + 32 * u * u - 0.5628 * (2150 - y);
		return -20 + 32 * u * u;
	}

	/** Nutation in longitude in degrees (Meeus 22, main terms). */
	static double nutationLongitude(double T) {
		double om = Math.toRadians(125.04452 - 1934.136261 * T);
		double L = Math.toRadians(280.4665 + 36000.7698 * T);
		double Lp = Math.toRadians(218.3165 + 481267.8813 * T);
		return (-17.20 * Math.sin(om) - 1.32 * Math.sin(2 * L) - 0.23 * Math.sin(2 * Lp) + 0.21 * Math.sin(2 * om)) / 3600.0;
	}

	/** True obliquity of the ecliptic in degrees (Meeus 22.2 plus nutation). */
	static double obliquity(double T) {
		double om = Math.toRadians(125.04452 - 1934.136261 * T);
		double L = Math.toRadians(280.4665 + 36000.7698 * T);
		double eps0 = 23.0 + 26.0 / 60.0 + (21.448 - 46.8150 * T - 0.00059 * T * T + 0.001813 * T * T * T) / 3600.0;
		return eps0 + (9.20 * Math.cos(om) + 0.57 * Math.cos(2 * L)) / 3600.0;
	}

	/** Greenwich mean sidereal time in degrees at the UT Julian day (Meeus 12.4). */
	static double gmst(double jdUT) {
		double T = (jdUT - 2451545.0) / 36525.0;
		return norm360(280.46061837 + 360.98564736629 * (jdUT - 2451545.0) + 0.000387933 * T * T - T * T * T / 38710000.0);
	}

	static double[] eclipticToEquatorial(double lambda, double beta, double eps) {
		double l = Math.toRadians(lambda), b = Math.toRadians(beta), e = Math.toRadians(eps);
		double ra = Math.atan2(Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l));
		double dec = Math.asin(Math.sin(b) * Math.cos(e) + Math.cos(b) * Math.sin(e) * Math.sin(l));
		return new double[]{norm360(Math.toDegrees(ra)), Math.toDegrees(dec)};
	}

	/** {azimuth from north clockwise, altitude, hour angle} in degrees, geocentric, no refraction. */
	static double[] toHorizontal(double jdUT, double ra, double dec, double lat, double lon) {
		double H = Math.toRadians(norm360(gmst(jdUT) + lon - ra));
		double d = Math.toRadians(dec), p = Math.toRadians(lat);
		double alt = Math.asin(Math.sin(p) * Math.sin(d) + Math.cos(p) * Math.cos(d) * Math.cos(H));
		double az = Math.atan2(-Math.cos(d) * Math.sin(H), Math.sin(d) * Math.cos(p) - Math.cos(d) * Math.sin(p) * Math.cos(H));
		return new double[]{norm360(Math.toDegrees(az)), Math.toDegrees(alt), Math.toDegrees(H)};
	}

	/** Sun at jdTT: {apparent λ°, distance AU, true obliquity°, mean longitude L0°} (Meeus 25). */
	static double[] sunEcliptic(double jdTT) {
		double T = (jdTT - 2451545.0) / 36525.0;
		double L0 = 280.46646 + 36000.76983 * T + 0.0003032 * T * T;
		double M = 357.52911 + 35999.05029 * T - 0.0001537 * T * T;
		double e = 0.016708634 - 0.000042037 * T - 0.0000001267 * T * T;
		double m = Math.toRadians(M);
		double C = (1.914602 - 0.004817 * T - 0.000014 * T * T) * Math.sin(m) + (0.019993 - 0.000101 * T) * Math.sin(2 * m)
				+ 0.000289 * Math.sin(3 * m);
		double trueLong = L0 + C;
		double v = Math.toRadians(M + C);
		double R = 1.000001018 * (1 - e * e) / (1 + e * Math.cos(v));
		double om = Math.toRadians(125.04 - 1934.136 * T);
		double lambda = trueLong - 0.00569 - 0.00478 * Math.sin(om);
		return new double[]{norm360(lambda), R, obliquity(T), norm360(L0)};
	}

	/**
	 * Sun at the local Julian day jd in zone tz: {ra°, dec°, apparent ecliptic longitude°,
	 * distance AU, obliquity°}.
	 */
	public static double[] sunPosition(double jd, double tz) {
		double ut = jd - tz / 24.0;
		double tt = ut + deltaT(ut) / 86400.0;
		double[] s = sunEcliptic(tt);
		double[] rd = eclipticToEquatorial(s[0], 0.0, s[2]);
		return new double[]{rd[0], rd[1], s[0], s[1], s[2]};
	}

	/**
	 * Sun seen from (lat, lon) at the local Julian day: {azimuth°, altitude° (geometric), hour
	 * angle°, equation of time in degrees (apparent minus mean solar time, 1° = 4 min)}.
	 */
	public static double[] refinedPosition(double jd, double ra, double dec, double lat, double lon, double tz) {
		double ut = jd - tz / 24.0;
		double[] h = toHorizontal(ut, ra, dec, lat, lon);
		double tt = ut + deltaT(ut) / 86400.0;
		double[] s = sunEcliptic(tt);
		double T = (tt - 2451545.0) / 36525.0;
		double eqt = norm180(s[3] - 0.0057183 - ra + nutationLongitude(T) * Math.cos(Math.toRadians(s[2])));
		return new double[]{h[0], h[1], norm180(h[2]), eqt};
	}

	/**
	 * Sine of the altitude of the Moon (body 1) or the Sun (body 2) at hour hours after the UT
	 * Modified Julian Day mjd0, for east longitude lon (Montenbruck-Pfleger SIN_ALT). The Moon is
	 * geocentric here.
	 */
	public static double altitudeAt(double mjd0, double hour, double lon, double cosLat, double sinLat, int body) {
		double jdUT = mjd0 + 2400000.5 + hour / 24.0;
		double ra, dec;
		if (body == 1) {
			double[] q = MoonCalculator.equatorial(jdUT);
			ra = q[0];
			dec = q[1];
		} else {
			double tt = jdUT + deltaT(jdUT) / 86400.0;
			double[] s = sunEcliptic(tt);
			double[] rd = eclipticToEquatorial(s[0], 0.0, s[2]);
			ra = rd[0];
			dec = rd[1];
		}
		double tau = Math.toRadians(gmst(jdUT) + lon - ra);
		double d = Math.toRadians(dec);
		return sinLat * Math.sin(d) + cosLat * Math.cos(d) * Math.cos(tau);
	}

	/**
	 * The parabola through (-1, y0), (0, y1), (1, y2) (Montenbruck-Pfleger QUAD): {number of
	 * roots in [-1, 1], root 1, root 2, x of the extremum, y of the extremum}.
	 */
	public static double[] crossingInfo(double y0, double y1, double y2) {
		double a = 0.5 * (y2 + y0) - y1;
		double b = 0.5 * (y2 - y0);
		double c = y1;
		double xe = a != 0 ? -b / (2.0 * a) : 0.0;
		double ye = (a * xe + b) * xe + c;
		double dis = b * b - 4.0 * a * c;
		double n = 0, z1 = 0, z2 = 0;
		if (a == 0) {
			if (b != 0) {
				z1 = -c / b;
				if (Math.abs(z1) <= 1.0) n = 1;
			}
		} else if (dis >= 0) {
			double dx = 0.5 * Math.sqrt(dis) / Math.abs(a);
			z1 = xe - dx;
			z2 = xe + dx;
			if (Math.abs(z1) <= 1.0) n++;
			if (Math.abs(z2) <= 1.0) n++;
			if (z1 < -1.0) z1 = z2;
		}
		return new double[]{n, z1, z2, xe, ye};
	}

	/** Hours of the day as "HH:MM" (24 h, wrapped into the day, then rounded to a minute within it). */
	public static String formatTime(double hours) {
		int min = (int) Math.round((((hours % 24.0) + 24.0) % 24.0) * 60.0);
		min = Math.min(min, 1439);
		return String.format(Locale.US, "%02d:%02d", min / 60, min % 60);
	}

	// ------------------------------------------------------------------ Earth and Moon apsides

	/**
	 * The Earth's next apsis after the local Julian day jd: {local JD, 0 aphelion / 1
	 * perihelion}. The mean apsis of Meeus 38.1 is refined to the extremum of the Earth-Sun
	 * distance of the VSOP87 series (Meeus 32, appendix III, larger terms).
	 */
	public static double[] apsisAt(double jd, double tz) {
		double k = Math.floor((jd - 2451547.507) / 365.2596358 * 2.0) / 2.0 - 1.0;
		for (int i = 0; i < 6; i++, k += 0.5) {
			double t = earthApsisUT(k) + tz / 24.0;
			if (t > jd) return new double[]{t, k == Math.floor(k) ? 1 : 0};
		}
		return new double[]{0, 0};
	}

	static double earthApsisUT(double k) {
		double mean = 2451547.507 + 365.2596358 * k + 0.0000000156 * k * k;
		boolean perihelion = k == Math.floor(k);
		double a = mean - 8.0, b = mean + 8.0;
		double g = (Math.sqrt(5) - 1) / 2;
		for (int i = 0; i < 50; i++) {
			double x1 = b - g * (b - a), x2 = a + g * (b - a);
			double f1 = earthDistance(x1), f2 = earthDistance(x2);
			if (perihelion ? f1 < f2 : f1 > f2) b = x2; else a = x1;
		}
		double jde = (a + b) / 2;
		return jde - deltaT(jde) / 86400.0;
	}

	// VSOP87 Earth radius vector, larger terms: {A, B, C} of A cos(B + C t), t in Julian millennia.
	static final double[][] R0 = {{100013989, 0, 0}, {1670700, 3.0984635, 6283.0758500}, {13956, 3.05525, 12566.15170},
			{3084, 5.1985, 77713.7715}, {1628, 1.1739, 5753.3849}, {1576, 2.8469, 7860.4194}, {925, 5.453, 11506.770},
			{542, 4.564, 3930.210}, {472, 3.661, 5884.927}, {346, 0.964, 5507.553}, {329, 5.900, 5223.694},
			{307, 0.299, 5573.143}, {243, 4.273, 11790.629}, {212, 5.847, 1577.344}, {186, 5.022, 10977.079},
			{175, 3.012, 18849.228}, {110, 5.055, 5486.778}, {98, 0.89, 6069.78}, {86, 5.69, 15720.84},
			{86, 1.27, 161000.69}, {65, 0.27, 17260.15}, {63, 0.92, 529.69}, {57, 2.01, 83996.85},
			{56, 5.24, 71430.70}, {49, 3.25, 2544.31}, {47, 2.58, 775.52}, {45, 5.54, 9437.76},
			{43, 6.01, 6275.96}, {39, 5.36, 4694.00}, {38, 2.39, 8827.39}, {37, 0.83, 19651.05},
			{37, 4.90, 12139.55}, {36, 1.67, 12036.46}, {35, 1.84, 2942.46}, {33, 0.24, 7084.90},
			{32, 0.18, 5088.63}, {32, 1.78, 398.15}, {28, 1.21, 6286.60}, {28, 1.90, 6279.55}, {26, 4.59, 10447.39}};
	static final double[][] R1 = {{103019, 1.107490, 6283.075850}, {1721, 1.0644, 12566.1517}, {702, 3.142, 0},
			{32, 1.02, 18849.23}, {31, 2.84, 5507.55}, {25, 1.32, 5223.69}, {18, 1.42, 1577.34}, {10, 5.91, 10977.08},
			{9, 1.42, 6275.96}, {9, 0.27, 5486.78}};
	static final double[][] R2 = {{4359, 5.7846, 6283.0758}, {124, 5.579, 12566.152}, {12, 3.14, 0},
			{9, 3.63, 77713.77}, {6, 1.87, 5573.14}, {3, 5.47, 18849.23}};
	static final double[][] R3 = {{145, 4.273, 6283.076}, {7, 3.92, 12566.15}};

	/** Earth-Sun distance in AU at jdTT (VSOP87, larger terms). */
	static double earthDistance(double jdTT) {
		double t = (jdTT - 2451545.0) / 365250.0;
		double[][][] series = {R0, R1, R2, R3};
		double r = 0, tp = 1;
		for (double[][] ser : series) {
			double sum = 0;
			for (double[] term : ser) sum += term[0] * Math.cos(term[1] + term[2] * t);
			r += sum * tp;
			tp *= t;
		}
		r += 4 * Math.cos(2.56 + 6283.08 * t) * tp;
		return r / 1.0e8;
	}

	/** The Moon's next apsis after the local Julian day jd: {local JD, 0 apogee / 1 perigee}. */
	public static double[] nextMoonApsis(double jd, double tz) {
		double[] a = MoonCalculator.nextApsis(jd - tz / 24.0);
		return new double[]{a[0] + tz / 24.0, a[1]};
	}

	/** The Moon's geocentric distance in km at the local Julian day jd. */
	public static double moonDistanceAt(double jd, double tz) {
		return MoonCalculator.equatorial(jd - tz / 24.0)[2];
	}

	/**
	 * The two lunar apsides of the model's year to highlight: {the nearest perigee, the farthest
	 * apogee}, found with the same nextMoonApsis walk that the apsis export uses, so the values
	 * compare equal.
	 */
	public static double[] keyDates(CalendarModel model) {
		double start = AppUtils.yearStartJd(model.adjYear);
		double end = AppUtils.yearEndJd(model.adjYear);
		double perigee = 0, apogee = 0, minD = Double.MAX_VALUE, maxD = 0;
		for (int i = 0; i < 35; i++) {
			double[] r = nextMoonApsis(start, model.timeZone);
			if (r[0] > end || r[0] == 0) break;
			double d = moonDistanceAt(r[0], model.timeZone);
			if (r[1] == 1 && d < minD) { minD = d; perigee = r[0]; }
			if (r[1] == 0 && d > maxD) { maxD = d; apogee = r[0]; }
			start = r[0] + 1;
		}
		return new double[]{perigee, apogee};
	}

	// ------------------------------------------------------------------ sidereal time

	/** Local mean sidereal time in degrees for the local Julian day jd at east longitude lon. */
	public static double siderealAngle(double jd, double lon, double tz) {
		return norm360(gmst(jd - tz / 24.0) + lon);
	}

	public static double locationAngle(double jd, double lon, double tz) {
		return siderealAngle(jd, lon, tz);
	}

	// ------------------------------------------------------------------ crescent (Yallop)

	/**
	 * Sunrise, moonrise, moonset, best crescent time (sunset + 4/9 of the lag, Yallop) and
	 * sunset of the local day holding jd, as local JDs (0 = none).
	 */
	public double[] riseSetTimes(Observer obs, MoonCalculator m, double jd, double lat, double lon, double tz) {
		double dayStart = Math.floor(jd - 0.5) + 0.5;
		double[] sun = sunRiseSet(dayStart, tz, lat, lon, -0.8333);
		double[] mr = MoonCalculator.riseSet(dayStart, tz, lat, lon);
		double moonset = mr[1];
		if (sun[1] > 0 && (moonset == 0 || moonset < sun[1])) {
			double[] next = MoonCalculator.riseSet(dayStart + 1, tz, lat, lon);
			if (next[1] > 0 && (moonset == 0 || moonset < sun[1]) && next[1] - sun[1] < 0.5) moonset = next[1];
		}
		double best = sun[1] > 0 && moonset > sun[1] ? sun[1] + 4.0 / 9.0 * (moonset - sun[1]) : sun[1];
		return new double[]{sun[0], mr[0], moonset, best, sun[1]};
	}

	/**
	 * Yallop's q for the evening whose sunset is the local JD sunset, computed at the best time
	 * (sunset + 4/9 of the moonset lag). Before the conjunction or when the Moon sets first, the
	 * crescent cannot be seen and -9.99 is returned.
	 */
	public static double visibilityParameter(Observer obs, MoonCalculator m, double sunset) {
		if (sunset <= 0) return -9.99;
		double tz = obs.timeZone;
		double ut = sunset - tz / 24.0;
		if (MoonCalculator.newMoonBefore(ut) < ut - 20.0) return -9.99;
		double dayStart = Math.floor(sunset - 0.5) + 0.5;
		double moonset = 0;
		for (int i = 0; i < 2 && moonset <= sunset; i++) {
			double[] r = MoonCalculator.riseSet(dayStart + i, tz, obs.latitude, obs.longitude);
			if (r[1] > sunset) moonset = r[1];
		}
		if (moonset <= sunset || moonset - sunset > 0.5) return -9.99;
		double best = ut + 4.0 / 9.0 * (moonset - sunset);
		return yallopQ(best, obs.latitude, obs.longitude);
	}

	/** Yallop's q at the UT Julian day for the observer (airless geocentric ARCV and DAZ, topocentric width). */
	public static double yallopQ(double jdUT, double lat, double lon) {
		double[] mq = MoonCalculator.equatorial(jdUT);
		double[] mh = toHorizontal(jdUT, mq[0], mq[1], lat, lon);
		double tt = jdUT + deltaT(jdUT) / 86400.0;
		double[] s = sunEcliptic(tt);
		double[] sq = eclipticToEquatorial(s[0], 0.0, s[2]);
		double[] sh = toHorizontal(jdUT, sq[0], sq[1], lat, lon);
		double arcv = mh[1] - sh[1];
		double daz = sh[0] - mh[0];
		double arcl = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(arcv)) * Math.cos(Math.toRadians(daz))));
		double parallax = Math.asin(6378.14 / mq[2]);
		double sd = 0.27245 * Math.toDegrees(parallax) * 60.0;
		double sdTopo = sd * (1.0 + Math.sin(Math.toRadians(mh[1])) * Math.sin(parallax));
		double w = sdTopo * (1.0 - Math.cos(Math.toRadians(arcl)));
		return (arcv - (11.8371 - 6.3226 * w + 0.7319 * w * w - 0.1018 * w * w * w)) / 10.0;
	}

	/**
	 * Yallop's classes: 1 (A, easily visible), 2 (B, visible in perfect conditions), 3 (C, may
	 * need optical aid), 4 (D, optical aid needed), 5 (E, not visible with a telescope), 6 (F).
	 */
	public static int visibilityClass(double q) {
		if (q > 0.216) return 1;
		if (q > -0.014) return 2;
		if (q > -0.160) return 3;
		if (q > -0.232) return 4;
		if (q > -0.293) return 5;
		return 6;
	}

	// ------------------------------------------------------------------ prayer times

	/**
	 * Preset methods, index = PrayerMethod 0..7 (8 is the custom method from the settings), in
	 * the order and with the values of the presets Pref_Main offers to copy (the first eight
	 * entries of PrayerCalcMethodFullList): {Fajr angle, Maghrib angle, Isha angle, prayers per
	 * day}. As there, Maghrib 1515 means sunset + 15 minutes, Isha 9090 means 90 minutes after
	 * Maghrib and 90120 means 90 minutes (120 in Ramadan).
	 */
	static final double[][] METHODS = {
			{-18, 0, -17, 5}, {-18, 1515, -14, 3}, {-18, 0, -17, 5}, {-19.5, 0, -17.5, 5},
			{-20, 0, -18, 5}, {-15, 0, -15, 5}, {-20, 0, -18, 5}, {-20, 0, -18, 5}};

	/** Prayers per day (5, or 3 when Dhuhr/Asr and Maghrib/Isha are joined) for a method and, for the custom method, PrayerTotal. */
	public static int prayerCount(int method, int total) {
		if (method >= 0 && method < METHODS.length) return (int) METHODS[method][3];
		return total == 0 ? 3 : 5;
	}

	public static int rowMode(int method, int total) {
		return prayerCount(method, total);
	}

	public static int prayerTotal(int method, int total) {
		return prayerCount(method, total);
	}

	/** Name of prayer 1..5 (Fajr, Dhuhr, Asr, Maghrib, Isha); with 3 prayers Dhuhr and Maghrib get the joined names. */
	public static String methodName(CalendarModel model, int id) {
		boolean three = prayerCount(model.prayerMethod, model.prayerTotal) == 3;
		Context c = model.context;
		switch (id) {
			case 1: return c.getString(R.string.Prayer_Fajr);
			case 2: return c.getString(three ? R.string.Prayer_Dhuhr2 : R.string.Prayer_Dhuhr);
			case 3: return c.getString(R.string.Prayer_Asr);
			case 4: return c.getString(three ? R.string.Prayer_Maghrib2 : R.string.Prayer_Maghrib);
			case 5: return c.getString(R.string.Prayer_Isha);
			default: return "";
		}
	}

	public static String prayerName(CalendarModel model, int id) {
		return methodName(model, id);
	}

	/** Geometric altitude of the Sun in degrees at the UT Julian day. */
	static double sunAltitude(double jdUT, double lat, double lon) {
		double tt = jdUT + deltaT(jdUT) / 86400.0;
		double[] s = sunEcliptic(tt);
		double[] rd = eclipticToEquatorial(s[0], 0.0, s[2]);
		return toHorizontal(jdUT, rd[0], rd[1], lat, lon)[1];
	}

	/** Local JD of the Sun's transit (Dhuhr) on the local day starting at dayStart. */
	static double transit(double dayStart, double tz, double lon) {
		double t = dayStart + 0.5 + (tz - lon / 15.0) / 24.0;
		for (int i = 0; i < 3; i++) {
			double[] p = sunPosition(t, tz);
			double H = norm180(gmst(t - tz / 24.0) + lon - p[0]);
			t -= H / 360.98564736629;
		}
		return t;
	}

	/**
	 * First moment between the local JDs t0 and t1 when the Sun's geometric altitude passes alt,
	 * going up (rising) or down; 0 if none. 10-minute scan, then bisection.
	 */
	static double sunCrossing(double t0, double t1, double tz, double lat, double lon, double alt, boolean rising) {
		double step = 10.0 / 1440.0;
		double prev = sunAltitude(t0 - tz / 24.0, lat, lon) - alt;
		for (double t = t0 + step; t <= t1 + 1e-9; t += step) {
			double v = sunAltitude(t - tz / 24.0, lat, lon) - alt;
			if (rising ? (prev < 0 && v >= 0) : (prev >= 0 && v < 0)) {
				double a = t - step, b = t;
				for (int i = 0; i < 25; i++) {
					double m = (a + b) / 2;
					double fm = sunAltitude(m - tz / 24.0, lat, lon) - alt;
					if ((fm < 0) == rising) a = m; else b = m;
				}
				return (a + b) / 2;
			}
			prev = v;
		}
		return 0;
	}

	/** {rise, set} local JDs of the Sun at altitude alt on the day starting at dayStart (0 = none). */
	static double[] sunRiseSet(double dayStart, double tz, double lat, double lon, double alt) {
		double noon = transit(dayStart, tz, lon);
		return new double[]{sunCrossing(noon - 0.5, noon, tz, lat, lon, alt, true), sunCrossing(noon, noon + 0.5, tz, lat, lon, alt, false)};
	}

	/**
	 * The seven prayer slots as local JDs (0 = none): Fajr, sunrise, Dhuhr, Asr, sunset,
	 * Maghrib, Isha, without the minute adjustments. fajrMethod: 0 angle, 1 90 min and 2 120 min
	 * before sunrise; ishaMethod: 0 angle, 1 90 min, 2 120 min after Maghrib, 3 90 min (120 in
	 * Ramadan). asrFactor is the shadow ratio (1 Shafi'i, 2 Hanafi). Where the Sun never reaches
	 * the Fajr or Isha angle, the angle-based high-latitude rule (angle / 60 of the night) is used.
	 */
	static double[] prayerJds(double dayStart, double tz, double lat, double lon, double fajrAngle, double maghribAngle,
			double ishaAngle, int fajrMethod, int ishaMethod, double asrFactor, boolean ramadan) {
		double noon = transit(dayStart, tz, lon);
		double rise = sunCrossing(noon - 0.5, noon, tz, lat, lon, -0.8333, true);
		double set = sunCrossing(noon, noon + 0.5, tz, lat, lon, -0.8333, false);
		double nextRise = sunCrossing(noon + 0.5, noon + 1.0, tz, lat, lon, -0.8333, true);
		double prevSet = sunCrossing(noon - 1.0, noon - 0.5, tz, lat, lon, -0.8333, false);
		double dec = sunPosition(noon, tz)[1];
		double asrAlt = Math.toDegrees(Math.atan(1.0 / (asrFactor + Math.tan(Math.toRadians(Math.abs(lat - dec))))));
		double asr = sunCrossing(noon, noon + 0.5, tz, lat, lon, asrAlt, false);
		double fajr;
		if (fajrMethod == 1 || fajrMethod == 2) {
			fajr = rise > 0 ? rise - (fajrMethod == 1 ? 90 : 120) / 1440.0 : 0;
		} else {
			fajr = sunCrossing(noon - 0.5, noon, tz, lat, lon, fajrAngle, true);
			if (rise > 0 && prevSet > 0) {
				double limit = rise - (rise - prevSet) * Math.abs(fajrAngle) / 60.0;
				if (fajr == 0 || fajr < limit) fajr = limit;
			}
		}
		double maghrib = maghribAngle == 0 ? set : sunCrossing(noon, noon + 0.5, tz, lat, lon, maghribAngle, false);
		double isha;
		if (ishaMethod >= 1 && ishaMethod <= 3) {
			int minutes = ishaMethod == 2 || (ishaMethod == 3 && ramadan) ? 120 : 90;
			isha = maghrib > 0 ? maghrib + minutes / 1440.0 : 0;
		} else {
			isha = sunCrossing(noon, noon + 0.75, tz, lat, lon, ishaAngle, false);
			if (set > 0 && nextRise > 0) {
				double limit = set + (nextRise - set) * Math.abs(ishaAngle) / 60.0;
				if (isha == 0 || isha > limit) isha = limit;
			}
		}
		return new double[]{fajr, rise, noon, asr, set, maghrib, isha};
	}

	/**
	 * Prayer times of the local day holding day as local hours (0..24, adjustments applied),
	 * Double.NaN for a slot that does not occur: Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha,
	 * with the method, Asr method and minute adjustments of the settings.
	 */
	public double[] prayerHours(double day) {
		CalendarModel s = settings;
		double dayStart = Math.floor(day - 0.5) + 0.5;
		double fajrAngle = s.fajrAngle, maghribAngle = s.maghribAngle, ishaAngle = s.ishaAngle;
		int fajrMethod = s.fajrMethod, ishaMethod = s.ishaMethod, maghribExtra = 0;
		if (s.prayerMethod >= 0 && s.prayerMethod < METHODS.length) {
			double[] m = METHODS[s.prayerMethod];
			fajrAngle = m[0];
			maghribAngle = m[1];
			ishaAngle = m[2];
			fajrMethod = 0;
			ishaMethod = 0;
			if (maghribAngle == 1515) {
				maghribAngle = 0;
				maghribExtra = 15;
			}
			if (ishaAngle == 9090 || ishaAngle == 90120) {
				ishaMethod = ishaAngle == 9090 ? 1 : 3;
				ishaAngle = -18;
			}
		}
		boolean ramadan = false;
		if (ishaMethod == 3) {
			try {
				ramadan = s.getDateParts(dayStart + 0.5)[1] == 9;
			} catch (RuntimeException e) {
				ramadan = false;
			}
		}
		double[] t = prayerJds(dayStart, s.timeZone, s.latitude, s.longitude, fajrAngle, maghribAngle, ishaAngle,
				fajrMethod, ishaMethod, s.asrMethod == 1 ? 2.0 : 1.0, ramadan);
		int[] adj = {s.fajrAdjust, 0, s.dhuhrAdjust, s.asrAdjust, 0, s.maghribAdjust + maghribExtra, s.ishaAdjust};
		double[] out = new double[7];
		for (int i = 0; i < 7; i++) {
			out[i] = t[i] > 0 ? (t[i] - dayStart) * 24.0 + adj[i] / 60.0 : Double.NaN;
		}
		return out;
	}

	/** The same slots as prayerHours as "HH:MM" texts, "" for a slot that does not occur. */
	public String[] prayerTimes(double day) {
		double[] h = prayerHours(day);
		String[] out = new String[7];
		for (int i = 0; i < 7; i++) {
			out[i] = Double.isNaN(h[i]) ? "" : formatTime(h[i]);
		}
		return out;
	}

	public String[] computeRows(double day) {
		return prayerTimes(day);
	}

	// ------------------------------------------------------------------ planets

	// JPL approximate Keplerian elements (Standish), J2000 ecliptic, valid 1800-2050:
	// a, e, I, L, long. perihelion, long. node, and their rates per Julian century.
	static final double[][] PLANETS = {
			{0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628, 48.33076593,
					0.00000037, 0.00001906, -0.00594749, 149472.67411175, 0.16047689, -0.12534081},
			{0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255,
					0.00000390, -0.00004107, -0.00078890, 58517.81538729, 0.00268329, -0.27769418},
			{1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0,
					0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0.0},
			{1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891,
					0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343},
			{5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909,
					-0.00011607, -0.00013253, -0.00183714, 3034.74612775, 0.21252668, 0.20469106},
			{9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831, 113.66242448,
					-0.00125060, -0.00050991, 0.00193609, 1222.49362201, -0.41897216, -0.28867794},
			{19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630, 74.01692503,
					-0.00196176, -0.00004397, -0.00242939, 428.48202785, 0.40805281, 0.04240589},
			{30.06992276, 0.00859048, 1.77004347, -55.12002969, 44.96476227, 131.78422574,
					0.00026291, 0.00005105, 0.00035372, 218.45945325, -0.32241464, -0.00508664}};

	static final int[] PLANET_NAMES = {R.string.Astro_Mercury, R.string.Astro_Venus, 0, R.string.Astro_Mars,
			R.string.Astro_Jupiter, R.string.Astro_Saturn, R.string.Astro_Uranus, R.string.Astro_Neptune};

	/** Heliocentric ecliptic (J2000) x, y, z in AU of planet index i at jdTT. */
	static double[] heliocentric(int i, double jdTT) {
		double T = (jdTT - 2451545.0) / 36525.0;
		double[] p = PLANETS[i];
		double a = p[0] + p[6] * T, e = p[1] + p[7] * T, inc = Math.toRadians(p[2] + p[8] * T);
		double L = p[3] + p[9] * T, peri = p[4] + p[10] * T, node = p[5] + p[11] * T;
		double M = Math.toRadians(norm180(L - peri));
		double w = Math.toRadians(peri - node), om = Math.toRadians(node);
		double E = M + e * Math.sin(M);
		for (int k = 0; k < 10; k++) E -= (E - e * Math.sin(E) - M) / (1 - e * Math.cos(E));
		double xp = a * (Math.cos(E) - e), yp = a * Math.sqrt(1 - e * e) * Math.sin(E);
		double cw = Math.cos(w), sw = Math.sin(w), co = Math.cos(om), so = Math.sin(om), ci = Math.cos(inc), si = Math.sin(inc);
		return new double[]{(cw * co - sw * so * ci) * xp + (-sw * co - cw * so * ci) * yp,
				(cw * so + sw * co * ci) * xp + (-sw * so + cw * co * ci) * yp,
				(sw * si) * xp + (cw * si) * yp};
	}

	/** Geocentric {λ°, β°, distance to Earth AU, distance to Sun AU} of planet index i at jdTT. */
	static double[] planetGeocentric(int i, double jdTT) {
		double[] pl = heliocentric(i, jdTT), ea = heliocentric(2, jdTT);
		double r = Math.sqrt(pl[0] * pl[0] + pl[1] * pl[1] + pl[2] * pl[2]);
		double dist = 0;
		double x = 0, y = 0, z = 0;
		for (int k = 0; k < 2; k++) {
			// light time
			double[] p2 = heliocentric(i, jdTT - dist * 0.0057755183);
			x = p2[0] - ea[0];
			y = p2[1] - ea[1];
			z = p2[2] - ea[2];
			dist = Math.sqrt(x * x + y * y + z * z);
		}
		return new double[]{norm360(Math.toDegrees(Math.atan2(y, x))), Math.toDegrees(Math.asin(z / dist)), dist, r};
	}

	/**
	 * A row per planet (Mercury to Neptune) for the local Julian day jd: name, ecliptic
	 * longitude and latitude, distance to the Sun (sunDistanceAu/Km), distance to the Earth
	 * (earthDistanceAu/Km), rise and set as local JDs in riseTime and setTime (0 = none,
	 * computed when withTimes is set), altitude now and the constellation in label.
	 */
	public static ArrayList<CelestialBody> planetRows(Context ctx, double jd, double lat, double lon, double tz,
			double decimalYear, boolean withTimes) {
		ArrayList<CelestialBody> rows = new ArrayList<>();
		double ut = jd - tz / 24.0;
		double tt = ut + deltaT(ut) / 86400.0;
		double eps = obliquity((tt - 2451545.0) / 36525.0);
		double dayStart = Math.floor(jd - 0.5) + 0.5;
		for (int i = 0; i < PLANETS.length; i++) {
			if (i == 2) continue;
			double[] g = planetGeocentric(i, tt);
			double[] rd = eclipticToEquatorial(g[0], g[1], eps);
			double alt = toHorizontal(ut, rd[0], rd[1], lat, lon)[1];
			CelestialBody b = new CelestialBody(alt, g[3], g[1], g[0], g[2]);
			b.name = ctx.getString(PLANET_NAMES[i]);
			b.eclipticLongitude = g[0];
			b.eclipticLatitude = g[1];
			if (withTimes) {
				double[] rs = planetRiseSet(i, dayStart, tz, lat, lon);
				b.riseTime = rs[0];
				b.setTime = rs[1];
			}
			b.label = AppUtils.getConstellation(g[0], rd[0], rd[1], decimalYear);
			rows.add(b);
		}
		return rows;
	}

	/** Rise and set (local JDs, 0 = none) of planet i at altitude -0.5667° on the day starting at dayStart. */
	static double[] planetRiseSet(int i, double dayStart, double tz, double lat, double lon) {
		double rise = 0, set = 0;
		double prev = planetAltitude(i, dayStart - tz / 24.0, lat, lon) + 0.5667;
		for (int h = 1; h <= 24; h++) {
			double t = dayStart - tz / 24.0 + h / 24.0;
			double v = planetAltitude(i, t, lat, lon) + 0.5667;
			if ((prev < 0) != (v < 0)) {
				double a = t - 1 / 24.0, b = t;
				for (int k = 0; k < 20; k++) {
					double m = (a + b) / 2;
					double fm = planetAltitude(i, m, lat, lon) + 0.5667;
					if ((fm < 0) == (prev < 0)) a = m; else b = m;
				}
				if (prev < 0 && rise == 0) rise = (a + b) / 2 + tz / 24.0;
				if (prev >= 0 && set == 0) set = (a + b) / 2 + tz / 24.0;
			}
			prev = v;
		}
		return new double[]{rise, set};
	}

	static double planetAltitude(int i, double jdUT, double lat, double lon) {
		double tt = jdUT + deltaT(jdUT) / 86400.0;
		double[] g = planetGeocentric(i, tt);
		double[] rd = eclipticToEquatorial(g[0], g[1], obliquity((tt - 2451545.0) / 36525.0));
		return toHorizontal(jdUT, rd[0], rd[1], lat, lon)[1];
	}
}
