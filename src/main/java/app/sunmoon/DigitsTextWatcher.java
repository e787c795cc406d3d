package app.sunmoon;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.DatePickerAdv;

/**
 * Digits limiter.
 *
 * A TextWatcher on one of the date components. It moves focus to the next
 * field once this component has the maximum number of digits:
 * <ul>
 *   <li>day / month: 2 digits</li>
 *   <li>year: 4 digits, or 7 digits when the calendar mode is 3</li>
 * </ul>
 */
public final class DigitsTextWatcher implements TextWatcher {
    public final DatePickerAdv datePicker;
    public final NumberPicker picker;
    public final TextView nextField;

    public DigitsTextWatcher(final DatePickerAdv datePicker, final NumberPicker picker, final TextView nextField) {
        this.datePicker = datePicker;
        this.picker = picker;
        this.nextField = nextField;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // This counts every character of the text, not only digits.
        final int length = charSequence.length();
        final DatePickerAdv datePicker = this.datePicker;
        final NumberPicker numberPicker = this.picker;
        final NumberPicker yearPicker = datePicker.yearPicker;
        int maxDigits = 2;
        // These widths match DatePickerFormatter's padding: 2, 4, or 7 in calendar mode 3.
        if (numberPicker == yearPicker) {
            if(datePicker.calendarMode == 3) {
                maxDigits = 7;
            }
            else {
                maxDigits = 4;
            }
        }
        // This runs on every change, so focus moves on whenever the length is at or over the
        // limit, deletions included.
        if (length >= maxDigits) {
            this.nextField.requestFocus();
        }
    }
}
