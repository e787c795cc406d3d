package com.DaltaRo.SunMoonCal;

/**
 * A place found by Pref_Loc's search (LocationSearchTask), shown in the "save new location" dialog
 * and saved when the user accepts it. timeZone is in hours.
 */
final class LocationInfo
{
	final String countryName;
	final String cityName;
	final double latitude;
	final double longitude;
	final double timeZone;

	LocationInfo(String countryName, String cityName, double latitude, double longitude, double timeZone)
	{
		this.countryName = countryName;
		this.cityName = cityName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timeZone = timeZone;
	}
}
