/*
 * Builds an HTML calendar page in the background and writes it out once the page is complete.
 * onPreExecute shows a progress dialog for the Calndr activity. doInBackground picks a table
 * layout from c.mode and, for mode 0, from c.taskType, and returns the table as an HTML fragment;
 * it returns an empty string when no case matches. onPostExecute dismisses the dialog and drops an
 * empty result. For a non-empty result it wraps the fragment in a page header, titles, navigation
 * and footer, writes the file under a name built from the title, month and year, and logs the
 * export. The showDetails field carries a flag from the background step to the post step.
 */
package app.sunmoon;

import android.app.Dialog;
import android.os.AsyncTask;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.R;

import java.util.Locale;

public final class CalendarHtmlExportTask extends AsyncTask<Void, Void, String> {
    /**
     * Assigned in onPreExecute and dismissed in onPostExecute, which AsyncTask runs on the main
     * thread before and after doInBackground respectively.
     */
    public Dialog progressDialog;
    public final Calndr calendar;
    /**
     * Starts true, and only the birth-date summary table (mode 0, taskType 1) clears it.
     * onPostExecute reads it after doInBackground has returned and, when false, leaves out the
     * month heading, the second-calendar range line and the navigation links.
     */
    public boolean showDetails = true;

    public CalendarHtmlExportTask(Calndr calendar) {
        this.calendar = calendar;
    }

    @Override
    public final void onPreExecute() {
        progressDialog = AppUtils.showProgress(calendar);
    }

    @Override
    public final String doInBackground(Void... params) {
        Calndr c = calendar;
        // Mode 0 is a month grid or the birth-date summary, 1 is prayer times, 2 is sun and moon
        // rise and set, 3 is day and night lengths, and 6 is the month grid with layout flag 1.
        // Any other mode reaches the final return of "", which onPostExecute treats as nothing to
        // write.
        switch (c.mode) {
            case 0:
                // A taskType other than 0 or 1 breaks out of the outer switch and also ends at the
                // empty-string return.
                switch (c.taskType) {
                    case 0:
                        // The third argument 0 is the only difference from mode 6, which passes 1
                        // for the same month and year.
                        return AppUtils.monthGrid(c.settings, c.textViews, 0, c.month, c.year);
                    case 1: {
                        showDetails = false;
                        CalendarModel s = c.settings;
                        String weekName = c.weekdayName;
                        // Today's weekday is computed from the settings Julian day, while weekName
                        // for the other column is read ready-made from the activity.
                        String todayWeekName = AppUtils.dayName(s.julianDay);
                        // The returned array is printed with index 0 as day of year and index 1 as
                        // week number, for the birth day here and for today just below.
                        int[] birthDate = AppUtils.splitDate(c.settings, c.birthDay, c.year);
                        CalendarModel today = c.settings;
                        int[] todayDate = AppUtils.splitDate(today, today.julianDay, today.year);
                        String todayGreg = c.todayGregorian();
                        String todayRMonth = c.gregorianAt(c.settings.julianDay);
                        String todayHijri = c.todayHijri();
                        String todayIMonth = c.hijriAt(c.settings.julianDay);
                        String todaySolar = c.todaySolarHijri();
                        String todaySMonth = c.solarHijriAt(c.settings.julianDay);
                        // The day difference is truncated to an int: for example, julianDay
                        // 2460000.5 minus birthDay 2451545.5 gives 8455.0, which becomes 8455.
                        String ageStr = AppUtils.ageText(c, (int) (c.settings.julianDay - c.birthDay));
                        int hr = c.eventHour;
                        int mn = c.eventMinute;
                        CalendarModel current = c.settings;
                        String eventStr = AppUtils.eventsText(current.julianDay, hr, mn, current.year, c);
                        double birthDay = c.birthDay;
                        double todayDay = c.settings.julianDay;
                        String cellColor = "#800000";
                        // Every row label opens with this dark-red cell and white font; the
                        // "</TD>" appended after the label text closes that cell.
                        String headCS = AppUtils.cellStart(cellColor) + AppUtils.fontOpen("#ffffff", "");
                        // The three calendar rows share one layout and differ only in their label,
                        // their today strings and the dateRow calendar index: 0 for Gregorian, 1
                        // for lunar Hijri and 2 for solar Hijri.
                        String gregorianRow = headCS + c.getString(R.string.Gregorian)
                                + "</TD><TD valign='top'>" + todayGreg
                                + "</TD><TD valign='top'>" + todayRMonth
                                + "</TD><TD valign='top'>" + AppUtils.dateRow(c, s, birthDay, todayDay, 0) + "</TD>";
                        String hijriRow = headCS + c.getString(R.string.LunarHijri)
                                + "</TD><TD valign='top'>" + todayHijri
                                + "</TD><TD valign='top'>" + todayIMonth
                                + "</TD><TD valign='top'>" + AppUtils.dateRow(c, s, birthDay, todayDay, 1) + "</TD>";
                        String solarRow = headCS + c.getString(R.string.SolarHijri)
                                + "</TD><TD valign='top'>" + todaySolar
                                + "</TD><TD valign='top'>" + todaySMonth
                                + "</TD><TD valign='top'>" + AppUtils.dateRow(c, s, birthDay, todayDay, 2) + "</TD>";
                        // primary calendar row first, then the secondary calendar, then the remaining one
                        String firstRow;
                        String secondRow;
                        String thirdRow;
                        // Example: cal1Mode 1 with cal2Mode 2 gives the order Hijri, Solar,
                        // Gregorian, while cal1Mode 1 with any other cal2Mode gives Hijri,
                        // Gregorian, Solar. An unknown cal1Mode falls back to Gregorian, Hijri,
                        // Solar.
                        switch (s.cal1Mode) {
                            case 0:
                                firstRow = gregorianRow;
                                if (s.cal2Mode == 2) {
                                    secondRow = solarRow;
                                    thirdRow = hijriRow;
                                } else {
                                    secondRow = hijriRow;
                                    thirdRow = solarRow;
                                }
                                break;
                            case 1:
                                firstRow = hijriRow;
                                if (s.cal2Mode != 2) {
                                    secondRow = gregorianRow;
                                    thirdRow = solarRow;
                                } else {
                                    secondRow = solarRow;
                                    thirdRow = gregorianRow;
                                }
                                break;
                            case 2:
                                firstRow = solarRow;
                                if (s.cal2Mode != 1) {
                                    secondRow = gregorianRow;
                                    thirdRow = hijriRow;
                                } else {
                                    secondRow = hijriRow;
                                    thirdRow = gregorianRow;
                                }
                                break;
                            default:
                                firstRow = gregorianRow;
                                secondRow = hijriRow;
                                thirdRow = solarRow;
                                break;
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(AppUtils.tableOpen()).append("<TR><TH></TH><TH>").append(c.getString(R.string.BirthDate))
                                .append("</TH><TH>").append(c.getString(R.string.Today))
                                .append("</TH><TH>").append(c.getString(R.string.Age))
                                .append("</TH><TH>").append(c.getString(R.string.AgeInDays)).append("</TH></TR>");
                        // The age cell has rowspan 3 and is appended only to the first calendar
                        // row, so the second and third rows carry one cell fewer and still line up
                        // under it.
                        sb.append("<TR>").append(firstRow).append("<TD rowspan='3'>")
                                .append(ageStr).append("</TD></TR>")
                                .append("<TR>").append(secondRow).append("</TR>")
                                .append("<TR>").append(thirdRow).append("</TR>")
                                .append("<TR>").append(AppUtils.spanHeader(3)).append("</TR>")
                                .append("<TR>").append(headCS).append(c.getString(R.string.DayOfWeek))
                                .append("</TD><TD valign='top'>").append(weekName).append("</TD><TD valign='top'>")
                                .append(todayWeekName).append("</TD></TR>")
                                .append("<TR>").append(headCS).append(c.getString(R.string.DayOfYear))
                                .append("</TD><TD valign='top'>").append(birthDate[0]).append("</TD><TD valign='top'>")
                                .append(todayDate[0]).append("</TD></TR>")
                                .append("<TR>").append(headCS).append(c.getString(R.string.WeekNumber))
                                .append("</TD><TD valign='top'>").append(birthDate[1]).append("</TD><TD valign='top'>")
                                .append(todayDate[1]).append("</TD></TR>")
                                .append("<TR>").append(AppUtils.spanHeader(2)).append("</TR>")
                                .append("<TR>").append(headCS).append(c.getString(R.string.Next))
                                .append("</TD><TD valign='top'>").append(eventStr).append("</TD></TR></TABLE>");
                        return sb.toString();
                    }
                }
                break;
            case 1: {
                CalendarModel s = c.settings;
                AstroCalc at = c.astro;
                double day = c.startDay;
                int rCount = c.rowCount;
                // The prayer count sets the column count. At 5, the Dhuhr and Maghrib labels are
                // used and Asr and Isha columns are added; any other count uses the alternate
                // labels and drops both extra columns. The header and every body row repeat the
                // same prCount == 5 test so their cells stay aligned.
                int prCount = AstroCalc.prayerCount(s.prayerMethod, s.prayerTotal);
                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.tableOpen()).append("<TR><TH>").append(c.getString(R.string.DayOfWeek))
                        .append("</TH><TH>").append(AppUtils.calendarHeader(c, s.cal1Mode))
                        .append("</TH>").append(AppUtils.settingsHeader(s))
                        .append("<TH>").append(c.getString(R.string.Prayer_Fajr))
                        .append("</TH><TH>").append(c.getString(R.string.SunRise)).append("</TH><TH>")
                        .append(c.getString(prCount == 5 ? R.string.Prayer_Dhuhr : R.string.Prayer_Dhuhr2))
                        .append("</TH>")
                        .append(prCount == 5 ? "<TH>" + c.getString(R.string.Prayer_Asr) + "</TH>" : "")
                        .append("<TH>").append(c.getString(R.string.SunSet)).append("</TH><TH>")
                        .append(c.getString(prCount == 5 ? R.string.Prayer_Maghrib : R.string.Prayer_Maghrib2))
                        .append("</TH>")
                        .append(prCount == 5 ? "<TH>" + c.getString(R.string.Prayer_Isha) + "</TH>" : "")
                        .append("</TR>");
                String prData = sb.toString();
                sb = new StringBuilder(prData);
                // Writes rowCount rows starting at startDay; adding 1.0 per row moves to the next
                // day and keeps the fractional part of the Julian day.
                for (int i = 0; i < rCount; i++) {
                    // The array indices follow the header order: 0, 1 and 2 under Fajr, sunrise
                    // and Dhuhr, 3 under Asr, 4 and 5 under sunset and Maghrib, and 6 under Isha.
                    // Indices 3 and 6 are read only when prCount is 5.
                    String[] prayTimes = at.prayerTimes(day);
                    sb.append("<TR>").append(AppUtils.dateCell(day, s, "#FFFFf0"))
                            .append("<TD valign='top'>").append(
                                    AppUtils.cellHtml(AppUtils.timeText(prayTimes[0]), s))
                            .append("</TD>");
                    sb.append(AppUtils.cellStart("#f0fff0")).append(
                                    AppUtils.cellHtml(AppUtils.timeText(prayTimes[1]), s))
                            .append("</TD><TD valign='top'>").append(
                                    AppUtils.cellHtml(AppUtils.timeText(prayTimes[2]), s))
                            .append("</TD>");
                    sb.append(prCount == 5 ? "<TD valign='top'>"
                            + AppUtils.cellHtml(AppUtils.timeText(prayTimes[3]), s) + "</TD>" : "");
                    sb.append(AppUtils.cellStart("#f0fff0"))
                            .append(AppUtils.cellHtml(AppUtils.timeText(prayTimes[4]), s))
                            .append("</TD><TD valign='top'>")
                            .append(AppUtils.cellHtml(AppUtils.timeText(prayTimes[5]), s)).append("</TD>");
                    String prIsha = prCount == 5 ? "<TD valign='top'>"
                            + AppUtils.cellHtml(AppUtils.timeText(prayTimes[6]), s) + "</TD>" : "";
                    sb.append(prIsha);
                    sb.append("</TR>");
                    day += 1.0;
                }
                // Concatenating with a String calls the builder's toString before the table is
                // closed.
                return sb + "</TABLE>";
            }
            case 2: {
                CalendarModel s = c.settings;
                AstroCalc at = c.astro;
                double day = c.startDay;
                int rCount = c.rowCount;
                String dateTxt = AppUtils.tableOpen()
                        + "<TR><TH>" + c.getString(R.string.DayOfWeek)
                        + "</TH><TH>" + AppUtils.calendarHeader(c, s.cal1Mode)
                        + "</TH>" + AppUtils.settingsHeader(s)
                        + "<TH>" + c.getString(R.string.SunRise)
                        + "</TH><TH>" + c.getString(R.string.SunSet)
                        + "</TH><TH>" + c.getString(R.string.MoonRise)
                        + "</TH><TH>" + c.getString(R.string.MoonSet)
                        + "</TH></TR>";
                StringBuilder sb = new StringBuilder(dateTxt);
                for (int i = 0; i < rCount; i++) {
                    // Each riseSet call returns the rise time at index 0 and the set time at index
                    // 1, for the sun and the moon separately.
                    String[] sunTimes = at.sun.riseSet(day);
                    String sunRise = sunTimes[0];
                    String sunSet = sunTimes[1];
                    String[] moonTimes = at.moon.riseSet(day);
                    String moonRise = moonTimes[0];
                    String moonSet = moonTimes[1];
                    sb.append("<TR>");
                    sb.append(AppUtils.dateCell(day, s, "#FFFFf0"));
                    sb.append("<TD valign='top'>");
                    sb.append(AppUtils.cellText(sunRise, s));
                    sb.append("</TD><TD valign='top'>");
                    sb.append(AppUtils.cellText(sunSet, s));
                    sb.append("</TD><TD valign='top'>");
                    sb.append(AppUtils.cellText(moonRise, s));
                    sb.append("</TD><TD valign='top'>");
                    sb.append(AppUtils.cellText(moonSet, s));
                    sb.append("</TD></TR>");
                    day += 1.0;
                }
                return sb + "</TABLE>";
            }
            case 3: {
                CalendarModel s = c.settings;
                double day = c.startDay;
                int rCount = c.rowCount;
                String settingsHead = AppUtils.settingsHeader(s);
                String dateTxt = AppUtils.tableOpen()
                        + "<TR>" + AppUtils.spanHeader(settingsHead.length() > 0 ? 3 : 2) + c.getString(R.string.Date) + "</TH>"
                        + AppUtils.spanHeader(2) + c.getString(R.string.Daytime_SunRiseToSet) + "</TH>"
                        + AppUtils.spanHeader(3) + c.getString(R.string.Nighttime_SunSetToTrueDown) + "</TH>"
                        + AppUtils.spanHeader(3) + c.getString(R.string.Nighttime_SunSetToRise) + "</TH></TR>"
                        + "<TR><TH>" + c.getString(R.string.DayOfWeek)
                        + "</TH><TH>" + AppUtils.calendarHeader(c, s.cal1Mode) + "</TH>" + settingsHead
                        + "<TH>" + c.getString(R.string.PeriodInHours)
                        + "</TH><TH>" + c.getString(R.string.MiddayTime)
                        + "</TH><TH>" + c.getString(R.string.PeriodInHours)
                        + "</TH><TH>" + c.getString(R.string.Midnight)
                        + "</TH><TH>" + c.getString(R.string.LastThird)
                        + "</TH><TH>" + c.getString(R.string.PeriodInHours)
                        + "</TH><TH>" + c.getString(R.string.Midnight)
                        + "</TH><TH>" + c.getString(R.string.LastThird) + "</TH></TR>";
                // A fresh AstroCalc is built from the settings instead of using c.astro. The sun
                // fields read below hold the results of the most recent compute call, so compute
                // must run for each day before they are read.
                AstroCalc at = new AstroCalc(s);
                for (int i = 0; i < rCount; i++) {
                    at.sun.compute(day);
                    at.moon.compute(day);
                    // Each row holds the date cells followed by eight values: day length and
                    // midday time, then period, midnight and last third to dawn, then period,
                    // midnight and last third to sunrise. Each value passes through withDirMark,
                    // and the background colours group them into these sets.
                    dateTxt = dateTxt + "<TR>" + AppUtils.dateCell(day, s, "#FFFFf0")
                            + "<TD valign='top'>" + s.withDirMark(at.sun.dayLength) + "</TD>"
                            + AppUtils.cellStart("#ffeeff") + s.withDirMark(at.sun.middayTime)
                            + "</TD><TD valign='top'>" + s.withDirMark(at.sun.nightLengthToDawn) + "</TD>"
                            + AppUtils.cellStart("#f0fff0") + s.withDirMark(at.sun.midnightToDawn) + "</TD>"
                            + AppUtils.cellStart("#f6fff6") + s.withDirMark(at.sun.lastThirdToDawn)
                            + "</TD><TD valign='top'>" + s.withDirMark(at.sun.nightLengthToRise) + "</TD>"
                            + AppUtils.cellStart("#eeffff") + s.withDirMark(at.sun.midnightToRise) + "</TD>"
                            + AppUtils.cellStart("#f5ffff") + s.withDirMark(at.sun.lastThirdToRise) + "</TD></TR>";
                    day += 1.0;
                }
                return dateTxt + "</TABLE>";
            }
            case 6:
                // This is the same month grid as mode 0 with taskType 0, except that the layout
                // flag is 1.
                return AppUtils.monthGrid(c.settings, c.textViews, 1, c.month, c.year);
        }
        return "";
    }

    @Override
    public final void onPostExecute(String data) {
        // The dialog is dismissed before the empty check, so it closes even when there is nothing
        // to write.
        progressDialog.dismiss();
        if (data == null || data.length() <= 0) {
            return;
        }
        Calndr c = calendar;
        CalendarModel s = c.settings;
        String monthTitle = c.title;
        int m = c.month;
        double sd = c.startDay;
        int rowCount = c.rowCount;
        int y = c.year;
        String tl = c.titleText();
        boolean mode = showDetails;
        // This is the last Julian day in the table: rowCount 30 and sd 2460000.5 give 2460029.5.
        double endDay = rowCount + sd - 1.0;

        // In the arrays returned by splitJulian, index 1 is used as the month and index 2 as the
        // year, both here and below.
        int[] startDayArr = AppUtils.splitJulian(sd);
        int[] endDayArr = AppUtils.splitJulian(endDay);
        String no;
        // A notice line is added when either the first or the last day falls in month 10 of year
        // 1582.
        if (startDayArr[2] == 1582 && startDayArr[1] == 10 || endDayArr[2] == 1582 && endDayArr[1] == 10) {
            no = "<strong>" + AppUtils.fontOpen("#990000", "5")
                    + s.withDirMark(c.getString(R.string.note1582)) + " "
                    + AppUtils.monthName(10, s.useEasternNames) + " 1582</strong></font><BR>";
        } else {
            no = "";
        }
        String monthYear = monthTitle + "  " + y;
        int cal2 = s.cal2Mode;
        String secondCalTxt;
        // The second-calendar range line appears only when cal2Mode is not 3 and differs from
        // cal1Mode.
        if (cal2 != 3 && s.cal1Mode != cal2) {
            String firstMonth;
            String lastMonth;
            int firstYear;
            int lastYear;
            switch (cal2) {
                case 0:
                    firstMonth = AppUtils.monthName(startDayArr[1], s.useEasternNames);
                    lastMonth = AppUtils.monthName(endDayArr[1], s.useEasternNames);
                    firstYear = startDayArr[2];
                    lastYear = endDayArr[2];
                    break;
                case 1: {
                    int[] firstParts = s.lunarHijriParts(sd);
                    int[] lastParts = s.lunarHijriParts(endDay);
                    firstMonth = AppUtils.hijriMonthName(firstParts[1]);
                    lastMonth = AppUtils.hijriMonthName(lastParts[1]);
                    firstYear = firstParts[2];
                    lastYear = lastParts[2];
                    break;
                }
                case 2: {
                    int[] firstParts = AppUtils.julianDayToSolarHijri(sd);
                    int[] lastParts = AppUtils.julianDayToSolarHijri(endDay);
                    firstMonth = AppUtils.solarHijriMonthName(firstParts[1], s.solarHijriMonths);
                    lastMonth = AppUtils.solarHijriMonthName(lastParts[1], s.solarHijriMonths);
                    firstYear = firstParts[2];
                    lastYear = lastParts[2];
                    break;
                }
                default:
                    firstMonth = "";
                    lastMonth = "";
                    firstYear = 0;
                    lastYear = 0;
                    break;
            }
            String range;
            // When both the month and the year differ, the range reads "Month1 Year1 - Month2
            // Year2". Otherwise it reads "Month1 - Month2  Year1", so the same month in different
            // years shows only the first year.
            if (!firstMonth.equals(lastMonth) && firstYear != lastYear) {
                range = firstMonth + " " + firstYear + " - " + lastMonth + " " + lastYear;
            } else {
                range = firstMonth + " - " + lastMonth + "  " + firstYear;
            }
            secondCalTxt = "<BR>( " + range + " )";
        } else {
            secondCalTxt = "";
        }
        String dayTxt;
        String mnTxt;
        String navTxt;
        // When the flag was cleared by the birth-date table, only the big title, the 1582 note,
        // the data and the footer remain.
        if (mode) {
            dayTxt = AppUtils.fontOpen("#004000", "6") + s.withDirMark(monthYear) + "</font>";
            mnTxt = AppUtils.fontOpen("#000080", "5") + secondCalTxt + "</font>";
            navTxt = AppUtils.navLinks(c, s) + "<BR><BR>";
        } else {
            dayTxt = "";
            mnTxt = "";
            navTxt = "";
        }
        String pageTitle = tl + " ... " + monthYear;
        String htmlText = AppUtils.pageHeader(pageTitle)
                + "<strong>" + AppUtils.fontOpen("#990000", "7") + tl + "</font><BR>"
                + dayTxt + mnTxt + "</strong><BR><BR>"
                + navTxt + no + data + AppUtils.pageFooter(c) + "</BODY></HTML>";
        // Locale.ENGLISH keeps ASCII digits in the month-year part: month 3 and year 2024 give
        // "03-2024", so the file name becomes the title followed by " 03-2024.html".
        String name = tl + " " + AppUtils.sanitizeFileName(String.format(Locale.ENGLISH, "%02d-%04d", m, y)) + ".html";
        AppUtils.writeHtml(c, name, pageTitle, htmlText);
        AppUtils.logEvent(c, "CAL_EXPORT", tl, name);
    }
}
