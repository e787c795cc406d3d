package app.work.data;

/**
 * Told by AppReceiver (mode 1) when the Google Play services package is removed.
 */
public interface ServiceCallback {
    void onGmsRemoved();
}
