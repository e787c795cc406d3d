/*
 * Runs once after a layout pass of a LinearLayout: it unregisters itself from the view tree, then
 * acts on its mode. Modes 0 and 1 copy the view's left, top, right and bottom, which are relative
 * to its parent, into a Rect field of the host activity. The host must be a
 * Menu_Get_Search_Cal_Page for mode 0 and a Menu_Get_Search_General for mode 1, or the cast
 * throws. Any other mode treats the host as a WFont_Sizer and wires up the font popup returned by
 * AppUtils.getFontPopup.
 */
package app.sunmoon;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.DaltaRo.SunMoonCal.Menu_Get_Search_Cal_Page;
import com.DaltaRo.SunMoonCal.Menu_Get_Search_General;
import com.DaltaRo.SunMoonCal.R;
import com.DaltaRo.SunMoonCal.WFont_Sizer;

import listeners.ButtonClickListener;
import listeners.PopupDismissListener;

public final class GlobalLayoutTask implements ViewTreeObserver.OnGlobalLayoutListener{
    public final Activity activity;
    public final View view;
    public final int mode;

    public GlobalLayoutTask(final Activity activity, final LinearLayout view, final int mode){
        this.mode = mode;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout(){
        switch(this.mode){
            case 0:
                // The global layout callback fires on every layout pass, so the listener removes
                // itself first and the bounds are taken only once per registration.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ((Menu_Get_Search_Cal_Page) activity).listBounds = new Rect(
                        view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            break;
            case 1:
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ((Menu_Get_Search_General) activity).bounds = new Rect(
                        view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            break;
            default:
                ((LinearLayout) view).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final PopupWindow font_peekView_popup = AppUtils.getFontPopup((WFont_Sizer) activity);
                // When getFontPopup returns null, no listeners are attached and the popup is left
                // as it is.
                if(font_peekView_popup != null){
                    font_peekView_popup.setOnDismissListener(new PopupDismissListener(2, (WFont_Sizer) activity));
                    // One ButtonClickListener, built with code 5, is shared by the decrease,
                    // increase and reset buttons.
                    final ButtonClickListener buttonClickListener = new ButtonClickListener(5,
                            (WFont_Sizer) activity);
                    font_peekView_popup.getContentView()
                            .findViewById(R.id.decrease_iv).setOnClickListener(buttonClickListener);
                    font_peekView_popup.getContentView()
                            .findViewById(R.id.increase_iv).setOnClickListener(buttonClickListener);
                    font_peekView_popup.getContentView()
                            .findViewById(R.id.reset_btn).setOnClickListener(buttonClickListener);
                }
            break;
        }
    }
}
