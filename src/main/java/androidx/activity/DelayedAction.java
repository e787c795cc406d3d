/*
 * A Runnable that, when run, casts its target by kind and acts on it: shows the soft keyboard on a
 * text field, refreshes Pref_Loc_GPS, or finishes Toaster. Any other kind does nothing.
 */
package androidx.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.DaltaRo.SunMoonCal.Pref_Loc_GPS;
import com.DaltaRo.SunMoonCal.Toaster;

/**
 * Delayed actions. Kind 11: shows the keyboard on a text field; 14: the GPS screen's one-second
 * refresh; 16: closes the Toaster.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    /**
     * Must be the type that its kind casts to (EditText, Pref_Loc_GPS or Toaster); any other type
     * throws ClassCastException in run.
     */
    public final Object target;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11: {
                EditText field = (EditText) target;
                InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it; with no manager the
                // keyboard stays hidden.
                if (imm != null) imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
            case 14:
                ((Pref_Loc_GPS) target).refreshDisplay();
                break;
            case 16:
                ((Toaster) target).finish();
                break;
            default:
                break;
        }
    }
}
