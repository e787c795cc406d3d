package app.sunmoon;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.DaltaRo.SunMoonCal.Pref_Loc_List_main;

/**
 * Key listener for the location list dialogs: the back key calls
 * {@code finishIfNameOnly()}; the key is never consumed.
 */
public final class LocationListKeyListener implements DialogInterface.OnKeyListener {
    public final Pref_Loc_List_main activity;

    public LocationListKeyListener(final Pref_Loc_List_main activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // The action is not checked, so this runs for both the down and the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.finishIfNameOnly();
        }
        // Returning false leaves the key to the dialog's own handling.
        return false;
    }
}
