package app.sunmoon;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the permission screen when its "access denied" dialog goes away (either button, or a
 * touch outside). The screen then ends with its default result, RESULT_CANCELED.
 */
public final class LocationDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;

    public LocationDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
