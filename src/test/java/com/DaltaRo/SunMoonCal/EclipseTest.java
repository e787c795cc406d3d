/*
 * Drives the calendar's eclipse page and the two eclipse detail screens through Robolectric and
 * checks what a user reads: the year's list with the visible eclipses starred, coloured day cells,
 * the next-eclipse jump, the solar and lunar tables and the HTML export. Most tests start from
 * page8, which builds the calendar activity through the RunningScreens rule, sets a date and can
 * switch to the graph view. The helpers rows and text then flatten a TableLayout into strings that
 * can be compared. The @Before hook runs first, so AsyncTask work has finished by the time each
 * idle call returns.
 */
package com.DaltaRo.SunMoonCal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.sunmoon.AppUtils;

/**
 * Eclipses, one test per job as a user meets it, at the default place (26.21 N, 50.46 E,
 * UTC+3) on the shipped se.dat / me.dat. AsyncTasks run inline.
 */
@RunWith(RobolectricTestRunner.class)
public class EclipseTest {

    /** Ends the calendar, compass and map screens that a test sets up, and their timers with them. */
    @Rule
    public final RunningScreens running = new RunningScreens();

    @Before
    public void runTasksInline() {
        // Swapping the executor for Runnable::run runs every AsyncTask body on the calling thread,
        // so assertions made after idle() see finished tables instead of racing a worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Calendar page 8 on the given date, in its list view or (graph) its graph view. */
    private Calndr page8(int d, int m, int y, boolean graph) {
        // The STARTER extra picks the page the calendar opens on; these tests need page 8, the
        // eclipse page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Calndr.class).putExtra("STARTER", 8);
        // Going through running.setup registers the activity with the rule, which ends it and its
        // timers after the test.
        Calndr c = running.setup(Robolectric.buildActivity(Calndr.class, intent));
        // Drains the work the launch posted to the main looper before the date is changed.
        idle();
        c.settings.setDate(d, m, y);
        // refreshContent(true) rebuilds the page for the date just set on settings.
        c.refreshContent(true);
        if (graph) c.findViewById(R.id.Cal_ToggleView_btn).performClick();
        // idleFor moves the paused clock on by 100 ms, so posts delayed by the toggle or the
        // refresh run too; a plain idle() would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible rows of a table, each as its texts joined. */
    private static List<String> rows(TableLayout table) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            // A row counts only when it is VISIBLE and its flattened text is not blank, so hidden
            // or empty rows drop out of the indices; a row with cells "A" and "B  C" becomes "A B
            // C".
            if (row.getVisibility() == View.VISIBLE && !text(row).isBlank()) out.add(text(row).trim());
        }
        return out;
    }

    private static String text(View v) {
        // Runs of whitespace, newlines included, collapse to one space, and a space is appended so
        // that the texts of neighbouring cells stay apart when joined.
        if (v instanceof TextView) return ((TextView) v).getText().toString().replaceAll("\\s+", " ") + " ";
        StringBuilder sb = new StringBuilder();
        // Containers recurse depth-first over their children; a view that is neither a TextView
        // nor a ViewGroup adds an empty string.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static List<String> infoRows(Activity a) {
        return rows((TableLayout) a.findViewById(R.id.infoTable));
    }

    @Test
    public void page8ListsTheYearsEclipsesAndMarksTheVisibleOnes() {
        Calndr c = page8(1, 6, 2025, false);
        List<String> rows = infoRows(c);
        // Six rows: the assertions below treat index 0 as the heading, 1 to 4 as eclipses and 5 as
        // the remarks row.
        assertEquals(rows.toString(), 6, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith(c.getString(R.string.EclipseStartTime) + " (2025)"));
        // Total lunar eclipse of 7 Sep 2025, penumbra from 15:28 UT: the Moon is up here throughout.
        assertTrue(rows.toString(), rows.contains("** " + c.getString(R.string.LunarEclipse) + " : 7 September 2025 18:28:21"));
        // subList(1, 5) covers rows 1 to 4, and exactly one of them may carry the ** mark.
        assertEquals(rows.toString(), 1, rows.subList(1, 5).stream().filter(r -> r.startsWith("**")).count());
        assertEquals(c.getString(R.string.EclipseRemarks), rows.get(5));
        // 2 Aug 2027: the Sun is up and partly covered here; 6 Feb 2027 happens after sunset.
        rows = infoRows(page8(1, 6, 2027, false));
        assertTrue(rows.toString(), rows.get(1).startsWith(c.getString(R.string.SolarEclipse)));
        // Row 1 is an unmarked solar eclipse and row 2 the marked one, so only the eclipse seen
        // from this place gets the star.
        assertTrue(rows.toString(), rows.get(2).startsWith("** " + c.getString(R.string.SolarEclipse) + " : 2 August 2027"));
    }

    @Test
    public void yearOutsideTheDataShowsTheNoDataMessage() {
        Calndr c = page8(1, 6, 2101, false);
        // A year beyond the data files yields one row, holding the NoEclipseData text.
        assertEquals(List.of(c.getString(R.string.NoEclipseData)), infoRows(c));
    }

    @Test
    public void monthGridMarksSolarDaysRedAndLunarDaysBlue() {
        Calndr c = page8(1, 9, 2025, false);
        List<String> red = new ArrayList<>(), blue = new ArrayList<>();
        // Walks cellTexts[0] cell by cell and skips cells without a background before asking
        // Robolectric which drawable resource each background was created from.
        for (TextView[] row : c.cellTexts[0]) for (TextView cell : row) {
            if (cell.getBackground() == null) continue;
            int res = shadowOf(cell.getBackground()).getCreatedFromResId();
            if (res == R.drawable.cal_cell_bg_note_right_red) red.add(cell.getText().toString());
            if (res == R.drawable.cal_cell_bg_note_right_blue) blue.add(cell.getText().toString());
        }
        // Each list must hold exactly one day, so no other cell of the month may carry either note
        // colour.
        assertEquals(List.of("21"), red);
        assertEquals(List.of("7"), blue);
    }

    @Test
    public void nextEclipseMovesForwardAndBeyondTheDataSaysSo() {
        Calndr c = page8(8, 9, 2025, true);
        shadowOf(c).clickMenuItem(R.id.ECLIPSE_NEXT);
        idle();
        // The menu jump lands on day 21 of the same month, the next eclipse after the start date.
        assertEquals(21, c.settings.savedDay);
        assertEquals(9, c.settings.savedMonth);
        // julianDay must also lie past midnight of the start date as AppUtils.julianDay computes
        // it, so the jump moves the computed instant as well as the saved fields.
        assertTrue(c.julianDay > AppUtils.julianDay(8.0, 9.0, 2025, 0.0, 0.0, 0.0));
        c.settings.setDate(1, 12, 2100);
        c.refreshContent(true);
        shadowOf(c).clickMenuItem(R.id.ECLIPSE_NEXT);
        // With no later eclipse in the data, the action only raises a toast with
        // NoEclipseData2000.
        assertEquals(c.getString(R.string.NoEclipseData2000), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eclInfoShowsTheYearsSolarThenLunarTableAfterItsDelay() {
        // Ecl_Info takes its Julian day as a String extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ecl_Info.class).putExtra("JD", "2461392.5");
        Ecl_Info info = Robolectric.buildActivity(Ecl_Info.class, intent).setup().get();
        // Moving the clock on by 1100 ms lets the screen's delayed fill run; a plain idle() would
        // leave the table empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TableLayout table = info.findViewById(R.id.Info_Table);
        assertEquals("2026", info.getActionBar().getSubtitle());
        // The expected child count is written as the product 2 * 14 * 2 = 56.
        assertEquals(2 * 14 * 2, table.getChildCount());
        assertTrue(text(table), text(table).contains("12 August 2026 20:45:47"));
        // ToggleEclipseMode refills the same table, so the text read next is the lunar table.
        shadowOf(info).clickMenuItem(R.id.ToggleEclipseMode);
        idle();
        // Total on 3 March (its totality rows shown), partial on 28 August (none).
        String lunar = text(table);
        assertTrue(lunar, lunar.contains("1/2 ") && lunar.contains("2/2 ") && lunar.contains("3 March 2026 14:04:29"));
        // Splitting on the TotalBegins label and subtracting one counts its occurrences; "a X b"
        // split on X gives two pieces, so 1. The trailing space that text() adds keeps a label at
        // the very end from being dropped by split.
        assertEquals(lunar, 1, lunar.split(info.getString(R.string.TotalBegins)).length - 1);
    }

    @Test
    public void aTapOnEclInfosTitleOpensTheModePicker() {
        Calndr c = page8(1, 6, 2026, false);
        shadowOf(c).clickMenuItem(R.id.ECLIPSE_DETAILS);
        // The details item must start Ecl_Info for a result, and its intent is reused to build
        // that screen as the calendar launched it.
        Intent intent = shadowOf(c).getNextStartedActivityForResult().intent;
        Ecl_Info info = Robolectric.buildActivity(Ecl_Info.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The title view belongs to the platform, so it is looked up by the android
        // action_bar_title id; clicking it must open a list dialog.
        info.findViewById(info.getResources().getIdentifier("action_bar_title", "id", "android")).performClick();
        // Item 1 of the picker is the lunar mode, as the title check that follows confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Lunar eclipses", info.getActionBar().getTitle());
        assertTrue(text(info.findViewById(R.id.Info_Table)).contains("3 March 2026 14:04:29"));
    }

    @Test
    public void eclYearDetailsShowsTheEclipseOfItsDayOrElseTheCurrentYear() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ecl_Year_Details.class)
                .putExtra("EclipseJD", 2461102.5).putExtra("TodayOnly", true);
        Ecl_Year_Details d = Robolectric.buildActivity(Ecl_Year_Details.class, intent).setup().get();
        idle();
        List<String> rows = rows(d.findViewById(R.id.Info_Table));
        assertTrue(rows.toString(), rows.get(0).equals("1 / 2") && text(d.findViewById(R.id.Info_Table)).contains("3 March 2026 11:44:23"));
        // The 1 / 2 header is present and 2 / 2 absent, so a single eclipse is listed.
        assertFalse(rows.contains("2 / 2"));
        shadowOf(d).clickMenuItem(R.id.ToggleEclipseMode);
        idle();
        // With TodayOnly set, toggling the mode must leave the rows exactly as they were.
        assertEquals(rows, rows(d.findViewById(R.id.Info_Table)));

        // Built without extras, the screen falls back to the current year.
        d = Robolectric.buildActivity(Ecl_Year_Details.class).setup().get();
        idle();
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        String title = d.getActionBar().getTitle().toString(); // the place is UTC+3: New Year comes 3 h early
        // Either year's title is accepted, so the test also passes in the hours when the JVM clock
        // and the place's zone name different years.
        assertTrue(title, title.equals(AppUtils.buildTitle(year)) || title.equals(AppUtils.buildTitle(year + 1)));
        assertTrue(rows(d.findViewById(R.id.Info_Table)).size() > 1);
    }

    @Test
    @Config(qualifiers = "w400dp-h760dp")
    public void htmlExportOfAnEclipseGivesGammaAndTheLocalCircumstances() throws Exception {
        Calndr c = page8(2, 8, 2027, true);
        shadowOf(c).clickMenuItem(R.id.EXPORT_GRAPHS);
        idle();
        // The export writes an HTML file and starts Browser with its name in the FILE-NAME extra,
        // which is how the test finds the file in the Export folder.
        Intent browser = shadowOf(c).getNextStartedActivity();
        assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
        File file = new File(AppUtils.getFolder(c, "Export"), browser.getStringExtra("FILE-NAME"));
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The export must contain the gamma value 0.1418 and name the eclipse a partial solar one.
        assertTrue(html.contains("0.1418"));
        assertFalse(html.contains("2461619"));
        assertTrue(html, html.contains(c.getString(R.string.PartialSolarEcl)));
    }
}
