/*
 * Dialog button listener that acts only when action is 0: it opens the system app-details settings
 * screen for this app's package. Any other action makes the click do nothing.
 */
package app.sunmoon;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.DaltaRo.SunMoonCal.PermissionCheck_Location;

public final class SettingsOpenListener implements DialogInterface.OnClickListener {
    public final int action;
    public final PermissionCheck_Location activity;

    public SettingsOpenListener(PermissionCheck_Location activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0 -> {
                Intent intent;
                intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package",
                        activity.getPackageName(), null));
                // The result comes back to the activity's onActivityResult with request code 0.
                activity.startActivityForResult(intent, 0);
            }
        }
    }
}
