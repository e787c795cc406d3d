/*
 * Robolectric tests of the calendar screen Calndr and of the screens that feed it: the page
 * search, the page and startup lists, and the date and time pickers. Most tests open a page
 * through page(), which builds Calndr with a STARTER extra under the RunningScreens rule and then
 * drains the main looper. The helpers click views, read texts, pick dates through the date dialog
 * and read exported HTML back from the Export folder. Because @Before makes AsyncTasks run inline,
 * work that a click starts has finished once idle() returns. Preferences are written before a page
 * is opened, so the page is built with them.
 */
package com.DaltaRo.SunMoonCal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The calendar screen: one test per job, driven as a user would, then the rules the
 * pages rest on. AsyncTasks run inline; posts and dialog clicks come on idle().
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /** Ends the calendar, compass and map screens that a test sets up, and their timers with them. */
    @Rule
    public final RunningScreens running = new RunningScreens();

    /**
     * Titles of the calendar pages in STARTER order, so pages[n] is the text Cal_Selector shows on
     * page n.
     */
    private final String[] pages = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.CalStartupScreenList);

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask body directly on the calling thread, so page loads and exports are
        // complete when the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void opensOnTheStarterPageAndOnThePageChosenInTheSearch() {
        assertEquals(pages[3], text(page(3), R.id.Cal_Selector));
        // The search screen is built alone; its result is handed to MainPage by hand further down.
        Menu_Get_Search_Cal_Page search = Robolectric.buildActivity(Menu_Get_Search_Cal_Page.class).setup().get();
        ((EditText) search.findViewById(R.id.TypedLetter_et)).setText(pages[7].substring(0, 4));
        ListView list = search.findViewById(R.id.ItemsList_lv);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list, 0, 0);
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        // Pulls off every activity MainPage started during its own setup, so the next
        // getNextStartedActivity is the one the search result causes.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // The search screen's result intent is delivered to MainPage as request 1002; the Calndr
        // it then starts must open on page 7.
        main.onActivityResult(1002, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Calndr calndr = running.setup(Robolectric.buildActivity(Calndr.class, shadowOf(main).getNextStartedActivity()));
        assertEquals(pages[7], text(calndr, R.id.Cal_Selector));
    }

    @Test
    public void gridFollowsWeekStartAndDirectionAndTapSelectsADay() {
        Calndr c = null;
        // Pass 0 stores direction "1" (left to right) and pass 1 stores "2" (right to left). Week
        // start "0" puts Saturday first in both passes.
        for (int rtl = 0; rtl < 2; rtl++) { // Saturday first, left to right then right to left
            prefs().edit().putString("WeekStartingDay", "0").putString("CalendarDirection", String.valueOf(rtl + 1)).commit();
            c = page(0);
            // The weekday header is the first child of the first child of Cal_Layout_ll.
            ViewGroup header = (ViewGroup) ((ViewGroup) ((ViewGroup) c.findViewById(R.id.Cal_Layout_ll)).getChildAt(0)).getChildAt(0);
            // Saturday's name, entry 6 of calendarNames, must lead in reading order: header index
            // 0 when left to right, index 6 when right to left.
            assertEquals(ActivityUtils.calendarNames(true)[6], ((TextView) header.getChildAt(rtl * 6)).getText().toString());
            // Example: for a day-1 JD of 2451544.5 (1 January 2000, a Saturday), (floor(2451546.0)
            // + 1) % 7 = 2451547 % 7 = 0, which is Saturday's column.
            int column = (int) (Math.floor(c.julianDayStart + 1.5) + 1) % 7; // day 1's weekday, 0 is Saturday
            // Right to left mirrors the column, so Saturday's day 1 moves from column 0 to column
            // 6.
            assertEquals("1", c.cellTexts[0][0][rtl == 0 ? column : 6 - column].getText().toString());
        }
        // A day different from the current selection is chosen, so the assertion proves the tap
        // changed selectedDay.
        int target = c.selectedDay == 2 ? 3 : 2;
        // A single ACTION_DOWN at (1, 1) inside the cell is enough to select its day.
        cell(c, target).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(target, c.selectedDay);
    }

    @Test
    public void hijriFirstsAreMarkedInTheLunarAndSolarSublines() {
        // Style 1 is the lunar Hijri subline and style 2 the solar Hijri one; each is checked over
        // every day of the month.
        for (int style = 1; style <= 2; style++) {
            prefs().edit().putInt("Cal2Mode", style).commit();
            Calndr c = page(0);
            for (int d = 1; d <= c.daysInMonth; d++) {
                double jd = c.julianDayStart + d - 1;
                int first = style == 1 ? c.settings.hijriDate(jd)[0] : ActivityUtils.solarHijriDate(jd)[0];
                // Child 1 of a day cell is the subline text. It must be pure red exactly on the
                // days where the chosen calendar's day number is 1, and on no other day.
                int color = ((TextView) ((ViewGroup) cell(c, d)).getChildAt(1)).getCurrentTextColor();
                assertEquals("day " + d, first == 1, color == 0xFFFF0000);
            }
        }
    }

    @Test
    public void dialogsAndButtonsShiftDateAndTimeAcrossMonthAndYearEnds() {
        Calndr c = page(0);
        click(c, R.id.month_info);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 11 is December: the date becomes 31 December
        // 2026.
        date.updateDate(2026, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor advances the looper clock by 400 ms, so posts scheduled with a delay after the
        // date change also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        click(c, R.id.Cal_Time_btn);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The shown time runs on with the clock, so its minute may have moved on by one since the dialog.
        assertTrue(text(c, R.id.Cal_Time_btn).matches("23:3[01].*"));
        // From 31 December 2026 at 23:30, one hour forward crosses both the day end and the year
        // end, giving 1 January 2027. selectedMonth counts from 1 here, unlike the dialog's month.
        click(c, R.id.hour_more);
        assertEquals(1, c.selectedDay);
        assertTrue(text(c, R.id.month_info).endsWith("2027") && c.selectedMonth == 1);
        // One hour back crosses the year end again, to 31 December 2026.
        click(c, R.id.hour_less);
        assertEquals(31, c.selectedDay);
        assertEquals(2026, c.selectedYear);
        click(c, R.id.month_add);
        click(c, R.id.month_add);
        // Two month steps from 31 December land in February 2027, which has 28 days. The day is
        // clamped to 28 rather than spilling into March.
        assertEquals(2, c.selectedMonth);
        assertEquals(28, c.selectedDay);
        // Reset clears resetValue to 0 and returns the selection to today's month.
        click(c, R.id.Reset_iv);
        assertEquals(0.0, c.settings.resetValue, 0.0);
        assertEquals(c.settings.todayMonth, c.selectedMonth);
    }

    @Test
    public void aMonthStepFromTheResetDateKeepsItsTimeOfDay() {
        app.sunmoon.CalendarModel m = new app.sunmoon.CalendarModel(RuntimeEnvironment.getApplication());
        m.setDate(15, 3, 2026, 10, 30, 0);
        // After resetToBase, a month step from 15 March 10:30 must give 15 April with the same
        // hour and minute.
        m.resetToBase();
        m.shiftMonth(1);
        assertEquals("15/4 10:30", m.adjDay + "/" + m.adjMonth + " " + m.adjHour + ":" + m.adjMinute);
    }

    @Test
    public void clockRefreshesEverySecond() throws Exception {
        Calndr c = page(0);
        String before = text(c, R.id.Cal_Time_btn);
        // The clock timer runs on its own thread against the real clock, so real time must pass.
        // 2.1 s crosses at least two second boundaries, and idle() then runs the updates it
        // posted.
        Thread.sleep(2100); // the timer ticks on its own thread
        idle();
        assertNotEquals(before, text(c, R.id.Cal_Time_btn));
    }

    @Test
    public void eachPageShowsItsTable() {
        // Each row holds a page number and a text that page's info table must contain.
        String[][] expected = { {"0", "Day of year"}, {"1", "Isha"}, {"2", "Twilight"}, {"3", "Nighttime"},
                {"7", "Seasons ("}, {"9", "Set and azimuth"} };
        for (String[] e : expected) {
            Calndr c = page(Integer.parseInt(e[0]));
            // A freshly opened page shows its table, not its graph.
            assertFalse(c.drawView.graphShown());
            assertTrue(e[1], texts(c.findViewById(R.id.infoTable)).contains(e[1]));
        }
    }

    @Test
    public void detailsShowsTheGraphAndPagesWrapAroundBothWays() {
        // Page 9 is the last page, so Next wraps round to page 0 and Previous wraps back to page
        // 9.
        Calndr c = page(9);
        click(c, R.id.Cal_ToggleView_btn);
        assertTrue(c.drawView.graphShown());
        click(c, R.id.Cal_ToggleView_btn);
        assertFalse(c.drawView.graphShown());
        click(c, R.id.NextInfo_btn);
        assertEquals(pages[0], text(c, R.id.Cal_Selector));
        click(c, R.id.PreviousInfo_btn);
        assertEquals(pages[9], text(c, R.id.Cal_Selector));
        View table = c.findViewById(R.id.infoTable);
        // A drag from x 10 to x 600 over 500 ms moves from the last page to page 0, so a rightward
        // swipe moves forward and also wraps round.
        table.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 600, 10, 0));
        assertEquals(pages[0], text(c, R.id.Cal_Selector));
    }

    @Test
    public void menuChoicesAndYearEntryAreSavedAndShown() {
        Calndr c = page(1);
        shadowOf(c).clickMenuItem(R.id.PRAYER_CALC_METHOD);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(c).clickMenuItem(R.id.PRAYER_ASR_METHOD);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // PrayerShowEvents is read with a default of true, so the assertion passes only if this
        // toggle writes false.
        shadowOf(c).clickMenuItem(R.id.PRAYER_SHOW_EVENTS);
        idle();
        assertEquals("2", prefs().getString("PrayerMethod", ""));
        assertEquals("1", prefs().getString("PrayerAsrMethod", ""));
        assertFalse(prefs().getBoolean("PrayerShowEvents", true));
        shadowOf(c).clickMenuItem(R.id.DATES_GET_YEAR);
        AlertDialog year = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(year).getView()).setText("2031");
        year.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2031, c.selectedYear);
    }

    @Test
    public void nextSeasonAndNewMoonMoveTheSelectedDay() {
        Calndr c = page(7);
        double before = c.julianDay;
        // The next season must be less than 95 days ahead, and its month number must be divisible
        // by 3 (March, June, September or December).
        shadowOf(c).clickMenuItem(R.id.SEASONS_NEXT);
        assertTrue(c.julianDay > before && c.julianDay - before < 95);
        assertEquals(0, c.selectedMonth % 3);
        c = page(9);
        before = c.julianDay;
        // The next new moon must be less than 31 days ahead, which is more than one lunar cycle.
        shadowOf(c).clickMenuItem(R.id.MOON_SIGTHT_NEXT_NEW_MOON);
        assertTrue(c.julianDay > before && c.julianDay - before < 31);
    }

    @Test
    public void helpShareShortcutAndSettingsStartTheirScreens() {
        Calndr c = page(7);
        shadowOf(c).clickMenuItem(R.id.SEASONS_HELP);
        // Help opens a screen whose TYPE extra names the current page's topic.
        assertEquals("SEASONS", shadowOf(c).getNextStartedActivity().getStringExtra("TYPE"));
        shadowOf(c).clickMenuItem(R.id.SHARE_TEXT);
        // Both shares go through a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        Intent text = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(c.gregorianLine()));
        shadowOf(c).clickMenuItem(R.id.SHARE_IMAGE);
        assertEquals("image/*", ((Intent) shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(c).clickMenuItem(R.id.SHORTCUT);
        // The shortcut is sent as a broadcast rather than an activity start. Its inner intent
        // carries STARTER 7, so it reopens this page.
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(7, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getIntExtra("STARTER", -1));
        shadowOf(c).clickMenuItem(R.id.SETTINGS);
        // Settings opens at tab 2.
        assertEquals(2, shadowOf(c).getNextStartedActivity().getIntExtra("TAB-NUM", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the graph is exported as drawn
    public void exportsWriteHtmlAndOpenItInTheBrowser() throws Exception {
        // The graph export needs the graph to be showing, so its pass toggles the view first.
        for (int id : new int[] {R.id.EXPORT_TABLES, R.id.EXPORT_GRAPHS}) {
            Calndr c = page(1);
            if (id == R.id.EXPORT_GRAPHS) click(c, R.id.Cal_ToggleView_btn);
            shadowOf(c).clickMenuItem(id);
            idle();
            Intent browser = shadowOf(c).getNextStartedActivity();
            assertNotNull("export " + id, browser);
            assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
            // Browser gets only a file name; the file itself lies in the Export folder from
            // AppUtils.getFolder.
            File file = new File(app.sunmoon.AppUtils.getFolder(c, "Export"), browser.getStringExtra("FILE-NAME"));
            String html = new String(java.nio.file.Files.readAllBytes(file.toPath()));
            assertTrue(html.toUpperCase().contains(id == R.id.EXPORT_TABLES ? "<TABLE" : "<IMG"));
            assertFalse(html.contains(String.valueOf(c.julianDayStart))); // times only in the prayer cells
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h760dp") // room for the graph under the grid
    public void prayerGraphShowsTheDaysPrayerTimesAndTheNextPrayer() {
        Calndr c = graph(1, ActivityUtils.julianDay(17, 12, 2026, 15, 35, 0));
        String drawn = drawn(c);
        // astronomy-engine at the default place: Fajr (-18°) 04:56:37, Asr 14:29:56, sunset 16:49:19, Isha (-17°) 18:07:02
        for (String t : new String[] {"Fajr 04:57", "Sunrise 06:19", "Asr 14:30", "Maghrib 16:49", "Isha 18:07"}) assertTrue(drawn, drawn.contains(t));
        // The graph moment is 15:35:00 and Maghrib is at 16:49:19, so 74 whole minutes are left.
        assertTrue(drawn, drawn.contains("Next: Maghrib 16:49 (74 Minutes)"));
    }

    @Test
    @Config(qualifiers = "w400dp-h760dp") // room for the graph under the grid
    public void moonGraphShowsTheLitFractionAndTheSignByTheChosenMethod() {
        Calndr c = graph(6, ActivityUtils.julianDay(20, 12, 2026, 22, 0, 0));
        // astronomy-engine: elongation 134.14°, (1 - cos E) / 2 = 84.8 %; longitude of date 43.26° (Taurus), in the constellation Aries
        assertTrue(drawn(c), drawn(c).contains("84.8 %  Taurus"));
        // List item 1 of the zodiac method switches from the tropical sign to the constellation.
        // The lit fraction stays 84.8 % while Taurus becomes Aries.
        shadowOf(c).clickMenuItem(R.id.MOON_ZODIAC_METHOD);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(drawn(c), drawn(c).contains("84.8 %  Aries"));
    }

    @Test
    public void crescentMonthsBeginTheDayAfterTheFirstSeenCrescent() {
        Calndr c = page(0); // Bahrain; crescents first seen on the evenings of 20 Jan 2026 and 11 Mar 2024
        // Each row holds a year, a month counted from 0, a day, and the Hijri text the info table
        // must show. The evening crescent starts the new month only on the next day.
        String[][] days = { {"2026", "0", "20", "30/Rajab/1447"}, {"2026", "0", "21", "1/Sha'ban/1447"}, {"2024", "2", "11", "30/Sha'ban/1445"} };
        for (String[] d : days) {
            pickDate(c, Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            assertTrue(d[3], texts(c.findViewById(R.id.infoTable)).contains(d[3]));
        }
    }

    @Test
    public void rightToLeftExportListsTheDaysUnderTheHeaderWeekdays() throws Exception {
        // Direction "2" is right to left. The export must still list days in the header's order,
        // not mirrored.
        prefs().edit().putString("CalendarDirection", "2").commit();
        Calndr c = page(0);
        shadowOf(c).clickMenuItem(R.id.EXPORT_TABLES);
        idle();
        File file = new File(app.sunmoon.AppUtils.getFolder(c, "Export"), shadowOf(c).getNextStartedActivity().getStringExtra("FILE-NAME"));
        String html = new String(java.nio.file.Files.readAllBytes(file.toPath()));
        StringBuilder cells = new StringBuilder(), expected = new StringBuilder();
        // Each TD is cut down to the text before its first inner tag, followed by a comma.
        for (String td : html.substring(html.indexOf("<TD")).split("<TD")) if (!td.isEmpty()) cells.append(td.replaceAll("[^>]*>([^<]*)(?s).*", "$1")).append(',');
        // Here Sunday is 0. Example: a day-1 JD of 2451544.5 (a Saturday) gives floor(2451546.0) %
        // 7 = 6.
        int first = (int) (Math.floor(c.julianDayStart + 1.5) % 7); // day 1's weekday, the header starts on Sunday
        // The expected cells are blanks before day 1, the day numbers, then blanks up to the end
        // of the last week, with at most 42 cells (six weeks).
        for (int i = 0; i < 42 && (i < first + c.daysInMonth || i % 7 != 0); i++) expected.append(i < first || i >= first + c.daysInMonth ? "" : i - first + 1).append(',');
        assertEquals(expected.toString(), cells.toString());
    }

    @Test
    public void aRiseJustBeforeMidnightStaysOnItsDay() {
        Calndr c = page(2);
        // Month 11 counted from 0 is December, so the date is 1 December 2026.
        pickDate(c, 2026, 11, 1); // Bahrain, moonrise at 23:59:57
        assertTrue(texts(c.findViewById(R.id.infoTable)).contains("23:59"));
    }

    @Test
    public void sunTimesNearThePolarCircleAreEachDaysOwn() throws Exception {
        // Murmansk, May 2026 (astronomy-engine): the 18th rises 01:46 and sets 23:52, the 19th rises
        // 01:36 and sets only after midnight, the 20th sets 00:04 (00:05 here) and rises 01:23
        prefs().edit().putString("GPS_Latitude", "68.97").putString("GPS_Longitude", "33.08").putString("GPS_TimeZone", "3").commit();
        // Month 4 counted from 0 is May. On the 20th the set (00:05) comes before the rise (01:23)
        // on the clock, because each is that day's own event.
        Calndr rise = page(2);
        pickDate(rise, 2026, 4, 20);
        assertTrue(texts(rise.findViewById(R.id.infoTable)).contains(":\n01:23\n-\n00:05"));
        // The regex drops the row's last two cells and keeps the date columns, the rise and the
        // set.
        assertEquals("Wednesday,20 May 2026,3 Dhu al-Hijjah 1447,01:23,00:05,", exportedRow(rise, R.id.EXPORT_TABLES, "20 May 2026").replaceAll(",[^,]*,[^,]*,$", ","));
        Calndr lengths = page(3);
        pickDate(lengths, 2026, 4, 19);
        // On 19 May the Sun sets only after midnight, so every length cell of that day's exported
        // row is empty.
        assertEquals("Tuesday,19 May 2026,2 Dhu al-Hijjah 1447,,,,,,,,,", exportedRow(lengths, R.id.EXPORT_TABLES, "19 May 2026"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the graph is exported as drawn
    public void apsidesExportPutsEachValueUnderItsHeadingInTheChosenUnit() throws Exception {
        // astronomy-engine: perigee on 2 January 2026 at 00:44:25 (UT+3), 360,336 km = 223,903 mi
        prefs().edit().putString("DistanceUnit", "1").commit();
        Calndr c = page(5);
        pickDate(c, 2026, 0, 2);
        click(c, R.id.Cal_ToggleView_btn);
        // The distance keeps its thousands comma, so 223,911 shows here as two comma-separated
        // pieces of the row string.
        assertEquals("Friday,2 January 2026,12 Rajab 1447,00:44:46,223,911,", exportedRow(c, R.id.EXPORT_GRAPHS, "2 January 2026"));
    }

    @Test
    public void pageListReturnsTheChosenPageToCalndr() {
        Calndr c = page(0);
        // The selector starts Menu_Get_Item, which is built by hand and must list all 10 pages.
        click(c, R.id.Cal_Selector);
        Intent started = shadowOf(c).getNextStartedActivity();
        Menu_Get_Item menu = Robolectric.buildActivity(Menu_Get_Item.class, started).setup().get();
        ListView list = menu.findViewById(R.id.MainListView_lv);
        assertEquals(10, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(4), 4, 4);
        // The menu's result is handed back to Calndr as the system would. The short idleFor lets
        // the page switch that follows run.
        shadowOf(c).receiveResult(started, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(pages[4], text(c, R.id.Cal_Selector));
    }

    @Test
    public void startupListShowsEachRowsEntryAndReturnsTheChosenScreen() {
        // MENU-TYPE 0 is the startup-screen list, which must have 5 rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Menu_Get_NoSearch.class).putExtra("MENU-TYPE", 0).putExtra("DEFAULT_ITEM", 0);
        Menu_Get_NoSearch menu = Robolectric.buildActivity(Menu_Get_NoSearch.class, intent).setup().get();
        ListView list = menu.findViewById(R.id.MainListView_lv);
        assertEquals(5, list.getAdapter().getCount());
        // Row 4 is built from row 0's view, so the adapter must rewrite a recycled view with row
        // 4's own title.
        View recycled = list.getAdapter().getView(0, null, list); // a scrolled list hands row 0's view to row 4
        TextView title = list.getAdapter().getView(4, recycled, list).findViewById(R.id.item_text_tv);
        assertEquals(menu.getResources().getStringArray(R.array.StartupScreenList)[4], title.getText().toString());
        list.performItemClick(list.getChildAt(3), 3, 3);
        // The result carries the picked row's index, here 3.
        assertEquals(3, shadowOf(menu).getResultIntent().getIntExtra("USER-SELECTION", -1));
    }

    @Test
    public void datePickerReturnsTheJulianDayInEachCalendarMode() {
        for (int mode = 0; mode < 4; mode++) {
            // Input JD 2461391.75 is six hours into a day (a JD fraction of .5 is midnight).
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePickerAdv.class).putExtra("calMode", mode).putExtra("jd", 2461391.75);
            DatePickerAdv picker = Robolectric.buildActivity(DatePickerAdv.class, intent).setup().get();
            // Modes 0 to 2 step the day picker, and mode 3 steps the year picker.
            NumberPicker shown = mode == 3 ? picker.yearPicker : picker.dayPicker;
            shown.setValue(shown.getValue() + 1);
            click(picker, R.id.ok_btn);
            // Every mode must return 2461392.5, the midnight that starts the next day, so the
            // input's .75 fraction is not carried over.
            assertEquals("mode " + mode, 2461392.5, shadowOf(picker).getResultIntent().getDoubleExtra("jd", 0), 1e-6);
        }
    }

    @Test
    public void timePickerReturns24HourValuesFromBothClocks() {
        // Format 1 is the 12-hour clock. Noon (12), midnight (0) and 19 must all come back
        // unchanged as 24-hour values.
        int[][] cases = { {0, 19, 19}, {1, 12, 12}, {1, 0, 0}, {1, 19, 19} }; // format, in, out
        for (int[] t : cases) {
            prefs().edit().putString("Time_Format", String.valueOf(t[0])).commit();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimePickerAdv.class).putExtra("hour", t[1]).putExtra("minute", 5);
            TimePickerAdv picker = Robolectric.buildActivity(TimePickerAdv.class, intent).setup().get();
            click(picker, R.id.ok_btn);
            assertEquals(t[2], shadowOf(picker).getResultIntent().getIntExtra("hour", -1));
            assertEquals(5, shadowOf(picker).getResultIntent().getIntExtra("minute", -1));
        }
    }

    /**
     * The activity goes through the RunningScreens rule so its timers end with the test. idle()
     * then runs what setup posted.
     */
    private Calndr page(int n) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Calndr.class).putExtra("STARTER", n);
        Calndr c = running.setup(Robolectric.buildActivity(Calndr.class, intent));
        idle();
        return c;
    }

    /**
     * month0 counts from 0, as DatePickerDialog does.
     */
    private static void pickDate(Calndr c, int year, int month0, int day) {
        click(c, R.id.month_info);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month0, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The cells of the exported row holding text, each followed by a comma. */
    private static String exportedRow(Calndr c, int menuId, String text) throws Exception {
        // Rows are split on an exact "<TR>", and only rows containing text are kept. Each cell
        // loses its tags and trailing whitespace.
        shadowOf(c).clickMenuItem(menuId);
        idle();
        File file = new File(app.sunmoon.AppUtils.getFolder(c, "Export"), shadowOf(c).getNextStartedActivity().getStringExtra("FILE-NAME"));
        StringBuilder cells = new StringBuilder();
        for (String tr : new String(java.nio.file.Files.readAllBytes(file.toPath())).split("<TR>"))
            if (tr.contains(text)) for (String td : tr.split("<TD")) if (td.contains(">")) cells.append(td.substring(td.indexOf('>') + 1).replaceAll("<[^>]*>|\\s*$", "")).append(',');
        return cells.toString();
    }

    /** The day cell of day d of the shown month. */
    private static View cell(Calndr c, int d) {
        // Searches the first grid of cellTexts for the text d and returns that TextView's parent,
        // the cell that takes touches.
        for (TextView[] row : c.cellTexts[0])
            for (TextView t : row) if (t.getText().toString().equals(String.valueOf(d))) return (View) t.getParent();
        throw new AssertionError("no day " + d);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A page in its graph view at the moment jd. */
    private Calndr graph(int page, double jd) {
        // The page is switched to its graph, moved to jd, and then refreshed so the graph is drawn
        // for that moment.
        Calndr c = page(page);
        click(c, R.id.Cal_ToggleView_btn);
        c.settings.setJulianDayValue(jd);
        c.refreshContent(true);
        return c;
    }

    /** The texts that the graph draws. */
    private static String drawn(Calndr c) {
        StringBuilder b = new StringBuilder();
        // Only the drawText(String, float, float, Paint) overload is recorded. Text drawn through
        // any other overload does not appear in the result.
        c.drawView.draw(new Canvas() { @Override public void drawText(String t, float x, float y, Paint p) { b.append(t).append('\n'); } });
        return b.toString();
    }

    private static String texts(View v) {
        // A hidden view contributes nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs only the tasks due now without advancing the clock; delayed work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
