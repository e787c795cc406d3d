/*
 * Runs a 2D compass screen that turns accelerometer and magnetometer readings into a smoothed
 * heading and shows it on Comp2DView, together with sun, moon and qibla markers and a table of sun
 * and moon data. onStart loads preferences and calls initViews, which builds every view field, the
 * sensors and the smoothing buffers. It then starts a one-second timer that calls refreshDisplay,
 * which recomputes the sky for skyState's adjusted moment and fills the table. skyState holds the
 * shared time state: dayOffset, the adjusted Julian day and the calendar mode. Buttons, the menu
 * and activity results change that state and then call refreshDisplay. initViews must run before
 * refreshDisplay or onSensorChanged, because both use compView and the row views; onStop
 * unregisters the sensors and stops the timer.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.prefs.AppPrefs;

import ui.LayoutListener;

import java.util.Timer;

import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarModel;
import app.sunmoon.CompClickListener;
import app.sunmoon.CompPrefsListener;
import app.sunmoon.CompassHelper;
import app.sunmoon.DialogClickHandler;
import app.sunmoon.LongClickAction;
import app.sunmoon.LongClickHandler;
import app.sunmoon.UiThreadTask;

public class Comp2D extends Activity implements SensorEventListener
{
	/**
	 * Shared time and location state: location, base and adjusted Julian day, dayOffset, calendar
	 * mode and formatting helpers. astroCalc is built over this same object, and every
	 * time-changing action goes through it.
	 */
	public CalendarModel skyState;

	public AstroCalc astroCalc;

	public SensorManager sensorManager;
	public Sensor magneticSensor;
	public Sensor accelerometer;
	/**
	 * These hold the results of registerListener in initViews; if either is false, the sensor
	 * warning is shown.
	 */
	public boolean magneticListening;
	public boolean accelerometerListening;

	public static final int defaultMode = 0;
	/**
	 * Set on the first initViews call so later layout rebuilds do not register the sensors again.
	 * After onStop unregisters everything, onStart registers them again itself.
	 */
	public boolean sensorsRegistered;

	/**
	 * These hold the latest accelerometer and magnetometer event arrays. Both must be non-null
	 * before onSensorChanged computes any heading.
	 */
	public float[] gravityValues;
	public float[] magneticValues;

	/**
	 * Smaller of the two screen dimensions, used as compView's minimum width and height so the
	 * dial stays square in either orientation.
	 */
	public int minimumCanvasSize;

	public Comp2DView compView;
	public TextView titleView;
	public TextView subTitleView;
	public TableLayout timeChangerTable;
	public TextView sensorWarningView;
	public Timer clockTimer;

	public TextView qiblaBearingAView;
	public TextView qiblaBearingBView;
	public TextView qiblaDistanceAView;
	public TextView qiblaDistanceBView;
	public TextView qiblaAndSunShadowAView;
	public TextView qiblaAndSunShadowBView;
	public TextView qiblaAndSunAView;
	public TextView qiblaAndSunBView;
	public TextView qiblaAndMoonAView;
	public TextView qiblaAndMoonBView;
	public TextView sunRiseAView;
	public TextView sunRiseBView;
	public TextView sunSetAView;
	public TextView sunSetBView;
	public TextView sunAzimuthAView;
	public TextView sunAzimuthBView;
	public TextView sunAltitudeAView;
	public TextView sunAltitudeBView;
	public TextView sunDeclinationAView;
	public TextView sunDeclinationBView;
	public TextView sunShadowAView;
	public TextView sunShadowLengthBView;
	public TextView sunRiseAngleAView;
	public TextView sunRiseAngleBView;
	public TextView sunSetAngleAView;
	public TextView sunSetAngleBView;
	public TextView sunConstellationAView;
	public TextView sunConstellationBView;
	public TextView moonRiseAView;
	public TextView moonRiseBView;
	public TextView moonSetAView;
	public TextView moonSetBView;
	public TextView moonAzimuthAView;
	public TextView moonAzimuthBView;
	public TextView moonAltitudeAView;
	public TextView moonAltitudeBView;
	public TextView moonConstellationAView;
	public TextView moonConstellationBView;

	/**
	 * Start-of-day Julian value for which the three qibla crossing texts below were last computed.
	 * The crossing searches run again only when this value changes, so the one-second ticks reuse
	 * the cached strings.
	 */
	public double cachedDayValue = 0.0;
	public String sunShadowText = "";
	public String sunText = "";
	public String moonText = "";

	/**
	 * Ring buffer of the last 80 orientation samples, indexed [sample][axis][cos, sin].
	 * smoothedVectors holds the running per-axis sums of those cos and sin values. historyFill
	 * counts filled slots up to 80, and historyIndex is the slot the next sample overwrites.
	 */
	public float[][][] rotationHistory;
	public float[][] smoothedVectors;
	public int historyFill;
	public int historyIndex;

	/**
	 * Copied from skyState once in onCreate and used by initViews for the qibla bearing and
	 * distance; refreshDisplay reads skyState's own coordinates instead.
	 */
	public double latitude;
	public double longitude;

	/**
	 * When false, onSensorChanged drops every reading so the dial stays frozen. The true-north
	 * menu item is hidden in that state. The compass-freeze image toggles it.
	 */
	public boolean compassUnlocked = true;
	/**
	 * Lets the global-layout listener be added to the time-changer table at most once per built
	 * layout; initViews sets it back to true because it inflates a new table.
	 */
	public boolean layoutListenerPending = true;

	/**
	 * These hold the date parts that refreshDisplay last set for the active calendar mode, in
	 * day, month, year order. shiftDate reads them.
	 */
	public int day = 0;
	public int month = 0;
	public int year = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		skyState = new CalendarModel(this);
		// AstroCalc is built from the same CalendarModel, so both objects refer to one time state.
		astroCalc = new AstroCalc(skyState);

		latitude = skyState.latitude;
		longitude = skyState.longitude;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		// Preferences are reloaded on every start, so changes made in other screens apply when
		// this one returns.
		skyState.loadPreferences();
		initViews();

		clockTimer = new Timer("Local Time");

		// Sets the clock before the first timer tick so that tick already works on the current
		// time.
		skyState.setToNow();

		final Runnable tickAction = this::refreshDisplay;
		// The first run happens at 0 ms and then every 1000 ms, each handed to UiThreadTask, so
		// the clock text and sky positions update once a second until onStop cancels the timer.
		clockTimer.scheduleAtFixedRate(new UiThreadTask(this, tickAction, 1), 0, 1000);

		// onStop unregisters every sensor, and initViews registers only on its first call, so this
		// block restores sensor input after each stop and start.
		if (sensorManager != null)
		{
			sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

		// This needs compView, which initViews has just looked up from the new layout.
		loadDisplayPrefs();

		compView.displaySettings.loadWarningPreference();
	}

	public final void initViews()
	{
		skyState.loadPreferences();
		// Inflating the layout replaces every view, so every view field below is looked up again
		// on each call, including after a configuration change.
		setContentView(R.layout.comp2d);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			final View actionView = AppUtils.buildActionBarView(this, actionBar, null, false, true);

			titleView = actionView.findViewById(R.id.title_tv);
			subTitleView = actionView.findViewById(R.id.subTitle_tv);

			titleView.setOnClickListener(new CompClickListener(this, 0));

			titleView.setOnLongClickListener(new LongClickHandler(this, 4));
			subTitleView.setOnClickListener(new CompClickListener(this, 1));
		}

		// Makes onPrepareOptionsMenu rebuild the menu against the state of the new layout.
		invalidateOptionsMenu();

		final Button warningButton = findViewById(R.id.Warning_btn);
		timeChangerTable = findViewById(R.id.timeChanger_tl);
		sensorWarningView = findViewById(R.id.sensorAvailWarn_tv);

		qiblaBearingAView = findViewById(R.id.qibla_bearing_a_tv);
		qiblaBearingBView = findViewById(R.id.qibla_bearing_b_tv);
		qiblaDistanceAView = findViewById(R.id.qibla_distance_a_tv);
		qiblaDistanceBView = findViewById(R.id.qibla_distance_b_tv);
		qiblaAndSunShadowAView = findViewById(R.id.qibla_and_SunShadow_a_tv);
		qiblaAndSunShadowBView = findViewById(R.id.qibla_and_SunShadow_b_tv);
		qiblaAndSunAView = findViewById(R.id.qibla_and_Sun_a_tv);
		qiblaAndSunBView = findViewById(R.id.qibla_and_Sun_b_tv);
		qiblaAndMoonAView = findViewById(R.id.qibla_and_Moon_a_tv);
		qiblaAndMoonBView = findViewById(R.id.qibla_and_Moon_b_tv);

		sunRiseAView = findViewById(R.id.sun_rise_a_tv);
		sunRiseBView = findViewById(R.id.sun_rise_b_tv);
		sunSetAView = findViewById(R.id.sun_set_a_tv);
		sunSetBView = findViewById(R.id.sun_set_b_tv);
		sunAzimuthAView = findViewById(R.id.sun_azimuth_a_tv);
		sunAzimuthBView = findViewById(R.id.sun_azimuth_b_tv);
		sunAltitudeAView = findViewById(R.id.sun_altitude_a_tv);
		sunAltitudeBView = findViewById(R.id.sun_altitude_b_tv);
		sunDeclinationAView = findViewById(R.id.sun_declination_a_tv);
		sunDeclinationBView = findViewById(R.id.sun_declination_b_tv);
		sunShadowAView = findViewById(R.id.sun_shadow_a_tv);
		sunShadowLengthBView = findViewById(R.id.sun_shadow_b_tv);
		sunRiseAngleAView = findViewById(R.id.sun_rise_angle_a_tv);
		sunRiseAngleBView = findViewById(R.id.sun_rise_angle_b_tv);
		sunSetAngleAView = findViewById(R.id.sun_set_angle_a_tv);
		sunSetAngleBView = findViewById(R.id.sun_set_angle_b_tv);
		sunConstellationAView = findViewById(R.id.sun_constellation_a_tv);
		sunConstellationBView = findViewById(R.id.sun_constellation_b_tv);

		moonRiseAView = findViewById(R.id.moon_rise_a_tv);
		moonRiseBView = findViewById(R.id.moon_rise_b_tv);
		moonSetAView = findViewById(R.id.moon_set_a_tv);
		moonSetBView = findViewById(R.id.moon_set_b_tv);
		moonAzimuthAView = findViewById(R.id.moon_azimuth_a_tv);
		moonAzimuthBView = findViewById(R.id.moon_azimuth_b_tv);
		moonAltitudeAView = findViewById(R.id.moon_altitude_a_tv);
		moonAltitudeBView = findViewById(R.id.moon_altitude_b_tv);
		moonConstellationAView = findViewById(R.id.moon_constellation_a_tv);
		moonConstellationBView = findViewById(R.id.moon_constellation_b_tv);

		// region Time changer buttons

		setTimeButtonStep(R.id.hour_more, 12 * 60 * 60);
		setTimeButtonStep(R.id.hour_less, -12 * 60 * 60);

		setTimeButtonStep(R.id.minute_more, 10 * 60);
		setTimeButtonStep(R.id.minute_less, -10 * 60);

		setTimeButtonStep(R.id.second_more, 10);
		setTimeButtonStep(R.id.second_less, -10);

		// endregion
		int[] resX_Y = AppUtils.getScreenSize(this);
		// The smaller dimension is used, so the canvas fits the width in portrait and the height
		// in landscape.
		minimumCanvasSize = Math.min(resX_Y[0], resX_Y[1]);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager != null)
		{
			magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			if (!sensorsRegistered)
			{
				// register only once
				sensorsRegistered = true;
				magneticListening = sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
				accelerometerListening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}

			// Either sensor failing to register is enough to show the warning. The warning is also
			// shown when there is no SensorManager at all.
			if (!(magneticListening && accelerometerListening))
			{
				sensorWarningView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			sensorWarningView.setVisibility(View.VISIBLE);
		}

		// If no theme was ever saved, defaultMode (0) is used; the theme menu item cycles and
		// saves this value.
		int compTheme = AppPrefs.getPrefs(this).getInt("Comp_Theme2D", defaultMode);

		compView = findViewById(R.id.Comp_View);

		// The bearing and distance use the coordinates read in onCreate. They are computed once
		// per layout build, not on every tick.
		double qiblaAzimuth = AppUtils.qiblaAzimuth(latitude, longitude, 3);
		double qiblaDistance = AppUtils.qiblaDistance(latitude, longitude, 3);

		compView.qiblaAzimuth = qiblaAzimuth;
		compView.qiblaDistance = qiblaDistance;

		compView.compassStyle = compTheme;

		compView.warningButton = warningButton;

		compView.displaySettings.updateDeclination(compView.translator);

		// build the dial now if the view already has a size
		try
		{
			if (compView.viewWidth > 0 && compView.viewHeight > 0)
			{
				compView.buildDial();
			}
		}
		catch (Exception ignored)
		{ }

		// hasLocation decides whether onSensorChanged shows a numeric heading and applies
		// declination, or shows the no-sensor text. Nothing in this file sets it back to false.
		if (magneticSensor != null && accelerometer != null) compView.hasLocation = true;

		// Every layout build, including after a rotation, starts the heading average from an empty
		// buffer and zero sums.
		historyFill = 0;
		historyIndex = 0;
		rotationHistory = new float[80][3][2];
		smoothedVectors = new float[3][2];

		smoothedVectors[0][0] = 0f;
		smoothedVectors[0][1] = 0f;
		smoothedVectors[1][0] = 0f;
		smoothedVectors[1][1] = 0f;
		smoothedVectors[2][0] = 0f;
		smoothedVectors[2][1] = 0f;

		// fit to every device
		AppUtils.setViewHeight(findViewById(R.id.compassFreeze_iv), (int) AppUtils.screenFraction(this, .085F));

		AppUtils.setViewHeight(findViewById(R.id.timeChanger_tl), (int) AppUtils.screenFraction(this, .075F));

		AppUtils.applyFont(this, AppUtils.fontForType(skyState.fontType));

		AppUtils.sizeInfoTable(this, findViewById(R.id.comp2D_info_tl), .04F);

		// The table view is new, so the next time-menu tap must attach a layout listener to it
		// again.
		layoutListenerPending = true;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Rebuilds the whole layout for the new configuration; this also clears the heading
		// smoothing buffer.
		initViews();
	}

	/**
	 * Attaches a LongClickAction that carries stepSeconds; a negative step moves the time
	 * backwards.
	 */
	public final void setTimeButtonStep(int buttonId, int stepSeconds)
	{
		((Button) findViewById(buttonId)).setOnLongClickListener(new LongClickAction(this, stepSeconds, 2));
	}

	public final void refreshDisplay()
	{
		String sunRiseTime = "";
		String sunSetTime = "";

		// Each tick refreshes the clock; the user's shift is held in skyState, and
		// adjustedJulianDay is the moment that every calculation below uses.
		skyState.setToNow();

		compView.julianDay = skyState.adjustedJulianDay;

		// region Sun calculations
		astroCalc.sunDay.computeDay(compView.julianDay);

		// These raw rise and set strings are parsed into day fractions by the qibla search further
		// down, before they are reformatted for display. That order has to stay.
		sunRiseTime = astroCalc.sunDay.riseDisplay;
		sunSetTime = astroCalc.sunDay.setDisplay;

		compView.hasSunArc = astroCalc.sunDay.hasRiseNext;
		compView.sunArcReady = astroCalc.sunDay.hasSetNext;

		compView.sunAzimuth = (float) astroCalc.sunDay.azimuth;
		compView.sunAltitude = (float) astroCalc.sunDay.altitude;
		compView.sunVisible = astroCalc.sunDay.isSunAboveHorizon();

		// Rise and set azimuths are copied only when both events exist; otherwise compView keeps
		// its previous values and the arc flags tell it what to draw.
		if (compView.hasSunArc && compView.sunArcReady)
		{
			compView.sunriseAzimuth = (float) astroCalc.sunDay.riseAzimuthOut;
			compView.sunsetAzimuth = (float) astroCalc.sunDay.setAzimuthOut;
		}
		// endregion

		// region Moon calculations
		astroCalc.moonCalc.computeDay(skyState.adjustedJulianDay);

		compView.hasMoonArc = astroCalc.moonCalc.hasMoonArc;
		compView.moonArcReady = astroCalc.moonCalc.moonArcReady;

		compView.moonAzimuth = (float) astroCalc.moonCalc.moonAzimuth;
		compView.moonAltitude = (float) astroCalc.moonCalc.moonAltitude;
		compView.moonVisible = astroCalc.moonCalc.isMoonVisible();

		if (compView.hasMoonArc && compView.moonArcReady)
		{
			compView.moonriseAzimuth = (float) astroCalc.moonCalc.moonRiseAzimuth;
			compView.moonsetAzimuth = (float) astroCalc.moonCalc.moonSetAzimuth;
		}
		// endregion

		String dateSubTitle;

		// Mode 0 uses the date fields already in skyState, mode 1 converts with getDateParts and
		// hijri month names, and mode 2 uses the secondary date parts with solarHijriMonths names.
		// Any other mode leaves the title empty and keeps the old day, month and year values that
		// shiftDate uses.
		switch (skyState.cal1Mode)
		{
			case 2:

				final int[] secondaryDate = AppUtils.getSecondaryDateParts(skyState.adjustedJulianDay);

				day = secondaryDate[0];
				month = secondaryDate[1];
				year = secondaryDate[2];

				String solarMonthName = AppUtils.getSecondaryMonthName(month, skyState.solarHijriMonths);

				dateSubTitle = AppUtils.formatDateLine(day, month, year, solarMonthName, skyState);

				break;

			case 0:
				dateSubTitle = AppUtils.formatDateLine(skyState.adjDay, skyState.adjMonth, skyState.adjYear,
						skyState.displayMonthName, skyState);

				day = skyState.adjDay;
				month = skyState.adjMonth;
				year = skyState.adjYear;

				break;

			case 1:
				final int[] dateParts = skyState.getDateParts(skyState.adjustedJulianDay);

				day = dateParts[0];
				month = dateParts[1];
				year = dateParts[2];

				final String monthName = AppUtils.hijriMonthName(month);
				dateSubTitle = AppUtils.formatDateLine(day, month, year, monthName, skyState);
				break;
			default:
				dateSubTitle = "";
		}

		if (titleView != null && subTitleView != null)
		{
			titleView.setText(dateSubTitle);
			subTitleView.setText(skyState.adjustedDateLabel + "  " + skyState.displayTime);

			// The title and subtitle turn orange (0xffffaa55) whenever dayOffset is non-zero, so
			// the user can see the shown moment is not now.
			final int color = skyState.dayOffset == 0 ? Color.WHITE : 0xffffaa55;

			titleView.setTextColor(color);
			subTitleView.setTextColor(color);
		}

		// The canvas size is set and redrawn here only when both sensors exist.
		if (magneticSensor != null && accelerometer != null)
		{
			compView.setMinimumWidth(minimumCanvasSize);
			compView.setMinimumHeight(minimumCanvasSize);
			compView.invalidate();
		}

		if (compView.showNeedle)
		{
			findViewById(R.id.qibla_row1).setVisibility(View.VISIBLE);
			findViewById(R.id.qibla_row2).setVisibility(View.VISIBLE);
			findViewById(R.id.qibla_row3).setVisibility(View.VISIBLE);
			findViewById(R.id.qibla_row4).setVisibility(View.VISIBLE);
			findViewById(R.id.qibla_row5).setVisibility(View.VISIBLE);
			findViewById(R.id.qibla_row6).setVisibility(View.VISIBLE);
			findViewById(R.id.qibla_row7).setVisibility(View.VISIBLE);

			final String qiblaBearingA = skyState.formatNumberLocalized(compView.qiblaAzimuth, 2) + "°";

			setRowText(qiblaBearingAView, qiblaBearingBView, R.string.QiblaBearing, qiblaBearingA);

			final String qiblaDistanceA = AppUtils.formatQiblaDistance(skyState, compView.qiblaDistance, 2);

			setRowText(qiblaDistanceAView, qiblaDistanceBView, R.string.QiblaDistance, qiblaDistanceA);

			// Dropping the time of day gives one key per calendar day, so the searches below run
			// about once a day instead of every second.
			double currentDay = AppUtils.dayStartJulian(skyState.adjustedJulianDay);

			if (cachedDayValue != currentDay)
			{
				cachedDayValue = currentDay;

				double qiblaAngle = AppUtils.qiblaAzimuth(skyState.latitude, skyState.longitude, 3);

				// Both texts stay "-" unless the sun both rises and sets that day.
				sunText = sunShadowText = "-";

				if (compView.hasSunArc && compView.sunArcReady)
				{
					// Rise and set become absolute Julian times, for example day start plus 0.25
					// for a 06:00 sunrise, and they bound the accepted crossing window.
					double riseTime = currentDay + AppUtils.parseDayFraction(sunRiseTime);
					double setTime = currentDay + AppUtils.parseDayFraction(sunSetTime);

					sunShadowText = findSunCrossing(riseTime, setTime, qiblaAngle, true);
					sunText = findSunCrossing(riseTime, setTime, qiblaAngle, false);
				}

				double qiblaTime = currentDay;

				final double firstDayBound = currentDay + 1;
				final double secondDayBound = currentDay;

				// Coarse-to-fine search: each level walks forward in AppUtils.stepSizes[step]
				// increments until the moon azimuth passes qiblaAngle, then steps back once so the
				// next, finer level starts just before the crossing. After level 9, qiblaTime is
				// the last time before the crossing at the finest step.
				for (int step = 3; step < 10; step++)
				{
					double stepDuration = AppUtils.stepSizes[step];
					double stepCount = AppUtils.stepCounts[step];

					double previousAz = astroCalc.moonCalc.moonStateAt(qiblaTime)[2];

					for (int i = 0; i < stepCount; i++)
					{
						qiblaTime += stepDuration;

						double az = astroCalc.moonCalc.moonStateAt(qiblaTime)[2];

						// With a non-zero qibla angle, the walk stops as soon as the azimuth
						// exceeds it. When the angle is exactly 0 only the second test can stop
						// it: the azimuth must exceed 0 and be lower than the value taken at the
						// start of this level.
						if ((qiblaAngle != 0 && az > qiblaAngle) || (az > qiblaAngle && az < previousAz))
						{
							break;
						}
					}
					// If no break happened, this still undoes the last step, so the next level
					// resumes from the last position walked.
					qiblaTime -= stepDuration;
				}

				double moonAlt = astroCalc.moonCalc.moonStateAt(qiblaTime)[3];

				double sunHeight = AppUtils.computeSunFactor(moonAlt);

				// The found time counts only if it lies strictly inside the current day, between
				// secondDayBound and firstDayBound. The factor computed from the moon's altitude
				// at that time must also be above 0.1.
				if (qiblaTime > secondDayBound && qiblaTime < firstDayBound && sunHeight > 0.1D)
				{
					moonText = AppUtils.formatCrossingTime(qiblaTime, skyState);
				}
				else
				{
					moonText = "-";
				}

			}

			// These rows are written on every tick from the cached strings, even when no new
			// search ran.
			setRowText(qiblaAndSunShadowAView, qiblaAndSunShadowBView, R.string.SunShadow, sunShadowText);
			setRowText(qiblaAndSunAView, qiblaAndSunBView, R.string.Sun, sunText);
			setRowText(qiblaAndMoonAView, qiblaAndMoonBView, R.string.Moon, moonText);
		}

		else
		// no compView.showNeedle
		{
			findViewById(R.id.qibla_row1).setVisibility(View.GONE);
			findViewById(R.id.qibla_row2).setVisibility(View.GONE);
			findViewById(R.id.qibla_row3).setVisibility(View.GONE);
			findViewById(R.id.qibla_row4).setVisibility(View.GONE);
			findViewById(R.id.qibla_row5).setVisibility(View.GONE);
			findViewById(R.id.qibla_row6).setVisibility(View.GONE);
			findViewById(R.id.qibla_row7).setVisibility(View.GONE);
		}

		// region information Text

		String sunRiseAngle;
		String sunSetAngle;

		// Without both rise and set, both angle rows show the sun's all-day text instead of
		// azimuths.
		if (compView.hasSunArc && compView.sunArcReady)
		{
			sunRiseAngle = skyState.formatNumberLocalized(astroCalc.sunDay.riseAzimuth, 2) + "°";
			sunSetAngle = skyState.formatNumberLocalized(astroCalc.sunDay.setAzimuth, 2) + "°";
		}
		else
		{
			sunRiseAngle = astroCalc.sunDay.getAllDayText();
			sunSetAngle = astroCalc.sunDay.getAllDayText();
		}

		// region sun
		sunRiseTime = AppUtils.formatTimeText(sunRiseTime, skyState);
		sunSetTime = AppUtils.formatTimeText(sunSetTime, skyState);

		setRowText(sunRiseAView, sunRiseBView, R.string.SunRise, sunRiseTime);

		setRowText(sunSetAView, sunSetBView, R.string.SunSet, sunSetTime);

		final String sunAzimuthA = skyState.formatNumberLocalized(compView.sunAzimuth, 3) + "°";

		setRowText(sunAzimuthAView, sunAzimuthBView, R.string.Azimuth, sunAzimuthA);

		final String sunAltitudeA = skyState.formatNumberLocalized(compView.sunAltitude, 3) + "°";

		setRowText(sunAltitudeAView, sunAltitudeBView, R.string.Altitude, sunAltitudeA);

		final String sunDeclinationA = skyState.formatNumberLocalized(astroCalc.sunDay.declination, 6) + "°";

		setRowText(sunDeclinationAView, sunDeclinationBView, R.string.Declination, sunDeclinationA);

		String sunShadowLength = AppUtils.formatShadowLength(skyState, compView.sunAltitude);

		setRowText(sunShadowAView, sunShadowLengthBView, R.string.ShadowLength, sunShadowLength);

		setRowText(sunRiseAngleAView, sunRiseAngleBView, R.string.RiseAngle, sunRiseAngle);

		setRowText(sunSetAngleAView, sunSetAngleBView, R.string.SetAngle, sunSetAngle);

		// The constellation is looked up from the sun's ecliptic longitude, right ascension and
		// declination at skyState's decimal year.
		String sunConstellation = AppUtils.getConstellation(astroCalc.sunDay.calculator.eclipticLongitude,
				astroCalc.sunDay.rightAscension,
				astroCalc.sunDay.declination, skyState.decimalYear);

		setRowText(sunConstellationAView, sunConstellationBView, R.string.Constellation,
				sunConstellation);
		// endregion

		// region Moon
		String moonRiseTimeText = AppUtils.formatTimeText(astroCalc.moonCalc.moonRiseTime, skyState);
		// Only the moon times get skyState's direction mark; the sun times are shown without it.
		moonRiseTimeText = skyState.applyDirectionMark(moonRiseTimeText);

		setRowText(moonRiseAView, moonRiseBView, R.string.MoonRise, moonRiseTimeText);

		String moonSetTime = AppUtils.formatTimeText(astroCalc.moonCalc.moonSetTime, skyState);
		moonSetTime = skyState.applyDirectionMark(moonSetTime);

		setRowText(moonSetAView, moonSetBView, R.string.MoonSet, moonSetTime);

		final String moonAzimuthA = skyState.formatNumberLocalized(compView.moonAzimuth, 3) + "°";

		setRowText(moonAzimuthAView, moonAzimuthBView, R.string.Azimuth, moonAzimuthA);

		final String moonAltitudeA = skyState.formatNumberLocalized(compView.moonAltitude, 3) + "°";

		setRowText(moonAltitudeAView, moonAltitudeBView, R.string.Altitude, moonAltitudeA);

		String moonConstellation = AppUtils.getConstellation(astroCalc.moonCalc.calculator.eclipticLongitude,
				astroCalc.moonCalc.rightAscension,
				astroCalc.moonCalc.declination, skyState.decimalYear);

		setRowText(moonConstellationAView, moonConstellationBView, R.string.Constellation,
				moonConstellation);
		// endregion
		// endregion
	}

	/**
	 * Puts the label, with " : " appended, and the value into the pair of cells, swapping them for
	 * right-to-left layouts. For example, left to right gives A = "Azimuth : " and B = "123.456°";
	 * right to left puts the label in B and the value in A.
	 */
	public final void setRowText(TextView textView1, TextView textView2, int res, String value)
	{
		if (AppUtils.isRtl())
		{
			textView2.setText(getString(res) + " : ");
			textView1.setText(value);
		}
		else
		{
			textView1.setText(getString(res) + " : ");
			textView2.setText(value);
		}
	}

	// region SensorEventListener Methods

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Accuracy changes are forwarded so the display settings can track sensor quality, and
		// with it the calibration warning.
		compView.displaySettings.setSensorAccuracy(sensor, accuracy);
	}

	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		// ignore readings while the compass is locked
		if (!compassUnlocked) return;

		float x;
		float y;
		float z;

		// Each event updates only its own sensor's array. The magnetic values are also sent to
		// compView, and both sensor types forward their accuracy.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			gravityValues = event.values;

			compView.displaySettings.setSensorAccuracy(event.sensor, event.accuracy);
		}
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			magneticValues = event.values;

			compView.setMagField(magneticValues);

			compView.displaySettings.setSensorAccuracy(event.sensor, event.accuracy);
		}
		else
		{
			return;
		}

		if (gravityValues == null || magneticValues == null)
		{
			return;
		}

		float[] rotationMatrix = new float[9];
		float[] inclinationMatrix = new float[9];
		// getRotationMatrix returns false when it cannot compute a matrix, for example in free
		// fall; that reading is skipped and the previous heading stays.
		if (!SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, magneticValues))
		{
			return;
		}
		final float[] orientationAngles = new float[3];
		SensorManager.getOrientation(rotationMatrix, orientationAngles);

		// getOrientation gives azimuth, pitch and roll in radians. The roll is negated here before
		// smoothing.
		x = orientationAngles[0];
		y = orientationAngles[1];
		z = -orientationAngles[2];

		// region heading smoothing register
		if (historyFill == 80) // remove oldest element values from the sum
		{
			smoothedVectors[0][0] -= rotationHistory[historyIndex][0][0];
			smoothedVectors[0][1] -= rotationHistory[historyIndex][0][1];

			smoothedVectors[1][0] -= rotationHistory[historyIndex][1][0];
			smoothedVectors[1][1] -= rotationHistory[historyIndex][1][1];

			smoothedVectors[2][0] -= rotationHistory[historyIndex][2][0];
			smoothedVectors[2][1] -= rotationHistory[historyIndex][2][1];
		}
		else
		{
			historyFill++;
		}

		rotationHistory[historyIndex][0][0] = (float) Math.cos(x); // X Cos
		rotationHistory[historyIndex][0][1] = (float) Math.sin(x); // X Sin

		rotationHistory[historyIndex][1][0] = (float) Math.cos(y); // Y Cos
		rotationHistory[historyIndex][1][1] = (float) Math.sin(y); // Y Sin

		rotationHistory[historyIndex][2][0] = (float) Math.cos(z); // Z Cos
		rotationHistory[historyIndex][2][1] = (float) Math.sin(z); // Z Sin

		// add newest values to the sum
		smoothedVectors[0][0] += rotationHistory[historyIndex][0][0];
		smoothedVectors[0][1] += rotationHistory[historyIndex][0][1];

		smoothedVectors[1][0] += rotationHistory[historyIndex][1][0];
		smoothedVectors[1][1] += rotationHistory[historyIndex][1][1];

		smoothedVectors[2][0] += rotationHistory[historyIndex][2][0];
		smoothedVectors[2][1] += rotationHistory[historyIndex][2][1];

		historyIndex++;
		if (historyIndex == 80)
		{
			historyIndex = 0;
		}

		// atan2 of the summed sin and cos gives the mean direction in degrees, in the range -180
		// to 180. The sums need no normalising because only their direction matters.
		x = (float) Math.toDegrees(Math.atan2(smoothedVectors[0][1], smoothedVectors[0][0]));
		y = (float) Math.toDegrees(Math.atan2(smoothedVectors[1][1], smoothedVectors[1][0]));
		z = (float) Math.toDegrees(Math.atan2(smoothedVectors[2][1], smoothedVectors[2][0]));

		// endregion

		if (compView != null)
		{
			int rotation = compView.compassDisplay.getRotation();
			// The heading is corrected for display rotation: for example, a raw -30° with
			// ROTATION_90 becomes 60°. ROTATION_0 leaves it unchanged.
			switch (rotation)
			{
				case Surface.ROTATION_90 -> x += 90f;
				case Surface.ROTATION_180 -> x += 180f;
				case Surface.ROTATION_270 -> x -= 90f;
			}
			// Adding 360 before the modulo turns negative angles positive, so -30 becomes 330. A
			// float result of exactly 360, which rounding can give for tiny negative values, is
			// mapped to 0.
			final float normalizedHeading = (x + 360f) % 360f;

			compView.heading = normalizedHeading == 360f ? 0f : normalizedHeading;

			final String subtitle;

			if (compView.showDirectionLabel && compView.hasLocation)
			{
				// Declination is added only in true-north mode and only when hasLocation is set.
				// The sum is then normalised again below, so 355° plus 10° becomes 5°.
				x += compView.displaySettings.declination;
				subtitle = compView.context.getString(R.string.Compass_North_True);
			}
			else
			{
				subtitle = compView.context.getString(R.string.Compass_North_Magnetic);
			}

			compView.infoText = subtitle;

			x = (x + 360f) % 360f;

			compView.heading = x != 360f ? x : 0f;

			final String titleText;

			if (compView.hasLocation)
			{
				// The cast truncates rather than rounds, so 359.7° shows as "359°".
				titleText = (int) compView.heading + "°";
				compView.headerText = compView.translator.applyDirectionMark(titleText);

				compView.headerTextSize = compView.bigTextSize;
			}
			else
			{
				titleText = compView.context.getString(R.string.CompDir_NoSensor);

				compView.headerText = titleText;

				compView.headerTextSize = compView.mediumTextSize;
			}

			compView.invalidate(); // Forcing a redraw
		}
	}

	// endregion

	public final void loadDisplayPrefs()
	{
		// The first five keys are the ones edited through the CompSettings dialog, and
		// Comp_TrueNorth2D is the one written by the true-north menu item. Every flag defaults to
		// true.
		final SharedPreferences currentPrefs = AppPrefs.getPrefs(this);

		compView.showSun = currentPrefs.getBoolean("Comp_Sun", true);
		compView.showSunArc = currentPrefs.getBoolean("Comp_SunRiseSet", true);
		compView.showMoon = currentPrefs.getBoolean("Comp_Moon", true);
		compView.showMoonArc = currentPrefs.getBoolean("Comp_MoonRiseSet", true);
		compView.showNeedle = currentPrefs.getBoolean("Comp_Qibla", true);
		compView.showDirectionLabel = currentPrefs.getBoolean("Comp_TrueNorth2D", true);

		compView.invalidate();
	}

	// region Options
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		// Clearing before inflating means repeated invalidateOptionsMenu calls never duplicate
		// items.
		menu.clear();
		AppUtils.inflateMenu(this, menu, R.menu.compass2d);

		menu.findItem(R.id.time).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.findItem(R.id.theme).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.findItem(R.id.menu_overflow).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// While the time is shifted, the time item shows a reset icon, and tapping it resets the
		// time instead of opening the time-changer table.
		final int icon = skyState.dayOffset == 0 ? R.drawable.ic_cal_clock : R.drawable.ic_reset;
		menu.findItem(R.id.time).setIcon(icon);

		final MenuItem trueNorthItem = menu.findItem(R.id.ToggleTrueNorth);

		if (compassUnlocked)
		{
			trueNorthItem.setVisible(true);

			// The title offers the mode the app is not in now.
			final int res = compView.showDirectionLabel ? R.string.Use_North_Magnetic : R.string.Use_North_True;

			trueNorthItem.setTitle(res);
		}
		else
		{
			trueNorthItem.setVisible(false);
		}

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();

		if (itemId == R.id.Calibration)
		{
			CompassHelper.showCalibrationHelp(this);
			return true;
		}
		else if (itemId == R.id.ToggleTrueNorth)
		{
			// The new mode is saved and reaches the dial on the next sensor event, which reads
			// showDirectionLabel.
			compView.showDirectionLabel = !compView.showDirectionLabel;

			AppUtils.putBooleanPref(this, "Comp_TrueNorth2D", compView.showDirectionLabel);

			invalidateOptionsMenu();
			return true;
		}
		else if (itemId == R.id.CompSettings)
		{
			// The labels and the flags array keep the same order, indices 0 to 4 being sun, sun
			// rise/set, moon, moon rise/set and qibla. The editor that CompPrefsListener receives
			// works on the same preferences.
			final String[] items = {
					getString(R.string.Sun),
					getString(R.string.SunRiseSet),
					getString(R.string.Moon),
					getString(R.string.MoonRiseSet),
					getString(R.string.Qibla) };
			final SharedPreferences curPrefs = AppPrefs.getPrefs(this);
			boolean[] flags = { curPrefs.getBoolean("Comp_Sun", true),
					curPrefs.getBoolean("Comp_SunRiseSet", true),
					curPrefs.getBoolean("Comp_Moon", true),
					curPrefs.getBoolean("Comp_MoonRiseSet", true),
					curPrefs.getBoolean("Comp_Qibla", true) };
			final SharedPreferences.Editor prefsEditor = AppPrefs.getPrefs(this).edit();

			final AlertDialog.Builder thisItem = new AlertDialog.Builder(this);

			thisItem.setTitle(getString(R.string.Compass_Settings)).setMultiChoiceItems(items, flags,
					new CompPrefsListener(this, prefsEditor));

			thisItem.setPositiveButton("OK", new DialogClickHandler(2, this));

			AppUtils.showThemedDialog(this, thisItem, R.color.dialog_bg);

			return true;
		}
		else if (itemId == R.id.theme)
		{
			// cycle through the four dial themes
			switch (compView.compassStyle)
			{
				case 0 -> compView.compassStyle = 1;
				case 1 -> compView.compassStyle = 2;
				case 2 -> compView.compassStyle = 3;
				case 3 -> compView.compassStyle = 0;
			}

			SharedPreferences prefs = AppPrefs.getPrefs(compView.context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("Comp_Theme2D", compView.compassStyle);
			editor.apply();

			compView.invalidate();
			return true;
		}
		else if (itemId == R.id.time)
		{
			// With no shift, this item toggles the time-changer table; with a shift, it returns to
			// the base time and redraws at once.
			if (skyState.dayOffset == 0)
			{
				if (timeChangerTable.getVisibility() == View.VISIBLE)
				{
					timeChangerTable.setVisibility(View.GONE);
				}
				else
				{
					timeChangerTable.setVisibility(View.VISIBLE);

					if (layoutListenerPending)
					{
						layoutListenerPending = false;

						// The listener is attached only the first time the table is shown after
						// each layout build.
						timeChangerTable.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(4, this));
					}
				}

			}
			else
			{
				skyState.resetToBase();
				refreshDisplay();
			}

			invalidateOptionsMenu();

			return true;
		}
		return false;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// nothing to do if the user cancelled
		if (resultCode == RESULT_OK && data != null)
		{
			switch (requestCode)
			{
				case 1 ->
				{
					// Called when user select a JD date

					double julianDay = data.getDoubleExtra("jd", 0);

					// Adding dayFraction keeps the current time of day on the picked date.
					skyState.setJulianDay(julianDay + skyState.dayFraction);
				}

				case 2 ->
				{
					int hour = data.getIntExtra("hour", 0);
					int minute = data.getIntExtra("minute", 0);

					double fixedTimeJulianDay = AppUtils.toJulianDay(
							skyState.adjDay, skyState.adjMonth, skyState.adjYear, hour, minute, skyState.adjSecond);

					// The chosen time is kept as an offset from baseJulianDay: a time 2.5 hours
					// past it gives dayOffset = 2.5 / 24, about 0.1042 days.
					skyState.dayOffset = fixedTimeJulianDay - skyState.baseJulianDay;

					skyState.recalculateDate();
				}
			}

			// Both request codes refresh at once instead of waiting for the next tick, and the
			// time icon is updated as well.
			refreshDisplay();
			invalidateOptionsMenu();
		}
	}

	public void onClickHandler(View view)
	{
		switch (view.getId())
		{
			case R.id.sensorAvailWarn_tv -> sensorWarningView.setVisibility(View.GONE);
			case R.id.second_less ->
			{
				skyState.addSeconds(-1);
				refreshDisplay();
			}
			case R.id.second_more ->
			{
				skyState.addSeconds(1);
				refreshDisplay();
			}
			case R.id.compassFreeze_iv ->
			{
				compassUnlocked = !compassUnlocked;

				((ImageView) findViewById(R.id.compassFreeze_iv)).setImageResource(
						compassUnlocked ? R.drawable.compass_unlocked : R.drawable.compass_locked);
				compView.setSensorEnabledFlag(compassUnlocked);
			}
			case R.id.day_more ->
			{
				skyState.dayOffset += 1;
				skyState.recalculateDate();
				refreshDisplay();
			}
			case R.id.day_less ->
			{
				skyState.dayOffset += -1;
				skyState.recalculateDate();
				refreshDisplay();
			}
			case R.id.hour_more ->
			{
				// Offsets are in days: one hour is 1/24, about 0.041667, and one minute is 1/1440,
				// about 0.000694. Each change is followed by recalculateDate and then a redraw.
				skyState.dayOffset += 1 / 24.0d;
				skyState.recalculateDate();
				refreshDisplay();
			}
			case R.id.hour_less ->
			{
				skyState.dayOffset += -1 / 24.0d;
				skyState.recalculateDate();
				refreshDisplay();
			}
			case R.id.minute_more ->
			{
				skyState.dayOffset += (1 / 24.0d) / 60;
				skyState.recalculateDate();
				refreshDisplay();
			}
			case R.id.minute_less ->
			{
				skyState.dayOffset += (-1 / 24.0d) / 60;
				skyState.recalculateDate();
				refreshDisplay();
			}
			case R.id.month_more -> shiftDate(0, 1);
			case R.id.month_less -> shiftDate(0, -1);
			case R.id.year_more -> shiftDate(1, 0);
			case R.id.year_less -> shiftDate(-1, 0);
			case R.id.Warning_btn -> CompassHelper.showCalibrationHelp(this);
		}

		// Runs after every click so the time icon follows whether dayOffset is now zero.
		invalidateOptionsMenu();
	}

	public final void shiftDate(int deltaYear, int deltaMonth)
	{
		// Uses the day, month and year that refreshDisplay last stored for the active calendar;
		// all three are 0 until the first refresh. For example, year_more calls addMonths(0, day,
		// month, signum(year), year + 1).
		skyState.addMonths(deltaMonth, day, month, Integer.signum(year), year + deltaYear);
		refreshDisplay();
	}

	// endregion

	@Override
	public final void onStop()
	{
		super.onStop();

		if (sensorManager != null)
		{
			// This removes both sensor registrations. sensorsRegistered stays true, so onStart has
			// to register them again.
			sensorManager.unregisterListener(this);
		}

		// The timer is dropped here; onStart creates a new one, since a cancelled Timer cannot be
		// scheduled again.
		clockTimer.cancel();
		clockTimer.purge();
		clockTimer = null;
	}

	// region shadow & light calculations

	public final String findSunCrossing(double startTime, double endTime, double targetAngle, boolean shadowMode)
	{
		double searchTime = startTime;

		// In shadow mode the target is the opposite bearing: a target of 120° becomes (120 + 180)
		// % 360 = 300°, and 250° becomes 70°.
		double desiredValue = shadowMode ? (targetAngle + 180d) % 360d : targetAngle;

		// Uses the same coarse-to-fine walk as the moon search in refreshDisplay, on element 4 of
		// sunState. Each level stops once the value passes desiredValue, or, when desiredValue is
		// 0, once it is above 0 and lower than the value at the start of that level. It then steps
		// back once before the next, finer level.
		for (int step = 3; step < 10; step++)
		{
			double stepDuration = AppUtils.stepSizes[step];
			double stepCount = AppUtils.stepCounts[step];

			double previousValue = astroCalc.sunDay.sunState(searchTime)[4];

			for (int i = 0; i < stepCount; i++)
			{
				searchTime += stepDuration;

				double currentValue = astroCalc.sunDay.sunState(searchTime)[4];

				if ((desiredValue != 0 && currentValue > desiredValue)
						|| (currentValue > desiredValue && currentValue < previousValue))
				{
					break;
				}
			}
			searchTime -= stepDuration;
		}

		double sunAltitude = astroCalc.sunDay.sunState(searchTime)[5];

		double lightFactor = AppUtils.computeSunFactor(sunAltitude);

		// "-" is returned unless the time lies strictly between rise and set and the factor from
		// element 5 of sunState, the sun altitude, is above 0.1.
		if (!(searchTime > startTime && searchTime < endTime && lightFactor > 0.1))
		{
			return "-";
		}
		return AppUtils.formatCrossingTime(searchTime, skyState);
	}

	// endregion
}
