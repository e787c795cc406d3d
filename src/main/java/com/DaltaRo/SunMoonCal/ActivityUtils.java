/*
 * Static helpers shared by the calendar screens, with no state beyond a constant icon table, so
 * they can be called in any order. Most methods pass their arguments straight to AppUtils, and
 * several pairs are plain aliases of one another. Code of their own turns up in a few places: the
 * weekday names and their rotation, the 12-hour time text, coordinates and moon ages, the
 * page-icon sizing, action bar icon and title handling, and writing a view to a PNG file.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TableLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;
import app.sunmoon.CountryFlags;

/**
 * Static helpers of the calendar screen's family (Calndr, Ecl_Info, Menu_Get_Item, the older
 * location screens and SunMoonCal). Most hand on to AppUtils under the names these screens use.
 */
public final class ActivityUtils {
    // Icons of the calendar pages 0 to 9 (CalStartupScreenList), in page order.
    private static final int[] PAGE_ICONS = {
            R.drawable.ic_cal_blue, R.drawable.ic_prayer_white, R.drawable.ic_rise_set,
            R.drawable.ic_day_night, R.drawable.ic_day_night_map, R.drawable.ic_sun, R.drawable.ic_moon,
            R.drawable.ic_seasons, R.drawable.ic_eclipse, R.drawable.ic_crescent };

    // dates

    public static double julianDay(double d, double m, double y, double h, double mi, double s) {
        return AppUtils.julianDay(d, m, y, h, mi, s);
    }

    public static double floorDay(double jd) {
        return AppUtils.dayStart(jd);
    }

    public static int daysInMonth(int m, int y) {
        return AppUtils.gregorianMonthLength(m, y);
    }

    public static int[] gregorianDate(double jd) {
        return AppUtils.julianToDateTime(jd);
    }

    public static int[] solarHijriDate(double jd) {
        return AppUtils.julianDayToSolarHijri(jd);
    }

    public static String weekdayName(double jd) {
        return AppUtils.dayName(jd);
    }

    public static String dayName(double jd) {
        return AppUtils.dayName(jd);
    }

    /** The weekday names from Sunday on, short or in full. */
    public static String[] calendarNames(boolean shortNames) {
        // The symbol arrays have an empty slot at index 0 and Sunday to Saturday at indices 1 to
        // 7, so copying the range 1 to 8 gives exactly seven names in that order.
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
        return Arrays.copyOfRange(shortNames ? symbols.getShortWeekdays() : symbols.getWeekdays(), 1, 8);
    }

    /** Saturday first: the last name moves to the front. */
    public static String[] shiftWeekdays(String[] names) {
        String[] shifted = new String[names.length];
        // Each name moves one place to the right and the last wraps round to index 0, so Sun..Sat
        // becomes Sat, Sun, ..., Fri; an empty array comes back empty because the loop never runs.
        for (int i = 0; i < names.length; i++) shifted[(i + 1) % names.length] = names[i];
        return shifted;
    }

    public static String monthName(int m, int style) {
        // Only style 1 asks AppUtils for the other form of the name; every other style value is
        // treated the same.
        return AppUtils.monthName(m, style == 1);
    }

    public static String lunarMonthName(int m) {
        return AppUtils.hijriMonthName(m);
    }

    // formatting

    /** Day, month (its name when given) and year, joined by the chosen separator. */
    public static String formatDate(int d, int m, int y, String monthName, String defaultSep, int sepIndex) {
        // An index outside AppUtils.SEPARATORS falls back to defaultSep, e.g. formatDate(5, 3,
        // 2024, null, "/", -1) gives "5/3/2024" because a null or empty month name prints the
        // number.
        String sep = sepIndex >= 0 && sepIndex < AppUtils.SEPARATORS.length ? AppUtils.separatorText(sepIndex) : defaultSep;
        String month = monthName != null && monthName.length() > 0 ? monthName : String.valueOf(m);
        return d + sep + month + sep + y;
    }

    /** An "hh:mm[:ss]" text in 24 hours (format 0) or 12 hours with AM/PM (format 1); a time already in 12 hours is kept. */
    public static String formatTimeValue(Context c, String time, int timeFormat) {
        // Text is returned unchanged when it is null, when the 24-hour format is wanted, or when
        // it is not made only of digit groups joined by colons, which is why "9:30 PM" is kept as
        // it is.
        if (time == null || timeFormat != 1 || !time.trim().matches("\\d+(:\\d+)+")) return time;
        String[] parts = time.trim().split(":");
        try {
            int h = Integer.parseInt(parts[0].trim());
            // Everything after the hour is kept as written, seconds included: "13:05:09" gives
            // "1:05:09 PM" and "00:15" gives "12:15 AM", since hour 0 and hour 12 both show as 12.
            String rest = time.trim().substring(parts[0].length());
            String suffix = h < 12 ? " AM" : " PM";
            h = h % 12 == 0 ? 12 : h % 12;
            return h + rest + suffix;
        } catch (NumberFormatException e) {
            // Reached when the hour has too many digits to fit in an int.
            return time;
        }
    }

    public static double roundTo(double v, int decimals) {
        return AppUtils.roundTo(v, decimals);
    }

    /** The time of day of jd, "hh:mm". */
    public static String clockText(double jd) {
        int[] t = AppUtils.julianToDateTime(jd);
        // Indices 3 and 4 of the AppUtils result are the hour and minute, after day, month and
        // year at indices 0 to 2, as dateTimeText also reads them.
        return String.format(Locale.ENGLISH, "%02d:%02d", t[3], t[4]);
    }

    /** The date and time of jd, "d-m-yyyy hh:mm". */
    public static String dateTimeText(double jd) {
        int[] t = AppUtils.julianToDateTime(jd);
        return String.format(Locale.ENGLISH, "%d-%d-%d %02d:%02d", t[0], t[1], t[2], t[3], t[4]);
    }

    /** A moon age in days as days, hours and minutes. */
    public static String formatAge(Context c, double days) {
        // Rounding to whole minutes first keeps the parts consistent, so the minutes never show
        // 60; for example 1.5 days is 2160 minutes, which prints as 1 day, 12 hours and 0 minutes.
        long minutes = Math.round(days * 1440.0);
        return (minutes / 1440) + " " + c.getString(R.string.Days) + " " + (minutes % 1440 / 60) + " "
                + c.getString(R.string.Hours) + " " + (minutes % 60) + " " + c.getString(R.string.Minutes);
    }

    public static String repeat(String s, int n) {
        // The guard returns an empty string for a count of zero or below, because String.repeat
        // throws on a negative count.
        return n > 0 ? s.repeat(n) : "";
    }

    public static String localDigits(String s) {
        return AppUtils.toEasternDigits(s);
    }

    public static <T> T[] reversed(T[] a) {
        // Cloning gives a new array of the same runtime element type, which is then filled from
        // the far end, leaving the input as it was.
        T[] copy = a.clone();
        for (int i = 0; i < copy.length; i++) copy[i] = a[a.length - 1 - i];
        return copy;
    }

    public static boolean isRtl() {
        return AppUtils.isRtl();
    }

    public static boolean isReversedLayout() {
        return AppUtils.isRtl();
    }

    public static String formatCoordinate(double v, int format, boolean isLatitude) {
        // Zero counts as north or east. Format 0 prints decimal degrees, and any other value
        // prints degrees, minutes and seconds.
        String hemisphere = isLatitude ? (v < 0 ? "S" : "N") : (v < 0 ? "W" : "E");
        double a = Math.abs(v);
        if (format == 0) return String.format(Locale.ENGLISH, "%.4f° %s", a, hemisphere);
        // Worked example: 12.5125 gives 12 degrees; 0.5125 × 60 = 30.75 gives 30 minutes; 0.75 ×
        // 60 = 45.0 seconds, so the text is 12° 30' 45.0" N.
        int deg = (int) a, min = (int) ((a - deg) * 60);
        double sec = ((a - deg) * 60 - min) * 60;
        return String.format(Locale.ENGLISH, "%d° %d' %.1f\" %s", deg, min, sec, hemisphere);
    }

    public static String formatGmt(double hours) {
        return AppUtils.formatTimeZone(hours, null);
    }

    public static double systemGmtOffset() {
        return AppUtils.deviceTimeZone();
    }

    // screen helpers

    public static Typeface loadTypeface(String fontName) {
        // A null or empty font name gives the platform default typeface instead of a named lookup.
        if (fontName == null || fontName.length() == 0) return Typeface.DEFAULT;
        return Typeface.create(fontName, Typeface.NORMAL);
    }

    public static int[] iconIds() {
        // Both this method and getCalPageValues hand out the one PAGE_ICONS array itself, not a
        // copy, so a write to it is seen by every later caller.
        return PAGE_ICONS;
    }

    public static int[] getCalPageValues() {
        return PAGE_ICONS;
    }

    public static int[] getStartupScreenValues() {
        return new int[] {R.drawable.ic_main_page, R.drawable.ic_cal_blue, R.drawable.ic_qibla,
                R.drawable.ic_comp2d, R.drawable.ic_comp3d};
    }

    public static int[] getEasternDigitsValues() {
        return new int[] {R.drawable.ic_digits_western, R.drawable.ic_digits_eastern};
    }

    public static int[] getHijriModeValues() {
        return new int[] {R.drawable.ic_crescent, R.drawable.ic_cal_blue};
    }

    /** The page icon, scaled to the button's text, at the button's start. */
    public static void applyIcon(Activity a, Button b, int iconRes) {
        Drawable icon = a.getDrawable(iconRes);
        if (icon == null) return;
        // The icon is a square 1.5 times the text size, e.g. 30 px for 20 px text. Its bounds must
        // be set here because setCompoundDrawables draws with whatever bounds the drawable already
        // has.
        int size = (int) (b.getTextSize() * 1.5f);
        icon.setBounds(0, 0, size, size);
        b.setCompoundDrawables(icon, null, null, null);
    }

    public static PopupMenu popupMenu(Activity a, int menuRes, View anchor) {
        PopupMenu menu = new PopupMenu(a, anchor);
        menu.getMenuInflater().inflate(menuRes, menu.getMenu());
        return menu;
    }

    public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
        return AppUtils.scaleBitmap(b, w, h);
    }

    /** Draws the view into a PNG in the app's temporary folder; its path, or null. */
    public static String saveScreenshot(Activity a, View v, String baseName) {
        // A view that has not been laid out has zero size, and Bitmap.createBitmap throws on a
        // zero width or height, so null is returned first.
        if (v.getWidth() <= 0 || v.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File file = new File(AppUtils.getFolder(a, "Temp"), baseName + ".png");
        // The file is baseName.png in the Temp folder. PNG is lossless, so the quality of 100 has
        // no effect, and any failure while writing gives null instead of a path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public static void shareText(Activity a, String heading, TableLayout t, boolean blankLines, int minCells) {
        AppUtils.shareTable(a, heading, t, blankLines, minCells);
    }

    public static void shareTableText(Activity a, String heading, TableLayout t, boolean blankLines, int minCells) {
        AppUtils.shareTable(a, heading, t, blankLines, minCells);
    }

    public static void showToast(Activity a, String text) {
        AppUtils.showToast(a, text);
    }

    public static void showInfo(Activity a, String text) {
        AppUtils.showMessage(a, text);
    }

    public static void setActionBarIcon(Activity a, int iconRes) {
        showIcon(a, a.getDrawable(iconRes));
    }

    /** The Material action bar shows its icon only when the home area is shown. */
    private static void showIcon(Activity a, Drawable icon) {
        ActionBar bar = a.getActionBar();
        // A screen without an action bar, or an icon that failed to load, leaves the bar as it is.
        if (bar == null || icon == null) return;
        bar.setDisplayShowHomeEnabled(true);
        bar.setIcon(icon);
    }

    public static void setActionBarTitle(Activity a, String s) {
        ActionBar bar = a.getActionBar();
        if (bar != null) bar.setTitle(s);
    }

    public static void setActionBarSubtitle(Activity a, String s) {
        ActionBar bar = a.getActionBar();
        if (bar != null) bar.setSubtitle(s);
    }

    public static void showCountryName(Activity a, String country) {
        setActionBarTitle(a, country);
    }

    public static void showCityName(Activity a, String city) {
        setActionBarSubtitle(a, city);
    }

    /** The country's flag as the action bar's icon. */
    public static void showCountryFlag(Activity a, String flagName) {
        // A new CalendarModel and CountryFlags are built on every call just to load the flag.
        showIcon(a, new CountryFlags(new CalendarModel(a)).loadFlag(flagName));
    }

    // preferences

    public static void saveValue(Context c, String key, String v) {
        AppUtils.savePref(c, key, v);
    }

    public static void saveSetting(Context c, String key, String v) {
        AppUtils.savePref(c, key, v);
    }

    public static void saveFlag(Context c, String key, boolean v) {
        AppUtils.putBooleanPref(c, key, v);
    }

    public static void saveLocation(Context c, String country, String city, String lat, String lon, String gmt) {
        // These screens have no values for the two extra fields AppUtils.storeLocation takes, so
        // the text "0" is stored in both.
        AppUtils.storeLocation(c, country, city, lat, lon, "0", gmt, "0");
    }
}
