/*
 * A Runnable that sets or clears FLAG_FULLSCREEN on an activity's window. It changes window
 * attributes, so it has to run on the UI thread.
 */
package app.sunmoon;

import android.app.Activity;
import android.view.WindowManager;

public final class FullscreenToggler implements Runnable {
    public final Activity activity;
    public final boolean fullScreen;

    public FullscreenToggler(Activity activity, boolean fullScreen) {
        this.activity = activity;
        this.fullScreen = fullScreen;
    }

    @Override
    public void run() {
        // Only the one bit is flipped, so all other window flags keep their values. The change
        // takes effect only once the attributes are set back on the window.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (fullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.getWindow().setAttributes(attrs);
    }
}
