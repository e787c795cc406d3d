package com.DaltaRo.SunMoonCal;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of Pref_Loc's search/edit dialog: the typed text goes where searchType says.
 */
final class SearchOkListener implements DialogInterface.OnClickListener
{
	private final Pref_Loc activity;
	private final EditText input;

	SearchOkListener(Pref_Loc activity, EditText input)
	{
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Pref_Loc.applyInput(activity, input.getText().toString().trim());
	}
}
