/*
 * Sizes the action bar's title and subtitle text in pixels in proportion to the bar's height. It
 * does this once, at the first global layout, when that height is known.
 */
package app.sunmoon;

import android.app.ActionBar;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class HeaderTextSizer implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ActionBar actionBar;
    public final TextView subtitleView;
    public final TextView titleView;

    public HeaderTextSizer(TextView titleView, ActionBar actionBar, TextView subtitleView) {
        this.titleView = titleView;
        this.actionBar = actionBar;
        this.subtitleView = subtitleView;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the resize happens once. Changing the text size requests a new layout,
        // which would otherwise call this listener again.
        titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        float headerHeight = actionBar.getHeight();
        // A 56 px bar gives a 20.72 px title and a 14 px subtitle.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.37f * headerHeight);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * headerHeight);
    }
}
