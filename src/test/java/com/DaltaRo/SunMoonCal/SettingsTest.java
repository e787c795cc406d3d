/*
 * Drives the settings and location screens under Robolectric as a user would, then checks what
 * lands in the default shared preferences and what the screens show. Each test builds a screen
 * through a small helper (main, list, openFavourites) and presses views or menu items with click.
 * It answers dialogs with choose, ok or type, and hands a started screen's result back with
 * answer. Every helper that causes a dialog, a result or a post drains the main looper before it
 * returns, so a test's next line already sees that work done. Screens with running timers go
 * through the running rule so that they are torn down when the test ends.
 */
package com.DaltaRo.SunMoonCal;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.alarm.AlarmScheduler;
import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;

/**
 * Settings and location setup: one test per job, driven as a user would, then the rules
 * the saving rests on. AsyncTasks run inline; results, dialog clicks and posts come on idle().
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Ends the calendar, compass and map screens that a test sets up, and their timers with them. */
    @Rule
    public final RunningScreens running = new RunningScreens();

    /**
     * Favourite entries in the six-field, semicolon-separated form that the FavLoc-N slots hold.
     * OMAN is the exact string expected when the location stored at the start of the favourites
     * test is added, so its fields must match what the add code writes.
     */
    private static final String QATAR = "Qatar;Doha;25.2854;51.531;180.0;0.0";
    private static final String OMAN = "Oman;Muscat;23.588;58.3829;240.0;0.0";
    /**
     * The Robolectric application, shared by every helper that reads preferences, resources or
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Makes each AsyncTask's background part run on the calling thread, so it finishes inside
        // the click that starts it. Its completion is still posted to the main looper, which is
        // why tests call idle() after a save.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void settingsOpenOnTheRequestedTabAndUnknownTabsOnTheFirst() {
        // Tab 4 holds the prayer-time table, and the language row belongs to another tab.
        Pref_Main prayers = main(4);
        assertNotNull(prayers.findViewById(R.id.prayerTime_tl));
        assertNull(prayers.findViewById(R.id.item_Language_tv));
        // Tab 9 has no page, so the screen falls back to the first tab, which is where the
        // language row lives.
        assertNotNull(main(9).findViewById(R.id.item_Language_tv));
    }

    @Test
    public void choiceInItsDialogAndCheckBoxAreSavedAndShownOnReopen() {
        prefs().edit().putString("MT_appVer", AppUtils.appVersion(app)).commit(); // shows the debug options
        click(main(0), R.id.item_ConfirmExit_ll);
        // Item 1 of the confirm-exit list is stored as the boolean true and shown with its label
        // from R.array.ConfirmExitList.
        choose(1);
        Pref_Main general = main(5);
        click(general, R.id.MT_Options_ll);
        click(general, R.id.MT_Debug1_cb);
        assertTrue(prefs().getBoolean("ConfirmExit", false) && prefs().getBoolean("MT_Debug1", false));
        assertEquals(label(R.array.ConfirmExitList, 1), text(main(0), R.id.item_ConfirmExit_tv));
        // A fresh tab-5 screen must tick the box from the saved value, not from state left by the
        // earlier screen.
        assertTrue(((CheckBox) main(5).findViewById(R.id.MT_Debug1_cb)).isChecked());
    }

    @Test
    public void startupScreenPickedFromItsListIsSavedAndShownOnReopen() {
        Pref_Main main = main(0);
        click(main, R.id.item_MainStartup_ll);
        // The startup-screen row opens the no-search menu with request code 2002 and MENU-TYPE 0.
        Intent picker = started(main, Menu_Get_NoSearch.class, 2002);
        assertEquals(0, picker.getIntExtra("MENU-TYPE", -1));
        // The picker's answer carries USER-SELECTION as an int, and the screen saves it as the
        // string "2".
        answer(main, picker, new Intent().putExtra("USER-SELECTION", 2));
        assertEquals("2", prefs().getString("StartupScreen", ""));
        assertEquals(label(R.array.StartupScreenList, 2), text(main(0), R.id.item_MainStartup_tv));
    }

    @Test
    public void resetFromTheMenuOnAnotherTabRestoresTheDefaults() {
        prefs().edit().putBoolean("ConfirmExit", true).putString("StartupScreen", "3").commit();
        // Opened on tab 2 so that the reset is shown to work from a tab other than the first. Menu
        // item 0 is the reset, which asks for confirmation before it acts.
        ActivityController<Pref_Main> screen = Robolectric.buildActivity(Pref_Main.class, intent(Pref_Main.class, "TAB-NUM", 2)).setup();
        shadowOf(screen.get()).clickMenuItem(0);
        idle();
        ok();
        // The wait gives the delayed posts that follow the reset time to run before the checks.
        idleFor(400);
        assertFalse(prefs().contains("ConfirmExit") || prefs().contains("StartupScreen"));
        // The reset removes ConfirmExit and StartupScreen but leaves LocationIsSet true.
        assertTrue(prefs().getBoolean("LocationIsSet", false));
        assertEquals(app.getString(R.string.Info_PleaseCloseApp), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().calModel.confirmExit); // the recreated screen
    }

    @Test
    public void mapIsStartedInPickModeAndTheLocationItReturnsIsSavedAndShown() {
        Pref_Main main = main(1);
        click(main, R.id.Tab_Loc_Map_ll);
        // The map row starts Map for a result with request code 2001 and mapMode 1.
        Intent map = started(main, Map.class, 2001);
        assertEquals(1, map.getIntExtra("mapMode", 0));
        // What the map does in mode 1 on OK (Map.refresh): the pick is stored, then RESULT_OK.
        AppUtils.storeLocation(app, "Oman", "Muscat", "23.588", "58.3829", "0", "4.0", "0");
        // Map returns RESULT_OK with no data, so the settings screen must read the stored pick
        // back from preferences.
        answer(main, map, null);
        assertTrue(prefs().contains("ConfirmExit")); // written only by a PrefSaveTask save
        assertEquals("Muscat", text(main, R.id.item_Loc_City_tv));
    }

    @Test
    public void countryFromTheListWithNoCityFilesShowsNotFoundAndNoCityList() {
        // MODE 1 opens the list screen for choosing a country and then a city.
        ActivityController<Pref_Loc_List_main> screen =
                Robolectric.buildActivity(Pref_Loc_List_main.class, intent(Pref_Loc_List_main.class, "MODE", 1)).setup();
        Pref_Loc_List_main list = screen.get();
        click(list, R.id.Country_btn);
        // The country button starts the search picker with request code 1 and MODE 0, and passes
        // the country names as ARRAY.
        Intent picker = started(list, Menu_Get_Search_General.class, 1);
        assertEquals(0, picker.getIntExtra("MODE", -1));
        assertTrue(Arrays.asList(picker.getStringArrayExtra("ARRAY")).contains("Oman"));
        screen.pause(); // the picker covers the screen, which resumes after the result
        answer(list, picker, new Intent().putExtra("MODE", 0).putExtra("VALUE", "Oman"));
        screen.resume();
        // Oman has no city files, so the pick produces a toast that contains the NotFound text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.NotFound)));
        assertEquals("Oman", text(list, R.id.Country_btn));
        click(list, R.id.City_btn);
        // With no city list for the country, the city button starts nothing and shows an error
        // dialog instead.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.Error_NotListForThisCountry), shadowOf(dialog()).getMessage().toString());
        ok();
        // Dismissing that error leaves the list screen open, so the user can pick another country.
        assertFalse(list.isFinishing());
    }

    @Test
    public void cityListWithNoCountryChosenAsksForTheCountryFirst() {
        // An empty GPS_LocationName counts as no country chosen.
        prefs().edit().putString("GPS_LocationName", "").commit();
        click(list(1), R.id.City_btn);
        assertEquals(app.getString(R.string.Error_SelectCountryFirst), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void timeZoneComesFromTheDeviceOrTheListAndSystemSettingsHandOff() {
        // The default zone is process-wide, so it is saved here and restored in finally, where it
        // cannot leak into later tests.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu")); // +5:45, no DST
        try {
            Pref_Loc_List_main list = list(4);
            // Way 0 takes the device zone: +5:45 becomes 5 + 45/60 = 5.75.
            pickZone(list, 0);
            assertEquals("5.75", text(list, R.id.TimeZone_btn));
            pickZone(list, 1);
            choose(19); // "+3.5" in DialogOptionListener's list
            assertEquals("3.5", text(list, R.id.TimeZone_btn));
            // Save stores the zone shown on the button as the string "3.5".
            click(list, R.id.Save_btn);
            assertEquals("3.5", prefs().getString("GPS_TimeZone", ""));
            Pref_Loc_List_main other = list(4);
            // Way 3 hands off to the system date settings and finishes the list screen.
            pickZone(other, 3);
            assertEquals("android.settings.DATE_SETTINGS", shadowOf(other).getNextStartedActivity().getAction());
            assertTrue(other.isFinishing());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void favouriteIsAddedFromTheCurrentLocationOnceAndOneIsLoaded() {
        AppUtils.storeLocation(app, "Oman", "Muscat", "23.588", "58.3829", "0", "4.0", "0");
        prefs().edit().putString("FavLoc-0", QATAR).commit();
        Pref_Loc_Favourite fav = openFavourites();
        // The current location (Oman) goes into the first free slot, FavLoc-1, because FavLoc-0 is
        // taken.
        shadowOf(fav).clickMenuItem(R.id.AddFavoriteLoc);
        idle();
        assertEquals(OMAN, prefs().getString("FavLoc-1", ""));
        // Adding the same place again is refused with AlreadyAdded, and the row count stays at 2.
        shadowOf(fav).clickMenuItem(R.id.AddFavoriteLoc);
        assertEquals(app.getString(R.string.AlreadyAdded), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(fav).getChildCount());
        rows(fav).getChildAt(0).performClick();
        // Loading copies the favourite's fields into the GPS_* location keys and finishes the
        // favourites screen.
        choose(0); // Load
        assertEquals("Qatar", prefs().getString("GPS_LocationName", ""));
        assertEquals("Doha", prefs().getString("GPS_LocationAdd", ""));
        // Parsed and compared as a double with a tolerance, so the check does not depend on how
        // the number was written.
        assertEquals(3.0, Double.parseDouble(prefs().getString("GPS_TimeZone", "")), 1e-9);
        assertTrue(fav.isFinishing());
    }

    @Test
    public void gpsFixAndSatellitesAreShownAndTheFixIsSavedAsTheLocation() {
        // With both location permissions and the GPS feature present, the screen reports GPS as
        // On.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        ActivityController<Pref_Loc_GPS> screen = Robolectric.buildActivity(Pref_Loc_GPS.class).setup();
        Pref_Loc_GPS gps = screen.get();
        assertEquals(app.getString(R.string.On), text(gps, R.id.GPS_Status_right));
        // A complete fix with a time and an elapsed-realtime stamp, whose latitude and bearing the
        // screen displays.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        fix.setBearing(90f);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager manager = shadowOf(gps.locationManager);
        manager.simulateLocation(fix);
        manager.simulateGnssStatusFirstFix(1000);
        manager.simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 35f, 45f, 90f,
                true, true, true, false, 0f, false, 0f).addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 20f, 10f, 180f,
                true, true, false, false, 0f, false, 0f).build()); // satellite 1 used in the fix, 2 not
        idle();
        gps.refreshDisplay(); // what the screen's one-second timer runs
        idle();
        assertEquals("21.4225°", text(gps, R.id.Latitude_right));
        assertEquals("90°", text(gps, R.id.Heading_right));
        // Shown as used/total: satellite 1 is flagged as used in the fix and satellite 2 is not,
        // giving "1/2".
        assertEquals("1/2", text(gps, R.id.Satellites_In_Use_right));
        assertEquals(View.VISIBLE, gps.findViewById(R.id.Save_btn).getVisibility());
        // Save appears only once a fix exists, and it asks for confirmation in a dialog before
        // writing the latitude and longitude.
        click(gps, R.id.Save_btn);
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Time zone : GMT+0")); // the zone the save stores
        ok();
        assertEquals(21.4225, Double.parseDouble(prefs().getString("GPS_Latitude", "0")), 1e-7);
        assertEquals(39.8262, Double.parseDouble(prefs().getString("GPS_Longitude", "0")), 1e-7);
        screen.pause().stop().destroy(); // stops the screen's timer thread
        // Once the screen is destroyed, an empty status must not reach it, so satellitesTotal
        // keeps the 2 from before.
        manager.simulateGnssStatus(new GnssStatus.Builder().build()); // the closed screen hears no more
        idle();
        assertEquals(2, gps.satellitesTotal);
    }

    @Test
    public void gpsRowGoesThroughThePermissionCheckWhichAsksAndHandlesRefusals() {
        Pref_Main main = main(1);
        click(main, R.id.Tab_Loc_GPS_ll);
        // Without permission, the GPS row starts PermissionCheck_Location (request code 2004)
        // instead of the GPS screen.
        Intent ask = started(main, PermissionCheck_Location.class, 2004);
        PermissionCheck_Location first = Robolectric.buildActivity(PermissionCheck_Location.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(2004, request.requestCode);
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Refusing both permissions ends the check screen with RESULT_CANCELED.
        first.onRequestPermissionsResult(2004, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
        // Asked before (the flag the screen keeps): no new request but a dialog to the app's settings.
        prefs().edit().putBoolean("LocPermission", true).commit();
        PermissionCheck_Location again = Robolectric.buildActivity(PermissionCheck_Location.class, ask).setup().get();
        // Because the LocPermission flag says the user was asked before, no new request is made
        // and a dialog is shown instead; OK on it opens the app's details settings.
        assertNull(shadowOf(again).getLastRequestedPermission());
        ok();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
        assertTrue(again.isFinishing());
        // Opened directly without permission, the GPS screen finishes already in onCreate.
        assertTrue(Robolectric.buildActivity(Pref_Loc_GPS.class).create().get().isFinishing());
        // An OK result for request 2004 makes the settings screen start Pref_Loc_GPS with request
        // code 2001.
        answer(main, ask, null); // granted: the GPS screen opens
        started(main, Pref_Loc_GPS.class, 2001);
    }

    @Test
    public void everySettingIsKeptUnderItsKeyAndTypeAndReadsBack() {
        Pref_Main main = main(0);
        // Values set away from the defaults, so the read-back below proves they came through
        // preferences.
        main.calModel.solarHijriMonths = 1;
        main.calModel.hijriModDays = -1;
        main.calModel.fajrAngle = -19.5;
        main.calModel.confirmExit = true;
        main.alarmSoundMode = 2;
        // The save runs as a task and its completion is posted, so idle() must come before the
        // checks.
        main.saveSettingsAsync();
        idle();
        // Each key must be stored with this exact Java type. Reading a key as another type from
        // SharedPreferences throws, so the types matter to any code that reads them.
        assertTypes(String.class, "Language WeekStartingDay CalendarDirection HijriMode HijriModDays PrayerMethod"
                + " PrayerTotal PrayerFajrMethod PrayerAsrMethod PrayerIshaMethod PrayerAngleFajr PrayerAngleMaghrib"
                + " PrayerAngleIsha PrayerAdjustFajr PrayerAdjustDhuhr PrayerAdjustAsr PrayerAdjustMaghrib PrayerAdjustIsha"
                + " Alarm_AdjMinutes Date_Format Time_Format Coordinates_Format DistanceUnit StartupScreen CalStartupBook"
                + " CalStartupPage FontType");
        assertTypes(Integer.class, "SolarHijriMonths Date_Separator Cal1Mode Cal2Mode Alarm_SoundMode");
        assertTypes(Boolean.class, "UseEasternNames UseEasternDigits PrayerShowEvents Alarm_IsActive FullScreen"
                + " ConfirmExit MT_Debug1 MT_Debug2 MT_Debug3 MT_Debug4 LangChanged");
        // A new model built from the same context reads the saved values back.
        CalendarModel back = new CalendarModel(main);
        assertEquals(1, back.solarHijriMonths);
        assertEquals(-1, back.hijriModDays);
        assertEquals(-19.5, back.fajrAngle, 0);
        assertTrue(back.confirmExit);
        assertEquals(2, prefs().getInt("Alarm_SoundMode", 0));
    }

    @Test
    public void favouriteSlotsSkipBadEntriesPackOnDeleteAndStopAtTen() {
        // The middle slot is malformed, so it is skipped and only two rows appear.
        prefs().edit().putString("FavLoc-0", QATAR).putString("FavLoc-1", "broken;entry").putString("FavLoc-2", OMAN).commit();
        Pref_Loc_Favourite fav = openFavourites();
        assertEquals(2, rows(fav).getChildCount());
        // Rows count only valid entries, so row 1 maps to prefs slot 2.
        rows(fav).getChildAt(1).performClick(); // Muscat: row 1, prefs slot 2
        choose(2); // Delete
        assertEquals(QATAR, prefs().getString("FavLoc-0", ""));
        // The rewrite after the delete keeps the valid entries packed from slot 0 and drops the
        // malformed one as well.
        assertFalse(prefs().contains("FavLoc-1") || prefs().contains("FavLoc-2"));
        assertEquals(1, rows(fav).getChildCount());
        SharedPreferences.Editor full = prefs().edit();
        // Ten valid entries fill slots 0 to 9, which is the limit the add checks.
        for (int i = 0; i < 10; i++) full.putString("FavLoc-" + i, "Qatar;Doha " + i + ";25.2854;51.531;180.0;0.0");
        full.commit();
        fav = openFavourites();
        shadowOf(fav).clickMenuItem(R.id.AddFavoriteLoc);
        assertEquals(app.getString(R.string.CannotAddMoreFavorites), ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(fav).getChildCount());
    }

    @Test
    public void coordinatesAndZoneByHandAreRangeCheckedAndSavedAsTheLocation() {
        // Mode 3 opens the list screen for typing coordinates by hand. Each out-of-range or
        // non-numeric value brings up a NotInRange dialog, which must be dismissed.
        Pref_Loc_List_main list = list(3);
        enter(list, R.id.Latitude_btn, "90.5");
        assertRejected();
        // Text that is not a number is refused with the same NotInRange message as a number out of
        // range.
        enter(list, R.id.Longitude_btn, "east");
        assertRejected();
        enter(list, R.id.Latitude_btn, "21.4225");
        enter(list, R.id.Longitude_btn, "-180"); // the edge itself is allowed
        click(list, R.id.Save_btn);
        assertEquals("21.4225", prefs().getString("GPS_Latitude", ""));
        // The longitude is stored after parsing as a double, hence "-180.0", while the latitude
        // keeps the text as it was typed.
        assertEquals("-180.0", prefs().getString("GPS_Longitude", ""));
        assertTrue(list.isFinishing() && prefs().getBoolean("LocationIsSet", false));
        Pref_Loc_List_main zone = list(4);
        // Way 2 in mode 4 lets the user type the zone.
        pickZone(zone, 2);
        type("14.5");
        assertRejected();
        pickZone(zone, 2);
        type("14"); // zones run from -12 to +14
        click(zone, R.id.Save_btn);
        assertEquals("14.0", prefs().getString("GPS_TimeZone", ""));
    }

    @Test
    public void calendarShowsTheClockSolarMonthsAndDateSeparatorAsSet() {
        // Time_Format "1" is expected to give a 12-hour clock with AM/PM.
        prefs().edit().putString("Time_Format", "1").putInt("SolarHijriMonths", 1).putInt("Date_Separator", 0).commit();
        // Set up through the rule, because the calendar's clock timer keeps ticking until the
        // screen stops.
        Calndr calendar = running.setup(Robolectric.buildActivity(Calndr.class, new Intent(app, Calndr.class).putExtra("STARTER", 0)));
        idle();
        assertTrue(text(calendar, R.id.Cal_Time_btn).matches("\\d{1,2}:\\d\\d:\\d\\d [AP]M"));
        int[] solar = ActivityUtils.solarHijriDate(calendar.julianDay);
        // The solar line must be day/month name/year, with the month named in style 1.
        assertEquals(solar[0] + "/" + AppUtils.solarHijriMonthName(solar[1], 1) + "/" + solar[2], calendar.solarHijriLine()); // zodiac names
    }

    @Test
    public void firstRunHidesTheDebugOptionsAndPresetAnglesKeepWesternDigits() {
        // A first run writes the defaults, and those leave the debug options hidden.
        Robolectric.buildActivity(MainPage.class).setup(); // first run: the defaults, then the location tab
        assertEquals(View.GONE, main(5).findViewById(R.id.MT_Options_ll).getVisibility());
        click(main(4), R.id.item_PrayerCopyFrom_ll);
        StringBuilder presets = new StringBuilder();
        // The preset list is read item by item from the latest dialog and joined, then searched
        // for the Fajr angle written with western digits.
        for (int i = 0; i < dialog().getListView().getCount(); i++) presets.append(dialog().getListView().getItemAtPosition(i));
        assertTrue(presets.toString().contains(app.getString(R.string.Prayer_Fajr) + " : -18°"));
    }

    @Test
    public void locationStoredByHandSetsThePrayerAlarmsAgain() {
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        // Schedules the alarms from the default location so there is a baseline time for the Fajr
        // slot.
        AlarmScheduler.scheduleAll(app);
        long fajr = tomorrowsFajrAlarm();
        Pref_Loc_List_main list = list(3);
        enter(list, R.id.Longitude_btn, "35.4578"); // 15° west of the default place: an hour later
        click(list, R.id.Save_btn);
        // At 4 minutes per degree, 15° gives 60 minutes, or 3,600,000 ms. The 2-minute tolerance
        // absorbs the day-to-day drift in prayer times.
        assertEquals(3600000.0, tomorrowsFajrAlarm() - fajr, 120000.0);
    }

    @Test
    public void longitudeTypedInTheLocationEditorShowsEastOrWestAndASignAloneIsRejected() {
        Pref_Loc editor = Robolectric.buildActivity(Pref_Loc.class).setup().get();
        // Clicking a coordinate field opens an edit dialog that type() fills in and confirms.
        click(editor, R.id.Longitude);
        type("58.3829");
        assertEquals("58.3829° E", text(editor, R.id.Longitude));
        click(editor, R.id.Latitude);
        type("-");
        // A bare sign is not a number, so the editor shows a dialog whose message starts with
        // WrongValue.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(app.getString(R.string.WrongValue)));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent carries the action "alarmSlot10" and returns
     * its trigger time. It fails the test when no such alarm is found.
     */
    private long tomorrowsFajrAlarm() {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if ("alarmSlot10".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm.triggerAtTime;
        throw new AssertionError("no alarm in slot 10");
    }

    private SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(app); }

    private Intent intent(Class<?> screen, String key, int value) { return new Intent(app, screen).putExtra(key, value); }

    /**
     * Opens the settings screen on the given tab through the full create-start-resume cycle.
     */
    private Pref_Main main(int tab) { return Robolectric.buildActivity(Pref_Main.class, intent(Pref_Main.class, "TAB-NUM", tab)).setup().get(); }

    /**
     * The MODE extra picks the list screen's job: 1 picks a country and city, 3 takes typed
     * coordinates, and 4 sets the time zone.
     */
    private Pref_Loc_List_main list(int mode) {
        return Robolectric.buildActivity(Pref_Loc_List_main.class, intent(Pref_Loc_List_main.class, "MODE", mode)).setup().get();
    }

    private static Pref_Loc_Favourite openFavourites() { return Robolectric.buildActivity(Pref_Loc_Favourite.class).setup().get(); }

    private static LinearLayout rows(Pref_Loc_Favourite fav) { return fav.findViewById(R.id.favorite_list_ll); }

    /** What `from` started for a result last, checked by class and request code. */
    private static Intent started(Activity from, Class<?> screen, int requestCode) {
        // Each call consumes one entry from the shadow's queue of started activities. If nothing
        // was started, next is null and the next line throws.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * The result code is always RESULT_OK, and a null result Intent stands for a result with no
     * data.
     */
    private static void answer(Activity to, Intent request, Intent result) {
        shadowOf(to).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** The wait lets Pref_Main's 300 ms click lock (ScrollTask) clear. */
    private static void click(Activity screen, int id) {
        // The view must exist on the screen's current layout, or the lookup returns null and the
        // click throws.
        screen.findViewById(id).performClick();
        idleFor(400);
    }

    private static String text(Activity screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

    /**
     * Reads the label straight from the array resource, so the check follows the resource rather
     * than a copy of its text.
     */
    private String label(int array, int index) { return app.getResources().getStringArray(array)[index]; }

    /**
     * Returns only the most recently shown dialog, so each helper acts on the dialog opened by the
     * step just before it.
     */
    private static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    private static void choose(int item) {
        // Clicks the list item at this index, then drains the looper so the choice is handled
        // before the next step.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    private static void ok() {
        // The click's handler may post work, which the idle() that follows runs.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into Pref_Loc_List_main's open edit dialog and presses OK. */
    private static void type(String value) {
        ((EditText) shadowOf(dialog()).getView()).setText(value);
        ok();
    }

    /**
     * Clicks a field's button, which opens its edit dialog, then types the value and confirms it.
     */
    private static void enter(Activity screen, int button, String value) {
        click(screen, button);
        type(value);
    }

    private static void pickZone(Activity screen, int way) {
        click(screen, R.id.TimeZone_btn);
        choose(way);
    }

    private void assertTypes(Class<?> type, String keys) {
        // A missing key reads as null, which isInstance rejects, so an absent key fails just as a
        // wrong type does. The key is used as the failure message.
        for (String key : keys.split(" ")) assertTrue(key, type.isInstance(prefs().getAll().get(key)));
    }

    private void assertRejected() {
        // Checks that the latest dialog is the range error, then dismisses it so the next entry
        // can be made.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(app.getString(R.string.NotInRange)));
        ok();
    }
}
