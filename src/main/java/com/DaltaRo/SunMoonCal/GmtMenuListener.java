package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * Pref_Loc's GMT menu (R.array.GMT_MenuList): 0 opens the list of whole-hour zones, 1 takes the
 * device's zone (the entry that shows it), 2 opens the manual editor.
 */
final class GmtMenuListener implements DialogInterface.OnClickListener
{
	private final Pref_Loc activity;

	GmtMenuListener(Pref_Loc activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		switch (which)
		{
			case 0:
				activity.showGmtDialog();
				break;
			case 1:
				activity.setCoordinateValue(activity.gmtButton, String.valueOf(ActivityUtils.systemGmtOffset()), "GPS_TimeZone",
						activity.getString(R.string.TimeZone), 14, true);
				break;
			default:
				Pref_Loc.showTimeZoneEditor(activity, activity.getString(R.string.TimeZone), activity.gmtButton);
				break;
		}
	}
}
