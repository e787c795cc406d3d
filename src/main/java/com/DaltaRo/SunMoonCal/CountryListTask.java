package com.DaltaRo.SunMoonCal;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

/**
 * Pref_Loc's list task (the older screen; Pref_Loc_List_main uses app.sunmoon.CountryListTask).
 * Mode 0 lists the countries in the UI language; mode 1 lists the areas of the chosen country's
 * "CC/_" file. The list opens in Pref_Loc_Pick; an empty list shows a message instead.
 */
final class CountryListTask extends AsyncTask<Void, Void, String[]>
{
	private final Pref_Loc activity;
	private final int mode;
	private final String country;

	CountryListTask(Pref_Loc activity, Pref_Loc owner, int mode)
	{
		this.activity = activity;
		this.mode = mode;
		this.country = activity.countryButton.getText().toString();
	}

	@Override
	protected String[] doInBackground(Void... params)
	{
		if (mode == 0)
			return activity.getResources().getStringArray(R.array.Country_list);
		String name = app.sunmoon.CountryFlags.findCountry(country);
		if (name.length() == 0) return null;
		List list = activity.listEntries("_" + activity.locationHelper.countryFileName(name));
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++) result[i] = (String) list.get(i);
		Arrays.sort(result);
		return result;
	}

	@Override
	protected void onPostExecute(String[] list)
	{
		if (list != null && list.length > 0)
			activity.openPicker(list, mode);
		else
			Pref_Loc.showMessage(activity, activity.getString(R.string.City_Area),
					activity.getString(list == null ? R.string.Error_SelectCountryFirst : R.string.Error_NotListForThisCountry));
	}
}
