/*
 * Handles a fired alarm. When Alarm_IsActive is set, it reads the alarm id, original Julian day,
 * title, subject and prayer number from the extras. It then checks that the alarm fired close to
 * its scheduled moment and posts a notification whose icon depends on the id, followed by an
 * announcement of the title. Prayer alarms (id 2) get a prayer-time title and a subject built from
 * the prayer name and time. Prayers 3 and 5 are dropped when prayerTotal returns 3. A
 * BackgroundLoadTask is started at the end whatever happened before.
 */
package com.DaltaRo.SunMoonCal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.prefs.AppPrefs;

import app.sunmoon.CalendarModel;
import app.sunmoon.BackgroundLoadTask;
import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;

public class pAlarmRecvr_Alarm extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (AppPrefs.sharedPrefs(context).getBoolean("Alarm_IsActive", false)) {
            String title = context.getString(R.string.Alarm);
            String subject = context.getString(R.string.app_name);
            Bundle extras = intent.getExtras();
            double origJd = 0.0d;
            int prayerNum;
            int alarmId;
            // When extras exist, title and subject are always overwritten; Bundle.getString
            // returns null for a key that is absent.
            if (extras != null) {
                alarmId = extras.getInt("Alarm_id", 0);
                origJd = extras.getDouble("Alarm_orig_jd", 0.0d);
                title = extras.getString("Alarm_title");
                subject = extras.getString("Alarm_subject");
                prayerNum = extras.getInt("Alarm_prayerNum");
            } else {
                alarmId = 0;
                prayerNum = 0;
            }
            CalendarModel calendarModel = new CalendarModel(context);
            calendarModel.setToNow();
            // now is the model's adjusted Julian day for the current moment. For id 2 it is moved
            // back by alarmAdjMinutes/1440 days; for example, 10 minutes is about 0.00694 days.
            double now = calendarModel.adjustedJulianDay;
            // A prayer alarm rings Alarm_AdjMinutes after the prayer's own moment (origJd).
            if (alarmId == 2) now -= calendarModel.alarmAdjMinutes / 1440.0;
            // only alarms within 15 minutes of their scheduled time are shown
            if (!(origJd < now - 0.010416666666666666d) && !(origJd > now + 0.010416666666666666d)) {
                boolean notify = true;
                if (alarmId == 2) {
                    title = context.getString(R.string.PrayerTime);
                    subject = AstroCalc.prayerName(calendarModel, prayerNum) + "  (" + AppUtils.formatDateTime(origJd, calendarModel) + ")";
                    SharedPreferences sharedPrefs = AppPrefs.sharedPrefs(context);
                    // PrayerMethod and PrayerTotal are stored as strings and parsed here, so a
                    // non-numeric value throws NumberFormatException. When prayerTotal yields 3,
                    // prayers numbered 3 and 5 produce no notification.
                    if (AstroCalc.prayerTotal(Integer.parseInt(sharedPrefs.getString("PrayerMethod", "0")), Integer.parseInt(sharedPrefs.getString("PrayerTotal", "1"))) == 3 && (prayerNum == 3 || prayerNum == 5)) {
                        notify = false;
                    }
                }
                if (notify) {
                    int iconRes;
                    // The icon follows the alarm id; ids 12 and 19 share the moon icon, and any id
                    // outside 0–19 falls to the launcher mipmap.
                    switch (alarmId) {
                        case 0:
                        case 1:
                            iconRes = R.drawable.app_icon;
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            iconRes = R.drawable.ic_prayer_white;
                            break;
                        case 8:
                        case 9:
                            iconRes = R.drawable.ic_rise_set;
                            break;
                        case 10:
                        case 11:
                            iconRes = R.drawable.ic_day_night;
                            break;
                        case 12:
                        case 19:
                            iconRes = R.drawable.ic_moon;
                            break;
                        case 13:
                            iconRes = R.drawable.ic_seasons;
                            break;
                        case 14:
                        case 15:
                            iconRes = R.drawable.ic_eclipse;
                            break;
                        case 16:
                        case 17:
                            iconRes = R.drawable.ic_events;
                            break;
                        case 18:
                            iconRes = R.drawable.ic_sun;
                            break;
                        default:
                            iconRes = R.mipmap.ic_launcher;
                            break;
                    }
                    // Every id posts on the prayer channel, and the same title is then passed to
                    // announce.
                    AppUtils.postNotification(context, alarmId, title, subject, "", true, iconRes, "notif_chan_prayer");
                    AppUtils.announce(context, title);
                }
            }
        }
        // This runs even when alarms are inactive or the alarm fell outside the window.
        new BackgroundLoadTask(context).execute(new Context[0]);
    }
}
