/*
 * A click listener that dismisses its popup window; every mode does the same thing.
 */
package app.sunmoon;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupDismissListener implements View.OnClickListener {
    public final int mode;
    public final PopupWindow popup;

    public PopupDismissListener(PopupWindow popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0:
        default:
            popup.dismiss();
            break;
        }
    }
}
