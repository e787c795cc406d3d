/*
 * Moves a popup window to follow a finger dragged across the anchor view. On touch down it records
 * where the touch fell inside the view. On each move it subtracts that point and a fixed screen
 * offset from the raw screen position, then passes the result to the owner's popup through update.
 * Every event is consumed because the method always returns true.
 */
package app.sunmoon;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {

    public final PopupAnchorListener owner;

    public final int offsetX;
    public final int offsetY;

    // Used in onTouch() to drag the popup dialog.
    public int lastX;
    public int downX;
    public int downY;

    public DragTouchListener(final PopupAnchorListener popupAnchorListener, final int offsetX, final int offsetY) {
        super();
        this.owner = popupAnchorListener;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // For performClick()
            view.performClick();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-based and downX is view-relative, so the popup keeps
                // its grip point under the finger; e.g. rawX 500, downX 40, offsetX 100 gives 360.
                lastX = (int) event.getRawX() - downX - offsetX;
                int lastY = (int) event.getRawY() - downY - offsetY;

                owner.popup.update(lastX, lastY, -1, -1, true);
                break;
        }
        return true;
    }

}
