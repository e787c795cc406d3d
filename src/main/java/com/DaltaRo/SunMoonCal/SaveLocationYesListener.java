package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * Yes of the "save new location" dialog: the found place is shown and saved as the location.
 */
final class SaveLocationYesListener implements DialogInterface.OnClickListener
{
	private final Pref_Loc activity;

	SaveLocationYesListener(Pref_Loc activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		LocationInfo info = activity.locationInfo;
		if (info != null)
		{
			activity.showLocation(info.countryName, info.cityName, info.latitude, info.longitude, info.timeZone);
			activity.saveLocation();
		}
		activity.finishIfSearchMode();
	}
}
