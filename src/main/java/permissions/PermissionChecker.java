/*
 * Thin static wrappers that hand a permission name straight to the platform: one returns its grant
 * state, the other whether a rationale should be shown.
 */
package permissions;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission checks.
 */
public final class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
