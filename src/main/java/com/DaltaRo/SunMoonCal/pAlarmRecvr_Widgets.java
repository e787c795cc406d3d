/*
 * Calls WidgetUpdater.refreshAllWidgets with true for each broadcast it receives, without reading
 * the intent.
 */
package com.DaltaRo.SunMoonCal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sunmoon.WidgetUpdater;

public class pAlarmRecvr_Widgets extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        WidgetUpdater.refreshAllWidgets(context, true);
    }
}
