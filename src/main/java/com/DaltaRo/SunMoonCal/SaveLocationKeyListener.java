package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the "save new location" dialog acts as No.
 */
final class SaveLocationKeyListener implements DialogInterface.OnKeyListener
{
	private final Pref_Loc activity;

	SaveLocationKeyListener(Pref_Loc activity)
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
