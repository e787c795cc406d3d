/*
 * Thin static wrappers that pass colour and permission queries straight to the Context; resolve
 * gives the same result as getColor.
 */
package compat;

import android.content.Context;

/**
 * Colour and permission look-ups on a context.
 */
public final class ColorResolver {
    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    public static int resolve(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    /**
     * The platform's grant result, such as PackageManager.PERMISSION_GRANTED.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
