/*
 * Formats NumberPicker values zero-padded to two digits, e.g. 7 becomes "07", and passes the text
 * through AppUtils.localizeDigits when the picker's settings have arabicLocale set and
 * useArabicDigits cleared.
 */
package app.sunmoon;

import android.widget.NumberPicker;

import com.DaltaRo.SunMoonCal.TimePickerAdv;

public final class TwoDigitFormatter implements NumberPicker.Formatter{
    public final int digits;
    public final TimePickerAdv timePicker;

    public TwoDigitFormatter(final TimePickerAdv timePicker){
        this.timePicker = timePicker;
        this.digits = 2;
    }

    @Override
    public final String format(final int value){
        String text =
                String.format(("%0"+digits+"d"), value);

        return (timePicker.settings.arabicLocale && ! timePicker.settings.useArabicDigits)
                ? AppUtils.localizeDigits(text)
                : text;
    }
}
