/*
 * Posts a fixed notification, with 1000 as its id argument, on the notif_chan_other channel for
 * every broadcast it receives; the intent's content is never read.
 */
package com.DaltaRo.SunMoonCal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sunmoon.AppUtils;

public class pAlarmRecvr_AnyAlarm extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AppUtils.postNotification(context, 1000, "Msg3 Value", "ALARM", "ChID=0", false, R.drawable.app_icon, "notif_chan_other");
    }
}
