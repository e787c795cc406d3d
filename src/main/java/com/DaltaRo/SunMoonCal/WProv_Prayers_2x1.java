/*
 * Handles the widget that is numbered 32 for WidgetUpdater. It draws the widget on update and
 * schedules its alarm when the first instance is added, cancelling it when the last is removed.
 * Its tap actions match those of widget 31: the calendar opens with argument 1 and the whole area
 * shows the next-prayer toast. Only the number passed to the font sizer and the alarm calls
 * differs.
 */
package com.DaltaRo.SunMoonCal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.sunmoon.WidgetUpdater;

public class WProv_Prayers_2x1 extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new WidgetUpdater(context).updateWidgetViews(appWidgetManager, 32);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A null intent or action is skipped, because a switch on a null string would throw.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "calLauncher":
                    WidgetUpdater.openCalendar(context, 1);
                    break;
                case "fontSizer":
                    WidgetUpdater.openFontSizer(context, 32);
                    break;
                case "allArea":
                    new WidgetUpdater(context).showNextPrayerToast();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetUpdater.cancelAlarm(context, 32);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        new WidgetUpdater(context).scheduleAlarm(32);
    }
}
