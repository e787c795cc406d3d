/*
 * Responds to system broadcasts. Boot, date, time and timezone changes call
 * AppUtils.rescheduleAll. A timezone change also compares the app's stored zone with the device
 * zone: it posts a notification showing both when they differ and clears a flag when they match. A
 * locale change refreshes the locale-dependent text. A package replacement removes unknown
 * notification channels, cancels the alarms of widgets 30 to 33 and refreshes all widgets. Other
 * actions are ignored.
 */
package com.DaltaRo.SunMoonCal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.sunmoon.WidgetUpdater;
import app.sunmoon.CalendarModel;
import app.sunmoon.AppUtils;

public class pAlarmRecvr_system extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action returns without work, since a switch on null would throw.
        if (action != null) {
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    AppUtils.rescheduleAll(context);
                    if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        CalendarModel calendarModel = new CalendarModel(context);
                        double deviceTimeZone = AppUtils.deviceTimeZone();
                        // The zones are compared as doubles with !=, so any difference, for
                        // example 3.5 against 4.0, posts notification 40 and cancels notification
                        // 1 without clearing the flag.
                        if (calendarModel.timeZone != deviceTimeZone) {
                            AppUtils.postNotification(context, 40, context.getString(R.string.TimezoneChanged), context.getString(R.string.AppTimeZone) + " : " + AppUtils.formatTimeZone(calendarModel.timeZone, calendarModel), context.getString(R.string.DeviceTimezone) + " : " + AppUtils.formatTimeZone(deviceTimeZone, calendarModel), false, R.drawable.ic_clock, "notif_chan_timezone");
                            AppUtils.cancelNotification(context, 1);
                            return;
                        }
                        AppUtils.clearTimeZoneFlag(context);
                        return;
                    }
                    return;
                case Intent.ACTION_LOCALE_CHANGED:
                    // The new CalendarModel is never stored, so only the work done by its
                    // constructor takes effect before the locale refreshes.
                    new CalendarModel(context);
                    AppUtils.refreshLocale(context);
                    AppUtils.refreshLocaleDependents(context);
                    AppUtils.refreshLocalizedText(context);
                    return;
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    // Notification channels exist only from API 26, so cleanup is skipped on older
                    // systems. Any channel other than the prayer, timezone and other channels used
                    // in this package is deleted.
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            for (NotificationChannel notificationChannel : notificationManager.getNotificationChannels()) {
                                String id = notificationChannel.getId();
                                if (!id.equals("notif_chan_prayer") && !id.equals("notif_chan_timezone") && !id.equals("notif_chan_other")) {
                                    notificationManager.deleteNotificationChannel(id);
                                }
                            }
                        }
                    }
                    AppUtils.refreshLocale(context);
                    // These numbers match the four widget providers, 30 to 33, so each widget
                    // alarm is cancelled before all widgets are refreshed with true.
                    WidgetUpdater.cancelAlarm(context, 30);
                    WidgetUpdater.cancelAlarm(context, 31);
                    WidgetUpdater.cancelAlarm(context, 32);
                    WidgetUpdater.cancelAlarm(context, 33);
                    WidgetUpdater.refreshAllWidgets(context, true);
                    return;
                default:
                    return;
            }
        }
    }
}
