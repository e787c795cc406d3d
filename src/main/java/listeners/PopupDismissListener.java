package listeners;

import android.widget.PopupWindow;

import com.DaltaRo.SunMoonCal.WFont_Sizer;

/**
 * Closes the widget font sizer (mode 2) when its popup is dismissed.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final WFont_Sizer owner;

    public PopupDismissListener(int mode, WFont_Sizer owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.finish();
    }
}
