/*
 * Static helpers for the prayer alarm. One looks up its notification channel by id; the other
 * registers a receiver that other apps' broadcasts cannot reach.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The prayer alarm's notification channel, and receiver registration on newer platforms.
 */
public final class NotificationChannels {
    public static NotificationChannel channelOf(NotificationManager manager) {
        // Returns null if this channel has not been created.
        return manager.getNotificationChannel("notif_chan_prayer");
    }

    public static void registerCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
