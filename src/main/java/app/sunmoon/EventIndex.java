package app.sunmoon;

import android.content.Context;
import android.content.res.Resources;

import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * In-memory index of the events (births, deaths and dated events) built
 * from the array resources. Provides per-day lookup of the event texts.
 */
public final class EventIndex {
	public final Context context;
	public final String[][] table;
	public String currentDate;
	public final ArrayList dayEvents = new ArrayList();
	public final String index;
	public int eventCount = 0;

	public EventIndex(CalendarModel config) {
		this.context = config.context;
		Resources res = context.getResources();
		// Read the raw string arrays
		String[] personData = res.getStringArray(R.array.Events_of_Persons);
		String[] dateData = res.getStringArray(R.array.Events_of_Dates);
		StringBuilder indexBuilder = new StringBuilder();
		// Column 0: date key, Column 1: second date key or "_", Column 2: event text
		table = new String[personData.length + dateData.length][3];

		int i = 0;
		for (String line : personData) {
			// Person lines need at least three comma-separated fields and date lines at least two.
			// Fewer fields throw. Text after a further comma is not kept.
			String[] fields = line.split(",");
			// The index is a '#' and then a run of keys each followed by '#', which hasEvent searches for.
			indexBuilder.append(fields[0]);
			indexBuilder.append("#");
			indexBuilder.append(fields[1]);
			indexBuilder.append("#");
			table[i][0] = fields[0];
			table[i][1] = fields[1];
			table[i][2] = fields[2];
			i++;
		}
		for (String line : dateData) {
			String[] fields = line.split(",");
			indexBuilder.append(fields[0]);
			indexBuilder.append("#");
			table[i][0] = fields[0];
			table[i][1] = "_";
			table[i][2] = fields[1];
			i++;
		}
		index = "#" + indexBuilder.toString();
	}

	public boolean hasEvent(int day, int month) {
		// Example: day 27, month 7 gives "27_07" before normalization.
		String key = AppUtils.normalizeKey(String.format(
				Locale.ENGLISH, "%02d_%02d", day, month));
		// A whole-string regex match, so the key must be followed by '#' and also preceded by one.
		return index.matches(".*#" + key + "#.*");
	}

	public void setDate(String date) {
		// The first five characters of the normalized date, with dashes turned into underscores,
		// give a key such as "03_07". The date must be at least five characters long.
		String filter = AppUtils.normalizeKey(date).substring(0, 5)
				.replace("-", "_");
		// The same day as last time keeps the cached list and eventCount.
		if (!filter.equals(currentDate)) {
			currentDate = filter;
			dayEvents.clear();
			for (String[] row : table) {
				String entry = null;
				if (filter.equals(row[0])) {
					// Birthday / Mawlid
					if (row[1].equals("_")) {
						entry = row[2];
					} else {
						entry = context.getString(R.string.Events_Mawlid)
								+ " " + row[2];
					}
				} else if (filter.equals(row[1])) {
					// Death anniversary / wafat
					entry = context.getString(R.string.Events_Wafat) + " "
							+ row[2];
				}
				if (entry != null) {
					dayEvents.add(entry);
				}
			}
			eventCount = dayEvents.size();
		}
	}

	/** Whether the Hijri day and month have an event. */
	public boolean hasNote(int hijriDay, int hijriMonth) { return hasEvent(hijriDay, hijriMonth); }

	/** Loads the events of a Hijri date key "dd-mm-yyyy". */
	public void loadNote(String dateKey) { setDate(dateKey); }

	/** The heading line of the loaded day's events. */
	public String noteLine() {
		return eventCount == 0 ? context.getString(R.string.NoEventsOfTheDay) : context.getString(R.string.EventsOfTheDay) + " (" + eventCount + ")";
	}

	/** The loaded day's events, one a line ("" without events). */
	public String noteText() {
		StringBuilder text = new StringBuilder();
		for (Object event : dayEvents) text.append(text.length() > 0 ? "\n" : "").append(event);
		return text.toString();
	}
}
