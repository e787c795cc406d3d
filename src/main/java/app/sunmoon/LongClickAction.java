package app.sunmoon;

import android.app.Activity;
import android.view.View;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.Comp2D;

/**
 * The mode picks the host: 0 and 1 need Calndr, anything else needs Comp2D.
 */
public final class LongClickAction implements View.OnLongClickListener{
    public final Activity activity;
    public final int position;
    public final int mode;

    public LongClickAction(final Activity activity, final int position, final int mode){
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view){
        switch(mode){
            case 0:
                ((Calndr) activity).showDayMenu(position);
            // Returning true consumes the long press, so no ordinary click follows.
            return true;
            case 1:
                ((Calndr) activity).openDay(position, 0);
            return true;
            // Removes the entry, then refreshes the display and the options menu so both reflect
            // the removal.
            default:
                ((Comp2D) activity).skyState.removeAt(position);
                ((Comp2D) activity).refreshDisplay();
                ((Comp2D) activity).invalidateOptionsMenu();
            return true;
        }
    }
}
