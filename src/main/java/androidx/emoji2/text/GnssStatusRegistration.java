package androidx.emoji2.text;

import android.location.GnssStatus;
import android.location.LocationManager;

/**
 * Registers a GNSS status callback with the location manager.
 */
public final class GnssStatusRegistration {
    public static boolean register(LocationManager manager, GnssStatus.Callback callback) {
        return manager.registerGnssStatusCallback(callback);
    }
}
