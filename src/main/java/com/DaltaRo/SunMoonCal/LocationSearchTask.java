package com.DaltaRo.SunMoonCal;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

/**
 * Pref_Loc's search: looks the typed place name up with the platform geocoder. A hit is offered
 * in the "save new location" dialog; no hit (or no geocoder) shows a not-found message. The zone
 * is the nominal zone of the longitude, round(longitude / 15).
 */
final class LocationSearchTask extends AsyncTask<Context, Void, LocationInfo>
{
	private final Pref_Loc activity;
	private final Context context;
	private final String place;
	private String error = "";

	LocationSearchTask(Pref_Loc activity, Context context, String place)
	{
		this.activity = activity;
		this.context = context;
		this.place = place;
	}

	@Override
	protected LocationInfo doInBackground(Context... contexts)
	{
		try
		{
			List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(place, 1);
			if (found == null || found.isEmpty()) return null;
			Address a = found.get(0);
			String country = a.getCountryName() != null ? a.getCountryName() : "";
			String city = a.getLocality() != null ? a.getLocality() : (a.getFeatureName() != null ? a.getFeatureName() : place);
			return new LocationInfo(country, city, a.getLatitude(), a.getLongitude(), Math.round(a.getLongitude() / 15.0));
		}
		catch (Exception e)
		{
			error = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(LocationInfo info)
	{
		if (info != null)
		{
			activity.locationInfo = info;
			Pref_Loc.showSaveLocationDialog(activity);
		}
		else
			Pref_Loc.showMessage(activity, activity.getString(R.string.Search),
					"\"" + place + "\" : " + activity.getString(R.string.NotFound) + (error.length() > 0 ? "\n" + error : ""));
	}
}
