package app.sunmoon;

import android.widget.NumberPicker;

import com.DaltaRo.SunMoonCal.DatePickerAdv;

/**
 * Formatter that zero-pads the value to the digit width of the component:
 * <pre>
 *   String.format("%0" + (picker == yearPicker ? (calendarMode == 3 ? 7 : 4) : 2) + "d", value)
 * </pre>
 * The result's digits are converted when the locale is Arabic and Arabic
 * digits are not in use.
 */
public final class DatePickerFormatter implements NumberPicker.Formatter {
    public final DatePickerAdv datePicker;
    public final NumberPicker picker;

    public DatePickerFormatter(final DatePickerAdv datePicker, final NumberPicker picker) {
        this.datePicker = datePicker;
        this.picker = picker;
    }

    @Override
    public final String format(final int value) {
        final StringBuilder sb = new StringBuilder("%0");
        final DatePickerAdv datePicker = this.datePicker;
        final NumberPicker numberPicker = this.picker;
        final NumberPicker yearPicker = this.datePicker.yearPicker;
        int width = 2;
        if (numberPicker == yearPicker) {
            // Example: the value 622 shows as "0622", or as "0000622" in calendar mode 3.
            if(datePicker.calendarMode == 3) width = 7; else width = 4;
        }
        sb.append(width);
        sb.append("d");
        final String format = String.format(sb.toString(), new Object[]{value});
        // Digits are converted only for an Arabic locale that is not using Arabic digits.
        if (this.datePicker.prefs.arabicLocale && !this.datePicker.prefs.useArabicDigits) {
            return AppUtils.convertDigits(format);
        }
        return format;
    }
}
