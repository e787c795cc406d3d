package com.DaltaRo.SunMoonCal;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time button's dialog, in 24- or 12-hour form.
 */
final class TimeDialog extends TimePickerDialog {

	TimeDialog(Context context, Calndr calndr, TimeCallback callback, int hour, int minute, boolean is24) {

		super(context, callback, hour, minute, is24);
	}
}
