/*
 * Cancelling a location list dialog, for example with the back key, ends the same way as
 * LocationListClickListener modes 1 and 2.
 */
package app.sunmoon;

import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.Pref_Loc_List_main;

/**
 * Cancel listener for the location list dialogs: calls {@code finishIfNameOnly()}.
 */
public final class LocationListCancelListener implements DialogInterface.OnCancelListener {
    public final Pref_Loc_List_main activity;

    public LocationListCancelListener(final Pref_Loc_List_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.finishIfNameOnly();
    }
}
