package app.sunmoon;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.prefs.AppPrefs;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.R;
import com.DaltaRo.SunMoonCal.Toaster;
import com.DaltaRo.SunMoonCal.WFont_Sizer;
import com.DaltaRo.SunMoonCal.WProv_Dates_2x1;
import com.DaltaRo.SunMoonCal.WProv_NextPrayer_2x1;
import com.DaltaRo.SunMoonCal.WProv_Prayers_2x1;
import com.DaltaRo.SunMoonCal.WProv_SunTimes_2x1;
import com.DaltaRo.SunMoonCal.pAlarmRecvr_Widgets;

import java.util.Calendar;
import java.util.Locale;

/**
 * The widget engine. The ids 30 (dates), 31 (next prayer), 32 (prayer times) and 33 (sun times)
 * tie each provider to its layout, its refresh alarm (request code = id) and its font key.
 * An instance holds the settings and "now" of the moment it was built.
 */
public final class WidgetUpdater {
    public static final int[] WIDGET_IDS = { 30, 31, 32, 33 };
    /** prayerHours slot of the prayers 1..5 (Fajr, Dhuhr, Asr, Maghrib, Isha). */
    public static final int[] PRAYER_SLOTS = { 0, 2, 3, 5, 6 };

    public final Context context;
    public final CalendarModel settings;
    public final AstroCalc calc;
    /** Local Julian day of the start of today, in the location's zone. */
    public double julianDay;
    /**
     * The current moment as a local Julian day in the location's zone (settings.timeZone), the
     * zone of the prayer times and of SunMoonDay.riseJd/setJd, even when the device's differs.
     */
    public double solarTime;
    /** Eastern digits wanted (Arabic locale and the Eastern-digits setting). */
    public boolean arabicNumerals;

    public WidgetUpdater(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
        settings = new CalendarModel(context);
        settings.setToNow();
        solarTime = settings.baseJulianDay + (settings.timeZone - AppUtils.deviceTimeZone()) / 24.0;
        julianDay = AppUtils.dayStart(solarTime);
        arabicNumerals = settings.useArabicDigits;
        calc = new AstroCalc(settings);
    }

    // --------------------------------------------------------------------------------------------
    // Ids, providers and keys
    // --------------------------------------------------------------------------------------------

    public static Class<?> providerOf(int widgetId) {
        switch (widgetId) {
            case 30: return WProv_Dates_2x1.class;
            case 31: return WProv_NextPrayer_2x1.class;
            case 32: return WProv_Prayers_2x1.class;
            default: return WProv_SunTimes_2x1.class;
        }
    }

    public static int layoutOf(int widgetId) {
        switch (widgetId) {
            case 30: return R.layout.widget_dates;
            case 31: return R.layout.widget_nextprayer;
            case 32: return R.layout.widget_prayers;
            default: return R.layout.widget_suntimes;
        }
    }

    /** The preference key WFont_Sizer writes for this widget. */
    public static String fontKeyOf(int widgetId) {
        switch (widgetId) {
            case 30: return "WidgetFontAdj_Dates";
            case 31: return "WidgetFontAdj_Next_Prayer";
            case 32: return "WidgetFontAdj_Prayers";
            default: return "WidgetFontAdj_SunTimes";
        }
    }

    static int pendingFlags() {
        return Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // --------------------------------------------------------------------------------------------
    // Rendering
    // --------------------------------------------------------------------------------------------

    /**
     * Renders every placed instance of the provider that widgetId names (the ids the host passed
     * to onUpdate are not needed), applies the widget's font adjustment and wires the three
     * actions calLauncher, allArea and fontSizer as broadcasts to that provider.
     */
    public void updateWidgetViews(AppWidgetManager mgr, int widgetId) {
        if (mgr == null) return;
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, providerOf(widgetId)));
        if (ids == null || ids.length == 0) return;
        RemoteViews views = buildViews(widgetId);
        mgr.updateAppWidget(ids, views);
    }

    public RemoteViews buildViews(int widgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutOf(widgetId));
        int adj = AppPrefs.getPrefs(context).getInt(fontKeyOf(widgetId), 0);
        switch (widgetId) {
            case 30: fillDates(rv, adj); break;
            case 31: fillNextPrayer(rv, adj); break;
            case 32: fillPrayers(rv, adj); break;
            default: fillSunTimes(rv, adj); break;
        }
        rv.setOnClickPendingIntent(R.id.w_calLauncher, actionIntent(widgetId, "calLauncher", 0));
        rv.setOnClickPendingIntent(R.id.w_allArea, actionIntent(widgetId, "allArea", 1));
        rv.setOnClickPendingIntent(R.id.w_fontSizer, actionIntent(widgetId, "fontSizer", 2));
        return rv;
    }

    /** An explicit broadcast to the widget's own provider, read by its onReceive. */
    PendingIntent actionIntent(int widgetId, String action, int n) {
        Intent intent = new Intent(context, providerOf(widgetId));
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, widgetId * 10 + n, intent, pendingFlags());
    }

    static void setText(RemoteViews rv, int viewId, CharSequence text, float sizeSp, int adj) {
        rv.setTextViewText(viewId, text);
        rv.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, Math.max(6f, sizeSp + adj));
    }

    void fillDates(RemoteViews rv, int adj) {
        String[] lines = dateLines(julianDay);
        setText(rv, R.id.w_dayName_tv, digits(AppUtils.dayHeader(julianDay)), 12f, adj);
        setText(rv, R.id.w_date1_tv, lines[0], 14f, adj);
        setText(rv, R.id.w_date2_tv, lines[1], 12f, adj);
        rv.setViewVisibility(R.id.w_date2_tv, lines[1].length() > 0 ? View.VISIBLE : View.GONE);
        String event = "";
        if (settings.showPrayerEvents) {
            EventIndex index = new EventIndex(settings);
            index.setDate(settings.formatDate(julianDay));
            if (index.eventCount > 0) event = (String) index.dayEvents.get(0);
        }
        setText(rv, R.id.w_event_tv, event, 10f, adj);
        rv.setViewVisibility(R.id.w_event_tv, event.length() > 0 ? View.VISIBLE : View.GONE);
    }

    void fillNextPrayer(RemoteViews rv, int adj) {
        double[] next = nextPrayer();
        if (next == null) {
            setText(rv, R.id.w_prayerName_tv, "", 14f, adj);
            setText(rv, R.id.w_prayerTime_tv, "--:--", 14f, adj);
            setText(rv, R.id.w_countdown_tv, "", 12f, adj);
            return;
        }
        int prayerNum = (int) next[0];
        setText(rv, R.id.w_title_tv, context.getString(R.string.Widget_NextPrayer), 10f, adj);
        setText(rv, R.id.w_prayerName_tv, prayerLabel(prayerNum), 14f, adj);
        setText(rv, R.id.w_prayerTime_tv, timeText(next[1]), 14f, adj);
        setText(rv, R.id.w_countdown_tv, digits(AppUtils.formatCountdown((next[1] - solarTime) * 1440.0)), 12f, adj);
    }

    void fillPrayers(RemoteViews rv, int adj) {
        double[] hours = calc.prayerHours(julianDay);
        boolean combined = combinedPrayers();
        double[] next = nextPrayer();
        int nextToday = (next != null && next[1] < julianDay + 1.0) ? (int) next[0] : 0;
        int[] names = { R.id.w_p1_name_tv, R.id.w_p2_name_tv, R.id.w_p3_name_tv, R.id.w_p4_name_tv, R.id.w_p5_name_tv };
        int[] times = { R.id.w_p1_time_tv, R.id.w_p2_time_tv, R.id.w_p3_time_tv, R.id.w_p4_time_tv, R.id.w_p5_time_tv };
        int[] columns = { R.id.w_p1_ll, R.id.w_p2_ll, R.id.w_p3_ll, R.id.w_p4_ll, R.id.w_p5_ll };
        for (int i = 0; i < 5; i++) {
            int prayerNum = i + 1;
            // Combined prayers (3 a day): Asr goes with Dhuhr and Isha with Maghrib.
            boolean shown = !(combined && (prayerNum == 3 || prayerNum == 5));
            rv.setViewVisibility(columns[i], shown ? View.VISIBLE : View.GONE);
            double h = hours[PRAYER_SLOTS[i]];
            setText(rv, names[i], prayerLabel(prayerNum), 10f, adj);
            setText(rv, times[i], Double.isNaN(h) ? "--:--" : timeText(julianDay + h / 24.0), 12f, adj);
            int color = prayerNum == nextToday ? 0xFFFFDD66 : Color.WHITE;
            rv.setTextColor(times[i], color);
        }
    }

    void fillSunTimes(RemoteViews rv, int adj) {
        SunMoonDay day = calc.today;
        day.computeDay(julianDay);
        String rise, set;
        if (!day.hasRise && !day.hasSet) {
            rise = day.getAllDayText();
            set = "";
        } else {
            rise = context.getString(R.string.SunRise) + "  " + (day.hasRise ? timeText(day.riseJd) : "--:--");
            set = context.getString(R.string.SunSet) + "  " + (day.hasSet ? timeText(day.setJd) : "--:--");
        }
        setText(rv, R.id.w_sunRise_tv, rise, 13f, adj);
        setText(rv, R.id.w_sunSet_tv, set, 13f, adj);
        rv.setViewVisibility(R.id.w_sunSet_tv, set.length() > 0 ? View.VISIBLE : View.GONE);
        String length = (day.hasRise && day.hasSet && day.setJd > day.riseJd)
                ? digits(AppUtils.formatCountdown((day.setJd - day.riseJd) * 1440.0)) : "";
        setText(rv, R.id.w_dayLength_tv, length, 10f, adj);
    }

    // --------------------------------------------------------------------------------------------
    // Texts
    // --------------------------------------------------------------------------------------------

    /**
     * The two date lines in the chosen calendars (mode 0 Gregorian, 1 lunar Hijri, 2 solar Hijri,
     * 3 none for the second). When both modes are equal, the second line shows the lunar Hijri
     * date, or the solar Hijri one when the first is already lunar Hijri.
     */
    public String[] dateLines(double jd) {
        int[] g = AppUtils.gregorianParts(jd);
        int[] h = settings.getDateParts(jd);
        int[] s = AppUtils.solarParts(jd);
        String[] dates = {
            AppUtils.formatDateString(g[0], g[1], g[2], AppUtils.monthName(g[1], settings.useEasternNames), settings),
            AppUtils.formatDateString(h[0], h[1], h[2], AppUtils.hijriMonthName(h[1]), settings),
            AppUtils.formatDateString(s[0], s[1], s[2], AppUtils.solarMonthName(s[1], settings.solarHijriMonths), settings)
        };
        int m1 = Math.max(0, Math.min(2, settings.cal1Mode));
        int m2 = settings.cal2Mode;
        String line1 = dates[m1];
        String line2;
        if (m2 == m1) line2 = dates[m1 == 1 ? 2 : 1];
        else if (m2 >= 0 && m2 <= 2) line2 = dates[m2];
        else line2 = "";
        return new String[] { digits(line1), digits(line2) };
    }

    String digits(String s) {
        if (s == null) return "";
        return arabicNumerals ? AppUtils.toArabicDigits(s) : AppUtils.toWesternDigits(s);
    }

    /** "HH:MM" (24 h) or "h:MM AM/PM" (12 h, timeFormat 1) of a local Julian day. */
    public String timeText(double jd) {
        int[] t = AppUtils.julianToDateTime(jd + 0.5 / 1440.0);   // rounded to the minute
        int hour = t[3], minute = t[4];
        String text;
        if (settings.timeFormat == 1) {
            String suffix = hour < 12 ? "AM" : "PM";
            int h12 = hour % 12 == 0 ? 12 : hour % 12;
            text = String.format(Locale.ENGLISH, "%d:%02d %s", h12, minute, suffix);
        } else {
            text = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
        }
        return digits(text);
    }

    boolean combinedPrayers() {
        return AstroCalc.prayerTotal(settings.prayerMethod, settings.prayerTotal) == 3;
    }

    /** The prayer's name; with combined prayers Dhuhr and Maghrib carry the joined names. */
    public String prayerLabel(int prayerNum) {
        if (combinedPrayers()) {
            if (prayerNum == 2) return context.getString(R.string.Prayer_Dhuhr2);
            if (prayerNum == 4) return context.getString(R.string.Prayer_Maghrib2);
        }
        return AstroCalc.prayerName(settings, prayerNum);
    }

    /**
     * {prayerNum 1..5, local JD} of the next prayer after now: today's, else tomorrow's first.
     * Combined mode skips Asr and Isha. null when no prayer occurs in the two days.
     */
    public double[] nextPrayer() {
        boolean combined = combinedPrayers();
        for (int d = 0; d < 2; d++) {
            double day = julianDay + d;
            double[] hours = calc.prayerHours(day);
            for (int i = 0; i < 5; i++) {
                if (combined && (i == 2 || i == 4)) continue;
                double h = hours[PRAYER_SLOTS[i]];
                if (Double.isNaN(h)) continue;
                double jd = day + h / 24.0;
                if (jd > solarTime) return new double[] { i + 1, jd };
            }
        }
        return null;
    }

    // --------------------------------------------------------------------------------------------
    // Toasts
    // --------------------------------------------------------------------------------------------

    /** The next prayer, its time and the time left, as a Toaster message. */
    public void showNextPrayerToast() {
        double[] next = nextPrayer();
        if (next == null) {
            showToast(context, context.getString(R.string.NotFound));
            return;
        }
        String label = context.getString(R.string.Widget_NextPrayer) + " : " + prayerLabel((int) next[0])
                + "  (" + timeText(next[1]) + ")";
        showPrayerToast(label, digits(AppUtils.formatCountdown((next[1] - solarTime) * 1440.0)));
    }

    public void showPrayerToast(String label, String countdown) {
        showToast(context, label + "\n" + context.getString(R.string.Widget_TimeLeft) + " : " + countdown);
    }

    /** Shows the text in the Toaster activity (a new task, since widgets have no activity). */
    public static void showToast(Context c, String text) {
        Intent intent = new Intent(c, Toaster.class);
        intent.putExtra("TEXT", text);
        intent.putExtra("IS_HTML", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(c, text, Toast.LENGTH_LONG).show();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Screens started from a widget
    // --------------------------------------------------------------------------------------------

    /** Calndr on page 0 (dates), 1 (prayers) or 2 (sun), through its STARTER extra. */
    public static void openCalendar(Context c, int page) {
        Intent intent = new Intent(c, Calndr.class);
        intent.putExtra("STARTER", page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    public static void openFontSizer(Context c, int widgetId) {
        Intent intent = new Intent(c, WFont_Sizer.class);
        intent.putExtra("wID", widgetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /** Asks the launcher to pin the widget of that id (API 26+). */
    public static void pinWidget(Activity a, int widgetId) {
        if (Build.VERSION.SDK_INT < 26) return;
        AppWidgetManager mgr = a.getSystemService(AppWidgetManager.class);
        if (mgr != null && mgr.isRequestPinAppWidgetSupported()) {
            mgr.requestPinAppWidget(new ComponentName(a, providerOf(widgetId)), null, null);
        } else {
            Toast.makeText(a, a.getString(R.string.Widget_PinNotSupported), Toast.LENGTH_LONG).show();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Refresh alarms (pAlarmRecvr_Widgets)
    // --------------------------------------------------------------------------------------------

    static PendingIntent refreshIntent(Context c, int widgetId) {
        Intent intent = new Intent(c, pAlarmRecvr_Widgets.class);
        intent.setAction("widgetRefresh");
        intent.putExtra("wID", widgetId);
        return PendingIntent.getBroadcast(c, widgetId, intent, pendingFlags());
    }

    /**
     * The widget's next refresh: the next minute for the next-prayer countdown, the next prayer
     * or midnight for the prayer times, the next quarter hour for the sun times and midnight for
     * the dates. A non-waking RTC alarm, so an idle device is not woken for a widget.
     */
    public void scheduleAlarm(int widgetId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long nextMinute = cal.getTimeInMillis() + 60000L;
        // The location's midnight, where the day that the widgets show turns.
        long midnight = now + (long) ((julianDay + 1.0 - solarTime) * 86400000.0) + 5000L;
        long at;
        switch (widgetId) {
            case 31: at = nextMinute; break;
            case 32: {
                double[] next = nextPrayer();
                long prayerAt = next == null ? midnight : now + (long) ((next[1] - solarTime) * 86400000.0) + 5000L;
                at = Math.min(midnight, prayerAt);
                break;
            }
            case 33: at = now + 15L * 60000L; break;
            default: at = midnight; break;
        }
        am.set(AlarmManager.RTC, at, refreshIntent(context, widgetId));
    }

    public static void cancelAlarm(Context c, int widgetId) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = refreshIntent(c, widgetId);
        if (am != null) am.cancel(pi);
        pi.cancel();
    }

    /**
     * Redraws every placed widget of the four providers and sets each one's refresh alarm; a
     * provider with no widget left gets its alarm cancelled. With force false only the views are
     * redrawn and the pending alarms are left as they are.
     */
    public static void refreshAllWidgets(Context c, boolean force) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(c);
        if (mgr == null) return;
        WidgetUpdater updater = null;
        for (int widgetId : WIDGET_IDS) {
            int[] ids = mgr.getAppWidgetIds(new ComponentName(c, providerOf(widgetId)));
            if (ids != null && ids.length > 0) {
                if (updater == null) updater = new WidgetUpdater(c);
                updater.updateWidgetViews(mgr, widgetId);
                if (force) updater.scheduleAlarm(widgetId);
            } else if (force) {
                cancelAlarm(c, widgetId);
            }
        }
    }
}
