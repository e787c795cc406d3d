/*
 * Holds the app's loaded settings and a movable current date, and converts Julian days to and from
 * Gregorian, lunar Hijri and solar Hijri dates. setDate fixes a base Julian day. Navigation calls
 * (addSeconds, addMonths, setJulianDay) change only dayOffset, and recalculateDate rebuilds every
 * adjusted field from baseJulianDay + dayOffset. getDateParts caches the bounds of one Gregorian
 * month and up to three crescent-based month starts in fields, and recomputes them only for a date
 * outside that month. The wrapper methods near the end copy results into a second set of fields
 * through syncSaved, so those fields are current only after a wrapper call.
 */
package app.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.AppPrefs;
import app.work.data.StringCipher;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * All state lives in public mutable fields with no synchronization, and the methods below read and
 * write them directly.
 */
public final class CalendarModel {

    public final Context context;

    // user settings
    public int startupPage;
    public boolean fullScreen, confirmExit;
    public int fontType;
    public String locationName, locationAddress;
    /**
     * timeZone is in hours, since setDate divides it by 24. All four are parsed from preference
     * strings.
     */
    public double latitude, longitude, timeZone, dstOffset;
    /**
     * These come from string preferences through Integer.parseInt, so a non-numeric stored value
     * throws out of loadPreferences.
     */
    public int prayerMethod, prayerTotal, asrMethod, fajrMethod, ishaMethod, alarmAdjMinutes, fajrAdjust, dhuhrAdjust, asrAdjust, maghribAdjust, ishaAdjust;
    public double fajrAngle, maghribAngle, ishaAngle;
    public boolean alarmActive, showPrayerEvents;
    public boolean debug1, debug2, debug3, debug4;

    // calendar settings
    public String language;
    public int dateFormat, dateSeparator, timeFormat, coordinatesFormat, distanceUnit;
    public int calTheme, cal1Mode, cal2Mode, hijriMode, weekStartingDay, calendarDirection;
    public boolean useEasternNames, useEasternDigits;
    /**
     * hijriModDays is passed as the day adjustment to julianToHijri. loadPreferences caps
     * startupScreen at 4.
     */
    public int hijriModDays, solarHijriMonths, lunationMethod, startupScreen, calStartupBook;

    // encryption keys
    public String cipherKey = "aabbccdd11223344", cipherIv = "55667788eeff0909";

    // internal flags
    public boolean locationIsSet, versionMatch, arabicLocale, useArabicDigits;

    // primary date
    public int day = 0, month = 0, year = 0, hour = 0, minute = 0, second = 0;
    /**
     * Written by setDate and copied back by resetToBase.
     */
    public String timeText = "", monthName = "";
    /**
     * After setDate this holds the day start of the base date, not the exact instant;
     * baseJulianDay keeps the instant.
     */
    public double julianDay = 0;
    public String dateLabel = "";

    // navigation state
    public double baseJulianDay = 0;
    /**
     * Components of the navigated date, written by recalculateDate from adjustedJulianDay.
     */
    public int adjDay = 0, adjMonth = 0, adjYear = 0, adjHour = 0, adjMinute = 0, adjSecond = 0;
    public String displayTime = "", displayMonthName = "";
    /**
     * After recalculateDate, adjustedJulianDay equals baseJulianDay + dayOffset. dayFraction is
     * its distance past the day start, which addMonths and the three-argument setDate add back to
     * keep the time of day.
     */
    public double adjustedJulianDay = 0, dayFraction = 0;
    public String adjustedDateLabel = "";
    /**
     * dayOffset is measured in days, so addSeconds(3600) adds 1/24.
     */
    public double dayOffset = 0, decimalYear = 0;

    // month boundaries and the crescent-based months found in them
    public double monthStartJulian = 0;
    /**
     * monthEndJulian is the start of the month's last day (first day + length − 1). getDateParts
     * treats any date outside start..end as a cache miss.
     */
    public double monthEndJulian = 0;
    /**
     * Julian days returned by findCrescentJulian, where 0 means no crescent qualified.
     */
    public double cycleStart1 = 0, cycleStart2 = 0, cycleStart3 = 0;
    public int cycleMonth1 = 0, cycleMonth2 = 0, cycleMonth3 = 0;
    public int cycleYear1 = 0, cycleYear2 = 0, cycleYear3 = 0;
    /**
     * True only when all three starts are non-zero.
     */
    public boolean cycleValid = false;

    /**
     * loadPreferences runs first. The key and IV fields still hold their initial values when
     * decrypt runs, and they are overwritten only afterwards. A decrypted text shorter than 48
     * characters (a failed decrypt gives "") leaves the initial key and IV.
     */
    public CalendarModel(Context ctx) {
        context = ctx;
        // Runs after context is set because it reads preferences through context.
        loadPreferences();

        StringBuilder keyBuilder = new StringBuilder();
        String[] parts = AppUtils.keyParts;
        // Exactly six parts are joined, so AppUtils.keyParts must hold at least six entries.
        for (int i = 0; i < 6; i++) {
            keyBuilder.append(parts[i]);
        }
        String raw = decrypt(keyBuilder.toString());
        if (raw.length() >= 48) {
            // Characters 12–27 and 32–47 of the plain text become the key and the IV, and the
            // other characters are ignored.
            cipherKey = raw.substring(12, 28);
            cipherIv  = raw.substring(32, 48);
        }
    }

    /**
     * Formats with US grouping and exactly decimals fraction digits. For example, (1234.5, 2)
     * builds the pattern "#,###,###,##0.00" and gives "1,234.50" before normalizeNumber. With
     * decimals 0 there is no point and the value is rounded to a whole number. A negative count
     * throws NegativeArraySizeException at the array.
     */
    public static String formatNumber(double number, int decimals) {
        char[] fillZeros = new char[decimals];
        String dec = "";

        if (decimals > 0) {
            // A new char array is all '\0', so the replace yields decimals zeros; for example, 3
            // gives "000".
            dec = new String(fillZeros);
            dec = dec.replace("\0", "0");
            dec = "." + dec;
        }

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String pattern = "#,###,###,##0";
        pattern += dec;
        decimalFormat.applyPattern(pattern);

        String stringResult = decimalFormat.format(number);
        stringResult = AppUtils.normalizeNumber(stringResult);

        return stringResult;
    }

    /**
     * Rebuilds the whole navigated date from one Julian day, so day, month and year rollovers come
     * from the conversion and need no separate handling.
     */
    public final void recalculateDate() {
        adjustedJulianDay = baseJulianDay + dayOffset;
        dayFraction = adjustedJulianDay - AppUtils.dayStart(adjustedJulianDay);

        int[] datetime = AppUtils.julianToDateTime(adjustedJulianDay);
        adjDay = datetime[0];
        adjMonth = datetime[1];
        adjYear = datetime[2];
        adjHour = datetime[3];
        adjMinute = datetime[4];
        adjSecond = datetime[5];
        // formatTime receives this model, so the text follows the current time settings.
        displayTime = AppUtils.formatTime(adjHour, adjMinute, adjSecond, this);
        displayMonthName = AppUtils.monthName(adjMonth, useEasternNames);
        adjustedDateLabel = AppUtils.dateText(adjustedJulianDay);
        decimalYear = AppUtils.decimalYear(adjustedJulianDay, adjYear);
    }

    /**
     * Stores the target as an offset from the base instead of moving the base, so resetToBase
     * still returns to setDate's date. For example, base 2460000.5 and JD 2460003.75 give
     * dayOffset 3.25.
     */
    public final void setJulianDay(double JD){
        dayOffset = (JD - baseJulianDay);
        recalculateDate();
    }

    /**
     * Moves from (origDay, m, y) by deltaMonths in the calendar chosen by cal1Mode and clamps the
     * day to the target month's length. For example, Gregorian 31 January 2023 with +1 gives 28
     * February 2023. Any m2 below 1 maps to month 12 of the previous year, and any m2 above 12
     * maps to month 1 of the next year.
     */
    public final void addMonths(int deltaMonths, int origDay, int m, int direction, int y) {
        int m2 = m + deltaMonths;
        // Starts at 12 so the m2 < 1 branch needs no assignment.
        int newMonth = 12;
        // wrap into the previous or next year, skipping year zero
        if (m2 < 1) {
            y--;
            // There is no year 0, so stepping back from year 1 gives −1.
            if (y == 0) y = -1;
        } else if (m2 > 12) {
            y++;
            if (y == 0) y = 1;
            newMonth = 1;
        } else {
            newMonth = m2;
        }
        double newJD = 0;

        switch (cal1Mode) {
            case 0: // Gregorian
                int dayLimit = AppUtils.gregorianMonthLength(newMonth, y);
                // October 1582 is given 31 days here, whatever gregorianMonthLength returns for
                // it.
                if (y == 1582 && newMonth == 10) dayLimit = 31;
                // A year 0 that arrived in y becomes 1 when direction is −1 and −1 when direction
                // is 1.
                if (direction == -1 && y == 0) y++;
                else if (direction == 1 && y == 0) y--;
                newJD = AppUtils.gregorianToJulian(Math.min(origDay, dayLimit), newMonth, y, 0, 0, 0);
                break;
            case 1:
                newJD = AppUtils.hijriToJulian(Math.min(origDay, AppUtils.hijriMonthLength(this, newMonth, y)), newMonth, y, this);
                break;
            case 2:
                if (direction == -1 && y == 0) y++;
                else if (direction == 1 && y == 0) y--;
                newJD = AppUtils.solarHijriToJulianDay(Math.min(origDay, AppUtils.solarHijriMonthLength(newMonth, y)), newMonth, y);
                break;
            default:
                // Any other cal1Mode leaves the date unchanged.
                return;
        }

        // The conversions carry no time of day, so dayFraction restores the current time.
        setJulianDay(newJD + dayFraction);
    }

    /**
     * Copies the values setDate stored instead of recomputing them, so setDate must have run
     * first. Only dayFraction is taken again from baseJulianDay, for addMonths.
     */
    public final void resetToBase(){
        dayOffset = 0;
        adjustedJulianDay = baseJulianDay;
        dayFraction = baseJulianDay - AppUtils.dayStart(baseJulianDay);
        adjDay = day;
        adjMonth = month;
        adjYear = year;
        adjHour = hour;
        adjMinute = minute;
        adjSecond = second;
        displayTime = timeText;
        displayMonthName = monthName;
        adjustedDateLabel = dateLabel;
        decimalYear = AppUtils.decimalYear(adjustedJulianDay, adjYear);
    }

    /**
     * Converts seconds to days; for example, −90 gives about −0.0010417. recalculateDate then
     * handles any day change.
     */
    public final void addSeconds(int seconds) {
        dayOffset = dayOffset + ((double)seconds / 24 / 60 / 60);
        recalculateDate();
    }

    /**
     * Returns {day, month, year} of the lunar Hijri date. With hijriMode 1 it is julianToHijri
     * shifted by hijriModDays. Otherwise it uses the crescent-based months cached for the
     * Gregorian month that contains the date, and falls back to that same conversion when the date
     * is before all three starts or any start is 0.
     */
    public final int[] getDateParts(double julianDate) {
        if (hijriMode == 1) {
            return AppUtils.julianToHijri(julianDate, hijriModDays);
        } else {
            int[] parts = AppUtils.julianToDateTime(julianDate);
            int d = parts[0];
            int m = parts[1];
            int y = parts[2];

            // Days after the 4th of October 1582 count 10 lower, so 15 October 1582 becomes d = 5.
            if (y == 1582 && m == 10 && d > 4) d = d - 10;
            int daysInMonth = AppUtils.gregorianMonthLength(m, y);

            // The fields start at 0, so the first call with a positive Julian day always fills the
            // cache.
            if (julianDate < monthStartJulian || julianDate > monthEndJulian) {
                monthStartJulian = AppUtils.gregorianToJulian(1, m, y, 0, 0, 0);
                monthEndJulian = (monthStartJulian + daysInMonth - 1);

                // Each search starts 10 days before the start just found. With lunar months of
                // about 29.5 days, that point falls before the later conjunction, so the next
                // search finds the one before it.
                cycleStart3 = findCrescentJulian(monthEndJulian);
                cycleStart2 = findCrescentJulian(cycleStart3 - 10);
                cycleStart1 = findCrescentJulian(cycleStart2 - 10);

                // Five days into each month is used to read its Hijri month and year without the
                // day adjustment.
                int[] hijri1 = AppUtils.julianToHijri(cycleStart1 + 5, 0);
                cycleMonth1 = hijri1[1];
                cycleYear1 = hijri1[2];

                int[] hijri2 = AppUtils.julianToHijri(cycleStart2 + 5, 0);
                cycleMonth2 = hijri2[1];
                cycleYear2 = hijri2[2];

                int[] hijri3 = AppUtils.julianToHijri(cycleStart3 + 5, 0);
                cycleMonth3 = hijri3[1];
                cycleYear3 = hijri3[2];

                cycleValid = (cycleStart1 != 0 && cycleStart2 != 0 && cycleStart3 != 0);
            }

            if (cycleValid) {
                // Picks the latest start not after julianDate. Take a 30-day month ending at E
                // with cycleStart3 = E − 10: daysSinceCrescent is 10. For d = 21 the result is 10
                // − (30 − 21 − 1) = 2, and for d = 20 it is 1, so the crescent day counts as day
                // 1.
                if (julianDate >= cycleStart3) {
                    int daysSinceCrescent = (int)(monthEndJulian - cycleStart3);
                    int dayInCycle = daysSinceCrescent - (daysInMonth - d - 1);
                    return new int[]{dayInCycle, cycleMonth3, cycleYear3};
                } else if (julianDate >= cycleStart2) {
                    int daysSinceCrescent = (int)(monthEndJulian - cycleStart2);
                    int dayInCycle = daysSinceCrescent - (daysInMonth - d - 1);
                    return new int[]{dayInCycle, cycleMonth2, cycleYear2};
                } else if (julianDate >= cycleStart1) {
                    int daysSinceCrescent = (int)(monthEndJulian - cycleStart1);
                    int dayInCycle = daysSinceCrescent - (daysInMonth - d - 1);
                    return new int[]{dayInCycle, cycleMonth1, cycleYear1};
                }
            }

            // Reached when the cache is invalid or the date precedes cycleStart1.
            return AppUtils.julianToHijri(julianDate, hijriModDays);
        }
    }

    /**
     * Pads day and month to two digits and the year to four, so {5, 9, 1445} gives "05-09-1445".
     * Locale.ENGLISH keeps ASCII digits.
     */
    public final String formatDate(double jDate) {
        int[] dateResult = getDateParts(jDate);

        Object[] args = {dateResult[0], dateResult[1], dateResult[2]};
        return String.format(Locale.ENGLISH, "%02d-%02d-%04d", args);
    }

    /**
     * Reads every setting, then applies full screen and the locale and derives the flags. Many
     * values are stored as strings and parsed, so a malformed one throws NumberFormatException out
     * of this method and out of the constructor.
     */
    public final void loadPreferences() {
        SharedPreferences sharedPref = AppPrefs.getPreferences(context);
        locationIsSet   = sharedPref.getBoolean("LocationIsSet", false);
        language        = sharedPref.getString("Language", "sy");
        calTheme        = sharedPref.getInt("CalTheme", 0);
        cal1Mode        = sharedPref.getInt("Cal1Mode", 0);
        cal2Mode        = sharedPref.getInt("Cal2Mode", 1);
        hijriMode       = Integer.parseInt(sharedPref.getString("HijriMode", "0"));
        hijriModDays    = Integer.parseInt(sharedPref.getString("HijriModDays", "0"));
        dateFormat      = Integer.parseInt(sharedPref.getString("Date_Format", "0"));
        dateSeparator   = sharedPref.getInt("Date_Separator", 0);
        timeFormat      = Integer.parseInt(sharedPref.getString("Time_Format", "0"));
        sharedPref.getBoolean("UseEpochMethod", false);
        weekStartingDay = Integer.parseInt(sharedPref.getString("WeekStartingDay", "1"));
        calendarDirection = Integer.parseInt(sharedPref.getString("CalendarDirection", "0"));
        useEasternNames = sharedPref.getBoolean("UseEasternNames", false);
        useEasternDigits = sharedPref.getBoolean("UseEasternDigits", false);
        solarHijriMonths = sharedPref.getInt("SolarHijriMonths", 0);
        lunationMethod = sharedPref.getInt("LunationMethod", 0);
        coordinatesFormat = Integer.parseInt(sharedPref.getString("Coordinates_Format", "0"));
        distanceUnit = Integer.parseInt(sharedPref.getString("DistanceUnit", "0"));
        startupScreen   = Integer.parseInt(sharedPref.getString("StartupScreen", "0"));
        // Caps larger stored values at 4.
        startupScreen   = Math.min(4, startupScreen);
        calStartupBook  = Integer.parseInt(sharedPref.getString("CalStartupBook", "0"));
        startupPage     = Integer.parseInt(sharedPref.getString("CalStartupPage", "0"));
        fullScreen      = sharedPref.getBoolean("FullScreen", true);
        confirmExit     = sharedPref.getBoolean("ConfirmExit", false);
        fontType        = Integer.parseInt(sharedPref.getString("FontType", "0"));
        sharedPref.getBoolean("MapIsSatelliteMode", false);
        sharedPref.getBoolean("MapZoomControlVisible", true);
        sharedPref.getBoolean("MapMoveToCurrentLocation", true);
        sharedPref.getBoolean("MapShowCompass", true);
        sharedPref.getBoolean("MapAnimateToHome", true);
        locationName    = sharedPref.getString("GPS_LocationName", "Bahrain");
        locationAddress = sharedPref.getString("GPS_LocationAdd", "Bani Jamra");
        latitude        = Double.parseDouble(sharedPref.getString("GPS_Latitude", "26.2119"));
        longitude       = Double.parseDouble(sharedPref.getString("GPS_Longitude", "50.4578"));
        timeZone        = Double.parseDouble(sharedPref.getString("GPS_TimeZone", "3.0"));
        dstOffset       = Double.parseDouble(sharedPref.getString("GPS_DST", "0"));
        prayerMethod    = Integer.parseInt(sharedPref.getString("PrayerMethod", "0"));
        prayerTotal     = Integer.parseInt(sharedPref.getString("PrayerTotal", "1"));
        asrMethod       = Integer.parseInt(sharedPref.getString("PrayerAsrMethod", "0"));
        fajrMethod      = Integer.parseInt(sharedPref.getString("PrayerFajrMethod", "0"));
        ishaMethod      = Integer.parseInt(sharedPref.getString("PrayerIshaMethod", "0"));
        showPrayerEvents = sharedPref.getBoolean("PrayerShowEvents", true);
        alarmActive     = sharedPref.getBoolean("Alarm_IsActive", false);
        alarmAdjMinutes = Integer.parseInt(sharedPref.getString("Alarm_AdjMinutes", "0"));
        fajrAngle       = Double.parseDouble(sharedPref.getString("PrayerAngleFajr", "-18"));
        maghribAngle    = Double.parseDouble(sharedPref.getString("PrayerAngleMaghrib", "0"));
        ishaAngle       = Double.parseDouble(sharedPref.getString("PrayerAngleIsha", "-18"));
        fajrAdjust      = Integer.parseInt(sharedPref.getString("PrayerAdjustFajr", "0"));
        dhuhrAdjust     = Integer.parseInt(sharedPref.getString("PrayerAdjustDhuhr", "0"));
        asrAdjust       = Integer.parseInt(sharedPref.getString("PrayerAdjustAsr", "0"));
        maghribAdjust   = Integer.parseInt(sharedPref.getString("PrayerAdjustMaghrib", "0"));
        ishaAdjust      = Integer.parseInt(sharedPref.getString("PrayerAdjustIsha", "0"));

        // Debug flags are read only when the stored MT_appVer equals the running version;
        // otherwise all four are forced off.
        versionMatch = AppUtils.appVersion(context).equals(sharedPref.getString("MT_appVer", ""));
        if (versionMatch) {
            debug1 = sharedPref.getBoolean("MT_Debug1", false);
            debug2 = sharedPref.getBoolean("MT_Debug2", false);
            debug3 = sharedPref.getBoolean("MT_Debug3", false);
            debug4 = sharedPref.getBoolean("MT_Debug4", false);
        } else {
            debug1 = debug2 = debug3 = debug4 = false;
        }

        // The cast throws ClassCastException when context is not an Activity. The empty catch lets
        // such a context still load settings, skipping only the full-screen step.
        try {
            ((Activity) context).runOnUiThread(new FullscreenToggler((Activity) context, fullScreen));
        } catch (Exception e) {}

        // arabicLocale is read after setLanguage applies the locale. olderNames copies
        // useArabicDigits and arabicLocale, so it must run last.
        setLanguage(language);
        arabicLocale = AppUtils.isArabic();
        useArabicDigits = arabicLocale && useEasternDigits;
        olderNames();
    }

    /**
     * Resolves lang to "ar" or "en". "sy" follows the system by comparing the system OK label with
     * a fixed Arabic string, and unknown codes fall back to "en". It then saves lang, clears
     * LangChanged and applies the locale. Returns true when the resolved locale differs from the
     * previous default language or LangChanged was set.
     */
    public final boolean setLanguage(String lang) {
        String locale;
        if (lang.equals("sy")) {
            String OK = Resources.getSystem().getString(android.R.string.ok);
            locale = OK.equals("\u0645\u0648\u0627\u0641\u0642")? "ar" : "en";
        } else if (lang.equals("en") || lang.equals("ar")) {
            locale = lang;
        } else {
            locale = "en";
        }

        SharedPreferences preferences = AppPrefs.getPreferences(context);
        boolean reloadPref = preferences.getBoolean("LangChanged", false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Language", lang);
        editor.putBoolean("LangChanged", false);
        editor.apply();

        // Read before applyLocale so the comparison sees the old language.
        String currentLocale = Locale.getDefault().getLanguage();
        AppUtils.applyLocale(context, locale);
        return !locale.equals(currentLocale) || reloadPref;
    }

    /**
     * Uses whatever cipherKey and cipherIv hold at the moment, so results differ before and after
     * the constructor replaces them. Any exception gives "", and trim removes spaces and control
     * characters such as '\0' at both ends.
     */
    public final String decrypt(String str) {
        try {
            StringCipher cipher = new StringCipher(cipherKey, cipherIv);
            return new String(cipher.decrypt(str)).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts at the day start of the conjunction at or before baseJD and tests up to three evenings at
     * sunset. It returns the day after the first evening rated 1 to 3, or 0 if none qualifies.
     */
    public final double findCrescentJulian(double baseJD) {
        AstroCalc astroCalc = new AstroCalc(this);
        astroCalc.observer.update(baseJD);
        astroCalc.moon.update(baseJD);
        // observer and moon are updated to baseJD before the conjunction is requested.
        double estimate = AppUtils.dayStart(astroCalc.moon.conjunction(baseJD));

        for (int i = 0; i < 3; i++) {
            double sunset = astroCalc.riseSetTimes(astroCalc.observer, astroCalc.moon, estimate, astroCalc.observer.latitude, astroCalc.observer.longitude, astroCalc.observer.timeZone)[4];
            double tt = AstroCalc.visibilityParameter(astroCalc.observer, astroCalc.moon, sunset);
            int visibility = AstroCalc.visibilityClass(tt);

            // For example, a conjunction day starting at J with the crescent first rated visible
            // on the second evening (J + 1) returns J + 2.
            estimate = estimate + 1.0;

            if (visibility > 0 && visibility < 4) {
                return estimate;
            }
        }

        // getDateParts treats 0 as "not found".
        return 0;
    }

    /**
     * calendarDirection 2 forces right-to-left and 0 follows the Arabic locale; any other value,
     * such as 1, gives left-to-right.
     */
    public final boolean isRtlLayout() {
        return (calendarDirection == 2)
                || (calendarDirection == 0 && arabicLocale);
    }

    /**
     * Uses the device's default time zone. Calendar.MONTH is 0-based, hence the +1. The hijri*
     * fields are then taken from julianDay, the day start of now.
     */
    public final void setToNow() {
        Calendar cal = Calendar.getInstance();
        setDate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        int[] hijri = getDateParts(julianDay);
        hijriDay = hijri[0]; hijriMonth = hijri[1]; hijriYear = hijri[2];
        hijriMonthName = AppUtils.hijriMonthName(hijriMonth);
    }

    /**
     * Goes through setDate, so the current dayOffset is kept and applied to the new base.
     */
    public final void setFromJulian(double julian) {
        int[] dt = AppUtils.julianToDateTime(julian);
        setDate(dt[0], dt[1], dt[2], dt[3], dt[4], dt[5]);
    }

    /**
     * dayOffset is not reset, so the adjusted date keeps its distance from the new base.
     */
    public final void setDate(int d, int m, int y, int h, int min, int s) {
        day = d; month = m; year = y; hour = h; minute = min; second = s;
        timeText = AppUtils.formatTime(hour, minute, second, this);
        monthName = AppUtils.monthName(month, useEasternNames);
        julianDay = AppUtils.gregorianToJulian(day, month, year, hour, minute, second);
        // Copied before julianDay is cut to its day start, so the base keeps the exact time.
        baseJulianDay = julianDay;
        julianDay = AppUtils.dayStart(julianDay);
        dateLabel = AppUtils.dateText(baseJulianDay);
        recalculateDate();
        AppUtils.dateText(baseJulianDay - (timeZone/24.0));
    }

    /**
     * String.valueOf on a double always shows a fraction, so 2 gives "2.0".
     */
    public final String formatDigits(double n) {
        return applyDirectionMark(String.valueOf(n));
    }

    public final String formatDigits(int n) {
        return applyDirectionMark(String.valueOf(n));
    }

    /**
     * Prepends the Arabic Letter Mark (U+061C) when the Arabic locale is active,
     * converting the digits first if Eastern digits are enabled.
     */
    public final String applyDirectionMark(String s) {
        // Without the Arabic locale the string is returned unchanged even when Eastern digits are
        // chosen, since useArabicDigits requires arabicLocale.
        if (!arabicLocale) return s;
        // Convert Arabic digits to Eastern if user prefers Eastern digits
        if (useArabicDigits) {
            s = AppUtils.toEasternDigits(s);
        }
        // Prepend Arabic Letter Mark (U+061C) for RTL directionality
        return "\u061C" + s;
    }

    /**
     * Rewrites the array in place.
     */
    public final void applyDirectionMarkAll(String[] strs) {
        for (int i = 0; i < strs.length; i++) {
            strs[i] = applyDirectionMark(strs[i]);
        }
    }

    /**
     * Format a number; with the Arabic locale, apply the optional Eastern digits
     * conversion and prepend the Arabic Letter Mark.
     */
    public final String formatNumberLocalized(double number, int decimals) {
        if (arabicLocale) {
            String formatted;
            if (useArabicDigits) {
                // default-locale pattern, digits converted directly
                String dec = decimals > 0 ? "." + new String(new char[decimals]).replace("\0", "0") : "";
                // new DecimalFormat uses the default locale's symbols, unlike formatNumber's fixed
                // US instance, and skips normalizeNumber.
                formatted = AppUtils.toEasternDigits(new DecimalFormat("#,###,###,##0" + dec).format(number));
            } else {
                formatted = formatNumber(number, decimals);
            }
            return "\u061C" + formatted;
        }
        return formatNumber(number, decimals);
    }

    // The names that the older screens (Calndr's family, SunMoonCal, the help pages) read.
    public boolean allModes = false, showYearMenu = true, italic = false, localDigits, rtl;
    public int startupIndex, weekStart, prayerAsrMethod, moonZodiacMethod, dateStyle, monthNameStyle;
    public String fontName = "";
    /**
     * textScale stays 2.0, and olderNames replaces fontScale when a measured size is stored.
     */
    public float textScale = 2.0f, fontScale = 2.0f;
    public int savedDay, savedMonth, savedYear, todayDay, todayMonth, todayYear, hourValue, minuteValue;
    public double savedFraction, resetValue;
    public String savedMonthName = "", timeValue = "";
    public String countryName = "", cityName = "";
    public int measuredFontSize = 0, splashMode = 0;
    /**
     * Filled by setToNow from getDateParts.
     */
    public int hijriDay, hijriMonth, hijriYear;
    public String hijriMonthName = "";
    /**
     * Last settings key seen by isConfigured; it starts empty, so the first call reports a change.
     */
    private String layoutKey = "";

    /**
     * Copies the current settings into the alias fields. They are copies, so changes to the source
     * fields reach them only on the next loadPreferences.
     */
    private void olderNames() {
        SharedPreferences sharedPref = AppPrefs.getPreferences(context);
        startupIndex = startupPage; weekStart = weekStartingDay; prayerAsrMethod = asrMethod;
        moonZodiacMethod = Integer.parseInt(sharedPref.getString("MoonZodiacMethod", "0"));
        dateStyle = cal2Mode; monthNameStyle = useEasternNames ? 1 : 0; localDigits = useArabicDigits; rtl = arabicLocale;
        countryName = locationName; cityName = locationAddress;
        // The measured font (FontSize_Measured) sets the text scale; the splash measures it first.
        measuredFontSize = Integer.parseInt(sharedPref.getString("FontSize_Measured", "0"));
        // For example, a measured 150 on a density of 2.0 gives 150 / 100 × 2.0 = 3.0.
        if (measuredFontSize > 0) fontScale = measuredFontSize / 100f * context.getResources().getDisplayMetrics().density;
        // splashMode 1 means no measured size is stored yet.
        splashMode = measuredFontSize > 0 ? 0 : 1;
    }

    /**
     * Snapshots the navigated state under the alias names. savedFraction holds the full adjusted
     * Julian day and resetValue the offset. The fields lag whenever core methods are called
     * without a wrapper.
     */
    private void syncSaved() {
        savedDay = adjDay; savedMonth = adjMonth; savedYear = adjYear; savedFraction = adjustedJulianDay;
        savedMonthName = displayMonthName; todayDay = day; todayMonth = month; todayYear = year;
        hourValue = adjHour; minuteValue = adjMinute; timeValue = displayTime; resetValue = dayOffset;
    }

    public final void reloadSettings() {
        loadPreferences();
    }

    /** Reloads the preferences; true when a setting that shapes the month grid changed (or the first time). */
    public final boolean isConfigured() {
        loadPreferences();
        // Joins the six settings that shape the grid, for example "1,0,1,0,sy,false".
        String key = weekStartingDay + "," + calendarDirection + "," + cal2Mode + "," + fontType + "," + language + "," + useEasternDigits;
        boolean changed = !key.equals(layoutKey);
        layoutKey = key;
        return changed;
    }

    public final boolean isRtlCalendar() { return isRtlLayout(); }
    /**
     * Both names return getDateParts's {day, month, year}.
     */
    public final int[] hijriDate(double jd) { return getDateParts(jd); }
    public final int[] lunarHijriParts(double jd) { return getDateParts(jd); }
    public final String withDirMark(String s) { return applyDirectionMark(s); }
    public final String localizeDigits(String s) { return applyDirectionMark(s); }

    /** Hijri "dd-mm-yyyy" of jd (EventIndex takes its first 5 characters as the "DD_MM" key). */
    public final String dateKey(double jd) {
        int[] h = getDateParts(jd);
        // Unlike formatDate the year is not padded, so {5, 9, 845} gives "05-09-845".
        return String.format(Locale.ENGLISH, "%02d-%02d-%d", h[0], h[1], h[2]);
    }

    /** "Now" moves and the offset stays. */
    public final void update() { setToNow(); syncSaved(); }
    /**
     * Returns to setDate's base and clears the offset.
     */
    public final void reset() { resetToBase(); syncSaved(); }
    public final void setJulianDayValue(double jd) { setJulianDay(jd); syncSaved(); }
    /**
     * The base stays and only the offset changes; dayFraction keeps the current time of day.
     */
    public final void setDate(int d, int m, int y) { setJulianDay(AppUtils.gregorianToJulian(d, m, y, 0, 0, 0) + dayFraction); syncSaved(); }

    /** The month grid is always Gregorian. */
    public final void shiftMonth(int n) {
        int mode = cal1Mode;
        cal1Mode = 0;
        // Starts from the navigated date. calendarDirection is passed as addMonths's direction
        // argument, which it uses only for a year-0 case.
        addMonths(n, adjDay, adjMonth, calendarDirection, adjYear);
        cal1Mode = mode;
        syncSaved();
    }

    /**
     * For example, shiftHour(−2) adds −7200 seconds, or −1/12 day.
     */
    public final void shiftHour(int n) { addSeconds(3600 * n); syncSaved(); }
    public final void shiftMinute(int n) { addSeconds(60 * n); syncSaved(); }
    public final void shiftSecond(int n) { addSeconds(n); syncSaved(); }

    /** Every TextView under v gets the app's typeface. */
    public final void applyFont(View v) { styleTexts(v, 0f, AppUtils.fontFor(fontType)); }
    /** Every TextView under v gets size * textScale sp. */
    public final void applyTextSize(Activity a, View v, float size) { styleTexts(v, size * textScale, null); }
    /** Every TextView under v gets size * fontScale sp. */
    public final void applyFontSize(Activity a, View v, float size) { styleTexts(v, size * fontScale, null); }
    /** The help pages' font and size. */
    public final void adjustFontSize(View v) { styleTexts(v, 9f * fontScale, AppUtils.fontFor(fontType)); }

    /**
     * Walks the view tree depth-first. An sp of 0 or less leaves sizes alone and a null typeface
     * leaves fonts alone, so one walk serves both the font and the size calls. setTextSize(float)
     * takes sp units.
     */
    private static void styleTexts(View v, float sp, Typeface typeface) {
        if (v instanceof TextView) {
            if (sp > 0) ((TextView) v).setTextSize(sp);
            if (typeface != null) ((TextView) v).setTypeface(typeface);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) styleTexts(((ViewGroup) v).getChildAt(i), sp, typeface);
        }
    }
}
