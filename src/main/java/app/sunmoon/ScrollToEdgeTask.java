/*
 * Runnable that scrolls the owner's scrollView fully to the top for direction 0 and to the bottom
 * for any other value. Because it is a Runnable it can be posted, so the scroll runs after pending
 * layout.
 */
package app.sunmoon;

import android.view.View;

import com.DaltaRo.SunMoonCal.Pref_Loc_Favourite;

public final class ScrollToEdgeTask implements Runnable {
	public final int direction;
	public final Pref_Loc_Favourite owner;

	public ScrollToEdgeTask(Pref_Loc_Favourite owner, int direction) {
		this.direction = direction;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch(direction) {
			case 0:
				owner.scrollView.fullScroll(View.FOCUS_UP);
				break;
			default:
			owner.scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}
}
