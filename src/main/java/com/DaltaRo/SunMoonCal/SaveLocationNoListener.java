package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * No of the "save new location" dialog: nothing is saved; in search mode the screen closes.
 */
final class SaveLocationNoListener implements DialogInterface.OnClickListener
{
	private final Pref_Loc activity;

	SaveLocationNoListener(Pref_Loc activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.finishIfSearchMode();
	}
}
