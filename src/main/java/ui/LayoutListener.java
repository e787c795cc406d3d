package ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.sunmoon.AppUtils;

import com.DaltaRo.SunMoonCal.Comp2D;

/**
 * Comp2D's layout adjustment, run once the time changer has been laid out and has a size.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * 4 fits the text of the time changer's buttons to their size; any other value only
	 * unregisters the listener.
	 */
	public final int mode;
	public final Comp2D compass;

	public LayoutListener(int mode, Comp2D compass) {
		this.mode = mode;
		this.compass = compass;
	}

	@Override
	public void onGlobalLayout() {
		// The listener unregisters itself first so the adjustment runs once: changing text sizes
		// triggers another global layout.
		ViewGroup table = compass.timeChangerTable;
		table.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		if (mode != 4) return;
		for (int r = 0; r < table.getChildCount(); r++) {
			View row = table.getChildAt(r);
			if (!(row instanceof ViewGroup)) continue;
			ViewGroup cells = (ViewGroup) row;
			for (int c = 0; c < cells.getChildCount(); c++) {
				View cell = cells.getChildAt(c);
				if (cell instanceof TextView) AppUtils.fitText((TextView) cell, 0.60F, 0.50F);
			}
		}
	}
}
