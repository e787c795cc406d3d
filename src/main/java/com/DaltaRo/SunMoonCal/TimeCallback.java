package com.DaltaRo.SunMoonCal;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.sunmoon.CalendarModel;

/**
 * The time dialog's result: shifts the shown time to the chosen hour and minute of the same day.
 */
final class TimeCallback implements TimePickerDialog.OnTimeSetListener {

	private final Calndr calndr;

	TimeCallback(Calndr calndr) { this.calndr = calndr; }

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {

		CalendarModel s = calndr.settings;
		s.shiftMinute((hour - s.hourValue) * 60 + (minute - s.minuteValue));
		calndr.cancelComputeTask();
		calndr.refreshContent(true);
	}
}
