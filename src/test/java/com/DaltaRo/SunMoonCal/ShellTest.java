/*
 * Drives the start screens (MainPage and the older SunMoonCal) and the information screens (About,
 * Device_Info, Browser, Help_Calendar) under Robolectric, and checks which screen each action
 * starts, what is shown and what is written to default preferences. A test that needs a set
 * location builds an editor with locationSet(), adds any other keys and commits it before building
 * the screen. Without that, MainPage takes the first-run path to the location settings. Started
 * screens are read from the shadow's queue, one entry per call. Dialog answers are handled only
 * after the main looper is drained.
 */
package com.DaltaRo.SunMoonCal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.sunmoon.AppUtils;

/**
 * The main screen and the information screens, one test per job, driven as a user
 * would: clicks, menu items, the back key. A fresh install unless a test sets the location.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The Robolectric application, used by the tests and helpers for preferences, resources and
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // AsyncTasks run on the calling thread, so work the screens start has finished before the
        // assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void firstRunSetsTheDefaultsAndOpensTheLocationSettings() {
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        // On a first run, the screen starts the settings screen on tab 1 (location).
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Pref_Main.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("TAB-NUM", -1));
        // The first run also writes defaults, such as GPS_DST "0", and marks the location as set.
        assertTrue(prefs().getBoolean("LocationIsSet", false));
        assertEquals("0", prefs().getString("GPS_DST", "")); // a default
    }

    @Test
    public void mainPageShowsTheLocationOrTheTimeZoneWarning() {
        // A zone equal to the device's zone counts as a match, so the bar shows the place rather
        // than a warning.
        locationSet().putString("GPS_TimeZone", String.valueOf(AppUtils.deviceTimeZone())).commit();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_buttons_ll).getVisibility());
        View bar = main.getActionBar().getCustomView();
        assertEquals("Bahrain", text(bar, R.id.title_tv));
        assertEquals("Bani Jamra", text(bar, R.id.subTitle_tv));
        // A zone one hour off from the device's zone swaps the subtitle for the CheckTimezone
        // warning.
        prefs().edit().putString("GPS_TimeZone", String.valueOf(AppUtils.deviceTimeZone() + 1)).commit();
        main = Robolectric.buildActivity(MainPage.class).setup().get();
        assertEquals(app.getString(R.string.CheckTimezone), text(main.getActionBar().getCustomView(), R.id.subTitle_tv));
    }

    @Test
    public void buttonsOpenTheirScreensAndTheMapOnlyWithALocation() {
        locationSet().commit();
        ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
        MainPage main = controller.get();
        int[] buttons = { R.id.Main_Calendar, R.id.Main_QiblaLocator, R.id.Main_Compass2D, R.id.Main_Compass3D };
        Class<?>[] screens = { Calndr.class, Map.class, Comp2D.class, Comp3D.class };
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each button starts its screen for a result.
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(View.GONE, main.findViewById(R.id.main_buttons_ll).getVisibility()); // the splash
            // The pause, stop, result, then restart sequence copies the way a started screen
            // returns. The buttons must be rebuilt on the way back.
            controller.pause().stop();
            shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
            controller.restart().start().resume();
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_buttons_ll).getVisibility()); // rebuilt
        }
        // With no active network, the Qibla button starts nothing and keeps the buttons showing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.Main_QiblaLocator).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_buttons_ll).getVisibility());
    }

    @Test
    public void startupScreenSettingOpensThatScreen() {
        // StartupScreen "3" is expected to open Comp2D directly.
        locationSet().putString("StartupScreen", "3").commit();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        assertEquals(Comp2D.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageSearchShowsEachPageWithItsOwnIcon() {
        locationSet().commit();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.Search);
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        ListView list = Robolectric.buildActivity(Menu_Get_Search_Cal_Page.class, search).setup().get().findViewById(R.id.ItemsList_lv);
        // Creates the list's rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        int row = 0;
        while (!text(list.getChildAt(row), R.id.item_text_tv).equals("Eclipses")) row++;
        ImageView icon = list.getChildAt(row).findViewById(R.id.item_icon_iv);
        assertEquals(R.drawable.ic_eclipse, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuOpensSettingsDeviceAndAboutAndExitAsksWhenSet() {
        locationSet().putBoolean("ConfirmExit", true).commit();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        // Menu items and the screens they must start, paired by index.
        int[] items = { R.id.Settings, R.id.Device, R.id.About };
        Class<?>[] screens = { Pref_Main.class, Device_Info.class, About.class };
        for (int i = 0; i < 3; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The back key needs both the down and the up event to trigger the exit handling.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With ConfirmExit set, back asks before finishing.
        assertExitDialogFinishes(main);
        prefs().edit().putBoolean("ConfirmExit", false).commit();
        MainPage plain = Robolectric.buildActivity(MainPage.class).setup().get();
        // With ConfirmExit off, Exit finishes at once with no dialog.
        shadowOf(plain).clickMenuItem(R.id.Exit);
        assertTrue(plain.isFinishing());
    }

    @Test
    public void olderMainScreenMeasuresTheFontAndRunsItsButtonsMenuAndExit() {
        prefs().edit().putBoolean("ConfirmExit", true).commit();
        SunMoonCal old = Robolectric.buildActivity(SunMoonCal.class).setup().get();
        assertNotNull(old.findViewById(R.id.splash_tv));
        // Building the screen stores a measured font size as a positive number in string form.
        assertTrue(Integer.parseInt(prefs().getString("FontSize_Measured", "0")) > 0);
        // The setup screen is started from a delayed post, which this wait lets run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent setup = shadowOf(old).getNextStartedActivity();
        assertEquals(Pref_Main.class.getName(), setup.getComponent().getClassName());
        assertEquals(1, setup.getIntExtra("TAB-NUM", -1));
        assertEquals("Bahrain", old.getActionBar().getTitle().toString());
        old.findViewById(R.id.Main_Compass3D).performClick();
        assertEquals(Comp3D.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        shadowOf(old).clickMenuItem(R.id.About);
        assertEquals(About.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        old.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        old.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertExitDialogFinishes(old);
    }

    @Test
    public void aboutShowsVersionChangeLogAndTexts() {
        Activity about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(AppUtils.getVersionName(about), text(about.getWindow().getDecorView(), R.id.AppVersion_tv));
        ViewGroup log = about.findViewById(R.id.ChangeLog_ll);
        String[] entries = app.getResources().getStringArray(R.array.About_ChangeLog_List);
        // 2n − 1 children are expected: the n entries plus the n − 1 items between them.
        assertEquals(2 * entries.length - 1, log.getChildCount());
        // The "$" markers in the resource text are shown as bullets.
        assertEquals(entries[0].replace("$", "\u2022"), ((TextView) log.getChildAt(0)).getText().toString());
        for (int id : new int[] { R.id.Function_Text_tv, R.id.PrivacyPolicy_Text_tv, R.id.Permissions_Text_tv }) {
            assertFalse(text(about.getWindow().getDecorView(), id).isEmpty());
        }
        assertFalse(text(about.getWindow().getDecorView(), R.id.Function_Text_tv).contains("$"));
    }

    @Test
    public void deviceInfoShowsTheTableAndSharesItAsText() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MB total and 1024 MB free, in bytes, so the shared text must report 4096 − 1024 =
        // 3072 MB used.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Device_Info info = Robolectric.buildActivity(Device_Info.class).setup().get();
        ViewGroup table = info.findViewById(R.id.main_ll);
        assertEquals("Device", ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());
        // The table also holds heading rows, so it has more children than info.rows has entries.
        assertTrue(table.getChildCount() > info.rows.size());
        shadowOf(info).clickMenuItem(R.id.ShareText);
        // The share goes through a chooser whose EXTRA_INTENT carries the ACTION_SEND intent.
        Intent send = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n[ Device ]\n\u2022 Manufacturer : "));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\u2022 Available Memory : 1024 MB\n\u2022 Used Memory : 3072 MB"));
    }

    @Test
    public void deviceInfoKeepsTheModelLineUnderItsTitle() {
        locationSet().commit();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.Device);
        Device_Info info = Robolectric.buildActivity(Device_Info.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The subtitle is the capitalized manufacturer, " .. ", then the model.
        assertEquals(Device_Info.capitalize(Build.MANUFACTURER) + " .. " + Build.MODEL, info.getActionBar().getSubtitle());
    }

    @Test
    public void browserShowsHelpCalibrationAndExportAndSurvivesAMissingAction() throws Exception {
        Browser help = browser(new Intent().putExtra("ACTION", "CAL_HELP_PRAYERS").putExtra("TITLE", "Help").putExtra("HELP_FILE_CODE", 1));
        // Help code 1 must load a page that references help_1.gif.
        assertTrue(shadowOf(help.webView).getLastLoadDataWithBaseURL().data.contains("help_1.gif"));

        prefs().edit().putBoolean("CompassWarningEnabled", true).commit();
        Browser calib = browser(new Intent().putExtra("ACTION", "COMPASS_CALIB").putExtra("TITLE", "Compass"));
        assertTrue(shadowOf(calib.webView).getLastLoadDataWithBaseURL().data.contains("comp_calib_black.gif"));
        assertEquals(View.VISIBLE, calib.findViewById(R.id.CompassCalibration_ll).getVisibility());
        ((CheckBox) calib.findViewById(R.id.AccuracyWarning_cb)).performClick();
        assertFalse(prefs().getBoolean("CompassWarningEnabled", true));

        // The HTML file is written into the app's Export folder first, because the export view
        // loads it by name from that folder.
        File file = new File(AppUtils.getFolder(app, "Export"), "table.html");
        try (FileWriter w = new FileWriter(file)) {
            w.write("<html><body>table</body></html>");
        }
        Browser export = browser(new Intent().putExtra("ACTION", "CAL_EXPORT").putExtra("TITLE", "Table").putExtra("FILE-NAME", "table.html"));
        assertEquals("file://" + file.getPath(), shadowOf(export.webView).getLastLoadedUrl());
        shadowOf(export).clickMenuItem(R.id.openWith);
        assertEquals(Intent.ACTION_VIEW, chosen(export).getAction());
        shadowOf(export).clickMenuItem(R.id.shareHtml);
        assertEquals("text/html", chosen(export).getType());
        shadowOf(export).clickMenuItem(R.id.shareImage);
        assertEquals("image/png", chosen(export).getType());
        shadowOf(export).clickMenuItem(R.id.sharePdf); // Robolectric has no PDF engine (the document stays closed): the error message, no share
        assertNull(shadowOf(export).getNextStartedActivity());
        assertEquals(app.getString(R.string.Error_CannotExportToFile), ShadowToast.getTextOfLatestToast());
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(export).clickMenuItem(R.id.print));
        shadowOf(export).clickMenuItem(R.id.fileInfo);
        assertEquals(file.getPath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Without an ACTION extra, or with no extras at all, the browser finishes instead of
        // showing a page.
        assertTrue(browser(new Intent().putExtra("TITLE", "none")).isFinishing());
        assertTrue(Robolectric.buildActivity(Browser.class).setup().get().isFinishing());
    }

    @Test
    public void calendarHelpShowsThePageOfEachTypeSent() {
        // Each of the four known types builds the help layout and keeps the screen open.
        for (String type : new String[] { "ECLIPSE", "MOON-SIGHT", "SEASONS", "PRAYERS" }) {
            Activity help = Robolectric.buildActivity(Help_Calendar.class, new Intent(app, Help_Calendar.class).putExtra("TYPE", type)).setup().get();
            assertNotNull(type, help.findViewById(R.id.allArea_ll));
            assertFalse(help.isFinishing());
        }
        // An unknown type finishes the screen.
        assertTrue(Robolectric.buildActivity(Help_Calendar.class, new Intent(app, Help_Calendar.class).putExtra("TYPE", "X")).setup().get().isFinishing());
    }

    // --------------------------------------------------------------------------------------------

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Returns the editor uncommitted, so a caller can chain more keys and must call commit itself.
     */
    private SharedPreferences.Editor locationSet() {
        return prefs().edit().putBoolean("LocationIsSet", true);
    }

    /**
     * The root may be a screen's decor view, an action bar view or a list row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertExitDialogFinishes(Activity screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must show ExitNow and leave the screen open until its positive button is
        // pressed and the looper is drained.
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.ExitNow), shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    private Browser browser(Intent extras) {
        // The extras intent is pointed at Browser here, so callers pass only extras.
        Browser browser = Robolectric.buildActivity(Browser.class, extras.setClass(app, Browser.class)).setup().get();
        // The short wait lets the screen's delayed page load run before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return browser;
    }

    /** The intent inside the chooser the screen started last. */
    private static Intent chosen(Activity screen) {
        // Unwraps the chooser's EXTRA_INTENT. Reading the started activity consumes it from the
        // shadow's queue.
        return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
