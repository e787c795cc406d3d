package com.DaltaRo.SunMoonCal;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row chosen in Pref_Loc_Pick: its text goes back as the selection.
 */
final class PickItemClickListener implements AdapterView.OnItemClickListener
{
	private final Pref_Loc_Pick activity;

	PickItemClickListener(Pref_Loc_Pick activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.finishWithResult(String.valueOf(parent.getItemAtPosition(position)));
	}
}
