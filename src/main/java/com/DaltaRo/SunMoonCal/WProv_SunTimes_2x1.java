/*
 * Handles the widget that is numbered 33 for WidgetUpdater, with update, alarm and calendar or
 * font-sizer actions like the other providers. Its whole-area action computes today's sunrise and
 * sunset from the updater's Julian day. It then toasts a countdown to the next one: today's
 * sunrise if it is still ahead, otherwise today's sunset if that is ahead, otherwise tomorrow's
 * sunrise. A day with neither event toasts the all-day text instead.
 */
package com.DaltaRo.SunMoonCal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.sunmoon.WidgetUpdater;
import app.sunmoon.AppUtils;
import app.sunmoon.SunMoonDay;
import app.sunmoon.AstroCalc;

public class WProv_SunTimes_2x1 extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new WidgetUpdater(context).updateWidgetViews(appWidgetManager, 33);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "calLauncher":
                    WidgetUpdater.openCalendar(context, 2);
                    break;
                case "fontSizer":
                    WidgetUpdater.openFontSizer(context, 33);
                    break;
                case "allArea":
                    WidgetUpdater updater = new WidgetUpdater(context);
                    AstroCalc astroCalc = updater.calc;
                    double jd = updater.julianDay;
                    // computeDay fills the shared today object in place. sunMoonDay below is that
                    // same object, so the later computeDay for tomorrow overwrites today's values.
                    astroCalc.today.computeDay(jd);
                    SunMoonDay sunMoonDay = astroCalc.today;
                    if (!sunMoonDay.hasRise && !sunMoonDay.hasSet) {
                        WidgetUpdater.showToast(context, sunMoonDay.getAllDayText());
                        break;
                    } else {
                        double now = updater.solarTime;
                        String label;
                        String countdown;
                        // Sunrise still ahead today takes priority; the check passes on to sunset
                        // only when there is no rise or the rise has passed.
                        if (!sunMoonDay.hasRise || now >= sunMoonDay.riseJd) {
                            if (sunMoonDay.hasSet && now < sunMoonDay.setJd) {
                                // The gap is in days, and multiplying by 24 and then by 60 gives
                                // minutes. For example, 0.05 days left becomes 72 minutes.
                                countdown = AppUtils.formatCountdown((sunMoonDay.setJd - now) * 24.0d * 60.0d);
                                label = context.getString(R.string.SunSet);
                            } else {
                                // Both of today's events are past, so tomorrow is computed. If
                                // tomorrow has no sunrise, the action ends without any toast.
                                sunMoonDay.computeDay(jd + 1.0d);
                                if (!sunMoonDay.hasRise) {
                                    break;
                                } else {
                                    countdown = AppUtils.formatCountdown((sunMoonDay.riseJd - now) * 24.0d * 60.0d);
                                    label = context.getString(R.string.SunRise) + " (" + context.getString(R.string.Tomorrow) + ")";
                                }
                            }
                        } else {
                            countdown = AppUtils.formatCountdown((sunMoonDay.riseJd - now) * 24.0d * 60.0d);
                            label = context.getString(R.string.SunRise);
                        }
                        updater.showPrayerToast(label, countdown);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetUpdater.cancelAlarm(context, 33);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        new WidgetUpdater(context).scheduleAlarm(33);
    }
}
