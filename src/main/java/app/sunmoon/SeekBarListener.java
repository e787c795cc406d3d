/*
 * Keeps a value label in step with a SeekBar as it moves: each progress change is scaled by
 * AppUtils.scaleProgress with the stored min, max and step and handed to prefs.setCellValue with
 * the float flag and unit.
 */
package app.sunmoon;

import android.widget.SeekBar;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.Pref_Main;

/**
 * Updates a preference's value label while its SeekBar moves.
 * onStartTrackingTouch() and onStopTrackingTouch() do nothing.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Pref_Main prefs;
    public final int minValue;
    public final int maxValue;
    public final int stepValue;
    public final TextView valueLabel;
    public final boolean isFloat;
    public final int unit;

    public SeekBarListener(Pref_Main prefs, int minValue, int maxValue, int stepValue, TextView valueLabel, boolean isFloat, int unit) {
        this.prefs = prefs;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
        this.valueLabel = valueLabel;
        this.isFloat = isFloat;
        this.unit = unit;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set from code refreshes the label just as a drag does.
        double result = AppUtils.scaleProgress(progress, 0.0, minValue, maxValue, stepValue);
        prefs.setCellValue(valueLabel, isFloat, result, unit);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
