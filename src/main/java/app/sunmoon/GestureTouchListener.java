/*
 * Touch listener that hands every MotionEvent to its GestureDetector.
 */
package app.sunmoon;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener
{
    public final GestureDetector detector;

    public GestureTouchListener(final GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent ev) {
        this.detector.onTouchEvent(ev);
        // Always true, so the event counts as consumed and the view's own onTouchEvent never
        // receives these events.
        return true;
    }
}
