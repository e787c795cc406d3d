package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * A row of Pref_Loc's GMT list: row i is GMT-14 + i, saved as the time zone.
 */
final class GmtPickListener implements DialogInterface.OnClickListener
{
	private final Pref_Loc activity;

	GmtPickListener(Pref_Loc activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.setCoordinateValue(activity.gmtButton, String.valueOf(which - 14), "GPS_TimeZone",
				activity.getString(R.string.TimeZone), 14, true);
	}
}
