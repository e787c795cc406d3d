/*
 * Shows a month grid of day cells, each with its Gregorian day number and a lunar or solar Hijri
 * sub line, above an information panel whose content depends on one of ten pages (calType 0 to 9),
 * each with two views chosen by its own mode field. onCreate and onNewIntent pick the page through
 * handleStartIntent, buildView inflates the layout and builds the header row and six week rows,
 * and onResume starts a one-second Timer running RefreshTask. Almost every action changes the date
 * or time held in settings (a CalendarModel shared with all helpers) and then calls
 * refreshContent, which reads the date back, derives the Julian day, refills the grid and the
 * tables through fillInfoTable and, per page, computes sun and moon data or starts a ComputeTask.
 * buildView must have run before refreshContent, because it assigns the views, cells and drawView
 * that refreshContent writes to. prepareExport copies the page state into the public export fields
 * before either export task is started.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import app.sunmoon.ApsisEntry;
import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarData;
import app.sunmoon.CalendarHtmlExportTask;
import app.sunmoon.CalendarModel;
import app.sunmoon.EventIndex;
import app.sunmoon.HtmlExportTask;
import app.sunmoon.LunarEclipse;
import app.sunmoon.SeasonEvent;
import app.sunmoon.SeasonTable;
import app.sunmoon.SolarEclipse;

public class Calndr extends Activity implements View.OnTouchListener {

	/**
	 * Root area of the page: showCalendar paints its background in the page color, and SHARE_IMAGE
	 * takes its screenshot from it.
	 */
	LinearLayout             allAreaLayout;
	private LinearLayout     calLayout;
	private ImageView        resetImage;
	private Button           calSelectorButton;
	private Button           monthInfoButton;
	private TableLayout      infoTable;
	private TableLayout      datesTable;
	private Button           timeButton;
	private FrameLayout      infoFrame;
	private TableLayout      timeChangerLayout;
	private TextView         messageView;

	Typeface  monospace      = Typeface.MONOSPACE;

	/**
	 * The one model that holds the selected date, time and preferences; the four helpers are built
	 * on it, and initHelpers replaces it and all of them together.
	 */
	public CalendarModel  settings;
	private Menu     optionsMenu;

	/**
	 * One view selector per page, each 0 or 1: changeSelection flips the one for the current page
	 * through wrapStep, and updateMenuItems, refreshContent and getTitleText branch on it.
	 */
	int calMode         = 0;
	int prayerMode      = 0;
	int riseSetMode     = 0;
	int daytimeMode     = 0;
	int declinationMode = 0;
	int distanceMode    = 0;
	int moonPhaseMode   = 0;
	int seasonsMode     = 0;
	int moonSightMode   = 0;
	int eclipseMode     = 0;

	/**
	 * Page index returned by the page list (request 100111), stored in onActivityResult before a
	 * SelectionRunnable is posted.
	 */
	int  userSelection;
	/**
	 * Which setting the single-choice dialog edits: 1 prayer calculation method, 2 Asr method, 3
	 * moon zodiac method; it is set just before showChoiceDialog, whose ChoiceListener is given
	 * only this activity.
	 */
	int  menuTarget;

	/**
	 * Day tapped in the grid, waiting to be applied; refreshContent writes it into settings and
	 * sets it back to 0, so 0 means nothing pending.
	 */
	private int    rtlDay         = 0;

	/**
	 * Julian day shown before the latest refreshContent, compared with the new one to tell whether
	 * the day moved.
	 */
	private double lastJulianDay  = 0;
	private int    todayDay       = 0;
	private int    todayMonth     = 0;
	private int    todayYear      = 0;

	int       selectedDay    = 0;
	int       selectedMonth  = 0;
	int       selectedYear   = 0;
	int       daysInMonth    = 0;
	/**
	 * Julian day of the first of the selected month at 0h; every cell's day is this plus its day
	 * number minus one.
	 */
	double    julianDayStart;
	/**
	 * Julian day of the selected day at 0h (julianDayStart + selectedDay - 1), used by the pages,
	 * menus and exports.
	 */
	public double    julianDay;
	/**
	 * The saved day fraction from settings, used when the views compute sun and moon for the set
	 * time and printed with eight decimals by julianLine.
	 */
	double    dayFraction;

	/**
	 * Toggled by the TimeChanger_iv click; updateTimeChanger shows the hour, minute and second
	 * buttons only while it is true.
	 */
	private boolean   showTimeChanger    = false;
	/**
	 * Created in onResume and cancelled and dropped in onPause, so a timer exists only while the
	 * activity is resumed.
	 */
	private Timer     refreshTimer;

	String   monthName      = "";
	public String   weekdayName;
	public String   dayName;
	private String   dateKey;
	String   timeString     = "";

	int  calType;
	/**
	 * Text views of the grid: index 0 holds the day number and index 1 the sub line, then six week
	 * rows and seven columns.
	 */
	TextView[][][]     cellTexts   = new TextView[2][6][7];

	/**
	 * Vertical container of each cell; refreshContent tags it with its day number (0 for a blank
	 * cell), and onTouch reads that tag.
	 */
	private LinearLayout[][]   cellLayouts = new LinearLayout[6][7];

	PrayerTimes      prayerHelper;
	SeasonTable      seasonsHelper;
	CalendarData     eclipseHelper;
	private EventIndex       noteHelper;

	private String[]  screenNames;

	/**
	 * The background computation running now, or null; refreshContent starts one only when this is
	 * null, and cancelComputeTask cancels it and sets it back to null.
	 */
	private ComputeTask  computeTask;

	DrawView    drawView;

	/**
	 * X position of the last press on the info table, compared with the release position to detect
	 * a swipe.
	 */
	private float     x1;

	// minimum horizontal swipe distance on the info table
	long swipeThreshold = 250L;

	/**
	 * Time in milliseconds of the last press on the info table, -1 after a double tap so that a
	 * third tap starts a new pair.
	 */
	private long timeStart = -1L;

	/**
	 * Set by the first tap on the selector, month or time button; while it stays set,
	 * checkDoubleTap reports true and those buttons open nothing; clearDoubleTap resets it.
	 */
	boolean   doubleTapPending   = false;

	/**
	 * Read only in updateMenuItems, where it allows the delete entry on view 1 of page 9.
	 */
	boolean  moonSightSaved   = false;

	private Typeface currentTypeface = Typeface.SERIF;


//-------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------
//    Initialize
//-------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getActionBar().hide();

		// All four helpers are built on this same model, so a date change made through settings is
		// seen by every one of them.
		settings = new CalendarModel(Calndr.this);

		prayerHelper  = new PrayerTimes(settings);
		seasonsHelper = new SeasonTable(settings);
		eclipseHelper = new CalendarData(settings);
		noteHelper    = new EventIndex(settings);

		// With allModes set, every page starts in its second view (mode 1) instead of the first.
		if (settings.allModes) {

			calMode         = 1;
			prayerMode      = 1;
			riseSetMode     = 1;
			daytimeMode     = 1;
			declinationMode = 1;
			distanceMode    = 1;
			moonPhaseMode   = 1;
			seasonsMode     = 1;
			moonSightMode   = 1;
			eclipseMode     = 1;
		}

		handleStartIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleStartIntent(intent);
	}

	private void handleStartIntent(Intent intent) {

		// The default of 100 falls back to the configured startup page when the intent has no
		// extras (the exception is swallowed) or neither STARTER (widgets, shortcuts) nor calPage (the
		// page search in MainPage). The extras are removed so they are not applied a second time.
		int starter = 100;
		try { starter = intent.getExtras().getInt("STARTER", intent.getExtras().getInt("calPage", 100)); intent.removeExtra("STARTER"); intent.removeExtra("calPage"); }
		catch (Exception e) { }

		// Values below 10 choose the page directly, and setCalType turns a negative value into
		// page 0; e.g. STARTER 3 opens page 3, while 100 or more opens settings.startupIndex.
		if (starter < 10) setCalType(starter);
		else setCalType(settings.startupIndex);

		// init true forces the full rebuild even when settings.isConfigured() is false.
		buildView(true);
	}

//-------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------
//    Start, Pause, Resume, Stop
//-------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------

	@Override
	protected void onStart() { super.onStart(); buildView(false); }

	@Override
	protected void onStop() { super.onStop(); }

	@Override
	protected void onPause() {

		super.onPause();

		// A cancelled java.util.Timer cannot schedule again, so the field is cleared and onResume
		// always creates a new one.
		refreshTimer.cancel(); refreshTimer.purge(); refreshTimer = null;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The first run of RefreshTask starts at once (delay 0) and then repeats every 1000 ms on
		// the Timer's own thread.
		TickCallback tickCallback = new TickCallback(Calndr.this);
		refreshTimer = new Timer("t");
		refreshTimer.scheduleAtFixedRate(new RefreshTask(Calndr.this, tickCallback), 0L, 1000L);
	}

//-------------------------------------------------------------------------------------------------
//    Build View
//       - Load the main view
//       - Initialize views and set their style
//       - Create header row and day cells
//-------------------------------------------------------------------------------------------------

	private void buildView(boolean init) {

		// Skips the rebuild only when not forced and the model reports not configured; the views
		// from the last build are then refreshed in place.
		if (!settings.isConfigured() && !init) { refreshContent(true); return; }

		// Inflating replaces every view, so all the references below are fetched again, and the
		// old grid cells and drawView are discarded.
		setContentView(R.layout.calndr);

		allAreaLayout      = (LinearLayout) findViewById(R.id.allArea_ll);
		calLayout          = (LinearLayout) findViewById(R.id.Cal_Layout_ll);
		resetImage         = (ImageView)    findViewById(R.id.Reset_iv);
		calSelectorButton  = (Button)       findViewById(R.id.Cal_Selector);
		monthInfoButton    = (Button)       findViewById(R.id.month_info);
		infoTable          = (TableLayout)  findViewById(R.id.infoTable);
		datesTable         = (TableLayout)  findViewById(R.id.datesTable);
		timeButton         = (Button)       findViewById(R.id.Cal_Time_btn);
		infoFrame          = (FrameLayout)  findViewById(R.id.infoFrame);
		timeChangerLayout  = (TableLayout)  findViewById(R.id.TimeChanger_Layout);
		messageView        = (TextView)     findViewById(R.id.Message_tv);

		// A new DrawView is made on every build and added to infoFrame further down, so its cached
		// graph starts empty.
		drawView          = new DrawView(Calndr.this, Calndr.this);
		currentTypeface = ActivityUtils.loadTypeface(settings.fontName);

		// A faint translucent black behind the date lines.
		datesTable.setBackgroundColor(0x18000000);

		calSelectorButton.setTextSize(settings.textScale * 7.0f); calSelectorButton.setTypeface(currentTypeface); calSelectorButton.setShadowLayer(1, 3, 3, 0xFF000000);
		monthInfoButton.setTextSize(settings.textScale * 7.5f); monthInfoButton.setTypeface(currentTypeface);
		timeButton.setTextSize(settings.textScale * 7.5f);  timeButton.setTypeface(currentTypeface);

		infoFrame.addView(drawView);
		// Presses and releases on the info table go to onTouch, which turns them into swipes and
		// double taps.
		infoTable.setOnTouchListener(this);

		updateTimeChanger();
		settings.applyTextSize(this, (LinearLayout)findViewById(R.id.TimeChanger_Layout), 6);
		settings.applyTextSize(this, (Button)findViewById(R.id.month_add), 7);
		settings.applyTextSize(this, (Button)findViewById(R.id.month_subtract), 7);
		settings.applyTextSize(this, (Button)findViewById(R.id.PreviousInfo_btn), 7);
		settings.applyTextSize(this, (Button)findViewById(R.id.NextInfo_btn), 7);

		// The layout listener is attached to the newly inflated root on every build.
		allAreaLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(Calndr.this));

		screenNames = getResources().getStringArray(R.array.CalStartupScreenList);
		// The header names are put into the same column order as the day numbers: shifted when
		// weekStart is 0 and reversed for a right-to-left calendar, matching the start index
		// refreshContent computes.
		String[] weekdayNames = ActivityUtils.calendarNames(true);
		if (settings.weekStart == 0) weekdayNames = ActivityUtils.shiftWeekdays(weekdayNames);
		if (settings.isRtlCalendar()) weekdayNames = ActivityUtils.reversed(weekdayNames);

		calLayout.removeAllViews();
		// Both parameter objects fill the parent with weight 1, so the seven cells of a row share
		// its width equally.
		LinearLayout.LayoutParams dayLayoutParam   = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams dayLayoutParam_1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT, 1);

		LinearLayout rowLayout, dayLayout;
		TextView dayText;

		dayLayoutParam_1.setMargins(0, 0, 0, 0);

		// Row 0 is the header; rows 1 to 6 are the week rows, stored at index row-1 in cellTexts
		// and cellLayouts.
		for (int row = 0; row < 7; row++) {

			rowLayout = new LinearLayout(this);
			rowLayout.setLayoutParams(dayLayoutParam);
			rowLayout.setWeightSum(7);

			for (int i = 0; i < 7; i++) {
				if (row == 0) {

					dayText = new TextView(this);
					dayText.setTextColor(0xFF000000);
					dayText.setLayoutParams(dayLayoutParam);
					dayText.setBackgroundResource(R.drawable.cal_cell_head);
					dayText.setGravity(Gravity.CENTER);
					dayText.setPadding(0, 2, 0, 2);
					dayText.setTypeface(null, Typeface.BOLD);
					dayText.setTypeface(currentTypeface);
					dayText.setTextSize(settings.textScale * 6.6f);
					dayText.setTextColor(0xFF000000);
					dayText.setSingleLine();
					dayText.setShadowLayer(1, 1, 1, 0xFFFFFFFF);

					rowLayout.addView(dayText);
					dayText.setText(weekdayNames[i]);

				} else {

					dayLayout = new LinearLayout(this);
					dayLayout.setOrientation(LinearLayout.VERTICAL);
					dayLayout.setLayoutParams(dayLayoutParam);

					// Top line of a cell: the day number, left aligned and sized from
					// settings.fontScale.
					dayText = new TextView(this);
					dayText.setTextColor(0xFF000000);
					dayText.setLayoutParams(dayLayoutParam_1);
					dayText.setPadding(15, 0, 0, 0);
					dayText.setIncludeFontPadding(false);
					dayText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					dayText.setTypeface(null, Typeface.BOLD);
					dayText.setTypeface(currentTypeface);
					dayText.setTextColor(0xFF000000);
					dayText.setSingleLine();
					dayText.setTextScaleX(1.2f);
					dayText.setTextSize(settings.fontScale * 8.0f);
					dayText.setMinHeight((int)(settings.fontScale * 8.0f));
					dayText.setMaxHeight((int)(settings.fontScale * 8.0f));
					dayText.setShadowLayer(1, 2, 2, 0xFF444444);
					cellTexts[0][row-1][i] = dayText;
					dayLayout.addView(cellTexts[0][row-1][i]);

					// Bottom line of a cell: the Hijri sub line, right aligned and slightly
					// smaller.
					dayText = new TextView(this);
					dayText.setTextColor(0xFF0000FF);
					dayText.setLayoutParams(dayLayoutParam_1);
					dayText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					dayText.setPadding(0, 0, 7, 0);
					dayText.setIncludeFontPadding(false);
					dayText.setTypeface(null, Typeface.BOLD);
					dayText.setTypeface(currentTypeface);
					dayText.setSingleLine();
					dayText.setTextSize(settings.fontScale * 6.5f);
					dayText.setMinHeight((int)(settings.fontScale * 6.5f));
					dayText.setMaxHeight((int)(settings.fontScale * 6.5f));
					dayText.setShadowLayer(1, 2, 2, 0xFF444444);
					cellTexts[1][row-1][i] = dayText;
					dayLayout.addView(cellTexts[1][row-1][i]);

					// Every day cell forwards its touches to onTouch, which selects the day from
					// the cell's tag.
					dayLayout.setOnTouchListener(this);
					cellLayouts[row-1][i] = dayLayout;

					// Minimum height is the two lines' line heights together minus 10 pixels.
					cellLayouts[row-1][i].setMinimumHeight(cellTexts[0][row-1][i].getLineHeight()+cellTexts[1][row-1][i].getLineHeight()-10);

					rowLayout.addView(dayLayout);
				}
			}

			// Each row is wrapped in its own container; refreshContent and prepareExport reach it
			// by three getParent calls from the day number (TextView, cell, row, container) to
			// hide or test a row.
			LinearLayout containerLayout = new LinearLayout(this);
			// Height 0 with a weight lets the rows share the space by weight: the header gets 0.6
			// parts to each week row's 1.0.
			containerLayout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  0, row==0 ? 0.6f : 1.0f));
			containerLayout.setOrientation(LinearLayout.HORIZONTAL);
			containerLayout.setGravity(Gravity.CENTER);

			containerLayout.addView(rowLayout);

			calLayout.addView(containerLayout);
		}
	}

//-------------------------------------------------------------------------------------------------
//    Handle Options Menu
//       - Prepare options menu
//       - Popup menu
//-------------------------------------------------------------------------------------------------

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Kept so that the menu key can refill the same menu through onPrepareOptionsMenu.
		optionsMenu = menu;
		// Cleared before inflating, so that repeated calls do not add the items twice.
		menu.clear();

		getMenuInflater().inflate(R.menu.calndr, menu);
		updateMenuItems(menu);

		return true;
	}

	/**
	 * Only makes items visible and sets titles; it never hides one, so every item it does not
	 * touch keeps the state it has in the inflated menu.
	 */
	private void updateMenuItems(Menu optionsMenu) {

		boolean showExportMenu = false;
		boolean showShareMenu  = false;

		switch (calType) {

			case 0:

				if (calMode == 0) { showExportMenu = true; showShareMenu = true; }

				if (settings.showYearMenu) { optionsMenu.findItem(R.id.DATES_GET_YEAR).setVisible(true); }

				break;

			case 1:

				if (prayerMode == 0) { showExportMenu = true; showShareMenu = true; }

				optionsMenu.findItem(R.id.PRAYER_CALC_METHOD).setVisible(true);

				// The Asr method entry is offered only for prayer methods above 2.
				if (settings.prayerMethod > 2) optionsMenu.findItem(R.id.PRAYER_ASR_METHOD).setVisible(true);

				optionsMenu.findItem(R.id.PRAYER_SHOW_EVENTS).setVisible(true);

				if (settings.showPrayerEvents) optionsMenu.findItem(R.id.PRAYER_SHOW_EVENTS).setTitle(getString(R.string.PrayerHideEvents));
				else                           optionsMenu.findItem(R.id.PRAYER_SHOW_EVENTS).setTitle(getString(R.string.PrayerShowEvents));

				break;

			case 2:

				if (riseSetMode == 0) { showExportMenu = true; showShareMenu = true; }

				break;

			case 3:

				if (daytimeMode == 0) { showExportMenu = true; showShareMenu = true; }

				break;

			case 4:

				break;

			case 5:

				break;

			case 6:

				if (moonPhaseMode == 1) optionsMenu.findItem(R.id.MOON_ZODIAC_METHOD).setVisible(true);

				// The moon page always offers the table export and never text sharing, so the
				// graph export also shows through the else branch below.
				showExportMenu = true;
				showShareMenu = false;

				break;

			case 7:

				// On pages 7, 8 and 9 the first view offers text sharing; the second view gets the
				// graph export instead.
				showShareMenu = seasonsMode == 0;

				optionsMenu.findItem(R.id.SEASONS_NEXT).setVisible(true);

				if (seasonsMode == 1) optionsMenu.findItem(R.id.SEASONS_HELP).setVisible(true);

				break;

			case 8:

				showShareMenu = eclipseMode == 0;

				optionsMenu.findItem(R.id.ECLIPSE_NEXT).setVisible(true);
				optionsMenu.findItem(R.id.ECLIPSE_DETAILS).setVisible(true);
				optionsMenu.findItem(R.id.ECLIPSE_DETAILS).setTitle(getString(R.string.Details)+"  "+settings.savedYear);

				// sunEventAt and moonEventAt look up an eclipse on the selected day; a found solar
				// eclipse decides the map entry alone.
				SolarEclipse solarEclipse = eclipseHelper.sunEventAt(julianDay);
				if (solarEclipse != null) {

					// A solar eclipse offers the map only when it has a duration (its partial
					// start differs from its end).
					// Lunar eclipses are only checked on days with no solar eclipse.
					if (solarEclipse.partialStartJd != solarEclipse.partialEndJd) {

						optionsMenu.findItem(R.id.ECLIPSE_MAP).setVisible(true);
						optionsMenu.findItem(R.id.ECLIPSE_MAP).setTitle(R.string.SolarEclipse);
					}
				}

				else if (eclipseHelper.moonEventAt(julianDay) != null) {

					optionsMenu.findItem(R.id.ECLIPSE_MAP).setVisible(true);
					optionsMenu.findItem(R.id.ECLIPSE_MAP).setTitle(R.string.LunarEclipse);
				}

				if (eclipseMode == 1) optionsMenu.findItem(R.id.ECLIPSE_HELP).setVisible(true);
				break;

			case 9:

				showShareMenu = moonSightMode == 0;

				optionsMenu.findItem(R.id.MOON_SIGTHT_NEXT_NEW_MOON).setVisible(true);

				if (moonSightMode == 1) optionsMenu.findItem(R.id.MOON_SIGTHT_HELP).setVisible(true);

				if (calType == 9 && moonSightMode == 1 && moonSightSaved) optionsMenu.findItem(R.id.MOON_SIGTHT_DELETE).setVisible(true);

				break;

			default:
				break;
		}

		// Pages 4 and 5 set neither flag, so they show only the graph export.
		if (showExportMenu) optionsMenu.findItem(R.id.EXPORT_TABLES).setVisible(true);

		// Text sharing and graph export exclude each other: whenever sharing is off, the graph
		// export is shown.
		if (showShareMenu) optionsMenu.findItem(R.id.SHARE_TEXT).setVisible(true);
		else optionsMenu.findItem(R.id.EXPORT_GRAPHS).setVisible(true);
	}

	/**
	 * Handles clicks by view id for the buttons and images of the page.
	 */
	public void onClickHandler(View currentView) {

		boolean doubleTap;

		switch (currentView.getId()) {

			case R.id.PreviousInfo_btn:

				// Moves to the previous page, wrapping from 0 to 9 in cycleCalType.
				cycleCalType(-1);

				break;

			case R.id.Cal_Selector:

				// Only the first tap within the double-tap guard opens the page list, so a fast
				// second tap cannot open it twice.
				doubleTap = checkDoubleTap();

				if (!doubleTap) {

					int selectedIndex = calType;
					Bundle bundle = new Bundle();
					bundle.putString("MENU-TYPE", "CAL-PAGE-LIST");
					bundle.putInt("DEFAULT_ITEM", selectedIndex);
					Intent intent = new Intent(getBaseContext(), Menu_Get_Item.class);
					intent.putExtras(bundle);
					// The chosen page comes back in onActivityResult under request code 100111.
					startActivityForResult(intent, 100111);
				}

				break;

			case R.id.NextInfo_btn:

				cycleCalType(1);

				break;

			case R.id.Cal_ToggleView_btn:

				changeSelection(1);

				break;

			case R.id.month_subtract:

				// A month change always redraws the grid (render true), since every cell changes.
				settings.shiftMonth(-1);
				refreshContent(true);

				break;

			case R.id.month_info:

				doubleTap = checkDoubleTap();

				if (!doubleTap) {

					MonthInfoCallback monthCallback = new MonthInfoCallback(Calndr.this);
					// The dialog is given a zero-based month (selectedMonth - 1).
					MonthInfoDialog monthDialog  = new MonthInfoDialog(Calndr.this, Calndr.this, monthCallback, selectedYear, (selectedMonth - 1), selectedDay);

					monthDialog.setInverseBackgroundForced(true);
					monthDialog.setCanceledOnTouchOutside(true);
					monthDialog.show();
				}

				break;

			case R.id.month_add:

				settings.shiftMonth( 1);

				refreshContent(true);

				break;

			case R.id.Reset_iv:

				resetDate();

				break;

			case R.id.hour_more:

				// Time steps cancel the running computation first, so the next refresh can start a
				// new one for the new time; render is false, so the grid is redrawn only if the
				// step moved to another day.
				settings.shiftHour( 1); cancelComputeTask(); refreshContent(false);

				break;

			case R.id.minute_more:

				settings.shiftMinute( 1); cancelComputeTask(); refreshContent(false);

				break;

			case R.id.second_more:

				settings.shiftSecond( 1); cancelComputeTask(); refreshContent(false);

				break;

			case R.id.hour_less:

				settings.shiftHour(-1); cancelComputeTask(); refreshContent(false);

				break;

			case R.id.minute_less:

				settings.shiftMinute(-1); cancelComputeTask(); refreshContent(false);

				break;

			case R.id.second_less:

				settings.shiftSecond(-1); cancelComputeTask(); refreshContent(false);

				break;

			case R.id.Cal_Time_btn:

				doubleTap = checkDoubleTap();

				if (!doubleTap) {

					TimeCallback timeCallback     = new TimeCallback(Calndr.this);
					// The last argument asks for a 24-hour clock when timeFormat is 0.
					TimeDialog   timeDialog       = new TimeDialog(Calndr.this, Calndr.this, timeCallback, settings.hourValue, settings.minuteValue, (settings.timeFormat == 0));

					timeDialog.setInverseBackgroundForced(true);
					timeDialog.setCanceledOnTouchOutside(true);
					timeDialog.show();
				}

				break;

			case R.id.TimeChanger_iv:

				showTimeChanger = !showTimeChanger;

				updateTimeChanger();

				break;

			case R.id.Menu:

				// The popup uses the same menu resource as the options menu, and updateMenuItems
				// sets up its items the same way.
				PopupMenu popupMenu = ActivityUtils.popupMenu(this, R.menu.calndr, findViewById(R.id.Menu));

				updateMenuItems(popupMenu.getMenu());

				popupMenu.setOnMenuItemClickListener(new MenuItemListener(Calndr.this));
				popupMenu.show();

				break;

			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.DATES_GET_YEAR: {

				AlertDialog.Builder yearGetterAlert = new AlertDialog.Builder(Calndr.this);

				EditText yearText = new EditText(Calndr.this);
				// Prefilled with the selected year; the input allows a sign, so years before year
				// 1 can be typed.
				yearText.setText(""+selectedYear);
				yearText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

				yearGetterAlert.setView(yearText);

				// DatesOkListener is given the edit field to read the year from when OK is
				// pressed.
				yearGetterAlert.setPositiveButton(getString(R.string.OK), new DatesOkListener(Calndr.this, yearText));
				yearGetterAlert.show();

				break;
			}

			case R.id.PRAYER_CALC_METHOD:

				if (calType == 1) {

					menuTarget = 1;
					showChoiceDialog(getResources().getStringArray(R.array.PrayerCalcMethodList), settings.prayerMethod);
				}

				break;

			case R.id.PRAYER_ASR_METHOD:

				if (calType == 1) {

					menuTarget = 2;
					showChoiceDialog(getResources().getStringArray(R.array.PrayerAsrMethodList), settings.prayerAsrMethod);
				}

				break;

			case R.id.PRAYER_SHOW_EVENTS:

				if (calType == 1) {

					settings.showPrayerEvents = !settings.showPrayerEvents;
					savePreferences();
				}

				break;

			case R.id.ECLIPSE_NEXT:

				if (calType == 8) {

					// A positive result is the Julian day of the next eclipse; -1 and any other
					// non-positive value each give their own toast.
					double closest = eclipseHelper.nextEventTime(julianDay);

					if (closest > 0) {

						settings.setJulianDayValue(closest); refreshContent(true);

						return true;
					}

					if (closest == -1) ActivityUtils.showToast(this, getString(R.string.NoEclipseData2000));
					else              ActivityUtils.showToast(this, getString(R.string.NoEclipseData));
				}

				break;

			case R.id.ECLIPSE_DETAILS: {

				Intent intent = new Intent(getApplicationContext(), Ecl_Info.class);
				// The Julian day travels as a string extra.
				intent.putExtra("JD", String.valueOf(julianDay));
				startActivityForResult(intent, 1);

				break;
			}

			case R.id.ECLIPSE_MAP:

				if (calType == 8 && (eclipseHelper.sunEventAt(julianDay) != null || eclipseHelper.moonEventAt(julianDay) != null)) {

					Intent mapIntent = new Intent(getApplicationContext(), Map.class); mapIntent.putExtra("ECLIPSE", String.valueOf(julianDay)); startActivityForResult(mapIntent, 1);
				}

				break;

			case R.id.ECLIPSE_HELP:

				showHelp("ECLIPSE");

				break;

			case R.id.MOON_ZODIAC_METHOD:

				if (calType == 6) {

					menuTarget = 3;
					showChoiceDialog(getResources().getStringArray(R.array.MoonZodiacMethodList), settings.moonZodiacMethod);
				}

				break;

			case R.id.SEASONS_NEXT:

				if (calType == 7) {

					// The search starts one day after the selected day, so the season that begins
					// on the selected day is not found again; 0 means none was found.
					double nextSeason = seasonsHelper.nextSeasonStart(julianDay + 1.0, selectedYear);

					if (nextSeason != 0) { settings.setJulianDayValue(nextSeason); refreshContent(true); }
					else ActivityUtils.showToast(this, getString(R.string.NotFound));

					break;
				}

				// on any other page this entry continues to the seasons help

			case R.id.SEASONS_HELP:

				showHelp("SEASONS");

				break;

			case R.id.MOON_SIGTHT_NEXT_NEW_MOON:

				if (calType == 9) {

					MoonHelper moonHelper     = prayerHelper.moon;
					double     currentJulianDay = julianDay;

					// When the new moon found falls on the selected day itself, the search is
					// repeated from five days later so the page still moves forward.
					double  nextNewMoon = moonHelper.findNewMoon(currentJulianDay);

					if (currentJulianDay == ActivityUtils.floorDay(nextNewMoon)) nextNewMoon = moonHelper.findNewMoon(5.0+currentJulianDay);

					if (nextNewMoon != 0) { settings.setJulianDayValue(nextNewMoon); refreshContent(true); }
					else
						ActivityUtils.showToast(this, getString(R.string.NotFound));
				}

				break;

			case R.id.MOON_SIGTHT_DELETE: {

				AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this);

				deleteAlert.setMessage(getString(R.string.Redraw));
				deleteAlert.setCancelable(true);
				deleteAlert.setPositiveButton(getString(R.string.Yes), new YesListener(Calndr.this));
				deleteAlert.setNegativeButton(getString(R.string.No), new NoListener(Calndr.this));

				deleteAlert.create().show();

				break;
			}

			case R.id.MOON_SIGTHT_HELP:

				showHelp("MOON-SIGHT");

				break;

			case R.id.EXPORT_TABLES:

				prepareExport();
				// prepareExport must run first, because the export task reads the public fields it
				// fills.
				new CalendarHtmlExportTask(this).execute();

				break;

			case R.id.EXPORT_GRAPHS:

				prepareExport();
				// The graph export takes drawView's drawing cache as its image.
				new HtmlExportTask(this, drawView.getDrawingCache()).execute();

				break;

			case R.id.SHARE_TEXT: {

				// Shared text: the page title, then the Gregorian, lunar Hijri and solar Hijri
				// dates, each on its own line, and a dashed closing line.
				String buffer = getTitleText()+"\n";
				buffer = buffer + gregorianLine()+"\n";
				buffer = buffer + lunarHijriLine()+"\n";
				buffer = buffer + solarHijriLine()+"\n";
				buffer = buffer + "--------------------";

				ActivityUtils.shareText(this, buffer, infoTable, true, 2);

				break;
			}

			case R.id.SHARE_IMAGE: {

				LinearLayout topAreaLayout = allAreaLayout;
				String messageText = calSelectorButton.getText().toString();

				// Nothing is shared when the screenshot could not be saved (null path).
				String imagePath = ActivityUtils.saveScreenshot(Calndr.this, topAreaLayout, "SunMoonCal");

				if (imagePath != null) {

					try {

						// A file:// URI throws FileUriExposedException from API 24, so ImageProvider serves the image.
						Uri image = ImageProvider.uriFor(imagePath);

						Intent shareIntent = new Intent(Intent.ACTION_SEND);

						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, messageText+"\n\n");
						shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
						shareIntent.putExtra(Intent.EXTRA_STREAM, image);
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						startActivity(Intent.createChooser(shareIntent, getString(R.string.ShareScreen)));
					}

					catch (Exception e) { ActivityUtils.showToast(Calndr.this, getString(R.string.Error_WhileSending)); }
				}

				break;
			}

			case R.id.SHORTCUT: {

				String shortcutTitle = getTitleText();
				int    shortcutIndex = calType;

				// The page's icon is used only when the icon table has an entry for this page;
				// otherwise the launcher icon stands in.
				int  shortcutIcons[] = ActivityUtils.iconIds();
				int  mainIcon       = R.drawable.ic_launcher;
				if (shortcutIcons   != null && shortcutIndex < shortcutIcons.length) mainIcon = shortcutIcons[shortcutIndex];

				Bitmap tmpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

				int w = tmpIcon.getWidth();
				int h = tmpIcon.getHeight();

				// Composes the shortcut icon: the page icon scaled to the launcher icon's size,
				// with the launcher icon at 40 percent in the lower left corner; for a 192 by 192
				// icon that badge is 76 by 76, drawn at y 116.
				Bitmap finalIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(finalIcon);

				canvas.drawBitmap(ActivityUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), mainIcon), w, h), 0, 0, null);

				Bitmap  appBitmap   = ActivityUtils.scaleBitmap(tmpIcon, (int)(w * 0.4f), (int)(h * 0.4f));

				canvas.drawBitmap(appBitmap,   0, (finalIcon.getHeight() - appBitmap.getHeight()), null);

				Intent intent = new Intent(this, Calndr.class);
				// handleStartIntent reads STARTER and opens this page directly.
				intent.putExtra("STARTER", shortcutIndex);

				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

				// Asks the launcher not to add a second shortcut with the same name.
				shortcutIntent.putExtra("duplicate", false);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutTitle);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, finalIcon);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

				sendBroadcast(shortcutIntent);

				// From API 26 launchers ignore the broadcast and pin shortcuts through ShortcutManager.
				android.content.pm.ShortcutManager shortcutManager = android.os.Build.VERSION.SDK_INT >= 26 ? getSystemService(android.content.pm.ShortcutManager.class) : null;
				if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported())
					shortcutManager.requestPinShortcut(new android.content.pm.ShortcutInfo.Builder(this, "CalndrPage" + shortcutIndex).setShortLabel(shortcutTitle)
							.setIcon(android.graphics.drawable.Icon.createWithBitmap(finalIcon)).setIntent(intent.setAction(Intent.ACTION_VIEW)).build(), null);

				break;
			}

			case R.id.SETTINGS: {

				Bundle settingsBundle = new Bundle();
				settingsBundle.putInt("TAB-NUM", 2);
				Intent settingsIntent = new Intent(getBaseContext(), Pref_Main.class);
				settingsIntent.putExtras(settingsBundle);
				// Request code 100222 makes onActivityResult rebuild the model, the helpers and
				// the view after settings.
				startActivityForResult(settingsIntent, 100222);

				break;
			}

			default: return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {

			case 100111:

				// A cancelled list (no intent or a result other than OK) leaves the page
				// unchanged.
				if (intent != null && resultCode == RESULT_OK) {

					userSelection = intent.getIntExtra("USER-SELECTION", 0);

					// The chosen page is stored in userSelection and handled by a
					// SelectionRunnable posted 5 ms later.
					new Handler().postDelayed(new SelectionRunnable(this), 5);
				}

				break;

			case 100222:

				// Preferences may have changed, so the model and all helpers are recreated before
				// the full rebuild.
				initHelpers(); buildView(true);

				break;

			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Only portrait and landscape rebuild the view; any other orientation value leaves it as
		// it is.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) buildView(true);
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) buildView(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While a moved date is active (resetValue non-zero) the back key only resets it;
			// super is not called, so the activity stays open.
			if (settings.resetValue != 0.0) { resetDate(); return false; }

		} else if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) onPrepareOptionsMenu(optionsMenu);

		return super.onKeyDown(keyCode, event);
	}

//-------------------------------------------------------------------------------------------------
//    Change View
//       - Show choice dialog
//       - Show calendar page
//       - Cycle calendar page
//       - Update view
//-------------------------------------------------------------------------------------------------

	private void showChoiceDialog(String[] items, int selected) {

		// The preselected index is capped at the last item; e.g. a stored method 7 with five items
		// preselects item 4.
		int preselectedItem = Math.min(selected, items.length-1);

		AlertDialog.Builder showMainMenu = new AlertDialog.Builder(this);

		showMainMenu.setSingleChoiceItems(items, preselectedItem, new ChoiceListener(Calndr.this));

		// Only the prayer page adds a Help button to the choice dialog.
		if (calType == 1) showMainMenu.setPositiveButton(getString(R.string.Help), new HelpListener(Calndr.this));

		showMainMenu.create().show();
	}

	/**
	 * Recreates the model and the helpers in the same order as onCreate; the page and view mode
	 * fields are left as they are.
	 */
	private void initHelpers() {

		settings = new CalendarModel(Calndr.this);

		prayerHelper  = new PrayerTimes(settings);
		seasonsHelper = new SeasonTable(settings);
		eclipseHelper = new CalendarData(settings);
		noteHelper    = new EventIndex(settings);
	}

	void showCalendar(int selectedIndex) {

		// The menu is invalidated so that its items are rebuilt for the new page.
		invalidateOptionsMenu();
		hideMessage();

		setCalType(selectedIndex);

		// White remains as the background for any page outside 0 to 9; each page gets its own
		// translucent color.
		int color = 0xFFFFFFFF;

		switch (calType) {

			case 0:

				color = 0xDD800000;

				break;

			case 1:

				color = 0xDD004000;

				break;

			case 2:

				color = 0xDD000050;

				break;

			case 3:

				color = 0xDD83B8BA;

				break;

			case 4:

				color = 0xDD885088;

				break;

			case 5:

				color = 0xDDFF8000;

				break;

			case 6:

				color = 0xDD80AAFF;

				break;

			case 7:

				color = 0xDDFDD075;

				break;

			case 8:

				color = 0xAACC8000;

				break;

			case 9:

				color = 0xAAA8DBB8;

				break;

			default:
				break;
		}

		allAreaLayout.setBackgroundColor(color);

		calSelectorButton.setText(screenNames[calType]);

		int[] icons = ActivityUtils.iconIds();
		// The page icon is applied only when the icon table has an entry for this page.
		if (calType < icons.length) ActivityUtils.applyIcon(this, calSelectorButton, icons[calType]);

		refreshContent(true);
	}

	void showHelp(String type) {

		Intent intent;

		intent = new Intent(getApplicationContext(), Help_Calendar.class);
		intent.putExtra("TYPE", type);

		startActivityForResult(intent, 1);
	}

	private void cycleCalType(int delta) {

		cancelComputeTask();

		// Wraps around: page 9 plus 1 gives 0, page 0 minus 1 gives 9.
		int nextValue = calType + delta;

		if (nextValue > 9) nextValue = 0;
		else if (nextValue < 0) nextValue = 9;

		showCalendar(nextValue);
	}

	void refreshContent(boolean render) {

		// Saves the previous Julian day before it is derived again below, so that changed becomes
		// true only when the selected day really moved.
		lastJulianDay = julianDay;

		settings.update();

		todayDay   = settings.todayDay;
		todayMonth = settings.todayMonth;
		todayYear  = settings.todayYear;

		// A day tapped in the grid is written into the model first, so the reads below already see
		// it.
		if (rtlDay > 0) {

			settings.setDate(rtlDay, settings.savedMonth, settings.savedYear);
			rtlDay = 0;
		}

		dayFraction   = settings.savedFraction;
		selectedDay   = settings.savedDay;
		selectedMonth = settings.savedMonth;
		selectedYear  = settings.savedYear;
		monthName     = settings.savedMonthName;

		// E.g. for 15 March, julianDayStart is the Julian day of 1 March at 0h and julianDay is
		// that value plus 14.
		daysInMonth   = ActivityUtils.daysInMonth(selectedMonth, selectedYear);
		julianDayStart = ActivityUtils.julianDay(1.0, selectedMonth, selectedYear, 0.0, 0.0, 0.0);

		timeString = ActivityUtils.formatTimeValue(Calndr.this, settings.timeValue, settings.timeFormat);

		julianDay = julianDayStart + selectedDay - 1.0;

		weekdayName = ActivityUtils.weekdayName(julianDay);
		dayName     = ActivityUtils.dayName(julianDay);
		dateKey     = settings.dateKey(julianDay);

		boolean changed = lastJulianDay != julianDay;
		if (changed) lastJulianDay = julianDay;

		// Grid and graph are rebuilt when asked for or when the day changed; otherwise only the
		// time and date texts and the page tables below are updated.
		if (render || changed) {

			drawView.postInvalidate();
			// Any running computation belongs to the old day or view, so it is cancelled before
			// the grid is filled.
			cancelComputeTask();

			// floor(JD + 1.5) mod 7 gives the weekday of the month's first day with 0 for Sunday;
			// e.g. 1 January 2000 (JD 2451544.5) gives 2451546 mod 7 = 6, a Saturday.
			int startXDayIdx   = (int)(Math.floor(julianDayStart+1.5)%7);
			int startXDayDelta;

			// weekStart 0 shifts the grid by one column, which makes column 0 the day before
			// Sunday.
			if (settings.weekStart == 0) startXDayIdx++;

			// Right to left, the day number falls while the column rises (delta -1) and the start
			// index is mirrored. Example with weekStart not 0 and a month beginning on Saturday
			// (index 6): left to right the start is 1 and day 1 lands in column 6; right to left
			// the start is 7 and day 1 lands in column 0.
			if (settings.isRtlCalendar()) {

				startXDayDelta = -1;
				startXDayIdx   = 7 * 2 - startXDayIdx - 1;

			} else {

				startXDayDelta =  1;
				startXDayIdx   = 7 - startXDayIdx;
			}

			int[]    hijriDate;
			// Seasons are computed before the loop because the page 7 marks below ask for them.
			if (calType == 7) seasonsHelper.computeSeasons(selectedYear);

			for (int row = 0; row < 6; row++) {

				boolean hideRow = true;

				for (int col = 0; col < 7; col++) {

					// Day number shown in this cell: values of 0 or less, or above daysInMonth,
					// belong to the neighbouring months and stay blank.
					int dayIdx = startXDayIdx + col * startXDayDelta + row * 7 - 7 + 1;

					// When the grid reaches the month's last day, a selected day beyond the month
					// is pulled back to it; e.g. day 31 in a 30-day month becomes 30.
					if (dayIdx == daysInMonth && selectedDay > daysInMonth) selectedDay = daysInMonth;

					cellTexts[0][row][col].setBackgroundResource(0);
					cellTexts[0][row][col].setTextColor(0xFF000000);

					// The two columns at the end of the week (the last two left to right, the
					// first two right to left) get the weekend background.
					if ((startXDayDelta == 1 && col > 4) || (startXDayDelta <= 0 && col < 2)) cellLayouts[row][col].setBackgroundResource(R.drawable.cal_cell_bg_sat_sun);
					else                                                                      cellLayouts[row][col].setBackgroundResource(R.drawable.cal_cell_bg);

					if (dayIdx > 0 && dayIdx <= daysInMonth) {

						double cellJulianDay = julianDayStart + dayIdx - 1.0;

						// The tag carries the day number to onTouch; blank cells get 0, which
						// onTouch ignores.
						cellLayouts[row][col].setTag(dayIdx);
						cellTexts[0][row][col].setText(formatNumber(dayIdx));

						// hijriDate returns the day at index 0 and the month at index 1.
						hijriDate = settings.hijriDate(cellJulianDay);

						String italicEnd = "</font></small>";

						// Styles 0 and 1 show the lunar Hijri day and month under the day number,
						// style 2 the solar Hijri ones; any other style sets no sub line.
						switch (settings.dateStyle) {

							case 0:
							case 1:

								if (settings.italic)  italicEnd = "</i>" + italicEnd;

								// The first day of a Hijri month is drawn in red and larger; all
								// other days in green.
								if (hijriDate[0] == 1) {

									cellTexts[1][row][col].setTextColor(0xFFFF0000);
									cellTexts[1][row][col].setText(Html.fromHtml("<big>" + formatNumber(hijriDate[0]) + "</big>" +
											"<small><FONT COLOR=\"#707070\"> / <i>" +
											formatNumber(hijriDate[1]) +
											italicEnd));
								} else {

									cellTexts[1][row][col].setTextColor(0xFF008000);
									cellTexts[1][row][col].setText(Html.fromHtml(formatNumber(hijriDate[0]) +
											"<small><FONT COLOR=\"#707070\"> / <i>" +
											formatNumber(hijriDate[1]) +
											italicEnd));
								}

								break;

							case 2:

								int[] solarHijriDate = ActivityUtils.solarHijriDate(cellJulianDay);

								// The first day of a solar Hijri month is red and larger; all
								// other days in dark blue.
								if (solarHijriDate[0] == 1) {

									cellTexts[1][row][col].setTextColor(0xFFFF0000);
									cellTexts[1][row][col].setText(Html.fromHtml("<big>" + formatNumber(solarHijriDate[0]) + "</big>" +
											"<small><FONT COLOR=\"#707070\"> / " +
											formatNumber(solarHijriDate[1]) +
											"</font></small>"));
								} else {

									cellTexts[1][row][col].setTextColor(0xFF0000A0);
									cellTexts[1][row][col].setText(Html.fromHtml(formatNumber(solarHijriDate[0]) +
											"<small><FONT COLOR=\"#707070\"> / " +
											formatNumber(solarHijriDate[1]) +
											"</font></small>"));
								}

								break;

							default:
								break;
						}

						// Per page, the day number gets a marker background: red for a note on the
						// prayer page, a moon note, a season start, a solar eclipse or a new moon,
						// and blue for a lunar eclipse.
						switch (calType) {

							case 1:

								if (settings.showPrayerEvents && noteHelper.hasNote(hijriDate[0], hijriDate[1])) cellTexts[0][row][col].setBackgroundResource(R.drawable.cal_cell_bg_note_right_red);

								break;

							case 6:

								if (prayerHelper.moon.hasNoteOn(cellJulianDay)) cellTexts[0][row][col].setBackgroundResource(R.drawable.cal_cell_bg_note_right_red);

								break;

							case 7:

								// A season begins on this day when the index of the last season
								// before the day's start differs from the one before the next
								// day's start.
								if (seasonsHelper.seasonIndexBefore(cellJulianDay + 1.0) != seasonsHelper.seasonIndexBefore(cellJulianDay))  cellTexts[0][row][col].setBackgroundResource(R.drawable.cal_cell_bg_note_right_red);

								break;

							case 8:

								if (eclipseHelper.hasSunEvent(cellJulianDay)) cellTexts[0][row][col].setBackgroundResource(R.drawable.cal_cell_bg_note_right_red);
								else if (eclipseHelper.hasMoonEvent(cellJulianDay)) cellTexts[0][row][col].setBackgroundResource(R.drawable.cal_cell_bg_note_right_blue);

								break;

							case 9:

								double[] moonTimes = prayerHelper.moon.moonTimes(cellJulianDay);

								// Marked when the cell's day is the day of the last or the next
								// new moon returned by moonTimes.
								if (cellJulianDay == ActivityUtils.floorDay(moonTimes[0]) || cellJulianDay == ActivityUtils.floorDay(moonTimes[1])) cellTexts[0][row][col].setBackgroundResource(R.drawable.cal_cell_bg_note_right_red);

								break;

							default:
								break;
						}

						// Today's cell outranks the selected cell; every day that belongs to the
						// month keeps its row visible.
						if (dayIdx == todayDay && selectedMonth == todayMonth && selectedYear == todayYear) {

							cellLayouts[row][col].setBackgroundResource(R.drawable.cal_cell_bg_current);
							cellTexts[0][row][col].setTextColor(0xFFC00000);

							hideRow = false;
						}

						else if (dayIdx == selectedDay) {

							cellLayouts[row][col].setBackgroundResource(R.drawable.cal_cell_bg_selected);

							hideRow     = false;
						}

						else hideRow = false;

					} else {

						// Blank cells get tag 0 and empty texts, so taps on them select nothing.
						cellLayouts[row][col].setTag(0);
						cellTexts[0][row][col].setText("");
						cellTexts[1][row][col].setText("");
					}
				}

				// A row holding no day of the month is removed from the layout; e.g. when
				// weekStart is 0 and the month begins on a Saturday, all of row 0 is blank and
				// hidden.
				if (hideRow) ((View)cellTexts[0][row][0].getParent().getParent().getParent()).setVisibility(View.GONE);
				else         ((View)cellTexts[0][row][0].getParent().getParent().getParent()).setVisibility(View.VISIBLE);
			}
		}

		int altTextColor;

		// With an unmoved date the reset image is off and the texts are black; with a moved date
		// it is clickable and the time and date lines turn dark red.
		if (settings.resetValue == 0.0) {

			resetImage.setImageResource(R.drawable.reset_off);
			resetImage.setClickable(false);

			altTextColor = 0xFF000000;

		} else {

			resetImage.setImageResource(R.drawable.reset_on);
			resetImage.setClickable(true);

			altTextColor = 0xFF900000;
		}

		timeButton.setText(localizeDigits(timeString));
		timeButton.setTextColor(altTextColor);

		monthInfoButton.setText(monthName + "  " + formatNumber(selectedYear));

		// Each line holds the tab-separated cells at index 0 and the style list that fillInfoTable
		// parses at index 1.
		String[][] lineArray = new String[4][2];

		lineArray[0][0] = getString(R.string.Gregorian)    + "\t:\t" + gregorianLine();
		lineArray[1][0] = getString(R.string.LunarHijri)   + "\t:\t" + lunarHijriLine();
		lineArray[2][0] = getString(R.string.SolarHijri)   + "\t:\t" + solarHijriLine();
		lineArray[3][0] = getString(R.string.Julian)       + "\t:\t" + julianLine();

		if (settings.resetValue == 0.0) {

			lineArray[0][1] = "bold";
			// The Hijri line that matches the grid's sub lines is drawn bold and in its color; the
			// others stay plain.
			lineArray[1][1] = (settings.dateStyle == 0 || settings.dateStyle == 1 ? "fg:#ff006000,bold" : "");
			lineArray[2][1] = (settings.dateStyle == 2 ? "fg:#ff0000a0,bold" : "");
		}

		else { lineArray[0][1] = ""; lineArray[1][1] = ""; lineArray[2][1] = ""; }

		// The Julian line is smaller and followed by a 6-pixel spacer.
		lineArray[3][1] = "tsize:5.5,row2:6";

		// Table type 0 sends these date lines to the dates table above the page content.
		fillInfoTable(0, lineArray, 7, altTextColor, true, 0);

		switch (calType) {

			case 0:

				if (calMode == 1) {

					// View 1 of the pages computes sun and moon for the set time (dayFraction);
					// the graph is drawn from that state.
					prayerHelper.sun.compute(dayFraction);
					prayerHelper.moon.compute(dayFraction);
				} else {

					double currentDay   = selectedDay;
					double currentMonth = selectedMonth;
					double currentYear  = selectedYear;

					int	selectedWeekStart  = settings.weekStart;

					double yearStart = ActivityUtils.julianDay(1.0, 1.0, currentYear, 0.0, 0.0, 0.0);
					// Weekday of 1 January, 0 for Sunday, by the same formula as the grid.
					int dayOfWeek       = (int)(Math.floor(1.5+yearStart)%7);

					double julianDayCurrent = ActivityUtils.julianDay(currentDay, currentMonth, currentYear, 0.0, 0.0, 0.0);

					// Day of the year counted from 1; e.g. 15 March 2023 is 73 days after 1
					// January and gives 74.
					int currentDayOfYear = (int)(julianDayCurrent - yearStart + 1.0);
					// Week number from the day of the year shifted by the weekday of 1 January and
					// the week start; e.g. 2023 begins on a Sunday (0), so with weekStart 0, day
					// 74 gives 74 / 7 + 1 = 11.
					int weekNumber = (currentDayOfYear + dayOfWeek - selectedWeekStart) / 7 + 1;
					// When 1 January's weekday minus the week start is exactly 6, the count is one
					// lower.
					int weekNumber_ = dayOfWeek - selectedWeekStart == 6 ? weekNumber - 1 : weekNumber;

					int[]    calInfo    = {currentDayOfYear, weekNumber_};

					lineArray = new String[7][2];

					lineArray[0][0] = getString(R.string.Weekday)     + "\t:\t" + dayName;
					lineArray[1][0] = getString(R.string.Gregorian)   + "\t:\t" + gregorianLine();
					lineArray[2][0] = getString(R.string.LunarHijri)  + "\t:\t" + lunarHijriLine();
					lineArray[3][0] = getString(R.string.SolarHijri)  + "\t:\t" + solarHijriLine();
					lineArray[4][0] = getString(R.string.Julian)      + "\t:\t" + julianLine();
					lineArray[5][0] = getString(R.string.DayOfYear)   + "\t:\t" + calInfo[0];
					lineArray[6][0] = getString(R.string.WeekNumber)  + "\t:\t" + calInfo[1];

					lineArray[0][1] = "fg:#ff600000,bold,tsize:8";
					lineArray[1][1] = "bold";
					lineArray[2][1] = (settings.dateStyle == 0 || settings.dateStyle == 1 ? "fg:#ff006000,bold" : "");
					lineArray[3][1] = (settings.dateStyle == 2 ? "fg:#ff0000a0,bold" : "");
					lineArray[4][1] = "";
					lineArray[5][1] = "";
					lineArray[6][1] = "";

					fillInfoTable(1, lineArray, 8, 0xFF000000, true, 0);
				}

				break;

			case 1:

				if (prayerMode == 1) {

					prayerHelper.sun.compute(dayFraction);
					prayerHelper.moon.compute(dayFraction);
					prayerHelper.computeSpan(dayFraction, julianDay);
				} else {

					// The prayer times for the selected day at 0h, as strings p[0] to p[6] in the
					// order of the rows below.
					String[] p = prayerHelper.prayerTimes(ActivityUtils.julianDay(selectedDay, selectedMonth, selectedYear, 0.0, 0.0, 0.0));
					String  cssString1;
					String  cssString2;

					if (settings.showPrayerEvents) {

						noteHelper.loadNote(dateKey);
						cssString1 = "span,tsize:8.5,bg:#33888888,uline";
						// The note text row is hidden when the loaded note is empty; with events
						// off both note rows are hidden.
						cssString2 = "span,tsize:8.5,bg:#33888888,uline"; if (noteHelper.noteText().length() == 0) cssString2 = cssString2 + ",hide";
					} else {

						cssString1 = "hide";
						cssString2 = "hide";
					}

					String  prayerText1;
					String  prayerText2;
					String  prayerText3;

					// Method group 5 uses the first pair of labels and shows the Asr and Isha
					// rows; every other group uses the second pair and hides those two rows.
					if (PrayerTimes.methodGroup(settings.prayerMethod) == 5) { prayerText1 = getString(R.string.Prayer_Noon);
						prayerText2 = getString(R.string.Prayer_Maghrib);
						prayerText3 = ""; }
					else { prayerText1 = getString(R.string.Prayer_Noon2);
						prayerText2 = getString(R.string.Prayer_Maghrib2);
						prayerText3 = "hide"; }

					lineArray = new String[9][2];

					lineArray[0][0] = getString(R.string.Prayer_Morning) + "\t:\t" + ActivityUtils.formatTimeValue(Calndr.this, p[0], settings.timeFormat);
					lineArray[1][0] = getString(R.string.SunRise)        + "\t:\t" + ActivityUtils.formatTimeValue(Calndr.this, p[1], settings.timeFormat);
					lineArray[2][0] = prayerText1                        + "\t:\t" + ActivityUtils.formatTimeValue(Calndr.this, p[2], settings.timeFormat);
					lineArray[3][0] = getString(R.string.Prayer_Asr)     + "\t:\t" + ActivityUtils.formatTimeValue(Calndr.this, p[3], settings.timeFormat);
					lineArray[4][0] = getString(R.string.SunSet)         + "\t:\t" + ActivityUtils.formatTimeValue(Calndr.this, p[4], settings.timeFormat);
					lineArray[5][0] = prayerText2                        + "\t:\t" + ActivityUtils.formatTimeValue(Calndr.this, p[5], settings.timeFormat);
					lineArray[6][0] = getString(R.string.Prayer_Isha)    + "\t:\t" + ActivityUtils.formatTimeValue(Calndr.this, p[6], settings.timeFormat);
					lineArray[7][0] = noteHelper.noteLine();
					lineArray[8][0] = noteHelper.noteText();

					lineArray[0][1] = "";
					// Sunrise and sunset rows are hidden when their time is empty, and otherwise
					// drawn smaller and grey.
					lineArray[1][1] = p[1].length() == 0 ? "hide" : "fg:#ff777777,bg:#33bbbbbb,tsize:7";
					lineArray[2][1] = "";
					lineArray[3][1] = prayerText3;
					lineArray[4][1] = p[4].length() == 0 ? "hide" : "fg:#ff777777,bg:#33bbbbbb,tsize:7";
					lineArray[5][1] = "";
					lineArray[6][1] = prayerText3;
					lineArray[7][1] = cssString1;
					lineArray[8][1] = cssString2;

					// Indent 8 pads the first and last cell of every row that does not span.
					fillInfoTable(1, lineArray, 9, 0xFF000000, true, 8);
				}

				break;

			case 2:

				if (riseSetMode == 1) {

					prayerHelper.sun.compute(dayFraction);
					prayerHelper.moon.compute(dayFraction);
				} else {

					// The first view computes for the selected day at 0h, not for the set time.
					prayerHelper.sun.compute(julianDay);
					prayerHelper.moon.compute(julianDay);

					String css1 = "";
					String css2 = "";

					lineArray = new String[7][2];

					lineArray[0][0] = getString(R.string.RiseAndSet) + "\t\t\t\t";

					// On a polar day or night the sun's row becomes one spanning message chosen by
					// its altitude; the moon is handled the same way.
					if (prayerHelper.sun.polarDay || prayerHelper.sun.polarNight) {

						css1 = "span";
						if ( prayerHelper.sun.altitude > 0) lineArray[1][0] = getString(R.string.SunIsAboveHorizonAllDay);
						else lineArray[1][0] = getString(R.string.SunIsBelowHorizonAllDay);
					}
					else lineArray[1][0] = getString(R.string.Sun) + "\t:\t" +  prayerHelper.sun.riseTime + "\t-\t" +  prayerHelper.sun.setTime;

					if (prayerHelper.moon.moonPolarDay || prayerHelper.moon.moonPolarNight) {

						css2 = "span";
						if ( prayerHelper.moon.altitude > 0) lineArray[2][0] = getString(R.string.MoonIsAboveHorizonAllDay);
						else lineArray[2][0] = getString(R.string.MoonIsBelowHorizonAllDay);
					}
					else lineArray[2][0] = getString(R.string.Moon) + "\t:\t" + prayerHelper.moon.moonRise + "\t-\t" + prayerHelper.moon.moonSet;

					lineArray[3][0] = getString(R.string.Twilight)     + "\t\t\t\t";
					lineArray[4][0] = getString(R.string.Civil)        + "\t:\t" +  prayerHelper.sun.civilDawn + "\t-\t" +  prayerHelper.sun.civilDusk;
					lineArray[5][0] = getString(R.string.Nautical)     + "\t:\t" +  prayerHelper.sun.nauticalDawn + "\t-\t" +  prayerHelper.sun.nauticalDusk;
					lineArray[6][0] = getString(R.string.Astronomical) + "\t:\t" +  prayerHelper.sun.astroDawn + "\t-\t" +  prayerHelper.sun.astroDusk;

					lineArray[0][1] = "fg:#ff800000,bg:#44c0c0c0,span,tsize:8.5,bold,lline";
					lineArray[1][1] = css1;
					lineArray[2][1] = css2;
					lineArray[3][1] = "fg:#ff800000,bg:#44c0c0c0,span,tsize:8.5,bold,lline"+",uline";
					lineArray[4][1] = "tsize:7.5";
					lineArray[5][1] = "tsize:7.5";
					lineArray[6][1] = "tsize:7.5";
					// Four-space indent on the first and last cells; the base size is 8 before
					// textScale.
					fillInfoTable(1, lineArray, 8, 0xFF000080, true, 4);
				}

				break;

			case 3:

				if (daytimeMode == 1) {

					prayerHelper.sun.compute(dayFraction);
					prayerHelper.moon.compute(dayFraction);
				} else {

					prayerHelper.sun.compute(julianDay);

					String[][]  lineArray_1;

					// On a polar day or night only one message row is shown, chosen by the sun's
					// altitude.
					if (prayerHelper.sun.polarDay || prayerHelper.sun.polarNight) {

						lineArray_1 = new String[1][2];
						lineArray_1[0][0] = getString(R.string.Daytime_SunRiseToSet) + "\t";
						if (prayerHelper.sun.altitude > 0) lineArray_1[0][0] = getString(R.string.SunIsAboveHorizonAllDay);
						else                               lineArray_1[0][0] = getString(R.string.SunIsBelowHorizonAllDay);

						lineArray_1[0][1] = "fg:#ffc00000,bold,tsize:9";
					} else {

						lineArray_1 = new String[9][2];
						lineArray_1[0][0] = getString(R.string.Daytime_SunRiseToSet)       + "\t";
						lineArray_1[1][0] = getString(R.string.Period)                     + "\t" + getString(R.string.Midday);
						lineArray_1[2][0] = prayerHelper.sun.dayLength                     + "\t" + prayerHelper.sun.midday;
						lineArray_1[3][0] = getString(R.string.Nighttime_SunSetToRise)     + "\t";
						lineArray_1[4][0] = getString(R.string.Period)                     + "\t" + getString(R.string.Midnight);
						lineArray_1[5][0] = prayerHelper.sun.nightLength                   + "\t" + prayerHelper.sun.midnight;
						lineArray_1[6][0] = getString(R.string.Nighttime_SunSetToTrueDown) + "\t";
						lineArray_1[7][0] = getString(R.string.Period)                     + "\t" + getString(R.string.Midnight);
						lineArray_1[8][0] = prayerHelper.sun.nightToDawnLength             + "\t" + prayerHelper.sun.nightToDawnMidpoint;

						// html0 colors the first cell and html1 the second; the index flips with
						// ActivityUtils.isRtl(), because fillInfoTable reverses the cell order for
						// right-to-left text.
						String css1 = "fg:#ff770000,bold,tsize:7" + (ActivityUtils.isRtl() ? ",html1:000099" : ",html0:000099");
						String css2 = "fg:#ffb00000,bg:#33007e7e,span,bold,uline,lline";
						String css3 = "fg:#ff000080,tsize:5.5";

						lineArray_1[0][1] = css2;
						lineArray_1[1][1] = css3;
						lineArray_1[2][1] = css1;
						lineArray_1[3][1] = css2;
						lineArray_1[4][1] = css3;
						lineArray_1[5][1] = css1;
						lineArray_1[6][1] = css2;
						lineArray_1[7][1] = css3;
						lineArray_1[8][1] = css1;
					}

					// prayerAlignment false centers every cell.
					fillInfoTable(1, lineArray_1, 6.5f, 0xFF000000, false, 0);
				}
				break;

			case 4:

				prayerHelper.sun.compute(dayFraction);
				prayerHelper.moon.compute(dayFraction);

				if (declinationMode == 0) {

					// The cached graph is drawn at once; a new computation is started only when
					// none is running, and the time buttons cancel the old one first.
					if (drawView.cache == null) drawView.render();

					if (computeTask == null) { drawView.render(); computeTask = new ComputeTask(this, 4, null, null); computeTask.execute(); }
				}

				break;

			case 5:
				// Pages 5 and 6 only update sun and moon positions; drawView shows them from that
				// state.
				prayerHelper.moon.compute(dayFraction);
				prayerHelper.sun.compute(dayFraction);

				break;

			case 6:

				prayerHelper.moon.compute(dayFraction);
				prayerHelper.sun.compute(dayFraction);

				break;

			case 7:

				seasonsHelper.computeSeasons(selectedYear);

				if (seasonsMode == 1) {
					prayerHelper.moon.compute(dayFraction);
					prayerHelper.sun.compute(dayFraction);
				} else {

					// Index of the latest season that began before dayFraction; when there is none
					// (-1) it becomes 0, which matches no row, so nothing is highlighted.
					int   seasonIndex = seasonsHelper.seasonIndexBefore(dayFraction) < 0 ? 0 : ((SeasonEvent) seasonsHelper.seasons.get(seasonsHelper.seasonIndexBefore(dayFraction))).seasonIndex;

					lineArray = new String[5][2];

					lineArray[0][0] = getString(R.string.Seasons) + " (" + selectedYear  + ")";
					lineArray[1][0] = seasonLine(1);
					lineArray[2][0] = seasonLine(2);
					lineArray[3][0] = seasonLine(3);
					lineArray[4][0] = seasonLine(4);

					lineArray[0][1] = "fg:#ff800000,bg:#44c0c0c0,span,tsize:10,bold,shad";

					// The row of the current season is highlighted; the leading comma gives an
					// empty first key, which the parser ignores.
					lineArray[1][1] = seasonIndex == 1 ? ",bold,fg:#ff600000,bg:#22ffff00,uline" : "uline";
					lineArray[2][1] = seasonIndex == 2 ? ",bold,fg:#ff600000,bg:#22ffff00,uline" : "uline";
					lineArray[3][1] = seasonIndex == 3 ? ",bold,fg:#ff600000,bg:#22ffff00,uline" : "uline";
					lineArray[4][1] = seasonIndex == 4 ? ",bold,fg:#ff600000,bg:#22ffff00,uline" : "uline";

					fillInfoTable(1, lineArray, 8.3f, 0xFF000080, true, 0);
				}
				break;

			case 8:

				showEclipse();

				break;

			case 9:

				// View 1 draws the cached graph and starts a page 9 computation when none is
				// running.
				if (moonSightMode == 1) {

					if (drawView.cache == null) drawView.render();
					if (computeTask == null) { computeTask = new ComputeTask(this, 9, null, null); computeTask.execute(); }
				} else {

					prayerHelper.sun.compute(julianDay);
					prayerHelper.moon.compute(julianDay);
					String sunSet   = prayerHelper.sun.setTime;
					double sunAngle = ActivityUtils.roundTo(prayerHelper.sun.azimuth, 3);

					String moonSet   = prayerHelper.moon.moonSet;
					double moonAngle = ActivityUtils.roundTo(prayerHelper.moon.azimuth, 3);

					// moonSightingData is given new helper objects built on prayerHelper, and
					// sunMoonAngle reads them afterwards.
					SunHelper  sunHelper  = new SunHelper(prayerHelper);
					MoonHelper moonHelper = new MoonHelper(prayerHelper);

					double[] p = prayerHelper.moonSightingData(sunHelper, moonHelper, julianDay, settings.timeZone, settings.latitude, settings.longitude);
					// Fields of the result used here: p[0] status, p[3] the span between sunset
					// and moonset in days, p[4] a time passed to clockText and p[5] the moon's age
					// in days.
					double    status = p[0];
					double    span   = p[3];
					double    h      = p[4];
					double    age    = p[5];

					double     hilalAngle   = PrayerTimes.sunMoonAngle(sunHelper, moonHelper, h);
					int        bestTime     = PrayerTimes.bestTimeIndex(hilalAngle);

					String moonColor;
					String moonMessage1;
					String moonMessage2;

					// Above -0.293 the best observation time is shown, colored by bestTime: 1 to 3
					// dark green, 4 orange, any other red.
					if (hilalAngle > -0.293) {

						moonMessage1 = prayerHelper.bestTimeName(bestTime);
						moonMessage2 = getString(R.string.BestObservationTime) + " : " + ActivityUtils.clockText(h);

						switch (bestTime) {
							case 1:
							case 2:
							case 3:
								moonColor = "#ff006000";
								break;
							case 4:
								moonColor = "#ffff6000";
								break;
							default:
								moonColor = "#ffff0000";
								break;
						}
					} else {

						// Below it, a status other than 1 shows the event text, and the second
						// line proposes a sighting date.
						moonMessage1 = status != 1.0 ? prayerHelper.eventText((int)status) : prayerHelper.bestTimeName(bestTime);

						double sightingJD = moonHelper.sightingTime(julianDay);
						double floorJD    = ActivityUtils.floorDay(sightingJD);

						// A sighting time that falls on neither the selected day nor the day
						// before is shown as its own date; otherwise the day after the selected
						// day is proposed.
						String sightingDateText = floorJD != julianDay && floorJD != julianDay-1.0 ? formatTime(sightingJD) : formatTime(julianDay+1.0);

						moonMessage2 = getString(R.string.TryMoonSightingOn) + " " + sightingDateText;
						moonColor = "#ff880000";
					}

					String   moonMessage3;
					String   css1;

					switch((int)status) {

						case 1:

							// The span in days times 1440 gives minutes; e.g. a span of 0.0347
							// days reads 49.968 minutes, followed by the clock time of the
							// selected day plus the span.
							moonMessage3 = getString(R.string.MoonSetsAfterSunBy) + " " + ActivityUtils.roundTo(1440.0*span, 3) + " " + getString(R.string.Minute) + " ( "+ ActivityUtils.clockText(julianDay+span)+" )";
							css1  = "span"+",fg:#ff006000";
							break;

						case 4:

							moonMessage3 = getString(R.string.SunsetAndMoonset);
							css1  = "span"+",fg:#ff000080";
							break;

						case 5:

							moonMessage3 = getString(R.string.MoonSetsBeforeSun);
							css1  = "span"+",fg:#ff000080";
							break;

						default:

							moonMessage3 = "";
							css1  = "hide";
							break;
					}

					// last or next new moon relative to the selected day
					MoonHelper moon     = prayerHelper.moon;
					double[]   newMoons = moon.moonTimes(julianDay);
					double     lastNewMoonDay = ActivityUtils.floorDay(newMoons[0]);
					double     nextNewMoonDay = ActivityUtils.floorDay(newMoons[1]);
					String     lastNewMoonText = ActivityUtils.dateTimeText(newMoons[0]);
					String     nextNewMoonText = ActivityUtils.dateTimeText(newMoons[1]);
					String     newMoonLine;

					// Same day as a new moon shows that new moon; under 15 days after the last one
					// shows the last; otherwise the next one; e.g. ten days after a new moon gives
					// the last new moon line.
					if (julianDay == lastNewMoonDay)            newMoonLine = moon.parent.context.getString(R.string.NewMoon) + ": " + lastNewMoonText;
					else if (julianDay == nextNewMoonDay)       newMoonLine = moon.parent.context.getString(R.string.NewMoon) + ": " + nextNewMoonText;
					else if (julianDay - lastNewMoonDay < 15.0) newMoonLine = moon.parent.context.getString(R.string.LastNewMoon) + ": " + lastNewMoonText;
					else                                        newMoonLine = moon.parent.context.getString(R.string.NextNewMoon) + ": " + nextNewMoonText;

					lineArray = new String[9][2];
					lineArray[0][0] = moonMessage1;
					lineArray[1][0] = moonMessage2;
					lineArray[2][0] = getString(R.string.MoonAgeAtSunSet);
					lineArray[3][0] = ActivityUtils.formatAge(Calndr.this, age) + " ( = " + ActivityUtils.roundTo(age, 4) + " " + getString(R.string.Days) + " )";
					lineArray[4][0] = newMoonLine;
					lineArray[5][0] = getString(R.string.SetAndAzimuth);
					lineArray[6][0] = getString(R.string.Sun)   + "\t" + sunSet  + "\t" + sunAngle + '\u00B0';
					lineArray[7][0] = getString(R.string.Moon)  + "\t" + moonSet + "\t" + moonAngle + '\u00B0';
					lineArray[8][0] = moonMessage3;

					lineArray[0][1] = "span,tsize:7.5,fg:"+moonColor;
					lineArray[1][1] = "span,tsize:6,fg:#ff000080";
					lineArray[2][1] = "fg:#ff000080,bg:#44c0c0c0,span,bold,lline,uline,tsize:6.5";
					lineArray[3][1] = "span";
					lineArray[4][1] = "span";
					lineArray[5][1] = "fg:#ff000080,bg:#44c0c0c0,span,bold,lline,uline,tsize:6.5";
					lineArray[6][1] = "";
					lineArray[7][1] = "";
					lineArray[8][1] = css1;

					fillInfoTable(1, lineArray, 6, 0xFF000000, true, 0);
				}

				break;

			default:
				break;
		}
	}

/*-------------------------------------------------------------------------------------------------

    Fill Information Table
       - Column 0 of each line holds the tab separated cells
       - Column 1 holds a comma separated list of style keys (key or key:value)
       - Table type 0 fills the dates table, any other the information table

 -------------------------------------------------------------------------------------------------	*/

	private void fillInfoTable(int tableType, String[][] lineArray, float preSize, int defaultTextColor, boolean prayerAlignment, int indentSize) {

		// Spaces added before the first cell and after the last one of each non-spanning row; 0
		// adds none.
		String indentSpaces = ActivityUtils.repeat(" ", indentSize);

		TableLayout infoTableTmp;

		if (tableType == 0) infoTableTmp = datesTable;
		else                infoTableTmp = infoTable;

		// The table is emptied first, so each call replaces its whole content.
		infoTableTmp.removeAllViews();

		infoTableTmp.setStretchAllColumns(true);
		infoTableTmp.setShrinkAllColumns(true);
		LinearLayout.LayoutParams infoTableParam = (LinearLayout.LayoutParams) infoTableTmp.getLayoutParams();
		infoTableTmp.setLayoutParams(infoTableParam);

		new TableRow(this);
		LinearLayout.LayoutParams infoRowParam   = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TableLayout.LayoutParams  parentRowParam = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		TableRow.LayoutParams     labelRowParam  = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

		// Each line becomes one table row, parsed from its style list.
		for (int l = 0; l < lineArray.length; l++) {

			String[] styles = lineArray[l][1].split(",");
			int     cssBG         = 0;
			String  HTML0         = "";
			String  HTML1         = "";
			boolean spanFlag      = false;
			// Default size is preSize times textScale; a tsize key replaces it, also scaled.
			float   textSize      = preSize * settings.textScale;
			boolean boldFlag      = false;
			boolean underlineFlag = false;
			int     top           = 0;
			int     left          = 0;
			int     right         = 0;
			boolean cssHline      = false;
			boolean cssUline      = false;
			boolean cssLline      = false;
			int     cssRow1       = 0;
			int     cssRow2       = 0;
			boolean cssHide       = false;
			boolean cssShadow     = false;
			int     cssFG         = defaultTextColor;

			for (int s = 0; s < styles.length; s++) {

				// A style is a key or key:value; e.g. "fg:#ff800000" gives key fg and that color,
				// and "bold" has no value; unknown or empty keys change nothing.
				String[] keyValue = styles[s].split(":");
				String cssString = "";

				if (keyValue.length > 1) cssString = keyValue[1];

				if (keyValue[0].equals("fg")) cssFG = Color.parseColor(cssString);
				else if (keyValue[0].equals("bg")) cssBG = Color.parseColor(cssString);
				else if (keyValue[0].equals("html0")) { if (cssString.length() == 6) HTML0 = "<FONT COLOR=\"#" + cssString + "\">"; }
				else if (keyValue[0].equals("html1")) { if (cssString.length() == 6) HTML1 = "<FONT COLOR=\"#" + cssString + "\">"; }
				else if (keyValue[0].equals("tsize")) textSize = Float.valueOf(cssString) * settings.textScale;
				else if (keyValue[0].equals("bold")) boldFlag = true;
				else if (keyValue[0].equals("under")) underlineFlag = true;
				else if (keyValue[0].equals("span")) spanFlag = true;
				else if (keyValue[0].equals("pad")) top = Integer.valueOf(cssString);
				else if (keyValue[0].equals("padL")) left = Integer.valueOf(cssString);
				else if (keyValue[0].equals("padR")) right = Integer.valueOf(cssString);
				else if (keyValue[0].equals("hline")) { cssBG = Color.parseColor(cssString); cssHline = true; }
				else if (keyValue[0].equals("uline")) cssUline = true;
				else if (keyValue[0].equals("lline")) cssLline = true;
				else if (keyValue[0].equals("row1")) cssRow1 = Integer.valueOf(cssString);
				else if (keyValue[0].equals("row2")) cssRow2 = Integer.valueOf(cssString);
				else if (keyValue[0].equals("hide")) cssHide   = true;
				else if (keyValue[0].equals("shad")) cssShadow = true;
			}

			// Cells are split at tabs and reversed when settings.rtl is set, so the first cell is
			// drawn at the right.
			String[] dateLabels  = lineArray[l][0].split("\t");
			if (settings.rtl) dateLabels = ActivityUtils.reversed(dateLabels);

			if (!cssHline) {

				TableRow row = new TableRow(this);
				row.setLayoutParams(infoRowParam);

				int count = dateLabels.length;

				for (int t = 0; t < count; t++) {

					TextView tv = new TextView(this);

					// Alignment by cell count: with three cells ("label : value") the label is
					// right aligned, the colon centered and the value left aligned, so both meet
					// at the colon; with five, cells 2 and 3 keep the default gravity.
					if (prayerAlignment) {

						if (count == 2) {

							if (t == 0) tv.setGravity(Gravity.RIGHT);
							else if (t == 1) tv.setGravity(Gravity.LEFT);

						} else if (count == 3) {

							if (t == 0) tv.setGravity(Gravity.RIGHT);
							else if (t == 1) tv.setGravity(Gravity.CENTER);
							else if (t == 2) tv.setGravity(Gravity.LEFT);

						} else if (count == 4) {

							if (t == 0)  tv.setGravity(Gravity.RIGHT);
							else if (t == 1 || t == 2 || t == 3)  tv.setGravity(Gravity.CENTER);

						} else if (count == 5) {

							if (t == 0)               tv.setGravity(Gravity.RIGHT);
							else if (t == 1)          tv.setGravity(Gravity.CENTER);
							else if (t == count - 1)  tv.setGravity(Gravity.LEFT);
						}
					} else tv.setGravity(Gravity.CENTER);

					if (boldFlag) tv.setTypeface(Typeface.create(currentTypeface, Typeface.BOLD));
					else tv.setTypeface(currentTypeface);

					tv.setPadding(left, top, right, top);

					// Right to left, the padding spaces are wrapped in the Unicode embedding marks
					// U+202A and U+202B so that they stay at the outer edge of the first and last
					// cell.
					if (indentSize > 0 && !spanFlag) {

						if (settings.rtl) {

							if (t == 0)  dateLabels[t] = "\u202a" + indentSpaces + "\u202b" + dateLabels[t];
							else if (t == count-1) dateLabels[t] = "\u202b" + indentSpaces + "\u202a" + dateLabels[t];
						}

						else {

							if (t == 0) dateLabels[t] = indentSpaces + dateLabels[t];
							else if (t == count-1) dateLabels[t] = dateLabels[t] + indentSpaces;
						}
					}

					// A spanning line is centered and set to span one column more than it has
					// cells.
					if (spanFlag) {

						labelRowParam.span = count + 1;
						tv.setLayoutParams(labelRowParam);
						tv.setGravity(Gravity.CENTER);
					}

					if (underlineFlag) tv.setPaintFlags(tv.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);

					// Digits are localized before any HTML color prefix is added.
					dateLabels[t] = localizeDigits(dateLabels[t]);

					if (t == 0 && HTML0.length() > 0) tv.setText(Html.fromHtml(HTML0+dateLabels[t]));
					else if (t == 1 && HTML1.length() > 0) tv.setText(Html.fromHtml(HTML1+dateLabels[t]));
					else tv.setText(dateLabels[t]);

					tv.setTextSize(textSize);
					tv.setTextColor(cssFG);
					row.setBackgroundColor(cssBG);
					tv.setSingleLine(false);
					if (cssShadow) tv.setShadowLayer(1, 2, 2, 0xFF444444);

					row.addView(tv);
				}

				if (!cssHide) {

					// uline puts a grey and a white 2-pixel line above the row, lline the same
					// pair below; row1 and row2 add spacers of that many pixels above and below.
					if (cssUline) {

						View shadow = new View(this);
						shadow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
						shadow.setBackgroundColor(0xFFC0C0C0);

						infoTableTmp.addView(shadow);

						View line = new View(this);
						line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
						line.setBackgroundColor(0xFFFFFFFF);

						infoTableTmp.addView(line);
					}

					if (cssRow1 > 0) {

						View space1 = new View(this);
						space1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cssRow1));

						infoTableTmp.addView(space1);
					}

					row.setGravity(Gravity.CENTER_VERTICAL);

					infoTableTmp.addView(row, parentRowParam);

					if (cssRow2 > 0) {

						View space2 = new View(this);
						space2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cssRow2));

						infoTableTmp.addView(space2);
					}

					if (cssLline) {

						View shadow = new View(this);
						shadow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
						shadow.setBackgroundColor(0xFFC0C0C0);

						infoTableTmp.addView(shadow);

						View line = new View(this);
						line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
						line.setBackgroundColor(0xFFFFFFFF);

						infoTableTmp.addView(line);
					}
				}

			} else {

				View shadow = new View(this);
				shadow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
				shadow.setBackgroundColor(cssBG);

				infoTableTmp.addView(shadow);
			}
		}
	}

	private void updateTimeChanger() {

		// GONE removes the time changer from the layout, so the page regains its space.
		if (showTimeChanger) timeChangerLayout.setVisibility(View.VISIBLE);
		else                 timeChangerLayout.setVisibility(View.GONE);
	}

	private void resetDate() {

		// Only a moved date is reset; otherwise the click does nothing.
		if (settings.resetValue != 0.0) {

			settings.reset(); refreshContent(true);
		}
	}

	/**
	 * The row of the season with the given index (1 to 4) that begins in the selected year: its name,
	 * date, time and lunar Hijri date.
	 */
	private String seasonLine(int index) {

		// Returns the first season that has the index and belongs to the selected year, or an
		// empty string, which leaves that row blank.
		for (Object o : seasonsHelper.seasons) {

			SeasonEvent e = (SeasonEvent) o;
			if (e.seasonIndex == index && e.year == selectedYear) return e.name + "\t:\t" + e.dateText + "  " + e.timeText + "  " + e.altDateText;
		}

		return "";
	}

	final String gregorianLine() { return ActivityUtils.formatDate(selectedDay, selectedMonth, selectedYear, monthName, "-", settings.dateSeparator); }

	@Override
	public boolean onTouch(View currentView, MotionEvent event) {

		// performClick is called so that the view's click handling and accessibility events still
		// happen for touches handled here.
		currentView.performClick();
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {

			if (currentView.getTag() != null) {

				// Day cells carry a tag and the info table carries none; a blank cell (tag 0) or
				// the day already selected changes nothing.
				Integer selected = Integer.valueOf(currentView.getTag().toString());

				if (selected > 0 && selected <= daysInMonth && selected != selectedDay) {

					// The tapped day is stored and refreshContent applies it to the model.
					rtlDay = selected; refreshContent(true);
				}
			}

			else if (currentView.getId() == R.id.infoTable) {

				long currentTime = System.currentTimeMillis();

				// A second press within 250 ms switches the page's view; timeStart goes back to -1
				// so that a third press starts a new pair.
				if ((currentTime - timeStart) < 250L) { timeStart = -1L; changeSelection(-1); }
				else timeStart = currentTime;

				x1 = event.getX();
			}
		} else if (action == MotionEvent.ACTION_UP && currentView.getId() == R.id.infoTable) {

			// A release more than 250 pixels to the right of the press moves to the next page,
			// more than 250 to the left to the previous one.
			float deltaX = event.getX() - x1; if (deltaX > swipeThreshold) cycleCalType(1); else if (deltaX < -swipeThreshold) cycleCalType(-1);
		}

		// Returning true consumes the press, so the matching release arrives here as well.
		return true;
	}

	/**
	 * Controlled by settings.localDigits, while rtlDigits below depends on settings.rtl.
	 */
	private String localizeDigits(String s) { return settings.localDigits ? ActivityUtils.localDigits(s) : s; }

	String rtlDigits(String s) { return settings.rtl ? ActivityUtils.localDigits(s) : s; }

	/**
	 * Out-of-range values fall back to page 0; e.g. 12 gives 0.
	 */
	private void setCalType(int i) { calType = (i < 0 || i > 9 ? 0 : i); }

	final void savePreferences() {

		CalendarModel s = settings;

		SharedPreferences.Editor preferenceSetter = PreferenceManager.getDefaultSharedPreferences(s.context).edit();

		// Numbers are stored as strings under these keys; the show-events flag as a boolean.
		preferenceSetter.putString("PrayerMethod",       String.valueOf(s.prayerMethod));
		preferenceSetter.putString("PrayerAsrMethod",    String.valueOf(s.prayerAsrMethod));
		preferenceSetter.putBoolean("PrayerShowEvents",  s.showPrayerEvents);

		preferenceSetter.putString("MoonZodiacMethod",   String.valueOf(s.moonZodiacMethod));

		preferenceSetter.commit();

		settings.isConfigured();

		// Saving also refreshes, so a changed method or event setting shows at once.
		refreshContent(true);
	}

	private void changeSelection(int delta) {

		// Any eclipse message is cleared before the view changes.
		hideMessage();

		switch (calType) {

			case 0: calMode         = wrapStep(calMode, delta); break;
			case 1: prayerMode      = wrapStep(prayerMode, delta); break;
			case 2: riseSetMode     = wrapStep(riseSetMode, delta); break;
			case 3: daytimeMode     = wrapStep(daytimeMode, delta); break;
			case 4: declinationMode = wrapStep(declinationMode, delta); break;
			case 5: distanceMode    = wrapStep(distanceMode, delta); break;
			case 6: moonPhaseMode   = wrapStep(moonPhaseMode, delta); break;
			case 7: seasonsMode     = wrapStep(seasonsMode, delta); break;
			case 8: eclipseMode     = wrapStep(eclipseMode, delta); break;
			case 9: moonSightMode   = wrapStep(moonSightMode, delta); break;
			default: break;
		}

		refreshContent(true);
	}

	// steps between the two views of a page (0 and 1), wrapping around
	private static int wrapStep(int mode, int delta) {

		// E.g. mode 1 plus 1 gives 0 and mode 0 minus 1 gives 1, so both directions flip between
		// the two views.
		int nextMode = mode + delta;

		if (nextMode > 1) return 0;
		else if (nextMode < 0) return 1;

		return nextMode;
	}

	private String formatNumber(int number) {

		String s = String.valueOf(number);

		// Converts digits only when settings.localDigits is set.
		if (settings.localDigits) s = ActivityUtils.localDigits(s);

		return s;
	}

	private boolean checkDoubleTap() {

		// The first tap sets the guard, posts a ResetRunnable for 300 ms later and reports no
		// double tap; taps while the guard is set report true.
		if (!doubleTapPending) {

			doubleTapPending = true;

			new Handler().postDelayed(new ResetRunnable(Calndr.this), 300L);

			return false;
		}

		return true;
	}

	void clearDoubleTap() { doubleTapPending = false; }

	float graphTextSize(float size) {

		// Size scales with drawView's height; e.g. height 500 and size 10 give 30 when
		// settings.rtl is set and 22 otherwise.
		float scaled = drawView.getHeight() * size;

		return settings.rtl ? scaled * 0.006f : scaled * 0.0044f;
	}

	/**
	 * Like graphTextSize but always with the 0.0044 factor, whatever the direction.
	 */
	float plainGraphTextSize(float size) { return 0.0044f * drawView.getHeight() * size; }

	final void cancelComputeTask() {

		if (computeTask != null) {

			// cancel(true) may interrupt the running work; the null lets the next refresh start a
			// new task.
			computeTask.cancel(true); computeTask = null;
		}
	}

	final String getTitleText() {

		// Pages 2, 3, 7, 8 and 9 keep the selector button's text; pages 0, 4 and 5 replace it only
		// in one view, pages 1 and 6 always.
		String title = calSelectorButton.getText().toString();

		switch (calType) {

			case 0: if (calMode == 0) title = getString(R.string.Calendar); break;
			case 1: title = getString(R.string.PrayerTimes); break;
			case 4: if (declinationMode == 1) title = getString(R.string.Declination); break;
			case 5: if (distanceMode == 1) title = getString(R.string.Distance); break;
			case 6: title = getString(R.string.MoonPhase); break;
			default: break;
		}

		return title;
	}

	private void showEclipse() {

		// When eclipseHelper.refresh() returns true, the whole content is refreshed first.
		if (eclipseHelper.refresh()) refreshContent(true);

		if (eclipseMode == 1) {

			if (drawView.cache == null) drawView.render();

			SolarEclipse  solarEclipse = eclipseHelper.sunEventAt(julianDay);
			LunarEclipse  lunarEclipse = eclipseHelper.moonEventAt(julianDay);

			// With no eclipse on the selected day the graph shows a message naming the date of the
			// next eclipse, or one of two no-data messages (-1 and other non-positive values).
			if (solarEclipse == null && lunarEclipse == null) {

				cancelComputeTask();
				double closest = eclipseHelper.nextEventTime(julianDay);

				if (closest > 0) showMessage(getString(R.string.NoEclipse) + "\n" + getString(R.string.NextEclipseEvent) + " : " + formatTime(closest));
				else if (closest == -1) showMessage(getString(R.string.NoEclipseData2000) + "\n");
				else                    showMessage(getString(R.string.NoEclipseData) + "\n");

				drawView.render();

			} else if (solarEclipse != null && solarEclipse.partialStartJd == solarEclipse.partialEndJd) {

				showMessage("\n" + getString(R.string.SolarEclipse) + " ( " + solarEclipse.peakDate + " )<BR><BR>" + getString(R.string.SolEclipseDurationIsZero));

				drawView.render();
			}

			else if (computeTask == null) { hideMessage(); drawView.render(); computeTask = new ComputeTask(this, 8, solarEclipse, lunarEclipse); computeTask.execute(); }
		}

		else {

			ArrayList<SolarEclipse> solarEclipses = eclipseHelper.sunEventsInYear(selectedYear);
			ArrayList<LunarEclipse> lunarEclipses = eclipseHelper.moonEventsInYear(selectedYear);

			// One row per solar eclipse and per lunar eclipse, plus a header row and a final
			// remarks row; a year without eclipses gets the single no-data row.
			String[][] lineArray = new String[solarEclipses.size() + lunarEclipses.size() == 0 ? 1 : solarEclipses.size() + 2 + lunarEclipses.size()][2];

			if (lineArray.length > 1) {

				EclipseTimeHelper timeHelper = new EclipseTimeHelper(getBaseContext(), settings, eclipseHelper);

				lineArray[0][0] = getString(R.string.EclipseStartTime) + " ("+selectedYear+")";
				lineArray[0][1] = "fg:#ff800000,span,bold,lline,tsize:7,shad";

				boolean showWarning = false;
				int line = 0;

				for (int s = 0; s < solarEclipses.size(); s++) {

					line++;

					// The row of an eclipse on the selected day is bold and dark red.
					String css1 = ActivityUtils.floorDay(solarEclipses.get(s).julianDay) == julianDay ? ",bold,fg:#ff600000" : "";

					int type = timeHelper.eclipseType(settings.latitude, settings.longitude, solarEclipses.get(s).julianDay);
					String warning = "";

					// Types 4, 5 and 7 from eclipseType mark the row with "** " and make the
					// remarks row appear.
					if (type == 4 || type == 5 || type == 7) { warning = "** "; showWarning = true; }

					lineArray[line][0] = warning+getString(R.string.SolarEclipse) + "\t:\t" + solarEclipses.get(s).partialStartDate+"   "+solarEclipses.get(s).partialStartTime;
					lineArray[line][1] = "bg:#ffe7e7e7,lline" + css1;
				}

				for (int l = 0; l < lunarEclipses.size(); l++) {

					line++;

					String css2 = "";

					if (ActivityUtils.floorDay(lunarEclipses.get(l).peakJd) == julianDay) css2 = ",bold,fg:#ff600000";

					boolean startVisible = false;
					// The flags are set when value 3 of eclipseCoords is below 0 at the eclipse's
					// start and end.
					if (prayerHelper.moon.eclipseCoords(lunarEclipses.get(l).startJd)[3] < 0) startVisible = true;

					boolean endVisible = false;
					if (prayerHelper.moon.eclipseCoords(lunarEclipses.get(l).endJd)[3] < 0) endVisible = true;

					String warning = "";

					// The condition holds exactly when neither startVisible nor endVisible is set,
					// and then the row gets "** ".
					if ((!startVisible || !endVisible) && !startVisible && !endVisible) { warning = "** ";  showWarning = true; }

					lineArray[line][0] = warning+getString(R.string.LunarEclipse) + "\t:\t"+lunarEclipses.get(l).startDate+"   "+lunarEclipses.get(l).startTime;
					lineArray[line][1] = "bg:#ffc6c6c6,lline"+css2;
				}

				line++;

				// The remarks row appears only when some row carries "** "; otherwise it is
				// hidden.
				if (showWarning) {

					lineArray[line][0] = getString(R.string.EclipseRemarks);
					lineArray[line][1] = "lline,span,tsize:7";
				}
				else {

					lineArray[line][0] = "";
					lineArray[line][1] = "hide";
				}
			}

			else {

				// The no-eclipse year shows the helper's message for that year as the only row.
				lineArray[0][0] = eclipseHelper.yearMessage(selectedYear);
				lineArray[0][1] = "fg:#ff800000,span,bold";
			}

			fillInfoTable(1, lineArray, 8, 0xFF000080, true, 0);
		}
	}

	public final void showMessage(String message) {

		String finalMessage = "";
		// Text before the first newline becomes a large dark red heading; the rest follows in
		// green, two line breaks below it; e.g. "A\nB" gives heading A and text B, while text
		// without a newline is all green.
		int    newline = message.indexOf("\n");
		if (newline >= 0) { finalMessage = message.substring(0, newline); message = message.substring(newline+1); }

		if (finalMessage.length() > 0) {

			finalMessage = "<big><FONT COLOR=\"#aa0000\">"+finalMessage+"</big></FONT>"; if (message.length() > 0) finalMessage += "<BR><BR>";
		}
		finalMessage = finalMessage + "<FONT COLOR=\"#005000\">" + message + "</FONT>";

		messageView.setText(Html.fromHtml(finalMessage));
		messageView.setVisibility(View.VISIBLE);
	}

	public final void hideMessage() {

		messageView.setVisibility(View.GONE);
		messageView.setText("");
		// Brought to the front after hiding so it lies above the graph when shown again.
		messageView.bringToFront();
	}

	String formatTime(double jd) {

		// Formats only the Gregorian date of jd with the month name style from settings; the time
		// of day is not shown.
		int[] date = ActivityUtils.gregorianDate(jd);

		return ActivityUtils.formatDate(date[0], date[1], date[2], ActivityUtils.monthName(date[1], settings.monthNameStyle), "-", settings.dateSeparator);
	}

	final String lunarHijriLine() {

		// Lunar Hijri date of the selected day, with the day at index 0, month at 1 and year at 2.
		int[] moonDate = settings.hijriDate(julianDay);

		return ActivityUtils.formatDate(moonDate[0], moonDate[1], moonDate[2], ActivityUtils.lunarMonthName(moonDate[1]), "-", settings.dateSeparator);
	}

	final String solarHijriLine() {

		// Solar Hijri date of the selected day, with month names from settings.solarHijriMonths.
		int[] solarDate = ActivityUtils.solarHijriDate(julianDay);

		return ActivityUtils.formatDate(solarDate[0], solarDate[1], solarDate[2], AppUtils.solarHijriMonthName(solarDate[1], settings.solarHijriMonths), "-", settings.dateSeparator);
	}

	/**
	 * The English locale keeps a dot as decimal separator before the digits are localized.
	 */
	private String julianLine() { return localizeDigits(String.format(Locale.ENGLISH, "%.8f", dayFraction)); }

//-------------------------------------------------------------------------------------------------
//    Export
//       - The state that CalendarHtmlExportTask (tables) and HtmlExportTask (graphs) read, set from
//         the page by prepareExport
//-------------------------------------------------------------------------------------------------

	/** CalendarHtmlExportTask: mode is the page (0 grid, 1 prayers, 2 rise/set, 3 day/night, 6 moon grid), taskType 0 the month. */
	public int            mode, taskType, month, year, rowCount, eventHour, eventMinute;
	public double         birthDay, startDay;
	public String         title;
	/** The shown month's cells, one TextView a cell holding "day\nsubline", week rows in order (AppUtils.monthGrid). */
	public Object         textViews;
	public AstroCalc      astro;

	/** HtmlExportTask: action 6 moon apogee/perigee (moonMode 2), 8 current season, 9 eclipse, 10 the day's sun and moon. */
	public int            action, apsisType, moonMode, planetMode;
	public CalendarModel  calendarModel;
	public SeasonTable    seasonCalc;
	public CalendarData   calendarData;
	public double         eventJulianDay;
	public String         timeText;

	final void prepareExport() {

		// Copies the page state into the public export fields; rowCount holds the month's length
		// in days and birthDay the selected Julian day.
		mode        = calType;
		taskType    = 0;
		month       = selectedMonth;
		year        = selectedYear;
		startDay    = julianDayStart;
		rowCount    = daysInMonth;
		title       = monthName;
		birthDay    = julianDay;
		eventHour   = settings.hourValue;
		eventMinute = settings.minuteValue;
		ArrayList<TextView> cells = new ArrayList<>();
		for (int row = 0; row < 6; row++) {

			// Rows hidden by refreshContent are left out, so only the visible weeks are exported.
			if (((View) cellTexts[0][row][0].getParent().getParent().getParent()).getVisibility() != View.VISIBLE) continue;

			for (int i = 0; i < 7; i++) {

				// In the header's order: right to left, the week starts at the right edge.
				int col = settings.isRtlCalendar() ? 6 - i : i;
				TextView cell = new TextView(this);
				String day = cellTexts[0][row][col].getText().toString();
				// Blank cells export an empty text; the sub line is joined as plain text, so its
				// colors and sizes are dropped.
				cell.setText(day.length() == 0 ? "" : day + "\n" + cellTexts[1][row][col].getText());
				cells.add(cell);
			}
		}
		textViews   = cells;
		astro       = new AstroCalc(settings);

		// Page 5 maps to action 6, page 7 to 8, page 8 to 9 and every other page to 10.
		action         = calType == 5 ? 6 : calType == 7 ? 8 : calType == 8 ? 9 : 10;
		apsisType      = 0;
		moonMode       = 2;
		planetMode     = 3;
		calendarModel  = settings;
		seasonCalc     = seasonsHelper;
		calendarData   = eclipseHelper;
		eventJulianDay = julianDay;
		timeText       = timeString;

		// The seasons are recomputed for the selected year so the export reads that year's list.
		if (calType == 7) seasonsHelper.computeSeasons(selectedYear);
	}

	/** The image kind (9 eclipse, 10 crescent) and date of the graph ComputeTask made last (DeleteImageListener). */
	public int    eventKind;
	public double date;

	/** The names other classes call: refresh (CalndrTask), refreshView (settings), refreshCalendar (DeleteImageListener). */
	public final void refresh(boolean render)         { refreshContent(render); }
	public final void refreshView(boolean render)     { refreshContent(render); }
	/**
	 * Clears the cached graph so the next refresh draws it again from scratch.
	 */
	public final void refreshCalendar(boolean render) { cancelComputeTask(); drawView.cache = null; refreshContent(render); }
	public final void selectItem(int page)            { showCalendar(page); }
	public final void rebuild()                       { buildView(true); }

	/** CalndrTask mode 0: ends the double-tap guard (doubleTapPending, "busy"). */
	public final void clearBusy() { clearDoubleTap(); }

	public final String titleText()      { return getTitleText(); }
	/**
	 * E.g. "Calendar 2024-03-05": the year has four digits, month and day two, in ASCII digits.
	 */
	public final String getExportTitle() { return getTitleText() + " " + String.format(Locale.ENGLISH, "%04d-%02d-%02d", selectedYear, selectedMonth, selectedDay); }
	public final String getGregorian()   { return gregorianLine(); }
	public final String getLunarDate()   { return lunarHijriLine(); }
	public final String getSolarHijri()  { return solarHijriLine(); }

	/**
	 * These three use the model's own Julian day, not the selected day of this page.
	 */
	public final String todayGregorian()  { return gregorianAt(settings.julianDay); }
	public final String todayHijri()      { return hijriAt(settings.julianDay); }
	public final String todaySolarHijri() { return solarHijriAt(settings.julianDay); }

	public final String gregorianAt(double jd) {

		int[] d = ActivityUtils.gregorianDate(jd);
		return ActivityUtils.formatDate(d[0], d[1], d[2], ActivityUtils.monthName(d[1], settings.monthNameStyle), "-", settings.dateSeparator);
	}

	public final String hijriAt(double jd) {

		int[] d = settings.hijriDate(jd);
		return ActivityUtils.formatDate(d[0], d[1], d[2], ActivityUtils.lunarMonthName(d[1]), "-", settings.dateSeparator);
	}

	public final String solarHijriAt(double jd) {

		int[] d = ActivityUtils.solarHijriDate(jd);
		return ActivityUtils.formatDate(d[0], d[1], d[2], AppUtils.solarHijriMonthName(d[1], settings.solarHijriMonths), "-", settings.dateSeparator);
	}

	/** The sun's apsides (perihelion, aphelion) in the selected year. */
	public final ArrayList<ApsisEntry> apsisEntries() {

		ArrayList<ApsisEntry> entries = new ArrayList<>();
		// Searches from 1 January of the selected year up to, but not including, 1 January of the
		// next.
		double jd  = ActivityUtils.julianDay(1.0, 1.0, selectedYear, 0.0, 0.0, 0.0);
		double end = ActivityUtils.julianDay(1.0, 1.0, selectedYear + 1, 0.0, 0.0, 0.0);

		// Collects at most three apsides; each search restarts one day after the last one found.
		while (entries.size() < 3) {

			double[] apsis = AstroCalc.apsisAt(jd, settings.timeZone);
			// The search ends when the apsis found is not after the search start or falls on or
			// after next 1 January.
			if (apsis[0] <= jd || apsis[0] >= end) break;
			// Flag value 1 means perihelion, any other value aphelion.
			entries.add(new ApsisEntry(apsis[1] == 1 ? R.string.Perihelion : R.string.Aphelion, apsis[0], DrawView.sunDistance(apsis[0]), DrawView.sunRightAscension(apsis[0])));
			jd = apsis[0] + 1.0;
		}

		return entries;
	}

	/**
	 * The day's sun and moon in the [text, style] rows of fillInfoTable: the place (rows 0 to 2),
	 * the sun (3 to 6), the moon (7 to 9) and the twilights (10 to 12).
	 */
	public final String[][] getTableRows() {

		// Computes on new helper objects for the selected day at 0h, leaving prayerHelper's own
		// sun and moon unchanged.
		SunHelper  sun  = new SunHelper(prayerHelper);
		MoonHelper moon = new MoonHelper(prayerHelper);
		sun.compute(julianDay);
		moon.compute(julianDay);

		String[][] rows = {
			{ settings.locationName, "fg:#ff600000" },
			{ settings.locationAddress, "" },
			{ String.format(Locale.ENGLISH, "%.4f, %.4f  (GMT %+.1f)", settings.latitude, settings.longitude, settings.timeZone), "" },
			{ getString(R.string.Sun), "fg:#ff800000" },
			{ getString(R.string.SunRise) + "\t:\t" + sun.riseTime, "" },
			{ getString(R.string.SunSet) + "\t:\t" + sun.setTime, "" },
			{ sun.polarDay ? getString(R.string.SunIsAboveHorizonAllDay) : sun.polarNight ? getString(R.string.SunIsBelowHorizonAllDay) : "", "" },
			{ getString(R.string.Moon), "fg:#ff000080" },
			{ getString(R.string.MoonRise) + "\t:\t" + moon.moonRise, "" },
			{ getString(R.string.MoonSet) + "\t:\t" + moon.moonSet, "" },
			{ getString(R.string.Civil) + "\t:\t" + sun.civilDawn + "\t-\t" + sun.civilDusk, "" },
			{ getString(R.string.Nautical) + "\t:\t" + sun.nauticalDawn + "\t-\t" + sun.nauticalDusk, "" },
			{ getString(R.string.Astronomical) + "\t:\t" + sun.astroDawn + "\t-\t" + sun.astroDusk, "" },
		};

		return rows;
	}
}
