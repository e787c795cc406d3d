package app.sunmoon;

import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.Pref_Loc_List_main;

/**
 * Dialog click handler for the location list screen.
 * <p>
 * Mode 0 does nothing, mode 1 calls {@code finishIfNameOnly()}, and any
 * other mode dismisses the dialog before calling it.
 */
public final class LocationListClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Pref_Loc_List_main activity;

    public LocationListClickListener(final Pref_Loc_List_main activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The clicked item index is ignored; only the mode decides the action.
        switch (mode) {
            case 0:
                break;
            case 1:
                activity.finishIfNameOnly();
                break;
            default:
                // The dialog is dismissed first, so it is gone before the activity may finish.
                dialog.dismiss();
                activity.finishIfNameOnly();
                break;
        }
    }
}
