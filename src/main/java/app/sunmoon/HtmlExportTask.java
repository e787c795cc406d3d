/*
 * Builds one HTML page about the calendar's current day and writes it to a file as an AsyncTask.
 * onPreExecute shows a progress dialog, doInBackground builds the page, and onPostExecute
 * dismisses the dialog. doInBackground first builds one section chosen by calndr.action: an apsis
 * table, moon apogee and perigee tables, a planet table, the current season, eclipse details, or a
 * local-events table. It then wraps that section with a title, a date table, a location table, the
 * main bitmap, an optional color-code image and a footer. When bitmap is null, no file is written
 * and an error message is posted to the UI thread instead.
 */
package app.sunmoon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.prefs.EclipseCalculator;
import ui.ErrorRunnable;

/**
 * Exports the calendar's current view to an HTML file in the background.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class HtmlExportTask extends AsyncTask {

	// Source of the action and mode fields, strings, assets and date texts; also the Context
	// passed to the AppUtils helpers.
	public final Calndr calndr;
	// Main image embedded in the page; null makes doInBackground report an export error instead of
	// writing a file.
	public final Bitmap bitmap;
	// Set to calndr.julianDay in the constructor; formats most dates, times and numbers, except in
	// the planet section (calndr.calendarModel) and the eclipse sections (calendarData.settings).
	public final CalendarModel calendarModel;
	// Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread, before
	// and after doInBackground.
	public Dialog progressDialog;

	// Builds the model at construction, so a later change to calndr.julianDay does not change the
	// dates this task formats.
	public HtmlExportTask(Calndr calndr, Bitmap imgMain) {
		this.calndr = calndr;
		this.bitmap = imgMain;
		calendarModel = new CalendarModel(calndr);
		calendarModel.setFromJulian(calndr.julianDay);
	}

	@Override
	public final void onPreExecute() {
		// Shown before background work starts; onPostExecute relies on this field being set here.
		progressDialog = AppUtils.showProgress(calndr);
	}

	// Runs off the UI thread and returns null; all output goes to the written file or to the error
	// runnable posted to the UI thread.
	@Override
	public final Object doInBackground(Object... params) {
		StringBuilder tableHtml, rowHtml;
		// Stays empty for any action or mode with no branch below, so the page then has only the
		// common parts.
		String sectionHtml = "";
		String htmlColorCode = "";
		// 0 means no color-code image; the eclipse, season and local-events branches set 2 to 5,
		// which colorCodeAssetPath maps to an asset.
		int imgType = 0;
		switch (calndr.action) {
		case 5:
			switch (calndr.apsisType) {
			case 0:
				// apsisType 0 uses emptyPage with 0; the moon branch passes 1.
				sectionHtml = AppUtils.emptyPage(calendarModel, 0);
				break;
			case 1:
				ArrayList<ApsisEntry> apsisEntries = calndr.apsisEntries();

				// May be empty; when present it is a ready-made header cell placed between the
				// date and time headers.
				final String columnHeader = AppUtils.extraColumnHeader(calendarModel);
				final Context mContext = calendarModel.context;
				tableHtml = new StringBuilder();
				tableHtml.append("<TR><TH>")
						.append(mContext.getString(R.string.Apsis))
						.append("</TH><TH>")
						.append(mContext.getString(R.string.DayOfWeek))
						.append("</TH><TH>")
						.append(AppUtils.dateHeader(mContext, calendarModel.cal1Mode))
						.append("</TH>")
						.append(columnHeader)
						.append("<TH>")
						.append(mContext.getString(R.string.Time))
						.append("</TH><TH>")
						.append(mContext.getString(R.string.Distance))
						.append("</TH><TH>")
						.append(mContext.getString(R.string.SunRA))
						.append("</TH></TR>");
				for (ApsisEntry e : apsisEntries) {
					rowHtml = new StringBuilder();
					// Distance is printed with 3 decimals; rightAscension is divided by 15 before
					// formatHours, e.g. 90 becomes 6.0.
					rowHtml.append("<TR><TD valign='top'>")
							.append(mContext.getString(e.labelResId))
							.append("</TD>")
							.append(AppUtils.dateCell(e.jd, calendarModel, ""))
							.append("<TD valign='top'>")
							.append(AppUtils.formatTimeOrDash(e.jd, calendarModel))
							.append("</TD><TD valign='top'>")
							.append(AppUtils.formatFixed(calendarModel, e.distance, 3))
							.append("</TD><TD valign='top'>")
							.append(calendarModel.applyDirectionMark(AppUtils.formatHours(e.rightAscension / 15.0)))
							.append("°</TD></TR>");
					tableHtml.append(rowHtml.toString());
				}
				// A single inner table sits in one cell of the outer table; the apogee and perigee
				// view below places two inner tables side by side instead.
				sectionHtml = AppUtils.outerTableOpen()
						+ "<TD valign='top'>"
						+ AppUtils.innerTableOpen()
						+ tableHtml.toString()
						+ "</TABLE></TD></TABLE>";
				break;
			}
			break;
		case 6:
			// moonMode 0 gives an empty page, 2 the apogee and perigee tables; any other value
			// leaves sectionHtml empty.
			if (calndr.moonMode == 0) {
				sectionHtml = AppUtils.emptyPage(calendarModel, 1);
			} else if (calndr.moonMode == 2) {
				// The search is bounded to the adjusted year: it starts at the year's first day
				// and stops once an event falls after the year's end.
				double yStartDay = AppUtils.yearStartJd(calendarModel.adjYear);
				double yEndDay = AppUtils.yearEndJd(calendarModel.adjYear);
				double[] keyDates = AstroCalc.keyDates(calendarModel);
				// Only the first two keyDates entries are read; they mark which distances are
				// highlighted.
				double newMoon = keyDates[0], nextNewMoon = keyDates[1];
				double apsis[];
				int apogeeCount = 0;
				int perigeeCount = 0;
				// Holds the kind of the first event found (-1 until then) and decides which table
				// goes in the left column.
				double firstKind = -1;
				StringBuilder apogeeRows = new StringBuilder();
				StringBuilder perigeeRows = new StringBuilder();
				// At most 35 events are read, even if the year holds more.
				for (int i = 0; i < 35; i++) {
					apsis = AstroCalc.nextMoonApsis(yStartDay, calendarModel.timeZone);
					// apsis[0] is the event's Julian day and apsis[1] its kind.
					if (apsis[0] > yEndDay) break;
					double eventJd = apsis[0];
					double moonDistance =
							AstroCalc.moonDistanceAt(eventJd, calendarModel.timeZone);
					// In miles when the distance unit setting is 1, as the table heading says.
					if (calendarModel.distanceUnit == 1) moonDistance *= 0.621371192;

					String highlightOpen = "", highlightClose = "";
					// Exact double equality: a row is highlighted in dark red only when its day
					// matches a key date to the last bit.
					if (newMoon == eventJd || nextNewMoon == eventJd) {
						highlightOpen = AppUtils.fontOpen("#aa0000", "");
						highlightClose = "</font>";
					}
					
					rowHtml = new StringBuilder();
					rowHtml.append("<TR>")
							.append(AppUtils.dateCell(eventJd, calendarModel, ""))
							.append("<TD valign='top'>")
							.append(AppUtils.formatTimeOrDash(eventJd, calendarModel))
							.append("</TD><TD valign='top'>")
							.append(highlightOpen)
							.append(AppUtils.formatFixed(calendarModel, moonDistance, 0))
							.append(highlightClose)
							.append("</TD></TR>");

					// A kind of 0 goes into apogeeRows, headed Apogee. Any other kind goes into
					// perigeeRows, headed Perigee.
					if (apsis[1] == 0){
						apogeeRows.append(rowHtml.toString());
						apogeeCount++;
					} else {
						perigeeRows.append(rowHtml.toString());
						perigeeCount++;
					}
					
					// Set only once, from the first event in date order.
					if (firstKind < 0) {
						firstKind = apsis[1];
					}

					// Searching from one day after the found event keeps nextMoonApsis from
					// returning the same event again.
					yStartDay = eventJd + 1;
				}
				
				// Filler row for the shorter table
				String fillerRow = "<TR><TD valign='top'>-</TD><TD valign='top'>-</TD>";
				final String columnHeader = AppUtils.extraColumnHeader(calendarModel);				
				// The filler gets the extra dash cell only when the extra column header exists, so
				// it keeps the header's cell count.
				if (columnHeader.length() > 0) fillerRow += "<TD valign='top'>-</TD>";
				fillerRow += "<TD valign='top'>-</TD><TD valign='top'>-</TD></TR>";
				
				// Only one filler row is added, whatever the difference; e.g. 14 apogee and 13
				// perigee rows give 14 rows in each table.
				if (apogeeCount > perigeeCount){
					perigeeRows.append(fillerRow);
				}else{
					if (apogeeCount < perigeeCount){
						apogeeRows.append(fillerRow);
					}
				}
				
				final Context mContext = calendarModel.context;
				tableHtml = new StringBuilder();
				tableHtml.append("<TR><TH>")
						.append(mContext.getString(R.string.DayOfWeek))
						.append("</TH><TH>")
						.append(AppUtils.dateHeader(mContext, calendarModel.cal1Mode))
						.append("</TH>")
						.append(columnHeader)
						.append("<TH>")
						.append(mContext.getString(R.string.Time))
						.append("</TH><TH>")
						.append(mContext.getString(R.string.Distance))
						.append("</TH></TR>");
				String distUnit = "  " + AppUtils.distanceUnitLabel(calendarModel);
				// insert(0, ...) puts the title row and the shared column headers above rows that
				// were appended earlier.
				apogeeRows.insert(0, AppUtils.headerOpen(5) + mContext.getString(R.string.Apogee) + distUnit + "</TH>" + tableHtml);
				perigeeRows.insert(0, AppUtils.headerOpen(5) + mContext.getString(R.string.Perigee) + distUnit +"</TH>" + tableHtml);

				// Result
				sectionHtml = AppUtils.outerTableOpen()
						+ "<TD valign='top'>"
						+ AppUtils.innerTableOpen()
						+ (firstKind == 0 ? apogeeRows.toString():perigeeRows.toString())
						+ "</TABLE>"
						+ "</TD><TD valign='top'>"
						+ AppUtils.innerTableOpen()
						+ (firstKind == 1 ? apogeeRows.toString():perigeeRows.toString())
						+ "</TABLE></TD></TABLE>";
			}
			break;
		case 7: {
			// planetMode above 2 leaves sectionHtml empty.
			if (calndr.planetMode > 2) {
				break;
			}
			// The planets as an HTML table
			CalendarModel planetModel = calndr.calendarModel;
			Context planetContext = planetModel.context;
			ArrayList<CelestialBody> celestialBodies = AstroCalc.planetRows(planetContext, calndr.julianDay,
					planetModel.latitude, planetModel.longitude, planetModel.timeZone, planetModel.decimalYear,
					true);	
			StringBuilder sb = new StringBuilder();
			sb.append(AppUtils.innerTableOpen())
					.append("<TR><TH>")
					.append(planetContext.getString(R.string.Planet))
					.append("</TH><TH>")
					.append(planetContext.getString(R.string.Rise))
					.append("</TH><TH>")
					.append(planetContext.getString(R.string.Set))
					.append("</TH><TH>")
					.append(planetContext.getString(R.string.DistanceToSun))
					.append("</TH><TH>")
					.append(planetContext.getString(R.string.DistanceToEarth))
					.append("</TH><TH>")
					.append(planetContext.getString(R.string.Constellation))
					.append("</TH></TR>");
	
			// Reused for every planet; each row overwrites all six slots, matching the six header
			// cells.
			String []cells = new String[6];
			// shaded starts true and is flipped before each use. The first row is therefore plain, the
			// second shaded, and so on.
			boolean shaded = true;
			String styleColor;
			for (CelestialBody planet : celestialBodies) {
				// bgcolor
				shaded = !shaded;
				// Unshaded rows get "<TR >" with an empty attribute.
				styleColor = "";
				if (shaded)
					styleColor = "#eeeeee";
				// Shaded rows get e.g. "<TR bgcolor='#eeeeee'>".
				if (styleColor.length() > 0) styleColor = "bgcolor='" + styleColor + "'";

				cells[0] = planet.name;
				cells[1] = AppUtils.formatTimeOrDash(planet.riseTime, planetModel);
				cells[2] = AppUtils.formatTimeOrDash(planet.setTime, planetModel);
				cells[3] = AppUtils.formatFixed(planetModel, planet.sunDistanceKm, 0);
				cells[4] = AppUtils.formatFixed(planetModel, planet.earthDistanceKm, 0);
				cells[5] = planet.label;

				sb.append("<TR ").append(styleColor).append(">");
				for (String cell : cells) {
					sb.append("<TD valign='top'>")
							.append(cell)
							.append("</TD>");
				}
				sb.append("</TR>");
			}
			sb.append("</TABLE>");
			sectionHtml = sb.toString();
			break;
		}
		case 8: {
			// The season list is read without generics, hence the cast to SeasonEvent.
			SeasonTable seasonCalc = calndr.seasonCalc;
			// Uses the season found just before the current Julian day, treating it as the current
			// season.
			int idx = seasonCalc.seasonIndexBefore(calndr.julianDay);
			SeasonEvent season = (SeasonEvent) seasonCalc.seasons.get(idx);				
			final Context mContext = calendarModel.context;
			// jdToParts returns an array; indexes 3 to 5 hold the hour, minute and second of the
			// end time.
			int [] parts = AppUtils.jdToParts(season.end);
			String endDateText = AppUtils.formatTime(parts[3], parts[4], parts[5], calendarModel);
			// Season
			int colSpan = calendarModel.cal2Mode == 3 ? 4 : 5;
			// colSpan is 4 when cal2Mode is 3 and 5 otherwise; the period cell spans colSpan - 1
			// so that, with its label cell, it fills the row. E.g. colSpan 5 gives a label cell
			// plus a cell spanning 4.
			sectionHtml = AppUtils.innerTableOpen()
					+ "<TR>" + AppUtils.headerOpen(colSpan) + mContext.getString(R.string.CurrentSeason) + "</TH></TR>"
					+ "<TR>" + AppUtils.cellOpen(colSpan) + AppUtils.fontOpen("#000060", "5") + season.name + "</font></TD></TR>"
					+ "<TR><TD valign='top'>" + mContext.getString(R.string.Begins) + "</TD><TD valign='top'>"
								+ season.dateText + "</TD>"
								+ AppUtils.dateCell(season.start, calendarModel, "")
								+ "</TR>"
					+ "<TR><TD valign='top'>" + mContext.getString(R.string.Ends) + "</TD><TD valign='top'>"
								+ endDateText + "</TD>"
								+ AppUtils.dateCell(season.end, calendarModel, "")
								+ "</TR>"
					+ "<TR><TD valign='top'>" + mContext.getString(R.string.PeriodInDays) + "</TD>"
								+ AppUtils.cellOpen(colSpan - 1) + calendarModel.applyDirectionMark(AppUtils.formatDays(season.end - season.start, 2)) + "</TD></TR>"
					+ "</TABLE>";
			// Picks the season color-code image.
			imgType = 2;
			break;
		}
		case 9:
			// Solar eclipse description
			if (calndr.calendarData.hasSunEvent(calndr.eventJulianDay)) {
				// Solar data wins when a day has both kinds of event; the lunar branch runs only
				// when no solar event exists for the day.
				CalendarData calendarData = calndr.calendarData;
				double eventDay = calndr.eventJulianDay;
				SolarEclipse solarEclipse;
				
				// hasSunEvent can be true while this returns null; the section is then empty, but
				// imgType is still set to 4.
				solarEclipse = calendarData.sunEventAt(eventDay);				
				if (solarEclipse != null) {
					CalendarModel eventSettings = calendarData.settings;
					
					// Both sun and moon calculators are moved to the event day before
					// buildHeaderInfo reads them.
					AstroCalc celestialCalculator = new AstroCalc(eventSettings);
					celestialCalculator.sunCalc.setJulianDay(eventDay);
					celestialCalculator.moonCalc.setJulianDay(eventDay);
					StringBuilder sb = new StringBuilder();
					
					sb.append(AppUtils.buildHeaderInfo(eventSettings, celestialCalculator));

					EclipseCalculator eclipseCalculator = new EclipseCalculator(eventSettings);
					// Builds the description for the settings' own latitude and longitude.
					String description = eclipseCalculator.buildDescription(eventSettings.latitude, eventSettings.longitude, solarEclipse.valueList);

					// Newlines become <BR> so the multi-line description keeps its breaks in HTML.
					description = description.replace("\n", "<BR>");

					final Context mContext = calendarData.context;
					// Each row is label, font color ("" for none) and value; buildTable receives
					// the 14 rows, the title and the header info.
					String[][] rows = new String[14][3];
					rows[0][0] = mContext.getString(R.string.SunEclipseType);
					rows[0][1] = "";
					rows[0][2] = solarEclipse.eclTypeA;

					rows[1][0] = mContext.getString(R.string.Duration);
					rows[1][1] = "#000080";
					rows[1][2] = solarEclipse.partialDuration;

					rows[2][0] = mContext.getString(R.string.Begins);
					rows[2][1] = "#800000";
					rows[2][2] = solarEclipse.partialStartDate + "  " + solarEclipse.partialStartTime;

					rows[3][0] = mContext.getString(R.string.GreatestEcl);
					rows[3][1] = "";
					rows[3][2] = solarEclipse.peakDate + "  " + solarEclipse.peakTime;

					rows[4][0] = mContext.getString(R.string.Ends);
					rows[4][1] = "#800000";
					rows[4][2] = solarEclipse.partialEndDate + "  " + solarEclipse.partialEndTime;

					rows[5][0] = mContext.getString(R.string.Gamma);
					rows[5][1] = "";
					rows[5][2] = solarEclipse.gamma + "";

					rows[6][0] = mContext.getString(R.string.Magnitude);
					rows[6][1] = "";
					rows[6][2] = solarEclipse.magnitudeText;

					rows[7][0] = mContext.getString(R.string.Latitude);
					rows[7][1] = "";
					rows[7][2] = solarEclipse.latitudeText;

					rows[8][0] = mContext.getString(R.string.Longitude);
					rows[8][1] = "";
					rows[8][2] = solarEclipse.longitudeText;

					rows[9][0] = mContext.getString(R.string.Altitude);
					rows[9][1] = "";
					rows[9][2] = solarEclipse.altitudeText + "°";

					rows[10][0] = mContext.getString(R.string.Azimuth);
					rows[10][1] = "";
					rows[10][2] = solarEclipse.azimuthText + "°";

					rows[11][0] = mContext.getString(R.string.PathWidth);
					rows[11][1] = "";
					rows[11][2] = solarEclipse.pathWidthText.equals("-") ? "-" : solarEclipse.pathWidthText + " " + mContext.getString(R.string.km); // no path width: buildTable drops "-"

					rows[12][0] = mContext.getString(R.string.AdditionalInfo);
					rows[12][1] = "";
					rows[12][2] = solarEclipse.eclTypeB;

					rows[13][0] = mContext.getString(R.string.InYourLocation);
					rows[13][1] = "#005000";
					rows[13][2] = description;
					sectionHtml = calendarData.buildTable(rows, mContext.getString(R.string.SolarEclipse), sb.toString());
				}
				else{
					sectionHtml = "";
				}
				// Picks the solar-eclipse color-code image.
				imgType = 4;
			}
			// Lunar eclipse
			else if (calndr.calendarData.hasMoonEvent(calndr.eventJulianDay)) {
				CalendarData calendarData = calndr.calendarData;
				double eventDay = calndr.eventJulianDay;
				LunarEclipse lunarEclipse;
				
				// As in the solar branch, a null result leaves the section empty while imgType is
				// still set.
				lunarEclipse = calendarData.moonEventAt(eventDay);
				if (lunarEclipse != null) {
					CalendarModel eventSettings = calendarData.settings;
					
					AstroCalc celestialCalculator = new AstroCalc(eventSettings);
					celestialCalculator.sunCalc.setJulianDay(eventDay);
					celestialCalculator.moonCalc.setJulianDay(eventDay);
					StringBuilder sb = new StringBuilder();

					sb.append(AppUtils.buildHeaderInfo(eventSettings, celestialCalculator));
					// Builds the local event lines for the settings' latitude and longitude;
					// unlike the solar description, no newline replacement is done here.
					EventCalc eventCalc = new EventCalc(eventSettings, lunarEclipse, eventDay);
					String localEvents = eventCalc.buildEvents(eventSettings.latitude, eventSettings.longitude);

					final Context mContext = calendarData.context;
					// Same label, color, value layout as the solar rows, with 18 rows for the
					// partial and total phases.
					String[][] rows = new String[18][3];
					rows[0][0] = mContext.getString(R.string.MoonEclipseType);
					rows[0][1] = "";
					rows[0][2] = lunarEclipse.typeA;

					rows[1][0] = mContext.getString(R.string.Duration);
					rows[1][1] = "#000080";
					rows[1][2] = lunarEclipse.durationText;

					rows[2][0] = mContext.getString(R.string.PartialDuration);
					rows[2][1] = "";
					rows[2][2] = lunarEclipse.partialDurationText;

					rows[3][0] = mContext.getString(R.string.TotalDuration);
					rows[3][1] = "";
					rows[3][2] = lunarEclipse.totalDurationText;

					rows[4][0] = mContext.getString(R.string.Begins);
					rows[4][1] = "#800000";
					rows[4][2] = lunarEclipse.startDate + "  " + lunarEclipse.startTime;

					rows[5][0] = mContext.getString(R.string.PartialBegins);
					rows[5][1] = "";
					rows[5][2] = lunarEclipse.partialStartDate + "  " + lunarEclipse.partialStartTime;

					rows[6][0] = mContext.getString(R.string.TotalBegins);
					rows[6][1] = "";
					rows[6][2] = lunarEclipse.totalStartDate + "  " + lunarEclipse.totalStartTime;

					rows[7][0] = mContext.getString(R.string.GreatestEcl);
					rows[7][1] = "";
					rows[7][2] = lunarEclipse.peakDate + "  " + lunarEclipse.peakTime;

					rows[8][0] = mContext.getString(R.string.TotalEnds);
					rows[8][1] = "";
					rows[8][2] = lunarEclipse.totalEndDate + "  " + lunarEclipse.totalEndTime;

					rows[9][0] = mContext.getString(R.string.PartialEnds);
					rows[9][1] = "";
					rows[9][2] = lunarEclipse.partialEndDate + "  " + lunarEclipse.partialEndTime;

					rows[10][0] = mContext.getString(R.string.Ends);
					rows[10][1] = "#800000";
					rows[10][2] = lunarEclipse.endDate + "  " + lunarEclipse.endTime;

					rows[11][0] = mContext.getString(R.string.Gamma);
					rows[11][1] = "";
					rows[11][2] = lunarEclipse.gammaText;

					rows[12][0] = mContext.getString(R.string.Lunar_PenumbralMag);
					rows[12][1] = "";
					rows[12][2] = lunarEclipse.penumbralMagnitudeText;

					rows[13][0] = mContext.getString(R.string.Lunar_UmbralMag);
					rows[13][1] = "";
					rows[13][2] = lunarEclipse.umbralMagnitudeText;

					rows[14][0] = mContext.getString(R.string.Latitude);
					rows[14][1] = "";
					rows[14][2] = lunarEclipse.latitudeText;

					rows[15][0] = mContext.getString(R.string.Longitude);
					rows[15][1] = "";
					rows[15][2] = lunarEclipse.longitudeText;

					rows[16][0] = mContext.getString(R.string.AdditionalInfo);
					rows[16][1] = "";
					rows[16][2] = lunarEclipse.typeB;

					rows[17][0] = mContext.getString(R.string.InYourLocation);
					rows[17][1] = "#005000";
					rows[17][2] = localEvents;
					// The lunar table is preceded by a line break that the solar table lacks.
					sectionHtml = "<BR>" + calendarData.buildTable(rows, mContext.getString(R.string.LunarEclipse), sb.toString());
				}
				else{
					sectionHtml = "";
				}
				// Picks the lunar-eclipse color-code image.
				imgType = 5;
			}
			break;
		case 10: {
			// Each row holds text in index 0 and style text in index 1; the style is rewritten to
			// a color before use.
			String[][] rows = calndr.getTableRows();
			String rowOpen = "<TR>" + AppUtils.cellOpen(3);
			String strongRowOpen = "<TR bgcolor='#d0d0d0'>" + AppUtils.cellOpen(3);
			String tableHead = AppUtils.innerTableOpen() + "<TR>" + AppUtils.headerOpen(3)
					+ calndr.getString(R.string.InYourLocation) + "</TH></TR>";
			// A single row is shown with a fixed dark red color and no style parsing.
			if (rows.length == 1) {
				// Writes into the array returned by getTableRows.
				rows[0][1] = "#600000";
				sectionHtml = tableHead + AppUtils.tableRow(rows, 0) + "</TABLE>";
			} else {
				// Of the second column's style text only the foreground color is kept
				for (int i = 0; i < rows.length; i++) {
					String[] row = rows[i];
					String rowStyle = row[1];
					// Six characters are skipped from the match, two past the '#'; e.g.
					// "fg:#ff600000,bg:..." gives "#600000" after the cut at the comma.
					int pos = rowStyle.indexOf("fg:#");
					String color;
					if (pos > -1) {
						color = "#" + rowStyle.substring(pos + 6);
						int comma = color.indexOf(",");
						// comma > 0 rather than >= 0, since index 0 holds the '#' and cannot be a
						// comma.
						if (comma > 0) {
							color = color.substring(0, comma);
						}
					} else {
						color = "";
					}
					row[1] = color;
				}
				// Reads rows 0 to 12 in fixed roles, so this branch needs at least 13 rows. Rows 0
				// to 2 share one cell separated by <BR>.
				String html = tableHead + rowOpen
						+ AppUtils.fontOpen(rows[0][1], "") + rows[0][0] + "</font><BR>"
						+ AppUtils.fontOpen(rows[1][1], "") + rows[1][0] + "</font><BR>"
						+ AppUtils.fontOpen(rows[2][1], "") + rows[2][0] + "</font></TD></TR>";
				// Rows 3 and 7 are bold on a grey background; rows 4, 5 and 8 to 12 each get their
				// own row through tableRow.
				html = html + strongRowOpen + "<strong>" + AppUtils.fontOpen(rows[3][1], "") + rows[3][0]
						+ "</font><BR></strong></TD></TR>"
						+ AppUtils.tableRow(rows, 4)
						+ AppUtils.tableRow(rows, 5);
				// Row 6 is left out when its text is empty.
				if (rows[6][0].length() > 0) {
					html = html + rowOpen + AppUtils.fontOpen(rows[6][1], "") + rows[6][0] + "</font></TD></TR>";
				}
				sectionHtml = html + strongRowOpen + "<strong>" + AppUtils.fontOpen(rows[7][1], "") + rows[7][0]
						+ "</font><BR></strong></TD></TR>"
						+ AppUtils.tableRow(rows, 8)
						+ AppUtils.tableRow(rows, 9)
						+ AppUtils.tableRow(rows, 10)
						+ AppUtils.tableRow(rows, 11)
						+ AppUtils.tableRow(rows, 12)
						+ "</TABLE>";
			}
			// Picks the local-events color-code image.
			imgType = 3;
			break;
		}
		}
		String exportTitle = calndr.getExportTitle();
		String dayName = calndr.dayName;
		String gregorian = calndr.getGregorian();
		String lunarDate = calndr.getLunarDate();
		String solarHijri = calndr.getSolarHijri();
		String timeText = calndr.timeText;
		// Each date and time text goes through applyDirectionMark before it is placed in the date
		// table.
		String gregorianText = calendarModel.applyDirectionMark(gregorian);
		String lunarDateText = calendarModel.applyDirectionMark(lunarDate);
		String solarHijriText = calendarModel.applyDirectionMark(solarHijri);
		String timeDisplay = calendarModel.applyDirectionMark(timeText);
		// With no main image nothing is written; the error dialog must be shown from the UI
		// thread, hence runOnUiThread.
		if (bitmap == null) {
			String errorMessage = calndr.getString(R.string.Error_CannotExportToFile);
			calndr.runOnUiThread(new ErrorRunnable(calndr, exportTitle, errorMessage));
		} else {
			if (imgType > 0) {
				// Only pages with a nonzero imgType get the color-code heading and image.
				String assetPath = AppUtils.colorCodeAssetPath(imgType);
				Bitmap colorCodeImage = null;
				// try-with-resources closes the asset stream. If opening fails, colorCodeImage
				// stays null and is still passed to imageTag below.
				try (InputStream in = calndr.getAssets().open(assetPath)) {
					colorCodeImage = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					// goes on without the color-code image
				}
				htmlColorCode = "<BR><BR><strong>" + AppUtils.fontOpen("#000080", "6")
						+ calndr.getString(R.string.ColorCodes) + "</font></strong><BR>"
						+ AppUtils.imageTag(colorCodeImage, exportTitle);
			}
			String htmlHead = AppUtils.htmlHead(exportTitle);
			String titleFont = AppUtils.fontOpen("#990000", "7");
			String outerTable = AppUtils.outerTableOpen();
			String dateTable = AppUtils.innerTableOpen()
					+ "<TR>" + AppUtils.headerOpen(2) + calndr.getString(R.string.Date) + "</TH></TR>"
					+ "<TR><TD valign='top'>" + calndr.getString(R.string.DayOfWeek) + "</TD><TD valign='top'>"
								+ dayName + "</TD></TR>"
					+ "<TR><TD valign='top'>" + calndr.getString(R.string.Gregorian) + "</TD><TD valign='top'>"
								+ gregorianText + "</TD></TR>"
					+ "<TR><TD valign='top'>" + calndr.getString(R.string.LunarHijri) + "</TD><TD valign='top'>"
								+ lunarDateText + "</TD></TR>"
					+ "<TR><TD valign='top'>" + calndr.getString(R.string.SolarHijri) + "</TD><TD valign='top'>"
								+ solarHijriText + "</TD></TR>"
					+ "<TR><TD valign='top'>" + calndr.getString(R.string.Time) + "</TD><TD valign='top'>"
								+ timeDisplay + "</TD></TR>"
					+ "</TABLE>";
			// Page order: head, title, date and location tables side by side, section, main image,
			// color codes, footer.
			String html = htmlHead + "<strong>" + titleFont + exportTitle + "</font></strong>" + outerTable
					+ "<TR><TD valign='top'>" + dateTable + "</TD><TD valign='top'>"
					+ AppUtils.locationTable(calndr, calendarModel) + "</TD></TR></TABLE>"
					+ sectionHtml + "<BR>" + AppUtils.imageTag(bitmap, exportTitle) + htmlColorCode
					+ AppUtils.pageFooter(calndr) + "<BR><BR><BR></BODY></HTML>";
			// The file name is the export title plus ".html", with no further changes.
			String fileName = exportTitle + ".html";
			AppUtils.writeHtmlFile(calndr, fileName, exportTitle, html);
			// Announced under the "CAL_EXPORT" key with the title and file name, right after the
			// write.
			AppUtils.announceExport(calndr, "CAL_EXPORT", exportTitle, fileName);
		}
		return null;
	}

	// Runs on the UI thread after doInBackground; it dismisses the dialog even when the export
	// failed.
	@Override
	public final void onPostExecute(Object result) {
		progressDialog.dismiss();
	}
}
