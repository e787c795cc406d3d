package com.DaltaRo.SunMoonCal;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The month button's date dialog (month is zero-based).
 */
final class MonthInfoDialog extends DatePickerDialog {

	MonthInfoDialog(Context context, Calndr calndr, MonthInfoCallback callback, int year, int month, int day) {

		super(context, callback, year, month, day);
	}
}
