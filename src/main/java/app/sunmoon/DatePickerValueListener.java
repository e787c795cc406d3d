package app.sunmoon;

import android.widget.NumberPicker;

import com.DaltaRo.SunMoonCal.DatePickerAdv;

/**
 * OnValueChangeListener that refreshes the date text of the date picker
 * when any of its pickers changes value.
 */
public final class DatePickerValueListener implements NumberPicker.OnValueChangeListener {
    public final DatePickerAdv datePicker;

    public DatePickerValueListener(final DatePickerAdv datePicker) {
        this.datePicker = datePicker;
    }

    @Override
    public final void onValueChange(final NumberPicker numberPicker, final int oldValue, final int newValue) {
        // The old and new values are ignored; the same refresh runs whichever picker changed.
        this.datePicker.updateDateText();
    }
}
