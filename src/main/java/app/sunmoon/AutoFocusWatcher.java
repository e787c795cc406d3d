package app.sunmoon;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Moves focus to the given view as soon as the edited text reaches minLength characters.
 */
public final class AutoFocusWatcher implements TextWatcher{
    public final TextView textView;
    public final int minLength = 2;

    public AutoFocusWatcher(final TextView textView){
        this.textView = textView;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, int start, int count, int after){}

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count){
        // remember that we have a before param as well as count on TextWatcher which is useful too
        if(s.length() >= minLength){
            // Fires on every change while the length stays at 2 or more, including deletions.
            textView.requestFocus();
        }
    }

    @Override
    public void afterTextChanged(Editable s){}
}
