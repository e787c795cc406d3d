package versions;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class VersionUtils {
    /** True from Android 13 (API 33), where the notification permission exists. */
    public static boolean isNewerSdk() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
