package app.sunmoon;

/**
 * One season start found by SeasonTable.findSeason. start and end are local Julian days (the
 * end is the next season's start, 0 for the last event of a year); year holds the Gregorian
 * year of the start; dateText, altDateText and otherDateText are the start date in the Gregorian,
 * lunar Hijri and solar Hijri calendars; hours and deltaTime are AppUtils.toHours/toDeltaTime of
 * the start.
 */
public final class SeasonEvent {
	public double start, end;
	public double hours, deltaTime;
	public String dateText = "", timeText = "", altDateText = "", otherDateText = "", name = "";
	public int year, seasonIndex;
}
