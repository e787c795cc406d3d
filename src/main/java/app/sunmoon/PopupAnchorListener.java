/*
 * Runs once after a layout pass. It unregisters itself, reads where the popup's content view now
 * sits on screen, and gives that position to a new DragTouchListener on the anchor, so dragging
 * the anchor moves the popup. offsetMode is always 0 from the constructor, so the position is
 * always read.
 */
package app.sunmoon;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupAnchorListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View anchorView;
    public final int offsetMode;
    public final PopupWindow popup;

    public PopupAnchorListener(View anchor, PopupWindow popupWindow) {
        anchorView = anchor;
        offsetMode = 0;
        popup = popupWindow;
    }

    @Override
    public final void onGlobalLayout() {
        int popupOffsetX = 0;
        int popupOffsetY = 0;

        View anchor = this.anchorView;
        // Removed first, so later layout passes do not install another touch listener.
        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if(offsetMode == 0) {
            int[] offset = new int[2];
            popup.getContentView().getLocationOnScreen(offset);
            // left position of the popup view
            popupOffsetX = offset[0];
            // top position of the popup view
            popupOffsetY = offset[1];
        }

        anchor.setOnTouchListener(new DragTouchListener(this, popupOffsetX, popupOffsetY));
    }

}
