package app.sunmoon;

import android.widget.ScrollView;

import com.DaltaRo.SunMoonCal.Pref_Main;

/**
 * Runnable for the preference screen: mode 0 scrolls to the bottom, any
 * other mode clears the pending flag.
 */
public final class ScrollTask implements Runnable {
	public final Pref_Main target;
	public final int mode;

	public ScrollTask(Pref_Main target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void run() {
		// Only mode 0 scrolls. Every other value, negatives included, just clears clickLocked.
		if (mode == 0) {
			target.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		} else {
			target.clickLocked = false;
		}
	}
}
