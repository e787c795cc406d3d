package com.DaltaRo.SunMoonCal;

/**
 * Runs on the UI thread once a second: refreshes the calendar for the current time (the grid is
 * rebuilt only when the day changed).
 */
final class TickCallback implements Runnable {

	private final Calndr calndr;

	TickCallback(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void run() { if (!calndr.isFinishing()) calndr.refreshContent(false); }
}
