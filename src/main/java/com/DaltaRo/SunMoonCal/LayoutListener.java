package com.DaltaRo.SunMoonCal;

import android.view.ViewTreeObserver;

/**
 * After the first layout of a (re)built Calndr screen, shows the current page: its colour,
 * selector text and icon, and its content.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final Calndr calndr;

	LayoutListener(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void onGlobalLayout() {

		calndr.allAreaLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		calndr.showCalendar(calndr.calType);
	}
}
