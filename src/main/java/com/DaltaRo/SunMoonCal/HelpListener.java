package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * The Help button of the prayer method dialogs.
 */
final class HelpListener implements DialogInterface.OnClickListener {

	private final Calndr calndr;

	HelpListener(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); calndr.showHelp("PRAYERS"); }
}
