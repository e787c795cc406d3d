package app.sunmoon;

/**
 * The Moon for one observer: topocentric position, moonrise and moonset, new moons and the
 * other principal phases, and the Moon's distance and apsides. The position series is the one
 * of Meeus, "Astronomical Algorithms" (2nd ed.), chapter 47, with the larger terms of tables
 * 47.A and 47.B, good to about 10" in longitude. Julian days given to and returned by the
 * instance members are local civil time (UT + timeZone / 24), as everywhere in the app.
 */
public final class MoonCalculator {
	public final AstroCalc parent;
	/** This calculator itself, so that callers reach the Moon's ecliptic longitude as calculator.eclipticLongitude. */
	public final MoonCalculator calculator;
	public double timeZone, obsLatitude, obsLongitude;

	// position at the last update(jd)
	public double julianDay, rightAscension, declination, eclipticLongitude, eclipticLatitude, distance;
	public double azimuth, altitude, moonAzimuth, moonAltitude;
	/** Sub-lunar point: the place on Earth where the Moon is in the zenith. */
	public double longitude, latitude;
	/** Illuminated fraction 0..1 and age in days since the last new moon. */
	public double illumination, age;

	// rise and set for the day of the last setDay/compute/computeDay call, as local JD; 0 = none
	public double riseTime, setTime, moonRiseAzimuth, moonSetAzimuth;
	/** Rise and set of the last computeDay as "HH:MM" texts, "" = none (the Moon's twin of SunMoonDay.riseDisplay). */
	public String moonRiseTime = "", moonSetTime = "";
	public boolean hasMoonArc, moonArcReady, aboveAllDay, belowAllDay;
	public String riseText = "", setText = "";

	public MoonCalculator(AstroCalc parent) {
		this.parent = parent;
		this.calculator = this;
		CalendarModel s = parent.settings;
		setLocation(s.timeZone, s.latitude, s.longitude);
	}

	public void setLocation(double tz, double lat, double lon) {
		this.timeZone = tz;
		this.obsLatitude = lat;
		this.obsLongitude = lon;
	}

	/** Position at jd: {ra°, dec°, azimuth°, topocentric altitude°, distance km, ecliptic longitude°, ecliptic latitude°}. */
	public double[] positionAt(double jd) {
		return horizontal(jd - timeZone / 24.0, obsLatitude, obsLongitude);
	}

	/** Same as positionAt: [2] azimuth, [3] altitude. */
	public double[] moonState(double jd) {
		return positionAt(jd);
	}

	public double[] moonStateAt(double jd) {
		return positionAt(jd);
	}

	/** Computes the Moon's place at jd into the public position fields. */
	public void update(double jd) {
		julianDay = jd;
		double ut = jd - timeZone / 24.0;
		double[] p = horizontal(ut, obsLatitude, obsLongitude);
		rightAscension = p[0];
		declination = p[1];
		azimuth = moonAzimuth = p[2];
		altitude = moonAltitude = p[3];
		distance = p[4];
		eclipticLongitude = p[5];
		eclipticLatitude = p[6];
		latitude = declination;
		longitude = AstroCalc.norm180(rightAscension - AstroCalc.gmst(ut));
		double[] sun = AstroCalc.sunEcliptic(ut + AstroCalc.deltaT(ut) / 86400.0);
		double elong = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(eclipticLatitude))
				* Math.cos(Math.toRadians(eclipticLongitude - sun[0]))));
		illumination = (1.0 - Math.cos(Math.toRadians(elong))) / 2.0;
		if (!(ut >= lastNewMoon && ut < lastNewMoon + 29.0)) lastNewMoon = newMoonBefore(ut);
		age = ut - lastNewMoon;
	}

	// caches: the new moon behind the last update, and the day and place of the last setDay
	private double lastNewMoon = Double.NaN, cachedDay = Double.NaN, cachedTz, cachedLat, cachedLon;

	public void calculate(double jd) {
		update(jd);
	}

	public void setJulianDay(double jd) {
		update(jd);
	}

	/** Moonrise and moonset of the local day that holds jd, into riseTime/setTime (0 = none). */
	public void setDay(double jd) {
		double dayStart = Math.floor(jd - 0.5) + 0.5;
		if (dayStart == cachedDay && timeZone == cachedTz && obsLatitude == cachedLat && obsLongitude == cachedLon) return;
		cachedDay = dayStart;
		cachedTz = timeZone;
		cachedLat = obsLatitude;
		cachedLon = obsLongitude;
		double[] rs = riseSet(dayStart, timeZone, obsLatitude, obsLongitude);
		riseTime = rs[0];
		setTime = rs[1];
		aboveAllDay = rs[2] > 0;
		belowAllDay = rs[3] > 0;
		riseText = riseTime > 0 ? AstroCalc.formatTime((riseTime - dayStart) * 24.0) : "";
		setText = setTime > 0 ? AstroCalc.formatTime((setTime - dayStart) * 24.0) : "";
	}

	/** Rise and set of jd's day as "HH:MM" texts, "" when there is none. */
	public String[] riseSet(double jd) {
		setDay(jd);
		return new String[]{riseText, setText};
	}

	/** The Moon at jd and its rise and set on jd's day. */
	public void compute(double jd) {
		setDay(jd);
		update(jd);
	}

	/** As compute, plus the rise/set azimuths and the arc flags the 2D compass draws. */
	public void computeDay(double jd) {
		compute(jd);
		moonRiseTime = riseText;
		moonSetTime = setText;
		hasMoonArc = riseTime > 0;
		moonArcReady = setTime > 0;
		moonRiseAzimuth = hasMoonArc ? positionAt(riseTime)[2] : 0.0;
		moonSetAzimuth = moonArcReady ? positionAt(setTime)[2] : 0.0;
	}

	public boolean isMoonVisible() {
		return moonAltitude > 0.0;
	}

	/** The new moon (conjunction in longitude) at or before jd, as local JD. */
	public double conjunction(double jd) {
		return newMoonBefore(jd - timeZone / 24.0) + timeZone / 24.0;
	}

	// ------------------------------------------------------------------ static core

	/**
	 * Geocentric apparent ecliptic coordinates of the Moon at jdTT: {λ°, β°, distance km}
	 * (Meeus 47, nutation in longitude added).
	 */
	public static double[] geocentric(double jdTT) {
		double T = (jdTT - 2451545.0) / 36525.0;
		double Lp = 218.3164477 + 481267.88123421 * T - 0.0015786 * T * T + T * T * T / 538841.0 - T * T * T * T / 65194000.0;
		double D = 297.8501921 + 445267.1114034 * T - 0.0018819 * T * T + T * T * T / 545868.0 - T * T * T * T / 113065000.0;
		double M = 357.5291092 + 35999.0502909 * T - 0.0001536 * T * T + T * T * T / 24490000.0;
		double Mp = 134.9633964 + 477198.8675055 * T + 0.0087414 * T * T + T * T * T / 69699.0 - T * T * T * T / 14712000.0;
		double F = 93.2720950 + 483202.0175233 * T - 0.0036539 * T * T - T * T * T / 3526000.0 + T * T * T * T / 863310000.0;
		double A1 = Math.toRadians(119.75 + 131.849 * T);
		double A2 = Math.toRadians(53.09 + 479264.290 * T);
		double A3 = Math.toRadians(313.45 + 481266.484 * T);
		double E = 1.0 - 0.002516 * T - 0.0000074 * T * T;
		double d = Math.toRadians(D), m = Math.toRadians(M), mp = Math.toRadians(Mp), f = Math.toRadians(F);
		double sl = 0, sr = 0, sb = 0;
		for (int[] t : LR) {
			double arg = t[0] * d + t[1] * m + t[2] * mp + t[3] * f;
			double e = Math.abs(t[1]) == 1 ? E : (Math.abs(t[1]) == 2 ? E * E : 1.0);
			sl += e * t[4] * Math.sin(arg);
			sr += e * t[5] * Math.cos(arg);
		}
		for (int[] t : B) {
			double arg = t[0] * d + t[1] * m + t[2] * mp + t[3] * f;
			double e = Math.abs(t[1]) == 1 ? E : (Math.abs(t[1]) == 2 ? E * E : 1.0);
			sb += e * t[4] * Math.sin(arg);
		}
		double lp = Math.toRadians(Lp);
		sl += 3958 * Math.sin(A1) + 1962 * Math.sin(lp - f) + 318 * Math.sin(A2);
		sb += -2235 * Math.sin(lp) + 382 * Math.sin(A3) + 175 * Math.sin(A1 - f) + 175 * Math.sin(A1 + f)
				+ 127 * Math.sin(lp - mp) - 115 * Math.sin(lp + mp);
		double lambda = AstroCalc.norm360(Lp + sl / 1000000.0 + AstroCalc.nutationLongitude(T));
		return new double[]{lambda, sb / 1000000.0, 385000.56 + sr / 1000.0};
	}

	/** Geocentric {ra°, dec°, distance km, λ°, β°} at the UT Julian day. */
	public static double[] equatorial(double jdUT) {
		double tt = jdUT + AstroCalc.deltaT(jdUT) / 86400.0;
		double[] g = geocentric(tt);
		double eps = AstroCalc.obliquity((tt - 2451545.0) / 36525.0);
		double[] rd = AstroCalc.eclipticToEquatorial(g[0], g[1], eps);
		return new double[]{rd[0], rd[1], g[2], g[0], g[1]};
	}

	/**
	 * Topocentric place for an observer at the UT Julian day: {ra°, dec°, azimuth° (from north,
	 * clockwise), topocentric altitude° without refraction, distance km, λ°, β°}.
	 */
	public static double[] horizontal(double jdUT, double lat, double lon) {
		double[] q = equatorial(jdUT);
		double[] h = AstroCalc.toHorizontal(jdUT, q[0], q[1], lat, lon);
		double parallax = Math.asin(6378.14 / q[2]);
		double alt = h[1] - Math.toDegrees(parallax * Math.cos(Math.toRadians(h[1])));
		return new double[]{q[0], q[1], h[0], alt, q[2], q[3], q[4]};
	}

	/** Moon altitude above its rise/set altitude (upper limb on the horizon with 34' refraction). */
	static double riseSetFunction(double jdUT, double lat, double lon) {
		double[] p = horizontal(jdUT, lat, lon);
		double sd = Math.toDegrees(Math.asin(1737.4 / p[4]));
		return p[3] + 0.5667 + sd;
	}

	/**
	 * Moonrise and moonset between dayStart and dayStart + 1 (local JDs): {rise, set, above all
	 * day 1/0, below all day 1/0}; a missing event is 0. Hourly samples, then bisection.
	 */
	public static double[] riseSet(double dayStart, double tz, double lat, double lon) {
		double ut0 = dayStart - tz / 24.0;
		double rise = 0, set = 0;
		double prev = riseSetFunction(ut0, lat, lon);
		boolean anyAbove = prev > 0, anyBelow = prev <= 0;
		for (int h = 1; h <= 24; h++) {
			double t1 = ut0 + h / 24.0;
			double v = riseSetFunction(t1, lat, lon);
			if (v > 0) anyAbove = true; else anyBelow = true;
			if ((prev <= 0) != (v <= 0)) {
				double a = t1 - 1 / 24.0, b = t1, fa = prev;
				for (int i = 0; i < 30; i++) {
					double mid = (a + b) / 2;
					double fm = riseSetFunction(mid, lat, lon);
					if ((fa <= 0) == (fm <= 0)) { a = mid; fa = fm; } else { b = mid; }
				}
				double t = (a + b) / 2 + tz / 24.0;
				if (prev <= 0 && rise == 0) rise = t;
				else if (prev > 0 && set == 0) set = t;
			}
			prev = v;
		}
		boolean none = rise == 0 && set == 0;
		return new double[]{rise, set, none && anyAbove && !anyBelow ? 1 : 0, none && anyBelow && !anyAbove ? 1 : 0};
	}

	/** Moon minus Sun apparent longitude at the UT Julian day, in degrees 0..360. */
	public static double elongationLongitude(double jdUT) {
		double tt = jdUT + AstroCalc.deltaT(jdUT) / 86400.0;
		return AstroCalc.norm360(geocentric(tt)[0] - AstroCalc.sunEcliptic(tt)[0]);
	}

	/** First UT moment after jdUT when the Moon-Sun longitude difference equals target (0 new, 90, 180, 270). */
	public static double phaseAfter(double jdUT, double target) {
		double diff = AstroCalc.norm360(target - elongationLongitude(jdUT));
		if (diff < 1e-6) diff += 360.0;
		double t = jdUT + diff / 12.190749;
		for (int i = 0; i < 20; i++) {
			double err = AstroCalc.norm180(elongationLongitude(t) - target);
			double rate = (AstroCalc.norm180(elongationLongitude(t + 0.01) - elongationLongitude(t - 0.01))) / 0.02;
			t -= err / rate;
			if (Math.abs(err) < 1e-7) break;
		}
		return t;
	}

	/** Last UT moment at or before jdUT when the longitude difference equals target. */
	public static double phaseBefore(double jdUT, double target) {
		double t = phaseAfter(jdUT - 30.0, target);
		double next = phaseAfter(t + 1.0, target);
		while (next <= jdUT) {
			t = next;
			next = phaseAfter(t + 1.0, target);
		}
		return t;
	}

	public static double newMoonAfter(double jdUT) {
		return phaseAfter(jdUT, 0.0);
	}

	public static double newMoonBefore(double jdUT) {
		return phaseBefore(jdUT, 0.0);
	}

	/**
	 * The next lunar apsis after jdUT: {UT JD, 0 apogee / 1 perigee, distance km}. The distance
	 * series is sampled every 6 hours and the extremum refined by golden-section search.
	 */
	public static double[] nextApsis(double jdUT) {
		double step = 0.25;
		double d0 = equatorial(jdUT)[2];
		double d1 = equatorial(jdUT + step)[2];
		double t = jdUT + step;
		for (int i = 0; i < 200; i++) {
			double d2 = equatorial(t + step)[2];
			boolean max = d1 > d0 && d1 >= d2;
			boolean min = d1 < d0 && d1 <= d2;
			if (max || min) {
				double a = t - step, b = t + step;
				double g = (Math.sqrt(5) - 1) / 2;
				for (int k = 0; k < 40; k++) {
					double x1 = b - g * (b - a), x2 = a + g * (b - a);
					double f1 = equatorial(x1)[2], f2 = equatorial(x2)[2];
					if (max ? f1 > f2 : f1 < f2) b = x2; else a = x1;
				}
				double tm = (a + b) / 2;
				return new double[]{tm, max ? 0 : 1, equatorial(tm)[2]};
			}
			d0 = d1;
			d1 = d2;
			t += step;
		}
		return new double[]{0, 0, 0};
	}

	// Meeus table 47.A: D, M, M', F, Σl coefficient, Σr coefficient.
	static final int[][] LR = {
			{0, 0, 1, 0, 6288774, -20905355}, {2, 0, -1, 0, 1274027, -3699111}, {2, 0, 0, 0, 658314, -2955968},
			{0, 0, 2, 0, 213618, -569925}, {0, 1, 0, 0, -185116, 48888}, {0, 0, 0, 2, -114332, -3149},
			{2, 0, -2, 0, 58793, 246158}, {2, -1, -1, 0, 57066, -152138}, {2, 0, 1, 0, 53322, -170733},
			{2, -1, 0, 0, 45758, -204586}, {0, 1, -1, 0, -40923, -129620}, {1, 0, 0, 0, -34720, 108743},
			{0, 1, 1, 0, -30383, 104755}, {2, 0, 0, -2, 15327, 10321}, {0, 0, 1, 2, -12528, 0},
			{0, 0, 1, -2, 10980, 79661}, {4, 0, -1, 0, 10675, -34782}, {0, 0, 3, 0, 10034, -23210},
			{4, 0, -2, 0, 8548, -21636}, {2, 1, -1, 0, -7888, 24208}, {2, 1, 0, 0, -6766, 30824},
			{1, 0, -1, 0, -5163, -8379}, {1, 1, 0, 0, 4987, -16675}, {2, -1, 1, 0, 4036, -12831},
			{2, 0, 2, 0, 3994, -10445}, {4, 0, 0, 0, 3861, -11650}, {2, 0, -3, 0, 3665, 14403},
			{0, 1, -2, 0, -2689, -7003}, {2, 0, -1, 2, -2602, 0}, {2, -1, -2, 0, 2390, 10056},
			{1, 0, 1, 0, -2348, 6322}, {2, -2, 0, 0, 2236, -9884}, {0, 1, 2, 0, -2120, 5751},
			{0, 2, 0, 0, -2069, 0}, {2, -2, -1, 0, 2048, -4950}, {2, 0, 1, -2, -1773, 4130},
			{2, 0, 0, 2, -1595, 0}, {4, -1, -1, 0, 1215, -3958}, {0, 0, 2, 2, -1110, 0},
			{3, 0, -1, 0, -892, 3258}, {2, 1, 1, 0, -810, 2616}, {4, -1, -2, 0, 759, -1897},
			{0, 2, -1, 0, -713, -2117}, {2, 2, -1, 0, -700, 2354}, {2, 1, -2, 0, 691, 0},
			{2, -1, 0, -2, 596, 0}, {4, 0, 1, 0, 549, -1423}, {0, 0, 4, 0, 537, -1117},
			{4, -1, 0, 0, 520, -1571}, {1, 0, -2, 0, -487, -1739}, {2, 1, 0, -2, -399, 0},
			{0, 0, 2, -2, -381, -4421}, {1, 1, 1, 0, 351, 0}, {3, 0, -2, 0, -340, 0},
			{4, 0, -3, 0, 330, 0}, {2, -1, 2, 0, 327, 0}, {0, 2, 1, 0, -323, 1165},
			{1, 1, -1, 0, 299, 0}, {2, 0, 3, 0, 294, 0}, {2, 0, -1, -2, 0, 8752}};

	// Meeus table 47.B: D, M, M', F, Σb coefficient.
	static final int[][] B = {
			{0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693}, {2, 0, 0, -1, 173237},
			{2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271}, {2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198},
			{2, 0, 1, -1, 9266}, {0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
			{2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359}, {2, -1, -1, 1, 2463}, {2, -1, 0, 1, 2211},
			{2, -1, -1, -1, 2065}, {0, 1, -1, -1, -1870}, {4, 0, -1, -1, 1828}, {0, 1, 0, 1, -1794},
			{0, 0, 0, 3, -1749}, {0, 1, -1, 1, -1565}, {1, 0, 0, 1, -1491}, {0, 1, 1, 1, -1475},
			{0, 1, 1, -1, -1410}, {0, 1, 0, -1, -1344}, {1, 0, 0, -1, -1335}, {0, 0, 3, 1, 1107},
			{4, 0, 0, -1, 1021}, {4, 0, -1, 1, 833}, {0, 0, 1, -3, 777}, {4, 0, -2, 1, 671},
			{2, 0, 0, -3, 607}, {2, 0, 2, -1, 596}, {2, -1, 1, -1, 491}, {2, 0, -2, 1, -451},
			{0, 0, 3, -1, 439}, {2, 0, 2, 1, 422}, {2, 0, -3, -1, 421}, {2, 1, -1, 1, -366},
			{2, 1, 0, 1, -351}, {4, 0, 0, 1, 331}, {2, -1, 1, 1, 315}, {2, -2, 0, -1, 302},
			{0, 0, 1, 3, -283}, {2, 1, 1, -1, -229}, {1, 1, 0, -1, 223}, {1, 1, 0, 1, 223},
			{0, 1, -2, -1, -220}, {2, 1, -1, -1, -220}, {1, 0, 1, 1, -185}, {2, -1, -2, -1, 181},
			{0, 1, 2, 1, -177}, {4, 0, -2, -1, 176}, {4, -1, -1, -1, 166}, {1, 0, 1, -1, -164},
			{4, 0, 1, -1, 132}, {1, 0, -1, -1, -119}, {4, -1, 0, -1, 115}, {2, -2, 0, 1, 107}};
}
