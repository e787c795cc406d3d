/*
 * Click listener that calls TimePickerAdv.finish on its picker, passing true for mode 0 and false
 * for any other mode.
 */
package app.sunmoon;

import android.view.View;

import com.DaltaRo.SunMoonCal.TimePickerAdv;

public final class TimePickerClickListener implements View.OnClickListener
{
    public final int mode;
    public final TimePickerAdv picker;

    public TimePickerClickListener(final TimePickerAdv picker, final int mode) {
        this.mode = mode;
        this.picker = picker;
    }

    @Override
    public final void onClick(final View view) {
        // The mode is fixed at construction, so one instance always passes the same flag.
        switch (this.mode)
        {
            case 0: {
                TimePickerAdv.finish(picker, true);
                return;
            }
            default: {
                TimePickerAdv.finish(picker, false);
                return;
            }
        }
    }
}
