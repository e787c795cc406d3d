package app.sunmoon;

import android.app.AlertDialog;
import android.view.View;

import com.DaltaRo.SunMoonCal.DatePickerAdv;
import com.DaltaRo.SunMoonCal.R;

/**
 * Click handler for the date-picker's buttons. The {@link #mode} selects the action:
 * <ul>
 *   <li>mode 0 -> finishWithResult(picker, true)</li>
 *   <li>mode 1 -> finishWithResult(picker, false)</li>
 *   <li>mode 2 -> pass the focus through the day, month and year pickers, then refresh the date text</li>
 *   <li>any other mode -> show the date mode list</li>
 * </ul>
 */
public final class DatePickerClickListener implements View.OnClickListener {

    public final int mode;
    public final DatePickerAdv picker;

    public DatePickerClickListener(final DatePickerAdv datePickerAdv, final int mode) {
        this.mode = mode;
        this.picker = datePickerAdv;
    }

    @Override
    public final void onClick(final View v) {
        DatePickerAdv datePickerAdv = this.picker;
        switch (this.mode) {
            case 0:
                DatePickerAdv.finishWithResult(datePickerAdv, true);
                break;
            case 1:
                DatePickerAdv.finishWithResult(datePickerAdv, false);
                break;
            case 2:
                // The focused view is remembered so that focus can be given back to it after the
                // pickers have been cycled.
                View currentFocus = datePickerAdv.getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.requestFocus();
                }
                // Focusing each picker in turn makes each of them lose focus, so a value typed
                // into any of them is taken in before updateDateText runs.
                datePickerAdv.dayPicker.requestFocus();
                datePickerAdv.monthPicker.requestFocus();
                datePickerAdv.yearPicker.requestFocus();
                datePickerAdv.updateDateText();
                if (currentFocus != null) {
                    currentFocus.requestFocus();
                    break;
                }
                break;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(datePickerAdv);
                builder.setTitle(datePickerAdv.getString(R.string.Date));
                // The chosen item goes to DialogClickHandler mode 4, with this listener passed
                // along.
                builder.setItems(datePickerAdv.getResources().getStringArray(R.array.DateModeList), new DialogClickHandler(4, this));
                AppUtils.showStyledDialog(datePickerAdv,  builder, R.color.dialog_bg);
                break;
        }
    }
}
