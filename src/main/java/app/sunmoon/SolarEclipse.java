/*
 * Parses one solar eclipse record into localized type names, signed coordinates and peak and
 * partial phase times. An optional part after ':' holds ';'-separated numbers for valueList, and
 * the comma-separated head holds the timestamp, delta T, type letters, gamma, magnitude, position,
 * altitude, azimuth, path width and partial duration. Latitude and longitude end in a direction
 * letter that sets their sign. The peak is shifted by the time zone offset and delta T into
 * julianDay, and the partial start and end are the peak minus and plus half the duration, or equal
 * to the peak when column 10 is "-".
 */
package app.sunmoon;

import android.content.Context;

import com.DaltaRo.SunMoonCal.R;

public final class SolarEclipse {

    public String dateString;
    public String eclTypeA;
    public String eclTypeB;
    public final String magnitudeText;
    public String latitudeText;
    public String longitudeText;
    public final String altitudeText;
    public final String azimuthText;
    public String pathWidthText;
    /**
     * Boxed Double values parsed from the lettered text, with south and west made negative.
     */
    public Double latitude;
    public Double longitude;
    public double julianDay;
    /**
     * Numbers after the ':' in the input, or null when the line has no ':'.
     */
    public double[] valueList;

    // Partial eclipse data
    public String peakDate;
    public String peakTime;
    public String partialDuration;
    public String partialStartDate;
    public String partialStartTime;
    /**
     * Julian Day values that equal julianDay when no partial duration is given.
     */
    public double partialStartJd;
    public String partialEndDate;
    public String partialEndTime;
    public double partialEndJd;
    public double gamma;

    public SolarEclipse(final CalendarData calendarData, final String line) {
        final CalendarModel settings = calendarData.settings;
        // Only the first two pieces are used, so anything after a second ':' is ignored.
        final String[] splitList1 = line.split(":");
        final String[] splitList = splitList1[0].split(",");
        if (splitList1.length > 1) {
            final String[] splitList2 = splitList1[1].split(";");
            valueList = new double[splitList2.length];
            for (int i = 0; i < splitList2.length; i++) {
                // Each piece must parse as a number; e.g. "1.5;2" gives 1.5 and 2.0, and an empty
                // piece throws NumberFormatException.
                valueList[i] = Double.valueOf(splitList2[i]);
            }
        } else {
            valueList = null;
        }

        // The first 8 characters of column 0 are kept as the date part of the timestamp.
        dateString = splitList[0].substring(0, 8);
        final int year = Integer.valueOf(splitList[0].substring(0, 4));
        final int month = Integer.valueOf(splitList[0].substring(4, 6));
        final int day = Integer.valueOf(splitList[0].substring(6, 8));
        final int hour = Integer.valueOf(splitList[0].substring(8, 10));
        final int minute = Integer.valueOf(splitList[0].substring(10, 12));
        final int second = Integer.valueOf(splitList[0].substring(12, 14));
        // Delta T is in seconds and may be a decimal; it is subtracted when the peak is computed.
        final double deltaT = Double.valueOf(splitList[1]);

        // A one-letter type leaves eclTypeB empty, which later maps to ""; longer codes use only
        // their first two characters.
        if (splitList[2].length() > 1) {
            eclTypeA = splitList[2].substring(0, 1);
            eclTypeB = splitList[2].substring(1, 2);
        } else {
            eclTypeA = splitList[2];
            eclTypeB = "";
        }
        // Any letter not listed here becomes "".
        if (eclTypeA.equals("P")) {
            eclTypeA = calendarData.context.getString(R.string.EclTypeA_P);
        } else if (eclTypeA.equals("A")) {
            eclTypeA = calendarData.context.getString(R.string.EclTypeA_A);
        } else if (eclTypeA.equals("T")) {
            eclTypeA = calendarData.context.getString(R.string.EclTypeA_T);
        } else if (eclTypeA.equals("H")) {
            eclTypeA = calendarData.context.getString(R.string.EclTypeA_H);
        } else {
            eclTypeA = "";
        }

        if (eclTypeB.equals("m")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_m);
        } else if (eclTypeB.equals("n")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_n);
        } else if (eclTypeB.equals("s")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_s);
        } else if (eclTypeB.equals("+")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_Plus);
        } else if (eclTypeB.equals("-")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_Minus);
        } else if (eclTypeB.equals("2")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_2);
        } else if (eclTypeB.equals("3")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_3);
        } else if (eclTypeB.equals("b")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_b);
        } else if (eclTypeB.equals("e")) {
            eclTypeB = calendarData.context.getString(R.string.EclTypeB_e);
        } else {
            eclTypeB = "";
        }

        // Gamma, stored as given. It is separate from the delta T in column 1, which shifts the
        // peak time.
        gamma = Double.valueOf(splitList[3]);
        magnitudeText = splitList[4];

        latitudeText = splitList[5];
        longitudeText = splitList[6];
        altitudeText = splitList[7];
        azimuthText = splitList[8];
        pathWidthText = splitList[9];
        // An empty path width is replaced by "0".
        if (pathWidthText.length() == 0) {
            pathWidthText = "0";
        }

        String direction;
        final int latLength = latitudeText.length();
        // The last character is the direction; e.g. "12.5S" gives -12.5, and any letter other than
        // S or W keeps the value positive.
        direction = latitudeText.substring(latLength - 1, latLength);
        latitude = Double.valueOf(latitudeText.substring(0, latLength - 1));
        if (direction.equals("S")) {
            latitude = -latitude;
        }
        final int lonLength = longitudeText.length();
        direction = longitudeText.substring(lonLength - 1, lonLength);
        longitude = Double.valueOf(longitudeText.substring(0, lonLength - 1));
        if (direction.equals("W")) {
            longitude = -longitude;
        }

        // ---------------------------------------------------------
        // Peak Time
        // ---------------------------------------------------------
        double peakTime = AppUtils.toJulianDay(day, month, year, hour, minute, second);
        // Adjust to local time zone.
        peakTime += calendarData.offset / 24.0;
        // For example, an offset of 9 adds 0.375 days and a delta T of 69 subtracts about 0.000799
        // days.
        julianDay = peakTime - deltaT / 86400.0;

        int[] dateTime = AppUtils.fromJulianDay(julianDay);
        int peakYear = dateTime[0];
        int peakMonth = dateTime[1];
        int peakDay = dateTime[2];
        int peakHour = dateTime[3];
        int peakMinute = dateTime[4];
        int peakSecond = dateTime[5];

        String monthName = AppUtils.monthName(peakMonth, settings.useEasternNames);
        peakDate = AppUtils.formatDate(peakYear, peakMonth, peakDay, monthName, settings);
        this.peakTime = AppUtils.formatTime(peakHour, peakMinute, peakSecond, settings);

        // ---------------------------------------------------------
        // Partial Duration: Start time, peak time, and end time
        // ---------------------------------------------------------
        partialDuration = splitList[10];
        if (!partialDuration.equals("-")) {
            // Column 10 is read as two minute digits and two second digits, so it needs at least 4
            // characters and cannot hold more than 99 minutes.
            String durationMinuteText = partialDuration.substring(0, 2);
            String durationSecondText = partialDuration.substring(2, 4);
            double durationMinutes = Integer.valueOf(durationMinuteText);
            double durationSeconds = Integer.valueOf(durationSecondText);

            // For example, "0312" gives 3.2 minutes, which becomes 0.001111 days (1 minute 36
            // seconds) on each side of the peak.
            double halfPartialDuration = durationMinutes + durationSeconds / 60.0;
            halfPartialDuration = halfPartialDuration / 24.0 / 60.0 / 2.0;
            // The display text always shows 00 hours because the column holds only minutes and
            // seconds.
            partialDuration = "00:" + durationMinuteText + ":" + durationSecondText;

            // Start time
            double partialStart = julianDay - halfPartialDuration;
            dateTime = AppUtils.fromJulianDay(partialStart);
            int pps_year = dateTime[0];
            int pps_month = dateTime[1];
            int pps_day = dateTime[2];
            int pps_hour = dateTime[3];
            int pps_minute = dateTime[4];
            int pps_second = dateTime[5];

            monthName = AppUtils.monthName(pps_month, settings.useEasternNames);
            partialStartDate = AppUtils.formatDate(pps_year, pps_month, pps_day, monthName, settings);
            partialStartTime = AppUtils.formatTime(pps_hour, pps_minute, pps_second, settings);
            // Same value as partialStart above, kept as a field for use outside the constructor.
            partialStartJd = julianDay - halfPartialDuration;

            // End time
            double partialEnd = julianDay + halfPartialDuration;
            dateTime = AppUtils.fromJulianDay(partialEnd);
            int ppe_year = dateTime[0];
            int ppe_month = dateTime[1];
            int ppe_day = dateTime[2];
            int ppe_hour = dateTime[3];
            int ppe_minute = dateTime[4];
            int ppe_second = dateTime[5];

            monthName = AppUtils.monthName(ppe_month, settings.useEasternNames);
            partialEndDate = AppUtils.formatDate(ppe_year, ppe_month, ppe_day, monthName, settings);
            partialEndTime = AppUtils.formatTime(ppe_hour, ppe_minute, ppe_second, settings);
            partialEndJd = julianDay + halfPartialDuration;

        } else {
            // Without a duration, start and end both equal the peak, so every partial field is
            // still filled with a zero-length interval.
            partialDuration = "00:00:00";
            partialStartDate = peakDate;
            partialStartTime = this.peakTime;
            partialEndDate = peakDate;
            partialEndTime = this.peakTime;
            partialStartJd = julianDay;
            partialEndJd = julianDay;
        }
    }

}
