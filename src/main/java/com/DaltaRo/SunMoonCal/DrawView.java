package com.DaltaRo.SunMoonCal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.LunarEclipse;
import app.sunmoon.MoonCalculator;
import app.sunmoon.SolarEclipse;

/**
 * The graph view (view 1) of every Calndr page, drawn over the info table. It draws nothing while
 * the page shows its table. Pages 4, 8 and 9 get their graph from ComputeTask (cache); the others
 * are drawn here and kept until the day or the size changes, with the prayer times (page 1) and
 * the moon (page 6) drawn on top at each draw.
 */
final class DrawView extends View {

	/** The graph of pages 4, 8 and 9, from ComputeTask; render() puts a blank one in its place. */
	Bitmap cache;
	/** The page that cache belongs to. */
	int    cachePage = -1;

	private final Calndr calndr;
	private Bitmap graph;
	private String graphKey = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	DrawView(Context context, Calndr calndr) {

		super(context);
		this.calndr = calndr;
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setDrawingCacheEnabled(true);
	}

	/** True when the current page shows its graph (view 1). */
	boolean graphShown() {

		Calndr c = calndr;
		switch (c.calType) {
			case 0: return c.calMode == 1;
			case 1: return c.prayerMode == 1;
			case 2: return c.riseSetMode == 1;
			case 3: return c.daytimeMode == 1;
			case 4: return c.declinationMode == 0 || c.declinationMode == 1;
			case 5: return true;
			case 6: return true;
			case 7: return c.seasonsMode == 1;
			case 8: return c.eclipseMode == 1;
			case 9: return c.moonSightMode == 1;
			default: return false;
		}
	}

	/** Puts a blank graph (background and title) in place until ComputeTask delivers. */
	void render() {

		if (getWidth() > 0 && getHeight() > 0) { cache = blank(getWidth(), getHeight(), calndr.getTitleText()); cachePage = calndr.calType; }
		postInvalidate();
	}

	/** A new size drops the graph of pages 4, 8 and 9 and has Calndr compute it again at that size. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		if (cache == null || (cache.getWidth() == w && cache.getHeight() == h)) return;

		cache = null;
		post(new Runnable() { public void run() { calndr.cancelComputeTask(); calndr.refreshContent(true); } });
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (!graphShown() || getWidth() == 0 || getHeight() == 0) return;

		int page = calndr.calType;
		if (page == 4 || page == 8 || page == 9) {

			if (cache == null || cachePage != page) render();
			if (cache != null) canvas.drawBitmap(cache, 0, 0, null);
			return;
		}

		String key = page + "/" + calndr.julianDay + "/" + getWidth() + "x" + getHeight();
		if (graph == null || !key.equals(graphKey)) { graph = draw(page, getWidth(), getHeight(), calndr.getTitleText(), null, null); graphKey = key; }
		canvas.drawBitmap(graph, 0, 0, null);

		// the current time of the selected day
		if (page <= 3) {

			float x = (float)((calndr.dayFraction - calndr.julianDay) * (getWidth() - 2 * margin(getWidth())) + margin(getWidth()));
			paint.setColor(0xFFC00000); paint.setStrokeWidth(3);
			canvas.drawLine(x, margin(getHeight()), x, getHeight() - margin(getHeight()), paint);
		}
		if (page == 1) prayers(canvas, getWidth(), getHeight());
		if (page == 6) moonPhase(canvas, getWidth(), getHeight());
	}

	/** Page 1: the day's prayer times at their hours (sunrise and sunset in grey) and the next prayer below. */
	private void prayers(Canvas canvas, int w, int h) {

		PrayerTimes p = calndr.prayerHelper;
		boolean five = PrayerTimes.methodGroup(calndr.settings.prayerMethod) == 5;
		int[] names = {R.string.Prayer_Morning, R.string.SunRise, five ? R.string.Prayer_Noon : R.string.Prayer_Noon2, R.string.Prayer_Asr,
				R.string.SunSet, five ? R.string.Prayer_Maghrib : R.string.Prayer_Maghrib2, R.string.Prayer_Isha};
		float left = margin(w), right = w - margin(w), top = margin(h) * 1.2f, bottom = h - margin(h);
		paint.setStyle(Paint.Style.FILL); paint.setStrokeWidth(2); paint.setTextSize(text(5)); paint.setTextAlign(Paint.Align.LEFT);

		for (int i = 0; i < names.length; i++) {

			if (Double.isNaN(p.spanHours[i])) continue;
			float x = (float)(left + (right - left) * p.spanHours[i] / 24.0);
			paint.setColor(i == 1 || i == 4 ? 0xFF808080 : 0xFF006000);
			canvas.drawLine(x, top, x, bottom, paint);
			canvas.drawText(getContext().getString(names[i]) + " " + time(p.spanHours[i]), x + 4, top + text(5) * (i + 1.2f), paint);
		}

		if (p.nextPrayer < 0) return;
		paint.setColor(0xFF006000); paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getContext().getString(R.string.Next) + ": " + getContext().getString(names[p.nextPrayer]) + " " + time(p.spanHours[p.nextPrayer])
				+ " (" + Math.round(p.minutesToNext) + " " + getContext().getString(R.string.Minutes) + ")", (left + right) / 2, bottom + text(5) * 2.2f, paint);
	}

	private String time(double hours) { return ActivityUtils.formatTimeValue(getContext(), AstroCalc.formatTime(hours), calndr.settings.timeFormat); }

	/**
	 * Page 6: the moon as Calndr computed it for the selected moment, lit (1 - cos E) / 2 of its
	 * elongation E, and its sign: the tropical sign of its ecliptic longitude, or with the sidereal
	 * method the constellation on the ecliptic.
	 */
	private void moonPhase(Canvas canvas, int w, int h) {

		MoonCalculator m = calndr.prayerHelper.astro.moon;
		boolean waxing = MoonCalculator.elongationLongitude(m.julianDay - m.timeZone / 24.0) < 180.0;
		drawMoon(canvas, w / 2f, h / 2f + margin(h) / 2, Math.min(w, h) * 0.3f, m.illumination, waxing);
		String sign = calndr.settings.moonZodiacMethod == 1 ? AppUtils.getConstellation(m.eclipticLongitude, m.rightAscension, m.declination, calndr.settings.decimalYear)
				: AppUtils.getZodiacSign(m.eclipticLongitude);
		paint.setColor(0xFF000080); paint.setTextSize(text(7)); paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format(Locale.ENGLISH, "%.1f %%  %s", 100.0 * m.illumination, sign), w / 2f, h - margin(h) / 2, paint);
	}

	private static float margin(int size) { return size * 0.08f; }

	synchronized Bitmap blank(int w, int h, String title) {

		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(0xFFF4F0E6);
		paint.setColor(0xFF600000); paint.setTextAlign(Paint.Align.CENTER); paint.setTextSize(text(10));
		canvas.drawText(title, w / 2f, margin(h) * 0.75f, paint);
		return b;
	}

	private float text(float size) { float t = calndr.graphTextSize(size); return t > 0 ? t : 24f; }

	/**
	 * Draws the graph of a page: 0 to 3 the sun and moon altitude over the selected day, 4 and 7 the
	 * sun's declination over the year, 5 the moon's distance over the month, 6 only the title (onDraw
	 * draws the moon of the selected moment on it),
	 * 8 the altitude around the eclipse's peak, 9 the evening sky (sun and moon altitude after noon).
	 * Runs off the UI thread for pages 4, 8 and 9.
	 */
	synchronized Bitmap draw(int page, int w, int h, String title, SolarEclipse solar, LunarEclipse lunar) {

		Bitmap b = blank(w, h, title);
		Canvas canvas = new Canvas(b);
		double day = calndr.julianDay;

		switch (page) {

			case 4:
			case 7: {
				int year = calndr.selectedYear;
				double start = ActivityUtils.julianDay(1.0, 1.0, year, 0.0, 0.0, 0.0);
				double end   = ActivityUtils.julianDay(1.0, 1.0, year + 1, 0.0, 0.0, 0.0);
				double[] v = new double[366];
				for (int i = 0; i < v.length; i++) v[i] = sunDeclination(Math.min(start + i, end - 1) + 0.5);
				plot(canvas, w, h, new double[][] {v}, new int[] {0xFFE08000}, -30, 30, (day - start) / (end - start), String.valueOf(year), "\u00B0");
				break;
			}
			case 5: {
				double start = calndr.julianDayStart;
				int n = calndr.daysInMonth * 4 + 1;
				double[] v = new double[n];
				for (int i = 0; i < n; i++) v[i] = moonDistance(start + i / 4.0);
				plot(canvas, w, h, new double[][] {v}, new int[] {0xFF3050A0}, 355000, 410000, (day - start) / calndr.daysInMonth, calndr.monthName, " km");
				break;
			}
			case 6:
				break;
			case 8: {
				double peak = solar != null ? solar.julianDay : lunar != null ? lunar.peakJd : day + 0.5;
				plotAltitudes(canvas, w, h, peak - 0.25, 0.5, 0.5, ActivityUtils.dateTimeText(peak));
				break;
			}
			case 9:
				plotAltitudes(canvas, w, h, day + 0.5, 0.5, -1, "");
				break;
			default:
				plotAltitudes(canvas, w, h, day, 1.0, -1, "");
				break;
		}

		return b;
	}

	/** Sun (orange) and moon (blue) altitude from start over span days, in 10-minute steps. */
	private void plotAltitudes(Canvas canvas, int w, int h, double start, double span, double mark, String label) {

		SunHelper  sun  = new SunHelper(calndr.prayerHelper);
		MoonHelper moon = new MoonHelper(calndr.prayerHelper);
		int n = (int) Math.round(span * 144) + 1;
		double[] s = new double[n], m = new double[n];

		for (int i = 0; i < n; i++) {

			double jd = start + span * i / (n - 1);
			sun.compute(jd);  s[i] = sun.altitude;
			moon.compute(jd); m[i] = moon.altitude;
		}

		plot(canvas, w, h, new double[][] {s, m}, new int[] {0xFFE08000, 0xFF3050A0}, -90, 90, mark, label, "\u00B0");

		// hour ticks
		paint.setColor(0xFF404040); paint.setTextSize(text(5)); paint.setTextAlign(Paint.Align.CENTER);
		float left = margin(w), right = w - margin(w), bottom = h - margin(h);
		int hours = (int) Math.round(span * 24);
		double h0 = (start - Math.floor(start - 0.5) - 0.5) * 24.0;
		for (int i = 0; i <= hours; i += Math.max(1, hours / 8)) canvas.drawText(String.valueOf((int) Math.round(h0 + i) % 24), left + (right - left) * i / hours, bottom + text(5), paint);
	}

	/** Curves of values on a shared scale, a zero line, and a marker at fraction mark (0..1). */
	private void plot(Canvas canvas, int w, int h, double[][] curves, int[] colors, double min, double max, double mark, String label, String unit) {

		float left = margin(w), right = w - margin(w), top = margin(h) * 1.2f, bottom = h - margin(h);

		paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(2); paint.setColor(0xFF808080);
		canvas.drawRect(left, top, right, bottom, paint);
		if (min < 0 && max > 0) { float y0 = (float)(bottom - (0 - min) / (max - min) * (bottom - top)); canvas.drawLine(left, y0, right, y0, paint); }

		paint.setStrokeWidth(4);
		for (int c = 0; c < curves.length; c++) {

			Path path = new Path();
			double[] v = curves[c];
			for (int i = 0; i < v.length; i++) {

				float x = left + (right - left) * i / (v.length - 1);
				float y = (float)(bottom - (Math.max(min, Math.min(max, v[i])) - min) / (max - min) * (bottom - top));
				if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
			}
			paint.setColor(colors[c]);
			canvas.drawPath(path, paint);
		}

		if (mark >= 0 && mark <= 1) { float x = (float)(left + (right - left) * mark); paint.setColor(0xFFC00000); paint.setStrokeWidth(3); canvas.drawLine(x, top, x, bottom, paint); }

		paint.setStyle(Paint.Style.FILL); paint.setColor(0xFF404040); paint.setTextSize(text(5));
		paint.setTextAlign(Paint.Align.RIGHT);
		// the scale's labels shrink to fit in the left margin (e.g. "410,000 km")
		float widest = Math.max(paint.measureText(format(max) + unit), paint.measureText(format(min) + unit));
		if (widest > left - 6) paint.setTextSize(text(5) * (left - 6) / widest);
		canvas.drawText(format(max) + unit, left - 4, top + text(5) / 2, paint);
		canvas.drawText(format(min) + unit, left - 4, bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER); paint.setTextSize(text(5));
		canvas.drawText(label, (left + right) / 2, bottom + text(5) * 2.2f, paint);
	}

	private static String format(double v) { return Math.abs(v) >= 1000 ? String.format(Locale.ENGLISH, "%,.0f", v) : String.format(Locale.ENGLISH, "%.0f", v); }

	/** The moon's disc with the fraction lit (0 new, 1 full), waxing on the right. */
	private void drawMoon(Canvas canvas, float cx, float cy, float r, double fraction, boolean waxing) {

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF202030);
		canvas.drawCircle(cx, cy, r, paint);

		double k = 1.0 - 2.0 * fraction;   // terminator ellipse half-width / r
		Path lit = new Path();
		RectF disc = new RectF(cx - r, cy - r, cx + r, cy + r);
		lit.arcTo(disc, -90, waxing ? 180 : -180);
		RectF term = new RectF(cx - (float)(r * Math.abs(k)), cy - r, cx + (float)(r * Math.abs(k)), cy + r);
		// back from the bottom to the top: through the lit side for a crescent (k > 0), through the dark side when gibbous
		lit.arcTo(term, 90, (waxing ? -1 : 1) * (k > 0 ? 180 : -180));
		lit.close();
		paint.setColor(0xFFF0F0D0);
		canvas.drawPath(lit, paint);
		paint.setStyle(Paint.Style.STROKE); paint.setColor(Color.GRAY); paint.setStrokeWidth(2);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	/** The sun's declination in degrees (low-precision formula, about 0.01 degrees). */
	static double sunDeclination(double jd) {

		double n = jd - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * n);
		double q = 280.459 + 0.98564736 * n;
		double lambda = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double epsilon = Math.toRadians(23.439 - 0.00000036 * n);
		return Math.toDegrees(Math.asin(Math.sin(epsilon) * Math.sin(lambda)));
	}

	/** The sun's distance from the earth in AU (low-precision formula). */
	static double sunDistance(double jd) {

		double g = Math.toRadians(357.529 + 0.98560028 * (jd - 2451545.0));
		return 1.00014 - 0.01671 * Math.cos(g) - 0.00014 * Math.cos(2 * g);
	}

	/** The sun's right ascension in degrees, 0 to 360 (low-precision formula). */
	static double sunRightAscension(double jd) {

		double n = jd - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * n);
		double lambda = Math.toRadians(280.459 + 0.98564736 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double epsilon = Math.toRadians(23.439 - 0.00000036 * n);
		double ra = Math.toDegrees(Math.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda)));
		return ra < 0 ? ra + 360.0 : ra;
	}

	/** The moon's distance from the earth's centre in km (main terms of Meeus, chapter 47). */
	static double moonDistance(double jd) {

		double t = (jd - 2451545.0) / 36525.0;
		double d = Math.toRadians(297.8501921 + 445267.1114034 * t);
		double m = Math.toRadians(357.5291092 + 35999.0502909 * t);
		double mp = Math.toRadians(134.9633964 + 477198.8675055 * t);
		double f = Math.toRadians(93.2720950 + 483202.0175233 * t);
		return 385000.56 - 20905.355 * Math.cos(mp) - 3699.111 * Math.cos(2 * d - mp) - 2955.968 * Math.cos(2 * d)
				- 569.925 * Math.cos(2 * mp) + 48.888 * Math.cos(m) - 3.149 * Math.cos(2 * f) + 246.158 * Math.cos(2 * d - 2 * mp)
				- 152.138 * Math.cos(2 * d - m - mp) - 170.733 * Math.cos(2 * d + mp) - 204.586 * Math.cos(2 * d - m)
				- 129.620 * Math.cos(m - mp) + 108.743 * Math.cos(d) + 104.755 * Math.cos(m + mp);
	}
}
