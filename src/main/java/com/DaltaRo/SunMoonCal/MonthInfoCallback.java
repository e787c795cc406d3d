package com.DaltaRo.SunMoonCal;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * The date dialog's result: moves the calendar to the chosen day, keeping the time of day.
 */
final class MonthInfoCallback implements DatePickerDialog.OnDateSetListener {

	private final Calndr calndr;

	MonthInfoCallback(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {

		// The dialog's month is zero-based.
		calndr.settings.setDate(day, month + 1, year);
		calndr.cancelComputeTask();
		calndr.refreshContent(true);
	}
}
