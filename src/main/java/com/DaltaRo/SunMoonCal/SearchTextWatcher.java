/*
 * Passes each change in Pref_Loc_Pick's search field to its adapter's filter, so the list narrows
 * as the user types; the before and after hooks do nothing.
 */
package com.DaltaRo.SunMoonCal;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters Pref_Loc_Pick's list by the typed text.
 */
final class SearchTextWatcher implements TextWatcher
{
	private final Pref_Loc_Pick activity;

	SearchTextWatcher(Pref_Loc_Pick activity)
	{
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Nothing happens while the adapter is still null, so text typed before the list exists is
		// not applied.
		if (activity.adapter != null) activity.adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
