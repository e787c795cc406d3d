package ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.sunmoon.AppUtils;
import com.DaltaRo.SunMoonCal.TimePickerAdv;

/**
 * The time picker's typed fields: Done hides the keyboard. The action is not consumed, so the
 * default next/done handling still runs.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final TimePickerAdv picker;

    public EditorActionListener(TimePickerAdv picker, int mode) {
        this.picker = picker;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) AppUtils.hideKeyboard(picker);
        return false;
    }
}
