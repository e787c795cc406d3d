package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on one of Pref_Loc's dialogs (search, edit, save location) acts as Cancel.
 */
final class SearchKeyListener implements DialogInterface.OnKeyListener
{
	private final Pref_Loc activity;

	SearchKeyListener(Pref_Loc activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			dialog.dismiss();
			activity.finishIfSearchMode();
		}
		return true;
	}
}
