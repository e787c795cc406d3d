package com.DaltaRo.SunMoonCal;

/**
 * Posted 300 ms after a button tap: ends the double-tap guard.
 */
final class ResetRunnable implements Runnable {

	private final Calndr calndr;

	ResetRunnable(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void run() { calndr.clearDoubleTap(); }
}
