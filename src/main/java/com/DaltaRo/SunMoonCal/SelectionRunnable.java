package com.DaltaRo.SunMoonCal;

/**
 * Shows the page chosen in the page list (Calndr.userSelection).
 */
final class SelectionRunnable implements Runnable {

	private final Calndr calndr;

	SelectionRunnable(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void run() { calndr.showCalendar(calndr.userSelection); }
}
