package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * Ecl_Info's mode picker: the list position is the mode (0 solar, 1 lunar).
 */
final class ModeDialogListener implements DialogInterface.OnClickListener {
	private final Ecl_Info info;

	ModeDialogListener(Ecl_Info info) {
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		info.switchEclipseType(which);
	}
}
