/*
 * Handles clicks for a Comp2D. Mode 0 opens a date picker at the sky state's adjusted Julian day
 * in its calendar mode. Any other mode opens a time picker at the adjusted hour and minute.
 */
package app.sunmoon;

import android.view.View;

import com.DaltaRo.SunMoonCal.Comp2D;

public final class CompClickListener implements View.OnClickListener {
    public final int mode;
    public final Comp2D comp;

    public CompClickListener(Comp2D comp, int mode) {
        this.mode = mode;
        this.comp = comp;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0:
            AppUtils.showDatePicker(comp.skyState.adjustedJulianDay, -1, comp.skyState.cal1Mode,
                    1, comp);
            break;
        default:
            AppUtils.showTimePicker(comp, comp.skyState.adjHour, comp.skyState.adjMinute,
                    2);
            break;
        }
    }
}
