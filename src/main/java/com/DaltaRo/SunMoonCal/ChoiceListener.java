package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * Single-choice dialog of the prayer method (menuTarget 1), the Asr method (2) or the moon zodiac
 * method (3): stores the choice and saves it.
 */
final class ChoiceListener implements DialogInterface.OnClickListener {

	private final Calndr calndr;

	ChoiceListener(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (calndr.menuTarget) {
			case 1: calndr.settings.prayerMethod     = which; break;
			case 2: calndr.settings.prayerAsrMethod  = which; break;
			case 3: calndr.settings.moonZodiacMethod = which; break;
			default: break;
		}

		dialog.dismiss();
		calndr.savePreferences();
	}
}
