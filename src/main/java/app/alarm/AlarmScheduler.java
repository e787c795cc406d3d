package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.DaltaRo.SunMoonCal.R;
import com.DaltaRo.SunMoonCal.pAlarmRecvr_Alarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarModel;
import app.sunmoon.EventIndex;

/**
 * The day's alarms, delivered to pAlarmRecvr_Alarm in the slots (request codes) 0 to 19:
 * slot 10*d + k holds, for today (d 0) and tomorrow (d 1), the prayer k+1 (k 0..4: Fajr, Dhuhr,
 * Asr, Maghrib, Isha; Alarm_id 2) and for k 5 the day's events (Alarm_id 16, at sunrise).
 * A prayer alarm rings Alarm_AdjMinutes after the prayer time (a negative value is before it).
 * Nothing is set in the past, and every slot that holds no alarm is cancelled. With the alarms
 * off (Alarm_IsActive) every slot is cancelled.
 */
public final class AlarmScheduler {
    public static final int SLOT_COUNT = 20;
    public static final int PRAYER_ALARM_ID = 2;
    public static final int EVENTS_ALARM_ID = 16;
    /** prayerHours slot of the prayers 1..5. */
    static final int[] PRAYER_SLOTS = { 0, 2, 3, 5, 6 };

    /** One alarm: its slot, the receiver's extras and the moment it rings. */
    public static final class Entry {
        public int slot, alarmId, prayerNum;
        /**
         * Local Julian day of the moment, in the device's zone (what the receiver compares): for a
         * prayer, the prayer's own moment, which the alarm follows by Alarm_AdjMinutes.
         */
        public double origJd;
        public long triggerAtMillis;
        public String title = "", subject = "";
    }

    /** The intent of a slot. Its identity (receiver and action) is the same for scheduling and cancelling. */
    public static Intent alarmIntent(Context c, int slot) {
        Intent intent = new Intent(c, pAlarmRecvr_Alarm.class);
        intent.setAction("alarmSlot" + slot);
        return intent;
    }

    static int pendingFlags() {
        return Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /** Schedules the day's alarms when the alarms are on; otherwise cancels every slot. */
    public static void scheduleAll(Context c) {
        CalendarModel settings = new CalendarModel(c);
        if (!settings.alarmActive) {
            cancelAll(c);
            return;
        }
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        Entry[] bySlot = new Entry[SLOT_COUNT];
        for (Entry e : computeAlarms(settings, System.currentTimeMillis())) bySlot[e.slot] = e;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            Entry e = bySlot[slot];
            if (e == null) {
                cancelSlot(c, am, slot);
                continue;
            }
            Intent intent = alarmIntent(c, slot);
            intent.putExtra("Alarm_id", e.alarmId);
            intent.putExtra("Alarm_orig_jd", e.origJd);
            intent.putExtra("Alarm_title", e.title);
            intent.putExtra("Alarm_subject", e.subject);
            intent.putExtra("Alarm_prayerNum", e.prayerNum);
            PendingIntent pi = PendingIntent.getBroadcast(c, slot, intent, pendingFlags());
            if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, e.triggerAtMillis, pi);
            } else if (Build.VERSION.SDK_INT >= 23) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, e.triggerAtMillis, pi);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, e.triggerAtMillis, pi);
            }
        }
        // No "<package>/alarmReceived" broadcast here: Pref_Main's receiver (AppReceiver) saves the
        // settings, and saving schedules again, so it would never stop. Pref_Main reloads the list
        // (getAlarmData) after each save, and AppUtils.announce tells it of a rung alarm.
    }

    /** Same as scheduleAll (Pref_Main calls it when the alarms are on). */
    public static void reschedule(Context c) {
        scheduleAll(c);
    }

    public static void cancelAll(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        for (int slot = 0; slot < SLOT_COUNT; slot++) cancelSlot(c, am, slot);
    }

    static void cancelSlot(Context c, AlarmManager am, int slot) {
        PendingIntent pi = PendingIntent.getBroadcast(c, slot, alarmIntent(c, slot), pendingFlags());
        if (am != null) am.cancel(pi);
        pi.cancel();
    }

    /** The alarms that the settings give after nowMillis, today's and tomorrow's. */
    public static ArrayList<Entry> computeAlarms(CalendarModel stored, long nowMillis) {
        ArrayList<Entry> list = new ArrayList<>();
        // A model of its own, so the caller's date state is left alone.
        Context c = stored.context.getApplicationContext() != null ? stored.context.getApplicationContext() : stored.context;
        CalendarModel settings = new CalendarModel(c);
        settings.setToNow();
        // Today in the location's zone, the zone of the prayer times.
        double today = AppUtils.dayStart(settings.baseJulianDay + (settings.timeZone - AppUtils.deviceTimeZone()) / 24.0);
        AstroCalc calc = new AstroCalc(settings);
        EventIndex events = settings.showPrayerEvents ? new EventIndex(settings) : null;
        // With 3 prayers a day Asr goes with Dhuhr and Isha with Maghrib: the receiver mutes them.
        boolean combined = AstroCalc.prayerTotal(settings.prayerMethod, settings.prayerTotal) == 3;
        for (int d = 0; d < 2; d++) {
            double day = today + d;
            double[] hours = calc.prayerHours(day);
            for (int k = 0; k < 5; k++) {
                if (combined && (k == 2 || k == 4)) continue;
                double h = hours[PRAYER_SLOTS[k]];
                if (Double.isNaN(h)) continue;
                Entry e = entry(settings, 10 * d + k, PRAYER_ALARM_ID, day + h / 24.0 + settings.alarmAdjMinutes / 1440.0, nowMillis);
                if (e == null) continue;
                e.prayerNum = k + 1;
                e.origJd -= settings.alarmAdjMinutes / 1440.0;
                e.title = c.getString(R.string.PrayerTime);
                e.subject = AstroCalc.prayerName(settings, k + 1);
                list.add(e);
            }
            if (events != null) {
                events.setDate(settings.formatDate(day));
                double h = Double.isNaN(hours[1]) ? hours[2] : hours[1];
                if (events.eventCount > 0 && !Double.isNaN(h)) {
                    Entry e = entry(settings, 10 * d + 5, EVENTS_ALARM_ID, day + h / 24.0, nowMillis);
                    if (e != null) {
                        e.title = c.getString(R.string.Alarm_Events);
                        StringBuilder text = new StringBuilder();
                        for (Object event : events.dayEvents) {
                            if (text.length() > 0) text.append(" / ");
                            text.append(event);
                        }
                        e.subject = text.toString();
                        list.add(e);
                    }
                }
            }
        }
        return list;
    }

    /**
     * An alarm at the local Julian day jd of the location's zone (settings.timeZone), or null
     * when that moment is not after nowMillis.
     */
    static Entry entry(CalendarModel settings, int slot, int alarmId, double jd, long nowMillis) {
        int[] p = AppUtils.julianToDateTime(jd);
        Calendar zone = Calendar.getInstance(zoneOf(settings.timeZone));
        zone.clear();
        zone.set(p[2], p[1] - 1, p[0], p[3], p[4], p[5]);
        long at = zone.getTimeInMillis();
        if (at <= nowMillis) return null;
        // The receiver compares with CalendarModel.setToNow, which reads the device's clock.
        Calendar device = Calendar.getInstance();
        device.setTimeInMillis(at);
        Entry e = new Entry();
        e.slot = slot;
        e.alarmId = alarmId;
        e.triggerAtMillis = at;
        e.origJd = AppUtils.gregorianToJulian(device.get(Calendar.DAY_OF_MONTH), device.get(Calendar.MONTH) + 1,
                device.get(Calendar.YEAR), device.get(Calendar.HOUR_OF_DAY), device.get(Calendar.MINUTE),
                device.get(Calendar.SECOND));
        return e;
    }

    static TimeZone zoneOf(double hours) {
        int minutes = (int) Math.round(hours * 60.0);
        TimeZone tz = TimeZone.getTimeZone("GMT");
        tz.setRawOffset(minutes * 60000);
        return tz;
    }

    /** The scheduled alarms as HTML lines ("" when the alarms are off), for Pref_Main's alarm tab. */
    public static String getAlarmData(CalendarModel settings) {
        if (!settings.alarmActive) return "";
        Entry[] bySlot = new Entry[SLOT_COUNT];
        for (Entry e : computeAlarms(settings, System.currentTimeMillis())) bySlot[e.slot] = e;
        return describe(settings, bySlot);
    }

    static String describe(CalendarModel settings, Entry[] bySlot) {
        StringBuilder sb = new StringBuilder();
        for (Entry e : bySlot) {
            if (e == null) continue;
            if (sb.length() > 0) sb.append("<BR>");
            sb.append(AppUtils.formatDateTime(e.origJd, settings)).append(" : ").append(e.subject);
        }
        Context c = settings.context;
        if (sb.length() == 0) return c.getString(R.string.Alarm_NoneScheduled);
        return "<strong>" + c.getString(R.string.Alarm_Scheduled) + "</strong><BR>" + sb;
    }
}
