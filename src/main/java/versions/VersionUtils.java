package versions;

import android.os.Build;

import wrapper.IObjectWrapper;
import wrapper.ObjectWrapper;

/**
 * Platform version checks, and the maps client's BitmapDescriptorFactory.fromResource.
 */
public final class VersionUtils {
    /** True from Android 13 (API 33), where the notification permission exists. */
    public static boolean isNewerSdk() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /** A marker icon from a drawable: the resource id in an object wrapper, which the map decodes. */
    public static IObjectWrapper bitmapFromResource(int resId) {
        return ObjectWrapper.wrap(resId);
    }
}
