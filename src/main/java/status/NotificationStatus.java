/*
 * Looks up the notification service once in the constructor, then reports whether notifications
 * are enabled; it reports false when that lookup returned null.
 */
package status;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Whether the user lets the app post notifications.
 */
public final class NotificationStatus {
    public final NotificationManager manager;

    public NotificationStatus(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public boolean areEnabled() {
        return manager != null && manager.areNotificationsEnabled();
    }
}
