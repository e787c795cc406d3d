package app.sunmoon;

import android.app.Activity;
import android.view.View;

import com.DaltaRo.SunMoonCal.Comp2D;

/**
 * A long press on one of Comp2D's time buttons; the host must be a Comp2D.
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
            // Shifts the time by position seconds, then refreshes the display and the options menu
            // so both show the new time.
            default:
                ((Comp2D) activity).skyState.addSeconds(position);
                ((Comp2D) activity).refreshDisplay();
                ((Comp2D) activity).invalidateOptionsMenu();
            return true;
        }
    }
}
