package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;

/**
 * OK of a Pref_Loc message; in search mode the screen closes with it.
 */
final class MessageOkListener implements DialogInterface.OnClickListener
{
	private final Pref_Loc activity;

	MessageOkListener(Pref_Loc activity)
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
