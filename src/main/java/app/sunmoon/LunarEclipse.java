/*
 * Parses one comma-separated lunar eclipse record into display strings and Julian Day boundaries
 * for its phases. Column 0 packs the UTC moment as year, month, day, hour, minute and second
 * digits, column 1 holds delta T in seconds, and column 2 holds two type letters that are mapped
 * to localized strings. The peak is shifted by the time zone offset and delta T, and each phase's
 * start and end are the peak minus or plus half its duration given in minutes. Every Julian Day is
 * turned back into date and time text through AppUtils using the CalendarModel's formatting. The
 * partial phase is filled only when column 7 is not "-", and the total phase is read only inside
 * the partial branch.
 */
package app.sunmoon;

import android.content.Context;

import com.DaltaRo.SunMoonCal.R;

public final class LunarEclipse {

    /**
     * Briefly holds the raw first letter of column 2, then is replaced by its localized name, or
     * "" for an unknown letter.
     */
    public String typeA;
    public String typeB;
    public final String gammaText;
    public final String penumbralMagnitudeText;
    public final String umbralMagnitudeText;
    public final String latitudeText;
    public final String longitudeText;

    // In Julian Days (with time zone offset)
    public final double peakJd;
    /**
     * startJd and endJd are always set by the constructor, while the partial and total values stay
     * 0 unless the matching has flag is true.
     */
    public double startJd;
    public double endJd;
    public double partialStartJd;
    public double partialEndJd;
    public double totalStartJd;
    public double totalEndJd;

    // Eclipse Peak
    public final String peakDate;
    public final String peakTime;

    // Entire Eclipse
    public final String durationText;
    public String startDate = "";
    public String endDate = "";
    public String startTime = "";
    public String endTime = "";

    // Partial Eclipse
    public String partialDurationText;
    public String partialStartDate = "";
    public String partialEndDate = "";
    public String partialStartTime = "";
    public String partialEndTime = "";
    /**
     * Set only when column 7 holds a duration; the partial Julian Days and strings are meaningful
     * only when this is true.
     */
    public boolean hasPartialPhase = false;

    // Total Eclipse
    public String totalDurationText;
    public String totalStartDate = "";
    public String totalEndDate = "";
    public String totalStartTime = "";
    public String totalEndTime = "";
    public boolean hasTotalPhase = false;

    /**
     * Holds the data of one lunar eclipse, parsed from one comma separated line.
     */
    public LunarEclipse(final CalendarData calendarData, final String line) {
        final CalendarModel calendarModel = calendarData.settings;
        // The line needs at least 11 columns because latitude and longitude come from indexes 9
        // and 10; split drops trailing empty columns, so an empty last field also causes an
        // ArrayIndexOutOfBoundsException.
        final String[] splitList = line.split(",");

        // Column 0 must hold at least 14 digits in fixed positions; any non-digit in them throws
        // NumberFormatException.
        final int year = Integer.valueOf(splitList[0].substring(0, 4));
        final int month = Integer.valueOf(splitList[0].substring(4, 6));
        final int day = Integer.valueOf(splitList[0].substring(6, 8));
        final int hour = Integer.valueOf(splitList[0].substring(8, 10));
        final int minute = Integer.valueOf(splitList[0].substring(10, 12));
        final int second = Integer.valueOf(splitList[0].substring(12, 14));
        // Trimmed because Integer.valueOf rejects surrounding spaces; a decimal delta T would
        // throw here.
        final int deltaT = Integer.valueOf(splitList[1].trim());

        // Column 2 needs at least two characters because the second letter is taken further down.
        typeA = splitList[2].substring(0, 1);
        if (typeA.equals("N")) {
            this.typeA = calendarData.context.getString(R.string.Lunar_EclTypeA_N);
        }
        else if (typeA.equals("P")) {
            this.typeA = calendarData.context.getString(R.string.Lunar_EclTypeA_P);
        }
        else if (typeA.equals("T")) {
            this.typeA = calendarData.context.getString(R.string.Lunar_EclTypeA_T);
        }
        else {
            this.typeA = "";
        }

        typeB = splitList[2].substring(1, 2);
        if (typeB.equals("m")) {
            this.typeB = calendarData.context.getString(R.string.Lunar_EclTypeB_m);
        }
        else if (typeB.equals("+")) {
            this.typeB = calendarData.context.getString(R.string.Lunar_EclTypeB_Plus);
        }
        else if (typeB.equals("-")) {
            this.typeB = calendarData.context.getString(R.string.Lunar_EclTypeB_Minus);
        }
        else if (typeB.equals("x")) {
            this.typeB = calendarData.context.getString(R.string.Lunar_EclTypeB_x);
        }
        else if (typeB.equals("b")) {
            this.typeB = calendarData.context.getString(R.string.Lunar_EclTypeB_b);
        }
        else if (typeB.equals("e")) {
            this.typeB = calendarData.context.getString(R.string.Lunar_EclTypeB_e);
        }
        else {
            this.typeB = "";
        }

        gammaText = splitList[3];
        penumbralMagnitudeText = splitList[4];

        umbralMagnitudeText = splitList[5];
        latitudeText = splitList[9];
        longitudeText = splitList[10];

        // ---------------------------------------------------------
        // Peak Time
        // ---------------------------------------------------------
        double peakTime = AppUtils.toJulianDay(day, month, year, hour, minute, second);
        // Adjust to local time zone.
        peakTime += calendarData.offset / 24.0;
        // Subtract delta T (given in seconds).
        peakTime -= deltaT / 86400.0;
        // The offset is in hours and delta T in seconds, so they are converted to days; e.g. an
        // offset of 9 adds 0.375 and a delta T of 69 subtracts about 0.000799.
        peakJd = peakTime;

        // The returned array is read as year, month, day, hour, minute and second in that order.
        int[] dateTime = AppUtils.fromJulianDay(peakTime);
        int peakYear = dateTime[0];
        int peakMonth = dateTime[1];
        int peakDay = dateTime[2];
        int peakHour = dateTime[3];
        int peakMinute = dateTime[4];
        int peakSecond = dateTime[5];

        // The month name depends on useEasternNames and is passed to formatDate together with the
        // model's date settings.
        String monthName = AppUtils.monthName(peakMonth, calendarModel.useEasternNames);
        peakDate = AppUtils.formatDate(peakYear, peakMonth, peakDay, monthName, calendarModel);
        this.peakTime = AppUtils.formatTime(peakHour, peakMinute, peakSecond, calendarModel);

        // ---------------------------------------------------------
        // Add Duration Information
        // ---------------------------------------------------------
        double totalDuration = Double.valueOf(splitList[6].trim());
        // Formatted from the raw minutes before the variable is reused as a half duration in days.
        durationText = AppUtils.formatDuration(totalDuration);
        // Convert total duration from in minutes to Julian Day.
        totalDuration = totalDuration / 60.0 / 24.0;
        // Get half duration.
        totalDuration /= 2.0;

        // For example, 120 minutes becomes 0.083333 days, halved to 0.041667, so the start falls
        // one hour before the peak.
        startJd = peakJd - totalDuration;
        dateTime = AppUtils.fromJulianDay(startJd);
        int startYear = dateTime[0];
        int startMonth = dateTime[1];
        int startDay = dateTime[2];
        int startHour = dateTime[3];
        int startMinute = dateTime[4];
        int startSecond = dateTime[5];
        monthName = AppUtils.monthName(startMonth, calendarModel.useEasternNames);
        startDate = AppUtils.formatDate(startYear, startMonth, startDay, monthName, calendarModel);
        startTime = AppUtils.formatTime(startHour, startMinute, startSecond, calendarModel);

        // The end mirrors the start around the peak, so the peak is always the midpoint.
        endJd = peakJd + totalDuration;
        dateTime = AppUtils.fromJulianDay(endJd);
        int endYear = dateTime[0];
        int endMonth = dateTime[1];
        int endDay = dateTime[2];
        int endHour = dateTime[3];
        int endMinute = dateTime[4];
        int endSecond = dateTime[5];
        monthName = AppUtils.monthName(endMonth, calendarModel.useEasternNames);
        endDate = AppUtils.formatDate(endYear, endMonth, endDay, monthName, calendarModel);
        endTime = AppUtils.formatTime(endHour, endMinute, endSecond, calendarModel);

        // ---------------------------------------------------------
        // Add Partial Duration Information
        // ---------------------------------------------------------
        partialDurationText = splitList[7].trim();
        // Preset so the total duration text reads "-" even when the partial branch below is
        // skipped.
        totalDurationText = "-";
        // "-" marks a missing partial phase; the partial and total fields then keep their defaults
        // of 0, "" and false.
        if (!partialDurationText.equals("-")) {
            hasPartialPhase = true;
            double partialDuration = Double.valueOf(partialDurationText);
            // Converts minutes to days and halves in one step; e.g. 60 minutes gives 0.0208333
            // days, which is 30 minutes on each side of the peak.
            partialDuration = partialDuration / 60.0 / 24.0 / 2.0;
            // The argument is parsed before the assignment, so the raw minutes are still available
            // even though the field is overwritten with formatted text.
            partialDurationText = AppUtils.formatDuration(Double.valueOf(partialDurationText));

            // Partial start and end are centered on the same peak as the whole eclipse.
            partialStartJd = peakJd - partialDuration;
            dateTime = AppUtils.fromJulianDay(partialStartJd);
            int pps_year = dateTime[0];
            int pps_month = dateTime[1];
            int pps_day = dateTime[2];
            int pps_hour = dateTime[3];
            int pps_minute = dateTime[4];
            int pps_second = dateTime[5];
            monthName = AppUtils.monthName(pps_month, calendarModel.useEasternNames);
            partialStartDate = AppUtils.formatDate(pps_year, pps_month, pps_day, monthName, calendarModel);
            partialStartTime = AppUtils.formatTime(pps_hour, pps_minute, pps_second, calendarModel);

            partialEndJd = peakJd + partialDuration;
            dateTime = AppUtils.fromJulianDay(partialEndJd);
            int ppe_year = dateTime[0];
            int ppe_month = dateTime[1];
            int ppe_day = dateTime[2];
            int ppe_hour = dateTime[3];
            int ppe_minute = dateTime[4];
            int ppe_second = dateTime[5];
            monthName = AppUtils.monthName(ppe_month, calendarModel.useEasternNames);
            partialEndDate = AppUtils.formatDate(ppe_year, ppe_month, ppe_day, monthName, calendarModel);
            partialEndTime = AppUtils.formatTime(ppe_hour, ppe_minute, ppe_second, calendarModel);

            // ---------------------------------------------------------
            // Add Total Duration Information
            // ---------------------------------------------------------
            totalDurationText = splitList[8].trim();
            // This is nested inside the partial branch, so a value in column 8 is ignored whenever
            // column 7 is "-".
            if (!totalDurationText.equals("-")) {
                hasTotalPhase = true;
                double totalDuration1 = Double.valueOf(totalDurationText);
                totalDuration1 = totalDuration1 / 60.0 / 24.0 / 2.0;
                // The same parse-then-overwrite order as the partial text keeps the raw minutes
                // available for formatting.
                totalDurationText = AppUtils.formatDuration(Double.valueOf(totalDurationText));

                // Total phase bounds are peak minus and plus half the column 8 minutes, converted
                // to days exactly as above.
                totalStartJd = peakJd - totalDuration1;
                dateTime = AppUtils.fromJulianDay(totalStartJd);
                int tps_year = dateTime[0];
                int tps_month = dateTime[1];
                int tps_day = dateTime[2];
                int tps_hour = dateTime[3];
                int tps_minute = dateTime[4];
                int tps_second = dateTime[5];
                monthName = AppUtils.monthName(tps_month, calendarModel.useEasternNames);
                totalStartDate = AppUtils.formatDate(tps_year, tps_month, tps_day, monthName, calendarModel);
                totalStartTime = AppUtils.formatTime(tps_hour, tps_minute, tps_second, calendarModel);

                totalEndJd = peakJd + totalDuration1;
                dateTime = AppUtils.fromJulianDay(totalEndJd);
                int tpe_year = dateTime[0];
                int tpe_month = dateTime[1];
                int tpe_day = dateTime[2];
                int tpe_hour = dateTime[3];
                int tpe_minute = dateTime[4];
                int tpe_second = dateTime[5];
                monthName = AppUtils.monthName(tpe_month, calendarModel.useEasternNames);
                totalEndDate = AppUtils.formatDate(tpe_year, tpe_month, tpe_day, monthName, calendarModel);
                totalEndTime = AppUtils.formatTime(tpe_hour, tpe_minute, tpe_second, calendarModel);
            }
        }
    }

}
