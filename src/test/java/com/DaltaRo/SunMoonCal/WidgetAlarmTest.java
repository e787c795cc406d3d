/*
 * Tests the app's widget providers, alarm receivers, alarm scheduler and small activities under
 * Robolectric, then reads back what the shadow managers recorded: widget views, scheduled alarms,
 * posted notifications, started activities and toasts. Each test writes preferences, calls a
 * provider, receiver, scheduler or activity directly, and asserts on the shadows. setUp sets the
 * same location flag and zone before every test. The helpers at the end create widgets, filter
 * scheduled alarms by receiver class and request code, and build a prayer alarm due at a chosen
 * distance from now. Timing checks compare against System.currentTimeMillis with small tolerances,
 * so they keep passing when the clock moves during a test.
 */
package com.DaltaRo.SunMoonCal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.alarm.AlarmScheduler;
import app.sunmoon.AppReceiver;
import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;

/**
 * Widgets, alarms and notifications, through Robolectric's AppWidgetManager,
 * AlarmManager and NotificationManager: one test per job, then the rules the alarms rest on.
 * The location is Bahrain (the defaults) in its own zone, GMT+3.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * The shadow creates widget instances, renders their views and switches pin support on and
     * off. scheduled() reads the alarm manager's shadow.
     */
    private final ShadowAppWidgetManager shadowWidgets = shadowOf(widgets);
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        // Runs every paused-looper AsyncTask inline on the calling thread, so any background work
        // started by a widget update finishes before the test's assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // commit() writes the values at once rather than in the background. The zone 3.0 matches
        // the GMT+3 calendar used for today's date below.
        prefs().edit().putBoolean("LocationIsSet", true).putString("GPS_TimeZone", "3.0").commit();
    }

    @Test
    public void widgetsShowTheDatesPrayersAndSunTimesOfTheLocation() {
        prefs().edit().putInt("WidgetFontAdj_Prayers", 2).commit();
        // The date is taken in the location's zone, not the device's: at 22:00 UTC it is already
        // the next day in GMT+3, and the widget must show that day.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        View dates = widget(WProv_Dates_2x1.class, R.layout.widget_dates);
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + " " + today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)
                + " " + today.get(Calendar.YEAR), text(dates, R.id.w_date1_tv));
        // The pattern is a day number, a month name without digits, and a year from 1400 to 1499.
        assertTrue(text(dates, R.id.w_date2_tv).matches("\\d+ \\D+ 14\\d\\d")); // the lunar Hijri date

        View prayers = widget(WProv_Prayers_2x1.class, R.layout.widget_prayers);
        int[] times = { R.id.w_p1_time_tv, R.id.w_p2_time_tv, R.id.w_p3_time_tv, R.id.w_p4_time_tv, R.id.w_p5_time_tv };
        // These are inclusive hour ranges, one per prayer in widget order. The first two
        // characters of each time are parsed as the hour, so the times must be two-digit 24-hour
        // values.
        int[][] hours = { { 3, 5 }, { 11, 12 }, { 14, 15 }, { 16, 18 }, { 18, 20 } }; // Bahrain, all year
        for (int i = 0; i < 5; i++) {
            int hour = Integer.parseInt(text(prayers, times[i]).substring(0, 2));
            assertTrue(text(prayers, times[i]), hour >= hours[i][0] && hour <= hours[i][1]);
        }
        // sp() turns 14sp into pixels. The test expects the first prayer time at 14sp even though
        // a font adjustment of 2 was stored before the widget was created.
        assertEquals(sp(14), ((TextView) prayers.findViewById(R.id.w_p1_time_tv)).getTextSize(), 0.01f);

        View next = widget(WProv_NextPrayer_2x1.class, R.layout.widget_nextprayer);
        assertTrue(List.of("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha").contains(text(next, R.id.w_prayerName_tv)));
        assertTrue(text(next, R.id.w_prayerTime_tv).matches("\\d\\d:\\d\\d"));
        // The countdown's hours may have any number of digits; its minutes always have two.
        assertTrue(text(next, R.id.w_countdown_tv).matches("\\d+:\\d\\d"));

        View sun = widget(WProv_SunTimes_2x1.class, R.layout.widget_suntimes);
        // The label and the time are separated by two spaces.
        assertTrue(text(sun, R.id.w_sunRise_tv), text(sun, R.id.w_sunRise_tv).matches("Sunrise  0[4-6]:\\d\\d"));
        assertTrue(text(sun, R.id.w_sunSet_tv), text(sun, R.id.w_sunSet_tv).matches("Sunset  1[6-8]:\\d\\d"));
    }

    @Test
    public void enablingAWidgetSetsItsRefreshAlarmAndDisablingCancelsIt() {
        AppWidgetProvider[] providers = { new WProv_Dates_2x1(), new WProv_NextPrayer_2x1(), new WProv_Prayers_2x1(), new WProv_SunTimes_2x1() };
        // Each provider is enabled and then disabled before the next one starts. If an alarm were
        // left behind, only() would see two alarms and fail.
        for (int i = 0; i < 4; i++) {
            providers[i].onEnabled(app);
            ScheduledAlarm alarm = only(pAlarmRecvr_Widgets.class);
            // The expected request codes are 30, 31, 32 and 33, following the provider order in
            // the array.
            assertEquals(30 + i, shadowOf(alarm.operation).getRequestCode());
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            providers[i].onDisabled(app);
            assertTrue(scheduled(pAlarmRecvr_Widgets.class).isEmpty());
        }
    }

    @Test
    public void widgetsRefreshAtTheLocationsMidnightWhenItsZoneIsNotTheDevices() {
        // Adding 11 hours keeps the location's zone away from the device's, so a refresh at device
        // midnight would be caught. The preference holds the zone as a string.
        double zone = AppUtils.deviceTimeZone() + 11;
        prefs().edit().putString("GPS_TimeZone", String.valueOf(zone)).commit();
        widget(WProv_Dates_2x1.class, R.layout.widget_dates);
        // Clears the alarm set when the widget was created, so only() sees just the alarm the
        // receiver schedules.
        alarms.cancelAll();
        new pAlarmRecvr_Widgets().onReceive(app, new Intent());
        long offset = Math.round(zone * 3600000.0);
        // Shifts now into location time, floors it to the start of that day, adds a day and shifts
        // back. For zone 3 the offset is 10,800,000 ms; from now = 1,000,000,000 that gives
        // 1,010,800,000, floored to 950,400,000, plus a day 1,036,800,000, minus the offset
        // 1,026,000,000. floorDiv keeps the result right for negative sums.
        long midnight = Math.floorDiv(System.currentTimeMillis() + offset, 86400000L) * 86400000L + 86400000L - offset;
        long at = only(pAlarmRecvr_Widgets.class).triggerAtTime;
        // The alarm may ring up to 10 seconds after the location's midnight, but never before it.
        assertTrue(at + " vs " + midnight, at >= midnight && at < midnight + 10000L);
    }

    @Test
    public void widgetButtonsOpenTheCalendarPageAndTheFontSizer() {
        View sun = widget(WProv_SunTimes_2x1.class, R.layout.widget_suntimes);
        ImageView button = sun.findViewById(R.id.w_calLauncher);
        // getCreatedFromResId reports which drawable resource the button's image was loaded from.
        assertEquals(R.drawable.ic_widget_cal, shadowOf(button.getDrawable()).getCreatedFromResId()); // a word, not the app's icon
        button.performClick();
        idle();
        Intent calendar = shadowOf(app).getNextStartedActivity();
        assertEquals(Calndr.class.getName(), calendar.getComponent().getClassName());
        // The calendar page is expected to receive STARTER 2.
        assertEquals(2, calendar.getIntExtra("STARTER", -1));
        sun.findViewById(R.id.w_fontSizer).performClick();
        idle();
        Intent sizer = shadowOf(app).getNextStartedActivity();
        assertEquals(WFont_Sizer.class.getName(), sizer.getComponent().getClassName());
        // The font sizer receives wID 33, the same number as the sun-times refresh alarm. The
        // prayers widget uses 32 in the font test below.
        assertEquals(33, sizer.getIntExtra("wID", -1));
    }

    @Test
    public void tapsOnTheWidgetsShowTheNextEventPrayerAndSunCountdown() {
        // (?s) lets .* span newlines. The text is three lines: a word, a day, a word and a
        // four-digit year; then any line; then a line that is not empty.
        assertTrue(tap(WProv_Dates_2x1.class, R.layout.widget_dates).matches("(?s)\\S+ \\d+ \\S+ \\d{4}\n.*\n.+"));
        assertTrue(tap(WProv_NextPrayer_2x1.class, R.layout.widget_nextprayer)
                .matches("Next prayer : (Fajr|Dhuhr|Asr|Maghrib|Isha)  \\(\\d\\d:\\d\\d\\)\nTime left : \\d+:\\d\\d"));
        assertTrue(tap(WProv_SunTimes_2x1.class, R.layout.widget_suntimes)
                .matches("Sun(rise|set)( \\(Tomorrow\\))?\nTime left : \\d+:\\d\\d"));
    }

    @Test
    public void fontSizerChangesTheWidgetsFontAndClosesWithItsPopup() {
        View prayers = widget(WProv_Prayers_2x1.class, R.layout.widget_prayers);
        // setup() runs create, start and resume. idle() then lets the sizer's popup appear before
        // it is fetched.
        WFont_Sizer sizer = Robolectric.buildActivity(WFont_Sizer.class, new Intent(app, WFont_Sizer.class).putExtra("wID", 32)).setup().get();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.increase_iv).performClick();
        popup.getContentView().findViewById(R.id.increase_iv).performClick();
        // Two taps on increase store an adjustment of 2 for the prayers widget.
        assertEquals(2, prefs().getInt("WidgetFontAdj_Prayers", 0));
        assertEquals(sp(14), ((TextView) prayers.findViewById(R.id.w_p1_time_tv)).getTextSize(), 0.01f);
        popup.getContentView().findViewById(R.id.reset_btn).performClick();
        // The default of -1 makes this fail if the key were missing. Reset is expected to store 0,
        // whereas the main page's reset below removes the key.
        assertEquals(0, prefs().getInt("WidgetFontAdj_Prayers", -1));
        popup.dismiss();
        // Dismissing the popup is expected to finish the sizer activity.
        assertTrue(sizer.isFinishing());
    }

    @Test
    public void toasterShowsItsTextAndClosesAfterItsDelayOnTouchOrPause() {
        Intent intent = new Intent(app, Toaster.class).putExtra("TEXT", "one<BR>two");
        Toaster toaster = Robolectric.buildActivity(Toaster.class, intent).setup().get();
        // The <BR> in the extra is expected to appear as a line break.
        assertEquals("one\ntwo", toaster.textView.getText().toString());
        // Together with the next check, this brackets the close delay: the toaster is still open
        // after 3000 ms and closed after 3600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(toaster.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(toaster.isFinishing());
        Toaster touched = Robolectric.buildActivity(Toaster.class, new Intent(intent).putExtra("TEXT", "x")).setup().get();
        // A single ACTION_DOWN at point (1,1) is expected to close it.
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(touched.isFinishing());
        ActivityController<Toaster> paused = Robolectric.buildActivity(Toaster.class, new Intent(intent).putExtra("TEXT", "x")).setup();
        paused.pause();
        assertTrue(paused.get().isFinishing());
        // Extras without the text close it at once.
        Toaster empty = Robolectric.buildActivity(Toaster.class, new Intent(app, Toaster.class).putExtra("IS_HTML", true)).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void mainPagePinsEachWidgetAndResetsTheirFonts() {
        // With pin support on, each pin request creates a widget instance in the shadow, which
        // getAppWidgetIds then counts.
        shadowWidgets.setRequestPinAppWidgetSupported(true);
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        int[] items = { R.id.AppWidget_Dates, R.id.AppWidget_NextPrayer, R.id.AppWidget_PrayerTimes, R.id.AppWidget_SunTimes };
        Class<?>[] providers = { WProv_Dates_2x1.class, WProv_NextPrayer_2x1.class, WProv_Prayers_2x1.class, WProv_SunTimes_2x1.class };
        for (int i = 0; i < 4; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(1, widgets.getAppWidgetIds(new ComponentName(app, providers[i])).length);
        }
        // This adds a second Dates widget next to the pinned one, so the reset can be seen
        // redrawing a rendered view.
        View dates = widget(WProv_Dates_2x1.class, R.layout.widget_dates);
        prefs().edit().putInt("WidgetFontAdj_Dates", 4).commit();
        shadowOf(main).clickMenuItem(R.id.ResetWidgets);
        // The reset is expected to remove the font key and redraw the widget at 14sp. It should
        // then leave four widget refresh alarms, one per provider class, as with the request codes
        // 30 to 33.
        assertFalse(prefs().contains("WidgetFontAdj_Dates"));
        assertEquals(sp(14), ((TextView) dates.findViewById(R.id.w_date1_tv)).getTextSize(), 0.01f);
        assertEquals(4, scheduled(pAlarmRecvr_Widgets.class).size());

        shadowWidgets.setRequestPinAppWidgetSupported(false);
        shadowOf(main).clickMenuItem(R.id.AppWidget_Dates);
        // Without pin support, the same menu item is expected to show the Widget_PinNotSupported
        // toast.
        assertEquals(app.getString(R.string.Widget_PinNotSupported), ShadowToast.getTextOfLatestToast());
    }

    /** Slot 10*d + k: day d (0 today, 1 tomorrow), prayer k+1 (Alarm_id 2) or, for k 5, the events (id 16). */
    @Test
    public void alarmsFillTheirSlotsInTheFutureAndFollowTheAdjustment() {
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        AlarmScheduler.scheduleAll(app);
        long now = System.currentTimeMillis();
        List<ScheduledAlarm> list = scheduled(pAlarmRecvr_Alarm.class);
        assertTrue(list.size() >= 5);
        // The array is indexed by request code, and 20 entries cover the slots 0 to 15. An empty
        // entry stays 0, which marks a slot with no alarm.
        long[] at = new long[20];
        for (ScheduledAlarm alarm : list) {
            int slot = shadowOf(alarm.operation).getRequestCode();
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertTrue(alarm.triggerAtTime > now);
            // Slots whose last digit is 5 carry the events id 16; every other slot carries the
            // prayer id 2.
            assertEquals(slot % 10 == 5 ? 16 : 2, intent.getIntExtra("Alarm_id", 0));
            if (slot % 10 < 5) assertEquals(slot % 10 + 1, intent.getIntExtra("Alarm_prayerNum", 0));
            // the receiver's clock: with no adjustment, the prayer's moment is the one the alarm rings at
            CalendarModel model = new CalendarModel(app);
            model.setToNow();
            // Converts the Julian-day gap between the prayer's moment and now into minutes. For
            // example, a gap of 0.5 days is 720 minutes, so the alarm must be about 43,200,000 ms
            // ahead, give or take one minute.
            double minutes = (intent.getDoubleExtra("Alarm_orig_jd", 0) - model.adjustedJulianDay) * 1440.0;
            assertEquals((alarm.triggerAtTime - now) / 60000.0, minutes, 1.0);
            at[slot] = alarm.triggerAtTime;
        }
        for (int k = 0; k < 4; k++) {
            // Tomorrow's slots 10 to 14 must all be filled and rise in prayer order.
            assertTrue(at[10 + k] > 0 && at[10 + k] < at[10 + k + 1]);
            // A slot for today that is still in the future must ring about a day before
            // tomorrow's: at[11] − at[1] = 86,400,000 ± 180,000 ms, which allows for the few
            // minutes a prayer moves from day to day.
            if (at[k] > 0) assertEquals(86400000.0, at[10 + k] - at[k], 180000.0);
        }
        prefs().edit().putString("Alarm_AdjMinutes", "-10").commit();
        AlarmScheduler.scheduleAll(app);
        for (ScheduledAlarm alarm : scheduled(pAlarmRecvr_Alarm.class)) {
            int slot = shadowOf(alarm.operation).getRequestCode();
            // Only slot 11 is compared, because tomorrow's slots exist whatever the time of day.
            // An adjustment of −10 moves it exactly 600,000 ms earlier.
            if (slot == 11) assertEquals(at[11] - 600000L, alarm.triggerAtTime);
        }
    }

    @Test
    public void alarmNotifiesWithinFifteenMinutesMutesCombinedPrayersAndReschedules() {
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        // Alarms 16 minutes early or late post nothing, while one 14 minutes past is posted. This
        // brackets the 15-minute window.
        assertEquals(0, receiveAlarm(2, -16).size());
        assertEquals(0, receiveAlarm(2, 16).size());
        assertFalse(scheduled(pAlarmRecvr_Alarm.class).isEmpty()); // rescheduled after each alarm
        List<Notification> posted = receiveAlarm(2, -14);
        assertEquals(1, posted.size());
        assertEquals("notif_chan_prayer", posted.get(0).getChannelId());
        assertEquals("Prayer time", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Dhuhr  ("));
        // getAllNotifications accumulates notifications, so the count is cleared before the next
        // checks.
        notifications.cancelAll();
        prefs().edit().putString("PrayerMethod", "1").commit(); // a method with 3 prayers
        assertEquals(0, receiveAlarm(3, 0).size());
        // Under the three-prayer method, prayer 3 (Asr) stays silent and prayer 4 (Maghrib) is
        // posted.
        assertEquals(1, receiveAlarm(4, 0).size());
    }

    /** With 3 prayers a day Asr goes with Dhuhr and Isha with Maghrib, and neither rings alone. */
    @Test
    public void alarmTabListsNoMutedPrayersOnThreePrayerDays() {
        prefs().edit().putBoolean("Alarm_IsActive", true).putString("PrayerMethod", "1").commit();
        // Tab 3 opens the alarm settings. idle() lets its info text be filled in.
        Pref_Main settings = Robolectric.buildActivity(Pref_Main.class, new Intent(app, Pref_Main.class).putExtra("TAB-NUM", 3)).setup().get();
        idle();
        String list = text(settings.getWindow().getDecorView(), R.id.item_Alarm_Info_tv);
        assertTrue(list, list.contains(": Dhuhr and Asr") && list.contains(": Maghrib and Isha"));
        // The pattern fails if any entry reads ": Asr" or ": Isha" directly, which would mean one
        // of these prayers is listed on its own.
        assertFalse(list, list.matches("(?s).*: (Asr|Isha)\\b.*"));
        for (ScheduledAlarm alarm : scheduled(pAlarmRecvr_Alarm.class)) {
            int prayerNum = shadowOf(alarm.operation).getSavedIntent().getIntExtra("Alarm_prayerNum", 0);
            // No scheduled alarm may carry prayer 3 or 5.
            assertTrue(prayerNum != 3 && prayerNum != 5);
        }
    }

    /** Alarm_orig_jd is the prayer's own moment; the alarm rings Alarm_AdjMinutes from it. */
    @Test
    public void adjustedAlarmCarriesAndShowsThePrayersOwnTime() {
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        AlarmScheduler.scheduleAll(app);
        ScheduledAlarm plain = slot(11);
        prefs().edit().putString("Alarm_AdjMinutes", "-30").commit();
        AlarmScheduler.scheduleAll(app);
        ScheduledAlarm early = slot(11); // tomorrow's Dhuhr
        // An adjustment of −30 minutes moves the alarm exactly 1,800,000 ms earlier.
        assertEquals(plain.triggerAtTime - 1800000L, early.triggerAtTime);
        // The defaults 0 and 1 differ, so the values can only be equal if both intents carry the
        // extra.
        assertEquals(shadowOf(plain.operation).getSavedIntent().getDoubleExtra("Alarm_orig_jd", 0),
                shadowOf(early.operation).getSavedIntent().getDoubleExtra("Alarm_orig_jd", 1), 1e-6);

        List<Notification> posted = receiveAlarm(2, 30); // rings 30 minutes before the prayer
        assertEquals(1, posted.size());
        String text = posted.get(0).extras.getString(Notification.EXTRA_TEXT);
        // Captures the hour and minute of the prayer time shown in parentheses; the seconds are
        // ignored.
        Matcher time = Pattern.compile("Dhuhr  \\(.* (\\d\\d):(\\d\\d):\\d\\d\\)").matcher(text);
        assertTrue(text, time.matches());
        Calendar now = Calendar.getInstance();
        // Minutes from the device clock to the shown time, wrapped into a day. For example, 12:05
        // against 11:36 gives 725 − 696 = 29; 00:10 against 23:41 gives (10 − 1421 + 1440) % 1440
        // = 29.
        int ahead = (Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))
                - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) + 1440) % 1440;
        // The result can be 29 or 30, because the seconds are dropped from both times.
        assertTrue(text, ahead == 29 || ahead == 30);
    }

    @Test
    public void turningAlarmsOffCancelsEverySlot() {
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        AlarmScheduler.scheduleAll(app);
        prefs().edit().putBoolean("Alarm_IsActive", false).commit();
        // With alarms switched off, a received alarm must leave no prayer alarms scheduled.
        receiveAlarm(2, 0);
        assertTrue(scheduled(pAlarmRecvr_Alarm.class).isEmpty());
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        AlarmScheduler.scheduleAll(app);
        prefs().edit().putBoolean("Alarm_IsActive", false).commit();
        // scheduleAll with alarms off must cancel every slot, and getAlarmData must then report
        // nothing.
        AlarmScheduler.scheduleAll(app);
        assertTrue(scheduled(pAlarmRecvr_Alarm.class).isEmpty());
        assertEquals("", AlarmScheduler.getAlarmData(new CalendarModel(app)));
    }

    @Test
    public void systemBroadcastsRescheduleWarnOfTheZoneAndResetChannelsAndWidgets() {
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        widget(WProv_Dates_2x1.class, R.layout.widget_dates);
        for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED }) {
            // Each action starts with no alarms, so whatever is found afterwards came from the
            // system receiver. One Dates widget exists, so one refresh alarm is expected.
            alarms.cancelAll();
            new pAlarmRecvr_system().onReceive(app, new Intent(action));
            assertFalse(scheduled(pAlarmRecvr_Alarm.class).isEmpty());
            assertEquals(1, scheduled(pAlarmRecvr_Widgets.class).size());
        }
        // A one-hour gap between the location's zone and the device's is expected to post
        // notification 40 on the time-zone channel.
        prefs().edit().putString("GPS_TimeZone", String.valueOf(AppUtils.deviceTimeZone() + 1)).commit();
        new pAlarmRecvr_system().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Notification zone = shadowOf(notifications).getNotification(40);
        assertEquals("notif_chan_timezone", zone.getChannelId());
        assertEquals(app.getString(R.string.TimezoneChanged), zone.extras.getString(Notification.EXTRA_TITLE));
        // Once the zones match, the warning must be removed and its flag cleared. The default of
        // true makes the false check strict.
        prefs().edit().putString("GPS_TimeZone", String.valueOf(AppUtils.deviceTimeZone())).putBoolean("TimeZoneWarning", true).commit();
        new pAlarmRecvr_system().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertNull(shadowOf(notifications).getNotification(40));
        assertFalse(prefs().getBoolean("TimeZoneWarning", true));

        // The prayer channel is deleted, so the locale broadcast must create it again, with its
        // English name.
        notifications.deleteNotificationChannel("notif_chan_prayer");
        new pAlarmRecvr_system().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED)); // channels named anew
        assertEquals("Prayer times", notifications.getNotificationChannel("notif_chan_prayer").getName().toString());
        // After a package replace, an unknown channel must be gone, the prayer channel kept and
        // one widget refresh alarm set.
        notifications.createNotificationChannel(new NotificationChannel("old_channel", "old", NotificationManager.IMPORTANCE_LOW));
        alarms.cancelAll();
        new pAlarmRecvr_system().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(notifications.getNotificationChannel("old_channel"));
        assertNotNull(notifications.getNotificationChannel("notif_chan_prayer"));
        assertEquals(1, scheduled(pAlarmRecvr_Widgets.class).size());
    }

    @Test
    public void widgetAlarmRedrawsTheWidgetsAndAnyAlarmPostsItsNotification() {
        View dates = widget(WProv_Dates_2x1.class, R.layout.widget_dates);
        // An adjustment of 3 should make the next refresh draw the date at 17sp, which is 14 + 3.
        prefs().edit().putInt("WidgetFontAdj_Dates", 3).commit();
        alarms.cancelAll();
        new pAlarmRecvr_Widgets().onReceive(app, new Intent());
        assertEquals(sp(17), ((TextView) dates.findViewById(R.id.w_date1_tv)).getTextSize(), 0.01f);
        assertEquals(1, scheduled(pAlarmRecvr_Widgets.class).size());
        // This receiver is expected to post notification 1000 on the "other" channel.
        new pAlarmRecvr_AnyAlarm().onReceive(app, new Intent());
        assertEquals("notif_chan_other", shadowOf(notifications).getNotification(1000).getChannelId());
    }

    @Test
    public void settingsReceiverShowsTheRungAlarmListAndIsUnregistered() {
        prefs().edit().putBoolean("Alarm_IsActive", true).commit();
        ActivityController<Pref_Main> controller = Robolectric.buildActivity(Pref_Main.class,
                new Intent(app, Pref_Main.class).putExtra("TAB-NUM", 3)).setup();
        Pref_Main settings = controller.get();
        idle();
        // Clearing the text first means the startsWith check can only pass if the rung alarm
        // rewrote it.
        settings.alarmInfoText = "";
        receiveAlarm(2, 0); // a rung alarm tells the open settings screen
        idle();
        assertTrue(settings.alarmInfoText.startsWith("<strong>" + app.getString(R.string.Alarm_Scheduled)));
        assertTrue(text(settings.getWindow().getDecorView(), R.id.item_Alarm_Info_tv).startsWith(app.getString(R.string.Alarm_Scheduled)));
        AppReceiver receiver = settings.receiver;
        // After destroy, the receiver the screen registered must be unregistered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == receiver));
    }

    // --------------------------------------------------------------------------------------------

    private static void idle() {
        // Runs every task queued on the main looper, such as posted clicks, popups and AsyncTask
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private View widget(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget returns the new widget id, and getViewFor returns the views the provider
        // rendered for it.
        return shadowWidgets.getViewFor(shadowWidgets.createWidget(provider, layout));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private float sp(float value) {
        // Multiplies the value by the display's scaled density, so at a scale of 2.0, 14sp becomes
        // 28 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, app.getResources().getDisplayMetrics());
    }

    /** Taps the whole widget area and returns the text of the Toaster it opens. */
    private String tap(Class<? extends AppWidgetProvider> provider, int layout) {
        widget(provider, layout).findViewById(R.id.w_allArea).performClick();
        idle();
        // The tap must start the Toaster. Its TEXT extra is what the tests match.
        Intent toast = shadowOf(app).getNextStartedActivity();
        assertEquals(Toaster.class.getName(), toast.getComponent().getClassName());
        return toast.getStringExtra("TEXT");
    }

    private List<ScheduledAlarm> scheduled(Class<?> receiver) {
        List<ScheduledAlarm> list = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // An alarm is kept when the intent saved in its PendingIntent targets the given
            // receiver class.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) list.add(alarm);
        }
        return list;
    }

    private ScheduledAlarm slot(int slot) {
        for (ScheduledAlarm alarm : scheduled(pAlarmRecvr_Alarm.class)) {
            // Returns the first prayer alarm with this request code. Tests use it for slot 11,
            // tomorrow's Dhuhr.
            if (shadowOf(alarm.operation).getRequestCode() == slot) return alarm;
        }
        throw new AssertionError("no alarm in slot " + slot);
    }

    private ScheduledAlarm only(Class<?> receiver) {
        List<ScheduledAlarm> list = scheduled(receiver);
        // Fails unless exactly one alarm targets the receiver.
        assertEquals(1, list.size());
        return list.get(0);
    }

    /** Delivers prayer alarm prayerNum as due minutesFromNow, and returns what is posted. */
    private List<Notification> receiveAlarm(int prayerNum, int minutesFromNow) {
        CalendarModel model = new CalendarModel(app);
        model.setToNow();
        // Uses slot prayerNum − 1, today's slot for that prayer. The prayer's moment is now plus
        // minutesFromNow/1440 days; for example, −14 gives about 0.00972 days earlier. Title and
        // subject are left empty.
        Intent intent = AlarmScheduler.alarmIntent(app, prayerNum - 1).putExtra("Alarm_id", 2).putExtra("Alarm_prayerNum", prayerNum)
                .putExtra("Alarm_orig_jd", model.adjustedJulianDay + minutesFromNow / 1440.0)
                .putExtra("Alarm_title", "").putExtra("Alarm_subject", "");
        // Calls the receiver directly, then idles so anything it posts to the main looper lands
        // before notifications are read.
        new pAlarmRecvr_Alarm().onReceive(app, intent);
        idle();
        return shadowOf(notifications).getAllNotifications();
    }
}
