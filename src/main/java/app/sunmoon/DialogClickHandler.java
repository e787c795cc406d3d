package app.sunmoon;

import android.content.Context;
import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.Comp2D;
import com.DaltaRo.SunMoonCal.DatePickerAdv;
import com.DaltaRo.SunMoonCal.R;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    // kind selects the action; the type of target depends on kind
    public final int kind;
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0: // prayer times method help
            dialog.dismiss();
            Context pctx = (Context) target;
            // Kind 0 expects a Context target.
            AppUtils.showHelpMessage(1, pctx,
                    "CAL_HELP_PRAYERS", pctx.getString(R.string.PrayerTimesMethod));
            break;
        case 1: {
            // Kinds 1 and 3 expect a LongClickHandler whose activity is a Calndr or a Comp2D. The
            // clicked index is passed on to showDatePicker.
            Calndr cal = (Calndr) ((LongClickHandler) target).activity;
            int mode = cal.calendarModel.cal1Mode;
            AppUtils.showDatePicker(cal.julianDay, which, mode, 1005, cal);
            break;
        }
        case 2: // NoOp
        case 5: // NoOp
            break;
        case 3: {
            Comp2D comp = (Comp2D) ((LongClickHandler) target).activity;
            int mode = comp.skyState.cal1Mode;
            AppUtils.showDatePicker(comp.skyState.adjustedJulianDay, which, mode, 1, comp);
            break;
        }
        case 4: { // calendar mode
            // The clicked index becomes the picker's calendar mode, which is applied before the
            // pickers refresh.
            DatePickerClickListener dpl = (DatePickerClickListener) target;
            dpl.picker.calendarMode = which;
            AppUtils.applyCalendarMode(dpl.picker);
            dpl.picker.refreshPickers();
            break;
        }
        default:
            ((GeocodeTask) target).listener.onEvent("", "", 0.0);
            break;
        }
    }
}
