/*
 * Handles the widget that is numbered 31 for WidgetUpdater, drawing it on update and scheduling or
 * cancelling its alarm as the first instance is added or the last one removed. Tap actions open
 * the calendar with argument 1, open the font sizer for 31, or show the next-prayer toast. Any
 * other action is ignored.
 */
package com.DaltaRo.SunMoonCal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.sunmoon.WidgetUpdater;

public class WProv_NextPrayer_2x1 extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new WidgetUpdater(context).updateWidgetViews(appWidgetManager, 31);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Intents without an action are skipped, because a switch on a null string would throw.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "calLauncher":
                    WidgetUpdater.openCalendar(context, 1);
                    break;
                case "fontSizer":
                    WidgetUpdater.openFontSizer(context, 31);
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
        WidgetUpdater.cancelAlarm(context, 31);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        new WidgetUpdater(context).scheduleAlarm(31);
    }
}
