package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * Cancel of Pref_Loc's search/edit dialog; in search mode the screen closes with it.
 */
final class SearchCancelListener implements DialogInterface.OnClickListener
{
	private final Pref_Loc activity;

	SearchCancelListener(Pref_Loc activity)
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
