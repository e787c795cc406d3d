/*
 * Long-click listener whose mode selects the action: mode 0 starts the Menu_Get_Search_Cal_Page
 * activity for a result, and mode 1 or any other mode builds a dialog listing
 * R.array.DateModeList, styled through AppUtils.styleDialog, with item clicks going to a
 * DialogClickHandler that holds this listener.
 */
package app.sunmoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.Comp2D;
import com.DaltaRo.SunMoonCal.Menu_Get_Search_Cal_Page;
import com.DaltaRo.SunMoonCal.R;

/**
 * The mode picks the action. Modes 0 and 1 need the activity to be a Calndr and any other mode
 * needs a Comp2D, or the cast throws ClassCastException.
 */
public final class LongClickHandler implements View.OnLongClickListener
{
    public final int mode;
    public final Activity activity;

    public LongClickHandler(final Activity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(final View view) {
        switch (this.mode)
        {
            case 0: {
                final Calndr calndr = (Calndr)this.activity;
                // The reply comes back to the Calndr's onActivityResult under request code 1002.
                calndr.startActivityForResult(new Intent( calndr, Menu_Get_Search_Cal_Page.class), 1002);
                break;
            }
            case 1: {
                final Calndr calndr = (Calndr)this.activity;
                final AlertDialog.Builder builder = new AlertDialog.Builder( calndr).setTitle(calndr.getString(R.string.Date));
                final String[] dateModes = calndr.getResources().getStringArray(R.array.DateModeList);
                // Handler code 1 here against 3 in the default branch is the only difference from
                // the other dialog setup besides the activity cast.
                builder.setItems(dateModes, new DialogClickHandler(1, this));
                AppUtils.styleDialog(calndr, builder, R.color.dialog_bg);
                // Only this branch reports the long click as consumed; mode 0 and the default
                // branch fall through to false.
                return true;
            }
            default: {
                final Context context = (Comp2D)this.activity;
                final AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.Date));
                final String[] dateModes = context.getResources().getStringArray(R.array.DateModeList);
                builder.setItems(dateModes, new DialogClickHandler(3, this));
                AppUtils.styleDialog(context, builder, R.color.dialog_bg);
                break;
            }
        }
        return false;
    }
}
