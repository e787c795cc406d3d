package com.DaltaRo.SunMoonCal;

import java.util.TimerTask;

/**
 * The 1 s timer task of Calndr: posts its TickCallback to the UI thread.
 */
final class RefreshTask extends TimerTask {

	private final Calndr       calndr;
	private final TickCallback callback;

	RefreshTask(Calndr calndr, TickCallback callback) { this.calndr = calndr; this.callback = callback; }

	@Override
	public void run() { calndr.runOnUiThread(callback); }
}
