/*
 * Writes each checkbox toggle of a multi-choice dialog straight to shared preferences, then has
 * the Comp2D reload its display settings. The view therefore follows each change while the dialog
 * is still open.
 */
package app.sunmoon;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.DaltaRo.SunMoonCal.Comp2D;

public final class CompPrefsListener implements DialogInterface.OnMultiChoiceClickListener {
    public final Comp2D comp;
    public final SharedPreferences.Editor editor;

    public CompPrefsListener(Comp2D comp, SharedPreferences.Editor editor) {
        this.comp = comp;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        String key;
        // Positions 0 to 4 map to the five Comp_ keys in dialog item order; any other position
        // writes nothing.
        switch (which) {
        case 0:
            key = "Comp_Sun";
            break;
        case 1:
            key = "Comp_SunRiseSet";
            break;
        case 2:
            key = "Comp_Moon";
            break;
        case 3:
            key = "Comp_MoonRiseSet";
            break;
        case 4:
            key = "Comp_Qibla";
            break;
        default:
            key = null;
            break;
        }
        if (key != null) {
            editor.putBoolean(key, isChecked);
        }
        // Runs even when key is null, which commits whatever edits the shared editor already
        // holds.
        editor.apply();
        // apply updates the in-memory preferences at once, so this reload already sees the new
        // value.
        comp.loadDisplayPrefs();
    }
}
