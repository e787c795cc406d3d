/*
 * Produces an HTML string for a lunar eclipse on one day. Moonrise and moonset times are gathered
 * for the day before, the day itself and the day after, and each eclipse phase time becomes a
 * coloured entry. Every rise or set lying between two consecutive phases is then appended to the
 * earlier phase's body. buildEvents drives the shared MoonCalculator by setting the location and
 * then each day in turn, and it fills the events list that the merge step reads.
 */
package app.sunmoon;

import android.content.Context;

import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;

/**
 * Builds the HTML-formatted lunar eclipse events for a day, with the
 * moonrise and moonset times merged in between the eclipse phases.
 */
public final class EventCalc {

	public final Context context;
	public final CalendarModel config;
	public final LunarEclipse eclipse;
	/**
	 * Taken from an AstroCalc built on the same config; buildEvents sets its location and day
	 * before reading its rise and set times.
	 */
	public final MoonCalculator moon;
	public final double jd;
	/**
	 * Holds the rise and set headers gathered by buildEvents; the merge loop reads their time and
	 * text after sorting them.
	 */
	public final ArrayList<EventHeader> events;

	public EventCalc(CalendarModel config, LunarEclipse eclipse, double jd) {
		this.config = config;
		this.context = config.context;
		this.eclipse = eclipse;
		this.jd = jd;
		AstroCalc astro = new AstroCalc(config);
		this.moon = astro.moon;
		this.events = new ArrayList<>();
	}

	/**
	 * Splits a Julian day into parts: indices 0–2 go to formatDate, with parts[1] also giving the
	 * month name, and 3–5 go to formatTime, joined by two spaces.
	 */
	public static String describeDay(EventCalc app, double jdVal) {
		int[] parts = AppUtils.julianToParts(jdVal);
		return AppUtils.formatDate(parts[0], parts[1], parts[2],
				AppUtils.monthName(parts[1], app.config.useEasternNames),
				app.config)
				+ "  "
				+ AppUtils.formatTime(parts[3], parts[4], parts[5],
						app.config);
	}

	/**
	 * Build the HTML events block for the given coordinates.
	 */
	public String buildEvents(double latitude, double longitude) {
		int i;
		moon.setLocation(config.timeZone, latitude, longitude);
		// Yesterday
		moon.setDay(jd - 1);
		// After each setDay, riseTime and setTime are read for that day; a value of 0 or less
		// counts as no event and is skipped.
		if (0 < moon.riseTime) {
			events.add(new EventHeader(this, R.string.MoonRise, moon.riseTime));
		}
		if (0 < moon.setTime) {
			events.add(new EventHeader(this, R.string.MoonSet, moon.setTime));
		}
		// Next Day
		moon.setDay(jd + 1);
		if (0 < moon.riseTime) {
			events.add(new EventHeader(this, R.string.MoonRise, moon.riseTime));
		}
		if (0 < moon.setTime) {
			events.add(new EventHeader(this, R.string.MoonSet, moon.setTime));
		}
		// Current
		moon.setDay(jd);
		if (0 < moon.riseTime) {
			events.add(new EventHeader(this, R.string.MoonRise, moon.riseTime));
		}
		if (0 < moon.setTime) {
			events.add(new EventHeader(this, R.string.MoonSet, moon.setTime));
		}
		// Index 3 of positionAt is tested at the penumbral start and end. Only when both are
		// negative is the invisible message returned alone, with no phase list.
		boolean eclipseStartBelow = moon
				.positionAt(eclipse.startJd)[3] < 0;
		boolean eclipseEndBelow = moon
				.positionAt(eclipse.endJd)[3] < 0;
		String eventsText;

		if (eclipseStartBelow && eclipseEndBelow) {
			eventsText = AppUtils
					.colorize(context.getString(R.string.EclipseIsInvisible),
							"#833900", true) + "<BR>";
		} else {
			eventsText = AppUtils.colorize(
					context.getString(R.string.LunarEclipseIsVisible),
					"#000044", true)
					+ "<BR>_____________________<BR>";
			// A phase is added only when its time is positive, so the list keeps the fixed order
			// penumbral, partial, total, greatest, then the ends. A missing phase merges its
			// neighbours into one wider interval.
			ArrayList<EventHtmlEntry> eclipseEvents = new ArrayList<>();
			if (0 < eclipse.startJd)
				eclipseEvents.add(new EventHtmlEntry(this,
						R.string.PenumbralBegins, "#FF8000",
						eclipse.startJd));
			if (0 < eclipse.partialStartJd)
				eclipseEvents.add(new EventHtmlEntry(this,
						R.string.PartialBegins, "#FF0000",
						eclipse.partialStartJd));
			if (0 < eclipse.totalStartJd)
				eclipseEvents.add(new EventHtmlEntry(this,
						R.string.TotalBegins, "#cc0000",
						eclipse.totalStartJd));
			if (0 < eclipse.peakJd)
				eclipseEvents.add(new EventHtmlEntry(this,
						R.string.GreatestEcl, "#703000", eclipse.peakJd));
			if (0 < eclipse.totalEndJd)
				eclipseEvents.add(new EventHtmlEntry(this,
						R.string.TotalEnds, "#cc0000", eclipse.totalEndJd));
			if (0 < eclipse.partialEndJd)
				eclipseEvents.add(new EventHtmlEntry(this,
						R.string.PartialEnds, "#FF0000",
						eclipse.partialEndJd));
			if (0 < eclipse.endJd)
				eclipseEvents.add(new EventHtmlEntry(this,
						R.string.PenumbralEnds, "#FF8000",
						eclipse.endJd));

			// insert additional events between eclipse times, in time order, every one that falls
			// in a phase interval
			events.sort((a, b) -> Double.compare(a.time, b.time));
			// For each pair i, i+1, an event strictly after phase i and at or before phase i+1
			// joins phase i's body, and the sort keeps those texts in time order. Example: with
			// phases at 10.0 and 10.5 and a moonrise at 10.2, the moonrise text goes under the
			// first phase. Nothing is appended after the last phase.
			for (i = 0; i < eclipseEvents.size() - 1; i++) {
				for (EventHeader e : events) {
					if (0 < e.time
							&& e.time > eclipseEvents.get(i).time) {
						if (e.time <= eclipseEvents.get(i + 1).time) {
							EventHtmlEntry entry = eclipseEvents
									.get(i);
							entry.body = entry.body + e.text;
						}
					}
				}
			}

			String eclipseBody = "";
			// Each phase contributes its header and then its body. With no positive phase times
			// this stays empty, and only the visible banner is returned.
			if (eclipseEvents.size() > 0) {
				StringBuilder eb = new StringBuilder();
				for (EventHtmlEntry e : eclipseEvents) {
					eb.append(e.header);
					eb.append(e.body);
				}
				eclipseBody = eb.toString();
			}
			eventsText += eclipseBody;
		}

		return eventsText;
	}
}
