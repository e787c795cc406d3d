package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The year dialog's OK: moves to the same day and month of the typed year (year 0 does not exist).
 */
final class DatesOkListener implements DialogInterface.OnClickListener {

	private final Calndr   calndr;
	private final EditText yearText;

	DatesOkListener(Calndr calndr, EditText yearText) { this.calndr = calndr; this.yearText = yearText; }

	@Override
	public void onClick(DialogInterface dialog, int which) {

		int year;
		try { year = Integer.parseInt(yearText.getText().toString().trim()); }
		catch (NumberFormatException e) { return; }

		if (year == 0) return;

		int day = Math.min(calndr.selectedDay, ActivityUtils.daysInMonth(calndr.selectedMonth, year));
		calndr.settings.setDate(day, calndr.selectedMonth, year);
		calndr.cancelComputeTask();
		calndr.refreshContent(true);
	}
}
