package com.DaltaRo.SunMoonCal;

import android.view.View;

/**
 * A tap on Ecl_Info's action-bar title opens the solar/lunar mode picker.
 */
final class TitleClickListener implements View.OnClickListener {
	private final Ecl_Info info;

	TitleClickListener(Ecl_Info info) {
		this.info = info;
	}

	@Override
	public void onClick(View view) {
		info.showModePicker();
	}
}
