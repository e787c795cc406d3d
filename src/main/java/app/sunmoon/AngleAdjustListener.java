/*
 * Applies the value picked on a dialog's SeekBar to one setting of prefs.calModel when the confirm
 * button is clicked. The click dismisses the dialog, converts the bar's raw progress through
 * AppUtils.scaleProgress with the stored min, max and step, then picks the target field by itemId
 * and asks prefs to save.
 */
package app.sunmoon;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import com.DaltaRo.SunMoonCal.Pref_Main;
import com.DaltaRo.SunMoonCal.R;

/**
 * A listener for confirming custom angles and alarm minutes selections.
 */
public final class AngleAdjustListener implements View.OnClickListener {
    public final Pref_Main prefs;
    public final AlertDialog dialog;
    public final SeekBar bar;
    /**
     * These three go with the bar's progress into AppUtils.scaleProgress; SeekBarListener makes
     * the same call for its label, so saved value and shown label agree only when both get the
     * same three numbers.
     */
    public final int minValue;
    public final int maxValue;
    public final int stepValue;
    /**
     * A layout id matched against the row ids in onClick to choose which calModel field is
     * written.
     */
    public final int itemId;

    public AngleAdjustListener(Pref_Main prefs, AlertDialog dialog, SeekBar bar, int minValue, int maxValue, int stepValue, int id) {
        this.prefs = prefs;
        this.dialog = dialog;
        this.bar = bar;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
        this.itemId = id;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
        // The scaled value stays a double for the three angle fields; minute fields cast it with
        // (int), which truncates toward zero, so 4.7 becomes 4 and -4.7 becomes -4.
        double value = AppUtils.scaleProgress(bar.getProgress(), 0.0, minValue, maxValue, stepValue);

        switch (itemId) {
            // Alarm minutes are stored as a whole number, so any fraction from scaling is dropped.
            case R.id.item_AlarmAdjustMinutes_ll:
                prefs.calModel.alarmAdjMinutes = (int) value;
                break;
            // Fajr, Isha and Maghrib angles keep the fractional part of the scaled value.
            case R.id.prayerTimeAngleFajr_tv:
                prefs.calModel.fajrAngle = value;
                break;
            case R.id.prayerTimeAngleIsha_tv:
                prefs.calModel.ishaAngle = value;
                break;
            case R.id.prayerTimeAngleMaghrib_tv:
                prefs.calModel.maghribAngle = value;
                break;
            // The per-prayer minute adjustments are truncated to int like the alarm minutes.
            case R.id.prayerTimeMinutesFajr_tv:
                prefs.calModel.fajrAdjust = (int) value;
                break;
            case R.id.prayerTimeMinutesDhuhr_tv:
                prefs.calModel.dhuhrAdjust = (int) value;
                break;
            case R.id.prayerTimeMinutesAsr_tv:
                prefs.calModel.asrAdjust = (int) value;
                break;
            case R.id.prayerTimeMinutesMaghrib_tv:
                prefs.calModel.maghribAdjust = (int) value;
                break;
            case R.id.prayerTimeMinutesIsha_tv:
                prefs.calModel.ishaAdjust = (int) value;
                break;
        }
        // saveSettingsAsync() runs for every id, even one that matched no case.
        prefs.saveSettingsAsync();
    }
}
