package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * "Yes" of the redraw question: deletes the saved crescent graph of the day and draws it again.
 */
final class YesListener implements DialogInterface.OnClickListener {

	private final Calndr calndr;

	YesListener(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
		ComputeTask.imageFile(calndr).delete();
		calndr.moonSightSaved = false;
		calndr.cancelComputeTask();
		calndr.drawView.cache = null;
		calndr.refreshContent(true);
	}
}
