package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * "No" of the redraw question: keeps the saved crescent graph.
 */
final class NoListener implements DialogInterface.OnClickListener {

	NoListener(Calndr calndr) { }

	@Override
	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
