package app.sunmoon;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.DaltaRo.SunMoonCal.ActivityUtils;
import com.DaltaRo.SunMoonCal.Browser;
import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.DatePickerAdv;
import com.DaltaRo.SunMoonCal.R;
import com.DaltaRo.SunMoonCal.TimePickerAdv;
import com.DaltaRo.SunMoonCal.Toaster;
import com.DaltaRo.SunMoonCal.WFont_Sizer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's shared static helpers: calendars and Julian days, formatting, HTML pieces for the
 * exports, UI, files, locale, notifications, preferences and geo. Date parts are always
 * {day, month, year[, hour, minute, second]}; calendar modes are 0 Gregorian, 1 lunar Hijri,
 * 2 solar Hijri.
 */
public class AppUtils {

    protected AppUtils() {}

    // The application context, kept from the first call that passes one (statics without a
    // Context, such as loadTypeface and drawMapBase, read assets and resources through it).
    static Context appContext;

    static Context remember(Context c) {
        if (c != null && appContext == null) {
            Context app = c.getApplicationContext();
            appContext = app != null ? app : c;
        }
        return c;
    }

    // ---- constants read by CalendarModel, SeasonTable and Comp2D ----

    // CalendarModel joins the first six parts and decrypts them. No key ships with the app, so
    // the parts are empty and the decrypt fails (CalendarModel then answers "").
    public static final String[] keyParts = {"", "", "", "", "", ""};

    // Coarse-to-fine search levels (days): SeasonTable uses all ten (level 0 spans 400 days),
    // Comp2D levels 3..9 (level 3 spans 26 hours from a day start). Each level's count covers the
    // previous level's step plus one; level 7 reaches one second, 8 and 9 refine below it.
    public static final double[] stepSizes = {10.0, 1.0, 0.1, 1.0 / 24, 1.0 / 144, 1.0 / 1440, 1.0 / 8640,
            1.0 / 86400, 1.0 / 864000, 1.0 / 8640000};
    public static final double[] stepCounts = {40, 12, 12, 26, 8, 12, 8, 12, 12, 12};

    // ================= Dates and calendars =================

    // Civil date (Gregorian from 15 Oct 1582, Julian before; year -1 = 1 BC, no year 0) to JD (Meeus).
    public static double julianDay(double d, double m, double y, double h, double mi, double s) {
        double yy = y < 0 ? y + 1 : y;
        double mm = m;
        boolean gregorian = y > 1582 || (y == 1582 && (m > 10 || (m == 10 && d >= 15)));
        if (mm <= 2) { yy -= 1; mm += 12; }
        double b = 0;
        if (gregorian) {
            double a = Math.floor(yy / 100.0);
            b = 2 - a + Math.floor(a / 4.0);
        }
        return Math.floor(365.25 * (yy + 4716)) + Math.floor(30.6001 * (mm + 1)) + d + b - 1524.5
                + (h + mi / 60.0 + s / 3600.0) / 24.0;
    }

    public static double toJulianDay(int d, int m, int y, int h, int mi, int s) { return julianDay(d, m, y, h, mi, s); }
    public static double gregorianToJulian(int d, int m, int y, int h, int mi, int s) { return julianDay(d, m, y, h, mi, s); }
    public static double gregorianToJulianDay(int d, int m, double y, double h, double mi, double s) { return julianDay(d, m, y, h, mi, s); }
    public static double yearStartJd(int y) { return julianDay(1, 1, y == 0 ? 1 : y, 0, 0, 0); }
    public static double yearStartJulian(int y) { return yearStartJd(y); }
    // End bound of year y, exclusive: 1 Jan of the next year at 00:00 (as CalendarData uses).
    public static double yearEndJd(int y) { return julianDay(1, 1, y == -1 ? 1 : y + 1, 0, 0, 0); }

    // JD to civil {d, m, y, h, mi, s}, rounded to the second.
    public static int[] julianToDateTime(double jd) {
        double j = jd + 0.5;
        double z = Math.floor(j);
        long secs = Math.round((j - z) * 86400.0);
        if (secs >= 86400) { z += 1; secs -= 86400; }
        double a = z;
        if (z >= 2299161) {
            double alpha = Math.floor((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - Math.floor(alpha / 4.0);
        }
        double b = a + 1524;
        double c = Math.floor((b - 122.1) / 365.25);
        double dd = Math.floor(365.25 * c);
        double e = Math.floor((b - dd) / 30.6001);
        int day = (int) (b - dd - Math.floor(30.6001 * e));
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        if (year <= 0) year -= 1;
        return new int[]{day, month, year, (int) (secs / 3600), (int) ((secs % 3600) / 60), (int) (secs % 60)};
    }

    public static int[] julianToParts(double jd) { return julianToDateTime(jd); }
    public static int[] fromJulianDay(double jd) { return julianToDateTime(jd); }
    public static int[] toDateParts(double jd) { return julianToDateTime(jd); }
    public static int[] jdToParts(double jd) { return julianToDateTime(jd); }
    public static int[] toCalendarDate(double jd) { return julianToDateTime(jd); }
    public static int[] splitJulian(double jd) { return julianToDateTime(jd); }
    public static int[] gregorianParts(double jd) { return julianToDateTime(jd); }
    public static int[] julianDayToGregorian(double jd) { return julianToDateTime(jd); }

    // Days in a civil month (Julian leap rule before 1582).
    public static int gregorianMonthLength(int m, int y) {
        if (m == 2) {
            int ay = y < 0 ? y + 1 : y;
            boolean leap = (y < 1582) ? Math.floorMod(ay, 4) == 0
                    : (ay % 4 == 0 && (ay % 100 != 0 || ay % 400 == 0));
            return leap ? 29 : 28;
        }
        return (m == 4 || m == 6 || m == 9 || m == 11) ? 30 : 31;
    }

    // 00:00 of the civil day holding jd (a tiny margin keeps 23:59:59.9999 rounding errors in).
    public static double dayStart(double jd) { return Math.floor(jd - 0.5 + 1e-9) + 0.5; }
    public static double startOfDay(double jd) { return dayStart(jd); }
    public static double dayStartJulian(double jd) { return dayStart(jd); }

    // -- tabular (civil) lunar Hijri, epoch JD 1948439.5 (16 July 622 Julian) --
    static final double HIJRI_EPOCH = 1948439.5;

    static double tabularHijriToJd(int d, int m, int y) {
        return d + Math.ceil(29.5 * (m - 1)) + (y - 1) * 354.0 + Math.floor((3 + 11.0 * y) / 30.0) + HIJRI_EPOCH - 1;
    }

    static boolean hijriLeap(int y) { return Math.floorMod(14 + 11 * y, 30) < 11; }

    // {d, m, y} tabular Hijri date of the civil day of jd, shifted by adjustDays.
    public static int[] julianToHijri(double jd, int adjustDays) {
        double j = dayStart(jd) + adjustDays;
        int y = (int) Math.floor((30 * (j - HIJRI_EPOCH) + 10646) / 10631.0);
        int m = (int) Math.min(12, Math.ceil((j - (29 + tabularHijriToJd(1, 1, y))) / 29.5) + 1);
        if (m < 1) m = 1;
        int d = (int) Math.round(j - tabularHijriToJd(1, m, y)) + 1;
        return new int[]{d, m, y};
    }

    // Lunar Hijri date to JD (00:00), the inverse of model.getDateParts (crescent months or
    // tabular with hijriModDays).
    public static double hijriToJulian(int d, int m, int y, CalendarModel model) {
        int adj = model != null ? model.hijriModDays : 0;
        double jd0 = tabularHijriToJd(d, m, y) - adj;
        if (model == null || model.hijriMode == 1) return jd0;
        for (int k = 0; k <= 3; k++) {
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                double jd = jd0 + sgn * k;
                try {
                    int[] p = model.getDateParts(jd);
                    if (p[0] == d && p[1] == m && p[2] == y) return jd;
                } catch (RuntimeException e) {
                    return jd0;
                }
                if (k == 0) break;
            }
        }
        return jd0;
    }

    public static double lunarHijriToJulianDay(int d, int m, int y, CalendarModel model) { return hijriToJulian(d, m, y, model); }

    // Days (29/30) in lunar Hijri month m/y under the model's Hijri mode.
    public static int hijriMonthLength(CalendarModel model, int m, int y) {
        int tab = (m % 2 == 1 || (m == 12 && hijriLeap(y))) ? 30 : 29;
        if (model == null || model.hijriMode == 1) return tab;
        double a = hijriToJulian(1, m, y, model);
        double b = m == 12 ? hijriToJulian(1, 1, y + 1, model) : hijriToJulian(1, m + 1, y, model);
        int len = (int) Math.round(b - a);
        return (len == 29 || len == 30) ? len : tab;
    }

    // -- solar Hijri (Borkowski's break-year algorithm; 33-year cycles outside its range) --
    static final int[] JAL_BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060,
            2097, 2192, 2262, 2324, 2394, 2456, 3178};

    // {leap (0 = leap year), gregorian year, March day of 1 Farvardin}
    static int[] jalCal(int jy) {
        int bl = JAL_BREAKS.length, gy = jy + 621, leapJ = -14, jp = JAL_BREAKS[0], jm, jump = 0, n, i;
        for (i = 1; i < bl; i++) {
            jm = JAL_BREAKS[i];
            jump = jm - jp;
            if (jy < jm) break;
            leapJ = leapJ + (jump / 33) * 8 + (jump % 33) / 4;
            jp = jm;
        }
        n = jy - jp;
        leapJ = leapJ + (n / 33) * 8 + ((n % 33) + 3) / 4;
        if ((jump % 33) == 4 && jump - n == 4) leapJ += 1;
        int leapG = gy / 4 - ((gy / 100 + 1) * 3) / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + ((jump + 4) / 33) * 33;
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, gy, march};
    }

    static final int JAL_SHIFT = 33 * 60;           // 1980 years = 60 cycles of 33 years
    static final double JAL_SHIFT_DAYS = 12053.0 * 60;

    // Proleptic Gregorian day number (JD at noon) and its year, as the break-year algorithm uses.
    static long gregorianJdn(long y, long m, long d) {
        long a = (14 - m) / 12, yy = y + 4800 - a, mm = m + 12 * a - 3;
        return d + (153 * mm + 2) / 5 + 365 * yy + Math.floorDiv(yy, 4) - Math.floorDiv(yy, 100) + Math.floorDiv(yy, 400) - 32045;
    }

    static int gregorianYearOfJdn(long jdn) {
        long a = jdn + 32044, b = Math.floorDiv(4 * a + 3, 146097), c = a - Math.floorDiv(146097 * b, 4);
        long d = Math.floorDiv(4 * c + 3, 1461), e = c - Math.floorDiv(1461 * d, 4), m = Math.floorDiv(5 * e + 2, 153);
        return (int) (100 * b + d - 4800 + m / 10);
    }

    // JD (00:00) of a solar Hijri date.
    public static double solarHijriToJulianDay(int d, int m, double y) {
        int jy = (int) y, k = 0;
        while (jy < -50) { jy += JAL_SHIFT; k--; }
        while (jy > 3150) { jy -= JAL_SHIFT; k++; }
        int[] r = jalCal(jy);
        long start = gregorianJdn(r[1], 3, r[2]);
        return start - 0.5 + (m - 1) * 31 - (m / 7) * (m - 7) + d - 1 + k * JAL_SHIFT_DAYS;
    }


    // {d, m, y} solar Hijri date of the civil day of jd.
    public static int[] julianDayToSolarHijri(double jd) {
        long jdn = (long) Math.floor(jd + 0.5 + 1e-9);
        int k = 0;
        while (gregorianYearOfJdn(jdn) - 621 < -48) { jdn += (long) JAL_SHIFT_DAYS; k--; }
        while (gregorianYearOfJdn(jdn) - 621 > 3150) { jdn -= (long) JAL_SHIFT_DAYS; k++; }
        int jy = gregorianYearOfJdn(jdn) - 621;
        int[] r = jalCal(jy);
        long kd = jdn - gregorianJdn(r[1], 3, r[2]);
        if (kd >= 0) {
            if (kd <= 185) return new int[]{(int) (kd % 31) + 1, (int) (1 + kd / 31), jy + k * JAL_SHIFT};
            kd -= 186;
        } else {
            jy -= 1;
            kd += 179;
            if (r[0] == 1) kd += 1;
        }
        return new int[]{(int) (kd % 30) + 1, (int) (7 + kd / 30), jy + k * JAL_SHIFT};
    }

    public static int[] solarParts(double jd) { return julianDayToSolarHijri(jd); }
    public static int[] getLocalDateParts(double jd) { return julianDayToSolarHijri(jd); }
    public static int[] getSecondaryDateParts(double jd) { return julianDayToSolarHijri(jd); }

    // Days in solar Hijri month m of year y.
    public static int solarHijriMonthLength(int m, int y) {
        if (m <= 6) return 31;
        if (m <= 11) return 30;
        return (int) Math.round(solarHijriToJulianDay(1, 1, y + 1) - solarHijriToJulianDay(1, 12, y));
    }

    // {dayOfYear, weekNumber} of jd in Gregorian year; weeks start on model.weekStartingDay
    // (0 Saturday, 1 Sunday, 2 Monday).
    public static int[] splitDate(CalendarModel s, double jd, int year) {
        double start = yearStartJd(year);
        int doy = (int) Math.floor(dayStart(jd) - start + 1e-6) + 1;
        int ws = s != null ? Math.floorMod(s.weekStartingDay + 6, 7) : 0;
        int firstDow = weekday(start);
        int offset = Math.floorMod(firstDow - ws, 7);
        int week = (doy - 1 + offset) / 7 + 1;
        return new int[]{doy, week};
    }

    // 0 = Sunday .. 6 = Saturday for the civil day of jd.
    static int weekday(double jd) { return (int) Math.floorMod((long) Math.floor(jd + 1.5 + 1e-9), 7L); }

    // Decimal year of jd (the epoch of date for the precession in getConstellation and AstroCalc).
    public static double decimalYear(double jd, int year) {
        double a = yearStartJd(year), b = yearEndJd(year);
        return (year < 0 ? year + 1 : year) + (jd - a) / (b - a);
    }

    static final String[] WEEKDAYS_EN = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    static final String[] WEEKDAYS_AR = {"\u0627\u0644\u0623\u062d\u062f", "\u0627\u0644\u0627\u062b\u0646\u064a\u0646",
            "\u0627\u0644\u062b\u0644\u0627\u062b\u0627\u0621", "\u0627\u0644\u0623\u0631\u0628\u0639\u0627\u0621",
            "\u0627\u0644\u062e\u0645\u064a\u0633", "\u0627\u0644\u062c\u0645\u0639\u0629", "\u0627\u0644\u0633\u0628\u062a"};

    public static String dayName(double jd) { return (isArabic() ? WEEKDAYS_AR : WEEKDAYS_EN)[weekday(jd)]; }
    public static String weekdayName(double jd, CalendarModel model) {
        return model != null ? model.applyDirectionMark(dayName(jd)) : dayName(jd);
    }

    // Short civil date label "dd-mm-yyyy".
    public static String dateText(double jd) {
        int[] p = julianToDateTime(jd);
        return String.format(Locale.ENGLISH, "%02d-%02d-%04d", p[0], p[1], p[2]);
    }

    public static String dayHeader(double jd) {
        int[] p = julianToDateTime(jd);
        return dayName(jd) + " " + p[0] + " " + monthName(p[1], false) + " " + p[2];
    }

    // Month names: Gregorian (standard and Levantine "eastern"), lunar Hijri, solar Hijri (styles
    // 0 Persian, 1 Arabic zodiac, 2 Dari/Afghan).
    static final String[] GREG_EN = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};
    static final String[] GREG_AR = {"\u064a\u0646\u0627\u064a\u0631", "\u0641\u0628\u0631\u0627\u064a\u0631",
            "\u0645\u0627\u0631\u0633", "\u0623\u0628\u0631\u064a\u0644", "\u0645\u0627\u064a\u0648",
            "\u064a\u0648\u0646\u064a\u0648", "\u064a\u0648\u0644\u064a\u0648", "\u0623\u063a\u0633\u0637\u0633",
            "\u0633\u0628\u062a\u0645\u0628\u0631", "\u0623\u0643\u062a\u0648\u0628\u0631",
            "\u0646\u0648\u0641\u0645\u0628\u0631", "\u062f\u064a\u0633\u0645\u0628\u0631"};
    static final String[] GREG_EAST_EN = {"Kanun II", "Shubat", "Adhar", "Nisan", "Ayyar", "Haziran", "Tammuz", "Ab",
            "Aylul", "Tishrin I", "Tishrin II", "Kanun I"};
    static final String[] GREG_EAST_AR = {"\u0643\u0627\u0646\u0648\u0646 \u0627\u0644\u062b\u0627\u0646\u064a",
            "\u0634\u0628\u0627\u0637", "\u0622\u0630\u0627\u0631", "\u0646\u064a\u0633\u0627\u0646",
            "\u0623\u064a\u0627\u0631", "\u062d\u0632\u064a\u0631\u0627\u0646", "\u062a\u0645\u0648\u0632",
            "\u0622\u0628", "\u0623\u064a\u0644\u0648\u0644", "\u062a\u0634\u0631\u064a\u0646 \u0627\u0644\u0623\u0648\u0644",
            "\u062a\u0634\u0631\u064a\u0646 \u0627\u0644\u062b\u0627\u0646\u064a", "\u0643\u0627\u0646\u0648\u0646 \u0627\u0644\u0623\u0648\u0644"};
    static final String[] HIJRI_EN = {"Muharram", "Safar", "Rabi' al-Awwal", "Rabi' al-Thani", "Jumada al-Ula",
            "Jumada al-Akhirah", "Rajab", "Sha'ban", "Ramadan", "Shawwal", "Dhu al-Qi'dah", "Dhu al-Hijjah"};
    static final String[] HIJRI_AR = {"\u0645\u062d\u0631\u0645", "\u0635\u0641\u0631",
            "\u0631\u0628\u064a\u0639 \u0627\u0644\u0623\u0648\u0644", "\u0631\u0628\u064a\u0639 \u0627\u0644\u0622\u062e\u0631",
            "\u062c\u0645\u0627\u062f\u0649 \u0627\u0644\u0623\u0648\u0644\u0649", "\u062c\u0645\u0627\u062f\u0649 \u0627\u0644\u0622\u062e\u0631\u0629",
            "\u0631\u062c\u0628", "\u0634\u0639\u0628\u0627\u0646", "\u0631\u0645\u0636\u0627\u0646", "\u0634\u0648\u0627\u0644",
            "\u0630\u0648 \u0627\u0644\u0642\u0639\u062f\u0629", "\u0630\u0648 \u0627\u0644\u062d\u062c\u0629"};
    static final String[][] SOLAR_EN = {
            {"Farvardin", "Ordibehesht", "Khordad", "Tir", "Mordad", "Shahrivar", "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand"},
            {"Hamal", "Thawr", "Jawza", "Saratan", "Asad", "Sunbula", "Mizan", "Aqrab", "Qaws", "Jady", "Dalw", "Hut"},
            {"Hamal", "Sawr", "Jawza", "Saratan", "Asad", "Sonbola", "Mizan", "Aqrab", "Qaws", "Jadi", "Dalw", "Hut"}};
    static final String[][] SOLAR_AR = {
            {"\u0641\u0631\u0648\u0631\u062f\u064a\u0646", "\u0623\u0631\u062f\u064a\u0628\u0647\u0634\u062a",
             "\u062e\u0631\u062f\u0627\u062f", "\u062a\u064a\u0631", "\u0645\u0631\u062f\u0627\u062f",
             "\u0634\u0647\u0631\u064a\u0648\u0631", "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646",
             "\u0622\u0630\u0631", "\u062f\u064a", "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"},
            {"\u0627\u0644\u062d\u0645\u0644", "\u0627\u0644\u062b\u0648\u0631", "\u0627\u0644\u062c\u0648\u0632\u0627\u0621",
             "\u0627\u0644\u0633\u0631\u0637\u0627\u0646", "\u0627\u0644\u0623\u0633\u062f", "\u0627\u0644\u0633\u0646\u0628\u0644\u0629",
             "\u0627\u0644\u0645\u064a\u0632\u0627\u0646", "\u0627\u0644\u0639\u0642\u0631\u0628", "\u0627\u0644\u0642\u0648\u0633",
             "\u0627\u0644\u062c\u062f\u064a", "\u0627\u0644\u062f\u0644\u0648", "\u0627\u0644\u062d\u0648\u062a"},
            {"\u062d\u0645\u0644", "\u062b\u0648\u0631", "\u062c\u0648\u0632\u0627", "\u0633\u0631\u0637\u0627\u0646",
             "\u0627\u0633\u062f", "\u0633\u0646\u0628\u0644\u0647", "\u0645\u06cc\u0632\u0627\u0646", "\u0639\u0642\u0631\u0628",
             "\u0642\u0648\u0633", "\u062c\u062f\u06cc", "\u062f\u0644\u0648", "\u062d\u0648\u062a"}};

    static String pick(String[] names, int m) { return (m >= 1 && m <= names.length) ? names[m - 1] : String.valueOf(m); }

    public static String monthName(int m, boolean eastern) {
        boolean ar = isArabic();
        return pick(eastern ? (ar ? GREG_EAST_AR : GREG_EAST_EN) : (ar ? GREG_AR : GREG_EN), m);
    }
    public static String monthLabel(int m, boolean eastern) { return monthName(m, eastern); }
    public static String gregorianMonthName(int m, boolean eastern) { return monthName(m, eastern); }

    public static String hijriMonthName(int m) { return pick(isArabic() ? HIJRI_AR : HIJRI_EN, m); }
    public static String lunarHijriMonthName(int m) { return hijriMonthName(m); }

    public static String solarHijriMonthName(int m, int style) {
        String[][] t = isArabic() ? SOLAR_AR : SOLAR_EN;
        return pick(t[style >= 0 && style < t.length ? style : 0], m);
    }
    public static String solarMonthName(int m, int style) { return solarHijriMonthName(m, style); }
    public static String getSecondaryMonthName(int m, int style) { return solarHijriMonthName(m, style); }

    // Date separators by Date_Separator index.
    public static final String[] SEPARATORS = {"/", "-", ".", " ", ""};

    public static String separatorText(int index) { return SEPARATORS[index >= 0 && index < SEPARATORS.length ? index : 0]; }

    // Localized date text per model.dateFormat: 0 "d Month y", 1 d/m/y, 2 y/m/d, 3 "Month d, y"
    // (numeric forms use model.dateSeparator); digits and direction mark per model.
    public static String formatDate(int d, int m, int y, String monthName, CalendarModel model) {
        int fmt = model != null ? model.dateFormat : 0;
        String sep = model != null ? separatorText(model.dateSeparator) : "/";
        if (sep.isEmpty() && isArabic()) sep = " ";
        String yText = y < 0 ? (-y) + (isArabic() ? " \u0642.\u0645" : " BC") : String.valueOf(y);
        String text;
        switch (fmt) {
            case 1: text = String.format(Locale.ENGLISH, "%02d%s%02d%s%s", d, sep, m, sep, yText); break;
            case 2: text = String.format(Locale.ENGLISH, "%s%s%02d%s%02d", yText, sep, m, sep, d); break;
            case 3: text = monthName + " " + d + ", " + yText; break;
            default: text = d + " " + monthName + " " + yText; break;
        }
        return model != null ? model.applyDirectionMark(text) : text;
    }
    public static String formatDateLine(int d, int m, int y, String monthName, CalendarModel model) { return formatDate(d, m, y, monthName, model); }
    public static String formatDateString(int d, int m, int y, String monthName, CalendarModel model) { return formatDate(d, m, y, monthName, model); }
    public static String dateLine(int d, int m, int y, String monthName, CalendarModel model) { return formatDate(d, m, y, monthName, model); }
    public static String formatDateParts(int d, int m, int y, String monthName, CalendarModel model) { return formatDate(d, m, y, monthName, model); }

    public static String formatDateTime(double jd, CalendarModel model) {
        int[] p = julianToDateTime(jd);
        return formatDate(p[0], p[1], p[2], monthName(p[1], model != null && model.useEasternNames), model)
                + " " + formatTime(p[3], p[4], p[5], model);
    }

    // Hour of day (UT) of a JD.
    public static double toHours(double jd) { return (jd + 0.5 - Math.floor(jd + 0.5)) * 24.0; }

    // Delta T (TT - UT) in seconds at jd (Espenak-Meeus polynomials).
    public static double toDeltaTime(double jd) {
        double y = 2000.0 + (jd - 2451544.5) / 365.2425;
        double t;
        if (y < -500) { t = (y - 1820) / 100; return -20 + 32 * t * t; }
        if (y < 500) { t = y / 100; return 10583.6 - 1014.41 * t + 33.78311 * t * t - 5.952053 * t * t * t - 0.1798452 * Math.pow(t, 4) + 0.022174192 * Math.pow(t, 5) + 0.0090316521 * Math.pow(t, 6); }
        if (y < 1600) { t = (y - 1000) / 100; return 1574.2 - 556.01 * t + 71.23472 * t * t + 0.319781 * t * t * t - 0.8503463 * Math.pow(t, 4) - 0.005050998 * Math.pow(t, 5) + 0.0083572073 * Math.pow(t, 6); }
        if (y < 1700) { t = y - 1600; return 120 - 0.9808 * t - 0.01532 * t * t + t * t * t / 7129; }
        if (y < 1800) { t = y - 1700; return 8.83 + 0.1603 * t - 0.0059285 * t * t + 0.00013336 * t * t * t - Math.pow(t, 4) / 1174000; }
        if (y < 1860) { t = y - 1800; return 13.72 - 0.332447 * t + 0.0068612 * t * t + 0.0041116 * t * t * t - 0.00037436 * Math.pow(t, 4) + 0.0000121272 * Math.pow(t, 5) - 0.0000001699 * Math.pow(t, 6) + 0.000000000875 * Math.pow(t, 7); }
        if (y < 1900) { t = y - 1860; return 7.62 + 0.5737 * t - 0.251754 * t * t + 0.01680668 * t * t * t - 0.0004473624 * Math.pow(t, 4) + Math.pow(t, 5) / 233174; }
        if (y < 1920) { t = y - 1900; return -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t - 0.000197 * Math.pow(t, 4); }
        if (y < 1941) { t = y - 1920; return 21.20 + 0.84493 * t - 0.076100 * t * t + 0.0020936 * t * t * t; }
        if (y < 1961) { t = y - 1950; return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547; }
        if (y < 1986) { t = y - 1975; return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718; }
        if (y < 2005) { t = y - 2000; return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * Math.pow(t, 4) + 0.00002373599 * Math.pow(t, 5); }
        if (y < 2050) { t = y - 2000; return 62.92 + 0.32217 * t + 0.005589 * t * t; }
        if (y < 2150) { return -20 + 32 * Math.pow((y - 1820) / 100, 2) - 0.5628 * (2150 - y); }
        t = (y - 1820) / 100;
        return -20 + 32 * t * t;
    }

    // ================= Time and number formatting =================

    static String ampm(int h) {
        if (isArabic()) return h < 12 ? "\u0635" : "\u0645";
        return h < 12 ? "AM" : "PM";
    }

    // Time text per model.timeFormat: 0 "HH:mm:ss", 1 "h:mm:ss AM", 2 "HH:mm", 3 "h:mm AM";
    // digits and direction mark per model.
    public static String formatTime(int h, int mi, int s, CalendarModel model) {
        int fmt = model != null ? model.timeFormat : 0;
        boolean twelve = fmt == 1 || fmt == 3;
        boolean secs = fmt == 0 || fmt == 1;
        String text;
        if (twelve) {
            int h12 = h % 12 == 0 ? 12 : h % 12;
            text = secs ? String.format(Locale.ENGLISH, "%d:%02d:%02d %s", h12, mi, s, ampm(h))
                    : String.format(Locale.ENGLISH, "%d:%02d %s", h12, mi, ampm(h));
        } else {
            text = secs ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, mi, s)
                    : String.format(Locale.ENGLISH, "%02d:%02d", h, mi);
        }
        return model != null ? model.applyDirectionMark(text) : text;
    }

    // Re-formats an "hh:mm[:ss]" text per the model's 12/24 h setting; other text is kept.
    public static String formatTime(String hhmm, CalendarModel model) {
        if (hhmm == null) return "-";
        String t = toWesternDigits(hhmm).replace("\u061C", "").trim();
        if (!t.contains(":")) return model != null ? model.applyDirectionMark(hhmm) : hhmm;
        int[] p = parseTime(t);
        int fmt = model != null ? model.timeFormat : 0;
        boolean twelve = fmt == 1 || fmt == 3;
        boolean withSecs = t.split(":").length > 2 && (fmt == 0 || fmt == 1);
        String text;
        if (twelve) {
            int h12 = p[0] % 12 == 0 ? 12 : p[0] % 12;
            text = withSecs ? String.format(Locale.ENGLISH, "%d:%02d:%02d %s", h12, p[1], p[2], ampm(p[0]))
                    : String.format(Locale.ENGLISH, "%d:%02d %s", h12, p[1], ampm(p[0]));
        } else {
            text = withSecs ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", p[0], p[1], p[2])
                    : String.format(Locale.ENGLISH, "%02d:%02d", p[0], p[1]);
        }
        return model != null ? model.applyDirectionMark(text) : text;
    }

    public static String formatTimeText(String hhmm, CalendarModel model) { return formatTime(hhmm, model); }

    // Minutes of the day, rounded and wrapped into 0..1439, as "hh:mm".
    public static String roundMinutes(double minutes) {
        long m = Math.floorMod(Math.round(minutes), 1440L);
        return String.format(Locale.ENGLISH, "%02d:%02d", m / 60, m % 60);
    }

    // Time of day of jd, or "-" when there is none (0 or not a number).
    public static String formatTimeOrDash(double jd, CalendarModel model) {
        if (jd == 0 || Double.isNaN(jd) || Double.isInfinite(jd)) return "-";
        int[] p = julianToDateTime(jd);
        return formatTime(p[3], p[4], p[5], model);
    }

    public static String formatCrossingTime(double jd, CalendarModel model) { return formatTimeOrDash(jd, model); }

    // Prayer-time text for an HTML cell ("-" when empty).
    public static String timeText(String t) { return (t == null || t.trim().isEmpty()) ? "-" : t.trim(); }

    // Countdown "h:mm" from minutes.
    public static String formatCountdown(double minutes) {
        long m = Math.round(Math.abs(minutes));
        return String.format(Locale.ENGLISH, "%d:%02d", m / 60, m % 60);
    }

    // Duration "h:mm" from MINUTES (LunarEclipse, EclipseCalculator, SunMoonDay).
    public static String formatDuration(double v) {
        long m = Math.round(Math.abs(v));
        return (v < 0 ? "-" : "") + String.format(Locale.ENGLISH, "%d:%02d", m / 60, m % 60);
    }

    // Sexagesimal "hh:mm:ss" of hours (right ascension, equation of time).
    public static String formatHours(double hours) {
        long s = Math.round(Math.abs(hours) * 3600.0);
        return (hours < 0 ? "-" : "") + String.format(Locale.ENGLISH, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public static String formatDays(double days, int decimals) { return CalendarModel.formatNumber(days, Math.max(0, decimals)); }

    // {h, mi, s} from "hh:mm[:ss]" (12 h texts with AM/PM are turned to 24 h).
    public static int[] parseTime(String hhmmss) {
        int[] r = new int[3];
        if (hhmmss == null) return r;
        String t = toWesternDigits(hhmmss);
        boolean pm = t.contains("PM") || t.contains("pm") || t.contains("\u0645");
        boolean am = t.contains("AM") || t.contains("am") || t.contains("\u0635");
        String[] f = t.replaceAll("[^0-9:]", "").split(":");
        for (int i = 0; i < 3 && i < f.length; i++) {
            try { r[i] = f[i].isEmpty() ? 0 : Integer.parseInt(f[i]); } catch (NumberFormatException e) { r[i] = 0; }
        }
        if (pm && r[0] < 12) r[0] += 12;
        if (am && r[0] == 12) r[0] = 0;
        return r;
    }

    // Minutes since midnight of a time text.
    public static double parseTimeMinutes(String hhmm) {
        int[] p = parseTime(hhmm);
        return p[0] * 60.0 + p[1] + p[2] / 60.0;
    }

    // Fraction of a day of a time text.
    public static double parseDayFraction(String hhmm) { return parseTimeMinutes(hhmm) / 1440.0; }

    // The interval a -> b (over midnight when b is earlier): {length, middle time, start of the
    // last third, 24 h minus the length}.
    public static String[] splitTimes(String a, String b) {
        double ma = parseTimeMinutes(a), mb = parseTimeMinutes(b);
        double len = mb - ma;
        if (len < 0) len += 1440.0;
        return new String[]{formatDuration(len), roundMinutes(ma + len / 2.0),
                roundMinutes(ma + len * 2.0 / 3.0), formatDuration(1440.0 - len)};
    }

    // "GMT+h[:mm]" of a zone offset in hours.
    public static String formatTimeZone(double hours, CalendarModel model) {
        long mins = Math.round(Math.abs(hours) * 60.0);
        String text = "GMT" + (hours < 0 ? "-" : "+") + (mins / 60) + (mins % 60 != 0 ? String.format(Locale.ENGLISH, ":%02d", mins % 60) : "");
        return model != null ? model.applyDirectionMark(text) : text;
    }

    // Decimal text with up to 4 decimals, localized by the model.
    public static String formatDecimal(double v, CalendarModel model) {
        String text = normalizeNumber(new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US)).format(v));
        return model != null ? model.applyDirectionMark(text) : text;
    }

    // Coordinate per model.coordinatesFormat: 0 decimal degrees, 1 degrees-minutes-seconds; with
    // the hemisphere letter (isLatitude 1 = latitude, 0 = longitude).
    public static String formatCoord(CalendarModel model, double v, int isLatitude) {
        boolean ar = isArabic();
        String hemi = isLatitude == 1 ? (v >= 0 ? (ar ? "\u0634" : "N") : (ar ? "\u062c" : "S"))
                : (v >= 0 ? (ar ? "\u0642" : "E") : (ar ? "\u063a" : "W"));
        double a = Math.abs(v);
        String text;
        if (model != null && model.coordinatesFormat == 1) {
            long secs = Math.round(a * 3600.0);
            text = String.format(Locale.ENGLISH, "%d\u00B0 %02d' %02d\" %s", secs / 3600, (secs / 60) % 60, secs % 60, hemi);
        } else {
            text = String.format(Locale.ENGLISH, "%.4f\u00B0 %s", a, hemi);
        }
        return model != null ? model.applyDirectionMark(text) : text;
    }
    public static String formatCoordinate(CalendarModel model, double v, int isLatitude) { return formatCoord(model, v, isLatitude); }

    public static String formatDegrees(float v, int decimals) {
        return String.format(Locale.ENGLISH, "%." + Math.max(0, decimals) + "f", v);
    }

    public static String formatNumber(double v, int decimals) { return CalendarModel.formatNumber(v, Math.max(0, decimals)); }
    public static String formatNumber(CalendarModel model, int v, int decimals) {
        return model != null ? model.formatNumberLocalized(v, Math.max(0, decimals)) : formatNumber(v, decimals);
    }
    public static String formatFixed(CalendarModel model, double v, int decimals) {
        return model != null ? model.formatNumberLocalized(v, Math.max(0, decimals)) : formatNumber(v, decimals);
    }

    // A rounded negative zero ("-0", "-0.00") loses its sign.
    public static String normalizeNumber(String s) {
        if (s == null) return "";
        if (s.startsWith("-") && s.substring(1).replaceAll("[0,.]", "").isEmpty()) return s.substring(1);
        return s;
    }

    // Shadow length as a multiple of the object's height (cot of the sun altitude); "-" at night.
    public static String formatShadowLength(CalendarModel model, float sunAltitudeDeg) {
        if (sunAltitudeDeg <= 0.0f) return "-";
        double ratio = 1.0 / Math.tan(Math.toRadians(sunAltitudeDeg));
        return model != null ? model.formatNumberLocalized(ratio, 2) : formatNumber(ratio, 2);
    }

    // Distance in km or miles (model.distanceUnit 1) with its unit.
    public static String formatQiblaDistance(CalendarModel model, double km, int decimals) {
        double v = (model != null && model.distanceUnit == 1) ? km * 0.621371192 : km;
        String n = model != null ? model.formatNumberLocalized(v, Math.max(0, decimals)) : formatNumber(v, decimals);
        return n + " " + distanceUnitLabel(model);
    }

    public static String distanceUnitLabel(CalendarModel model) {
        boolean miles = model != null && model.distanceUnit == 1;
        if (isArabic()) return miles ? "\u0645\u064a\u0644" : "\u0643\u0645";
        return miles ? "mi" : "km";
    }

    // Age in days for the age page ("12,345 Days").
    public static String ageText(Activity a, int days) {
        String unit = a != null ? a.getString(R.string.Days) : "Days";
        return CalendarModel.formatNumber(days, 0) + " " + unit;
    }

    // Title of a ringtone URI ("-" when none).
    public static String soundTitle(String uri) {
        if (uri == null || uri.isEmpty()) return "-";
        try {
            Context c = appContext;
            if (c != null) {
                Ringtone r = RingtoneManager.getRingtone(c, Uri.parse(uri));
                if (r != null) {
                    String t = r.getTitle(c);
                    if (t != null && !t.isEmpty()) return t;
                }
            }
        } catch (RuntimeException e) {
            // fall through to the URI's last segment
        }
        String last = Uri.parse(uri).getLastPathSegment();
        return last != null ? last : uri;
    }

    static String locationLines(CalendarModel m, String first, String second, double lat, double lon) {
        Context c = m != null ? m.context : appContext;
        String latL = c != null ? c.getString(R.string.Latitude) : "Latitude";
        String lonL = c != null ? c.getString(R.string.Longitude) : "Longitude";
        return first + "\n" + second + "\n\n" + latL + " : " + formatCoord(m, lat, 1) + "\n" + lonL + " : " + formatCoord(m, lon, 0);
    }

    // Confirm text for a geocoded location (6th value: the time zone in hours).
    public static String buildLocationMessage(CalendarModel m, String country, String address, double lat, double lon, double zone) {
        Context c = m != null ? m.context : appContext;
        String zoneL = c != null ? c.getString(R.string.TimeZone) : "Time zone";
        return locationLines(m, country, address, lat, lon) + "\n" + zoneL + " : " + formatTimeZone(zone, m);
    }

    // Confirm text for a GPS fix (6th value: the time zone in hours, the one the save stores).
    public static String formatLocationMessage(CalendarModel m, String primary, String secondary, double lat, double lon, double zone) {
        return buildLocationMessage(m, primary, secondary, lat, lon, zone);
    }

    // ================= HTML pieces of the exports =================

    // "<font color='c'[ size='s']>" opening tag; the caller closes it with </font>.
    public static String fontTag(String color, String size) {
        return "<font color='" + color + "'" + (size == null || size.isEmpty() ? "" : " size='" + size + "'") + ">";
    }
    public static String fontOpen(String color, String size) { return fontTag(color, size); }
    public static String fontOpen(String color, int size) { return fontOpenSized(color, size); }
    public static String fontOpenSized(String color, int sizePx) { return "<font color='" + color + "' style='font-size:" + sizePx + "px'>"; }
    public static String fontColorTag(String color, String size) { return fontTag(color, size); }
    public static String getTagPrefix(String color, String size) { return fontTag(color, size); }
    public static String decorate(String style, String size) { return fontTag(style, size); }

    // "<font color=c>[<b>]text[</b>]</font>"
    public static String colorize(String text, String color, boolean bold) {
        return fontTag(color, "") + (bold ? "<b>" + text + "</b>" : text) + "</font>";
    }
    public static String colorText(String text, String color, boolean bold) { return colorize(text, color, bold); }

    // Page prologue up to and including <BODY>.
    public static String pageHeader(String title) {
        String dir = isRightToLeft() ? " dir='rtl'" : "";
        return "<!DOCTYPE html><HTML" + dir + "><HEAD><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width, initial-scale=1'>"
                + "<TITLE>" + (title == null ? "" : title) + "</TITLE>"
                + "<style>body{font-family:sans-serif;background:#ffffff;color:#000000}"
                + "table{border-collapse:collapse}th{background:#e0e0f0}td,th{padding:3px;text-align:center}</style>"
                + "</HEAD><BODY>";
    }
    public static String htmlHead(String title) { return pageHeader(title); }

    // Footer before </BODY>: app name, version and the export date.
    public static String pageFooter(Activity a) {
        String name = "SunMoonCal";
        try { name = a.getString(a.getApplicationInfo().labelRes); } catch (RuntimeException e) { /* keep default */ }
        Calendar now = Calendar.getInstance();
        return "<BR><HR>" + fontTag("#808080", "2") + name + " " + appVersion(a) + " - "
                + String.format(Locale.ENGLISH, "%04d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
                + "</font>";
    }

    // Data table with borders; callers add the rows.
    public static String tableOpen() { return "<TABLE border=1 cellpadding=4 cellspacing=0>"; }
    // Layout table and its first row; callers add "<TD valign=top>" cells.
    public static String outerTableOpen() { return "<TABLE border=0 cellpadding=6 cellspacing=0><TR>"; }
    public static String innerTableOpen() { return "<TABLE border=1 cellpadding=4 cellspacing=0>"; }
    public static String headerOpen(int colspan) { return "<TH colspan=" + colspan + " bgcolor='#d8d8f0'>"; }
    public static String spanHeader(int colspan) { return headerOpen(colspan); }
    public static String cellOpen(int colspan) { return "<TD colspan=" + colspan + " valign='top'>"; }
    public static String cellStart(String bgColor) {
        return "<TD valign='top'" + (bgColor == null || bgColor.isEmpty() ? "" : " bgcolor='" + bgColor + "'") + ">";
    }
    public static String cellText(String text, CalendarModel s) { return s != null ? s.applyDirectionMark(text) : text; }
    public static String cellHtml(String text, CalendarModel s) { return cellText(text, s); }

    // "<TR><TD colspan=3><font color=rows[i][1]>rows[i][0]</font></TD></TR>"
    public static String tableRow(String[][] rows, int i) {
        if (rows == null || i < 0 || i >= rows.length) return "";
        return "<TR>" + cellOpen(3) + fontTag(rows[i][1], "") + rows[i][0] + "</font></TD></TR>";
    }

    // <img> with the bitmap as a base64 PNG data URI ("" without a bitmap).
    public static String imageTag(Bitmap b, String alt) {
        if (b == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "<img alt='" + (alt == null ? "" : alt.replace("'", "&#39;")) + "' style='max-width:100%' src='data:image/png;base64,"
                + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP) + "'/>";
    }

    // Date of jd in a calendar mode (0 civil, 1 lunar Hijri by the model, 2 solar Hijri).
    static String dateIn(double jd, int mode, CalendarModel s) {
        int[] p;
        String mn;
        switch (mode) {
            case 1: p = s != null ? s.getDateParts(jd) : julianToHijri(jd, 0); mn = hijriMonthName(p[1]); break;
            case 2: p = julianDayToSolarHijri(jd); mn = solarHijriMonthName(p[1], s != null ? s.solarHijriMonths : 0); break;
            default: p = julianToDateTime(jd); mn = monthName(p[1], s != null && s.useEasternNames); break;
        }
        return formatDate(p[0], p[1], p[2], mn, s);
    }

    // Leading cells of a row: weekday, date in cal1Mode and, unless cal2Mode is 3 (none), the
    // date in cal2Mode (matching DayOfWeek + calendarHeader + settingsHeader).
    public static String dateCell(double jd, CalendarModel s, String bgColor) {
        StringBuilder b = new StringBuilder();
        b.append(cellStart(bgColor)).append(weekdayName(jd, s)).append("</TD>");
        b.append(cellStart(bgColor)).append(dateIn(jd, s != null ? s.cal1Mode : 0, s)).append("</TD>");
        if (s != null && s.cal2Mode != 3) b.append(cellStart(bgColor)).append(dateIn(jd, s.cal2Mode, s)).append("</TD>");
        return b.toString();
    }

    // One cell holding an already formatted date text.
    public static String dateCell(String dateText, CalendarModel s, String bgColor) {
        return cellStart(bgColor) + cellText(dateText, s) + "</TD>";
    }

    public static String calendarHeader(Activity c, int calMode) { return dateHeader(c, calMode); }

    // Name of a calendar for a column header.
    public static String dateHeader(Context c, int calMode) {
        switch (calMode) {
            case 1: return c.getString(R.string.LunarHijri);
            case 2: return c.getString(R.string.SolarHijri);
            default: return c.getString(R.string.Gregorian);
        }
    }

    // "<TH>second calendar</TH>", or "" when cal2Mode is 3 (none).
    public static String settingsHeader(CalendarModel s) {
        if (s == null || s.cal2Mode == 3 || s.context == null) return "";
        return "<TH>" + dateHeader(s.context, s.cal2Mode) + "</TH>";
    }
    public static String extraColumnHeader(CalendarModel m) { return settingsHeader(m); }

    // Texts of the on-screen calendar cells (TextView[], TextView[][], a List or a ViewGroup).
    static void collectTexts(Object o, List<String> out) {
        if (o == null) return;
        if (o instanceof TextView) { out.add(((TextView) o).getText().toString()); return; }
        if (o instanceof Object[]) { for (Object x : (Object[]) o) collectTexts(x, out); return; }
        if (o instanceof Iterable) { for (Object x : (Iterable<?>) o) collectTexts(x, out); return; }
        if (o instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) o;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    // HTML month grid from the calendar cells: a weekday header (from model.weekStartingDay) and
    // rows of 7 cells; variant 1 keeps every line of a cell, variant 0 only its first line (the day).
    public static String monthGrid(CalendarModel s, Object cellViews, int variant, int month, int year) {
        List<String> texts = new ArrayList<>();
        collectTexts(cellViews, texts);
        int ws = s != null ? Math.floorMod(s.weekStartingDay + 6, 7) : 0;
        String[] names = isArabic() ? WEEKDAYS_AR : WEEKDAYS_EN;
        StringBuilder b = new StringBuilder(tableOpen()).append("<TR>");
        for (int i = 0; i < 7; i++) b.append("<TH>").append(names[(ws + i) % 7]).append("</TH>");
        b.append("</TR>");
        for (int i = 0; i < texts.size(); i++) {
            if (i % 7 == 0) b.append("<TR>");
            String t = texts.get(i).trim();
            if (variant == 0 && t.contains("\n")) t = t.substring(0, t.indexOf('\n'));
            b.append(cellStart(t.isEmpty() ? "" : "#fffff0")).append(s != null && !t.isEmpty() ? s.applyDirectionMark(t.replace("\n", "<BR>")) : t.replace("\n", "<BR>")).append("</TD>");
            if (i % 7 == 6) b.append("</TR>");
        }
        if (texts.size() % 7 != 0) b.append("</TR>");
        return b.append("</TABLE>").toString();
    }

    // Parts of jd in a calendar mode.
    static int[] partsIn(double jd, int mode, CalendarModel s) {
        switch (mode) {
            case 1: return s != null ? s.getDateParts(jd) : julianToHijri(jd, 0);
            case 2: return julianDayToSolarHijri(jd);
            default: return julianToDateTime(jd);
        }
    }

    static int monthLengthIn(int mode, int m, int y, CalendarModel s) {
        switch (mode) {
            case 1: return hijriMonthLength(s, m, y);
            case 2: return solarHijriMonthLength(m, y);
            default: return gregorianMonthLength(m, y);
        }
    }

    // Age-page cell: the years, months and days elapsed from birthJd to todayJd counted in
    // calendar calMode.
    public static String dateRow(Activity c, CalendarModel s, double birthJd, double todayJd, int calMode) {
        int[] b = partsIn(birthJd, calMode, s), t = partsIn(todayJd, calMode, s);
        int y = t[2] - b[2], m = t[1] - b[1], d = t[0] - b[0];
        if (d < 0) {
            m--;
            int pm = t[1] == 1 ? 12 : t[1] - 1, py = t[1] == 1 ? t[2] - 1 : t[2];
            d += monthLengthIn(calMode, pm, py, s);
        }
        if (m < 0) { y--; m += 12; }
        String span = isArabic() ? y + " \u0633\u0646\u0629\u060c " + m + " \u0634\u0647\u0631\u060c " + d + " \u064a\u0648\u0645"
                : y + " years, " + m + " months, " + d + " days";
        return cellText(span, s);
    }

    // The moment of an event (day jd at hour:minute): weekday, the date in the three calendars and
    // the time.
    public static String eventsText(double jd, int hour, int minute, int year, Activity c) {
        double at = dayStart(jd) + (hour * 60 + minute) / 1440.0;
        CalendarModel s = null;
        StringBuilder b = new StringBuilder();
        b.append(fontTag("#000080", "")).append("<b>").append(dayName(at)).append("</b></font><BR>");
        for (int mode = 0; mode < 3; mode++) {
            String label = dateHeader(c, mode);
            b.append(label).append(" : ").append(dateIn(at, mode, s)).append("<BR>");
        }
        b.append(formatTime(hour, minute, 0, s)).append("<BR>");
        return b.toString();
    }

    // Links to the exported pages of the previous and next month (when they exist in Export).
    public static String navLinks(Activity c, CalendarModel s) {
        int mode = s != null ? s.cal1Mode : 0;
        int[] p = partsIn(s != null ? s.adjustedJulianDay : 0, mode, s);
        int pm = p[1] == 1 ? 12 : p[1] - 1, py = p[1] == 1 ? p[2] - 1 : p[2];
        int nm = p[1] == 12 ? 1 : p[1] + 1, ny = p[1] == 12 ? p[2] + 1 : p[2];
        String prev = findExport(c, String.format(Locale.ENGLISH, " %02d-%04d.html", pm, py));
        String next = findExport(c, String.format(Locale.ENGLISH, " %02d-%04d.html", nm, ny));
        StringBuilder b = new StringBuilder();
        if (prev != null) b.append("<a href='").append(Uri.encode(prev)).append("'>&lt;&lt; ").append(prev.replace(".html", "")).append("</a>");
        if (prev != null && next != null) b.append(" &nbsp; | &nbsp; ");
        if (next != null) b.append("<a href='").append(Uri.encode(next)).append("'>").append(next.replace(".html", "")).append(" &gt;&gt;</a>");
        return b.toString();
    }

    static String findExport(Context c, String suffix) {
        File[] files = getFolder(c, "Export").listFiles();
        if (files == null) return null;
        for (File f : files) if (f.getName().endsWith(suffix)) return f.getName();
        return null;
    }

    // "No data" text of an empty export (kind 0 list, 1 table).
    public static String emptyPage(CalendarModel m, int kind) {
        String text = isArabic() ? "\u0644\u0627 \u062a\u0648\u062c\u062f \u0628\u064a\u0627\u0646\u0627\u062a" : "No data";
        return "<BR>" + fontTag("#800000", kind == 0 ? "5" : "4") + text + "</font><BR>";
    }

    // Header block of an export: location, coordinates, zone and the selected date and time.
    public static String buildHeaderInfo(CalendarModel m, AstroCalc ac) {
        if (m == null) return "";
        StringBuilder b = new StringBuilder();
        b.append(fontTag("#000080", "4")).append("<b>").append(m.applyDirectionMark(m.locationName == null ? "" : m.locationName))
                .append("</b></font><BR>");
        if (m.locationAddress != null && !m.locationAddress.isEmpty()) b.append(m.applyDirectionMark(m.locationAddress)).append("<BR>");
        b.append(formatCoord(m, m.latitude, 1)).append(" , ").append(formatCoord(m, m.longitude, 0)).append(" , ")
                .append(formatTimeZone(m.timeZone, m)).append("<BR>");
        b.append(dayName(m.adjustedJulianDay)).append(" ").append(dateIn(m.adjustedJulianDay, m.cal1Mode, m)).append(" ")
                .append(formatTime(m.adjHour, m.adjMinute, m.adjSecond, m)).append("<BR><BR>");
        return b.toString();
    }

    // Table with the location name, address, coordinates and time zone.
    public static String locationTable(Activity c, CalendarModel m) {
        StringBuilder b = new StringBuilder(innerTableOpen());
        b.append("<TR>").append(headerOpen(2)).append(m.applyDirectionMark(m.locationName == null ? "" : m.locationName)).append("</TH></TR>");
        if (m.locationAddress != null && !m.locationAddress.isEmpty())
            b.append("<TR>").append(cellOpen(2)).append(m.applyDirectionMark(m.locationAddress)).append("</TD></TR>");
        b.append("<TR><TD>").append(c.getString(R.string.Latitude)).append("</TD><TD>").append(formatCoord(m, m.latitude, 1)).append("</TD></TR>");
        b.append("<TR><TD>").append(c.getString(R.string.Longitude)).append("</TD><TD>").append(formatCoord(m, m.longitude, 0)).append("</TD></TR>");
        b.append("<TR><TD>").append(c.getString(R.string.TimeZone)).append("</TD><TD>").append(formatTimeZone(m.timeZone, m)).append("</TD></TR>");
        return b.append("</TABLE>").toString();
    }

    // Asset of the colour-code legend of an export type.
    public static String colorCodeAssetPath(int type) { return "color_codes_" + type + ".gif"; }

    public static Spanned toHtml(String html) {
        if (html == null) html = "";
        if (Build.VERSION.SDK_INT >= 24) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }
    public static Spanned fromHtml(String html) { return toHtml(html); }
    public static Spanned prepareText(String html) { return toHtml(html); }

    // Writes the page to Export/fileName (UTF-8).
    public static void writeHtml(Activity c, String fileName, String title, String html) {
        File f = new File(getFolder(c, "Export"), fileName);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(html);
        } catch (Exception e) {
            showMessage(c, c.getString(R.string.Error_CannotExportToFile));
        }
    }
    public static void writeHtmlFile(Activity c, String fileName, String title, String html) { writeHtml(c, fileName, title, html); }

    // Opens the exported page in the Browser (extras ACTION, TITLE, FILE-NAME).
    public static void announceExport(Activity c, String action, String title, String fileName) {
        Intent i = new Intent(c, Browser.class);
        i.putExtra("ACTION", action);
        i.putExtra("TITLE", title);
        i.putExtra("FILE-NAME", fileName);
        c.startActivity(i);
    }
    public static void logEvent(Activity c, String action, String title, String fileName) { announceExport(c, action, title, fileName); }

    // Asset image of a help page (code 1: prayer-method help); "" when there is none.
    public static String getHelpFile(int helpCode) {
        String name = "help_" + helpCode + ".gif";
        try {
            if (appContext != null) appContext.getAssets().open(name).close();
            return name;
        } catch (Exception e) {
            return helpCode == 1 ? name : "";
        }
    }

    // ================= UI: messages, dialogs, action bar, menus, sizing =================

    public static void showMessage(Activity a, String text) { showToast(a, text); }

    // Short message as a Toast (posted on the main thread when called from a worker).
    public static void showToast(final Context c, final String text) {
        if (c == null) return;
        remember(c);
        Runnable r = new Runnable() {
            @Override public void run() { Toast.makeText(c, text == null ? "" : text, Toast.LENGTH_LONG).show(); }
        };
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) r.run();
        else new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }

    public static void showError(Context c, String text) { showToast(c, text); }

    // Simple dialog with a title, a (possibly HTML) message and OK.
    public static void showInfoDialog(Activity a, String title, String message, boolean html) {
        AlertDialog.Builder b = new AlertDialog.Builder(a);
        if (title != null && !title.isEmpty()) b.setTitle(title);
        b.setMessage(html ? toHtml(message) : message);
        b.setPositiveButton(a.getString(R.string.OK), null);
        styleDialog(a, b, R.color.dialog_bg);
    }
    public static void showMessageDialog(Activity a, String title, String message, boolean html) { showInfoDialog(a, title, message, html); }

    // Creates and shows an indeterminate progress dialog; the caller dismisses it.
    @SuppressWarnings("deprecation")
    public static Dialog showProgress(Context c) {
        ProgressDialog d = new ProgressDialog(c);
        d.setIndeterminate(true);
        d.setCancelable(false);
        d.setMessage(isArabic() ? "\u064a\u0631\u062c\u0649 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631..." : "Please wait...");
        try {
            if (!(c instanceof Activity) || !((Activity) c).isFinishing()) d.show();
        } catch (RuntimeException e) {
            // a window that cannot be shown (e.g. no activity) leaves the dialog hidden
        }
        return d;
    }
    public static Dialog showProgressDialog(Context c) { return showProgress(c); }
    public static Dialog createProgressDialog(Activity a) { return showProgress(a); }

    // Creates and shows the dialog, then gives it the background colour.
    public static void styleDialog(Context c, AlertDialog.Builder b, int bgColorRes) {
        AlertDialog d = b.create();
        if (c instanceof Activity) styleDialog((Activity) c, d, bgColorRes);
        else { d.show(); paintDialog(c, d, bgColorRes); }
    }

    public static void styleDialog(Activity a, AlertDialog d, int bgColorRes) {
        if (a.isFinishing()) return;
        if (!d.isShowing()) d.show();
        paintDialog(a, d, bgColorRes);
    }

    static void paintDialog(Context c, Dialog d, int bgColorRes) {
        try {
            if (d.getWindow() != null) d.getWindow().setBackgroundDrawable(new ColorDrawable(c.getColor(bgColorRes)));
        } catch (RuntimeException e) {
            // colour not defined: keep the theme background
        }
    }

    public static void showStyledDialog(Activity a, AlertDialog.Builder b, int bgColorRes) { styleDialog(a, b, bgColorRes); }
    public static void showThemedDialog(Activity a, AlertDialog.Builder b, int bgColorRes) { styleDialog(a, b, bgColorRes); }

    // Adds the "Help" button that opens the prayer-method help page.
    public static void addPrayerNote(Activity a, AlertDialog.Builder b) {
        b.setNeutralButton(a.getString(R.string.Help), new DialogClickHandler(0, a));
    }

    // Starts DatePickerAdv on jd; which >= 0 picks the calendar mode, otherwise calMode is used.
    public static void showDatePicker(double jd, int which, int calMode, int requestCode, Activity a) {
        Intent i = new Intent(a, DatePickerAdv.class);
        i.putExtra("calMode", which >= 0 ? which : Math.max(0, calMode));
        i.putExtra("jd", jd);
        a.startActivityForResult(i, requestCode);
    }

    public static void showTimePicker(Activity a, int hour, int minute, int requestCode) {
        Intent i = new Intent(a, TimePickerAdv.class);
        i.putExtra("hour", hour);
        i.putExtra("minute", minute);
        a.startActivityForResult(i, requestCode);
    }

    // Opens the Browser with ACTION, TITLE and FILE-NAME.
    public static void showHelpDialog(Context c, String action, String title, String fileName) {
        Intent i = new Intent(c, Browser.class);
        i.putExtra("ACTION", action);
        i.putExtra("TITLE", title);
        i.putExtra("FILE-NAME", fileName);
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    // Opens the Browser on a help page (ACTION CAL_HELP_*, TITLE, HELP_FILE_CODE).
    public static void showHelpMessage(int helpCode, Context c, String action, String title) {
        Intent i = new Intent(c, Browser.class);
        i.putExtra("ACTION", action);
        i.putExtra("TITLE", title);
        i.putExtra("HELP_FILE_CODE", helpCode);
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    public static void hideKeyboard(Activity a) {
        View v = a.getCurrentFocus();
        if (v == null && a.getWindow() != null) v = a.getWindow().getDecorView();
        hideKeyboard(a, v);
    }

    public static void hideKeyboard(Activity a, View focus) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    // Before finishing a search screen: hide the keyboard and drop the focus.
    public static void prepareFinish(Activity a) {
        hideKeyboard(a);
        View v = a.getCurrentFocus();
        if (v != null) v.clearFocus();
    }

    public static void inflateMenu(Activity a, Menu m, int menuRes) {
        a.getMenuInflater().inflate(menuRes, m);
        styleMenu(m);
    }

    // Gives the menu titles the app typeface (FontType preference).
    public static void styleMenu(Menu m) {
        if (m == null || Build.VERSION.SDK_INT < 28 || appContext == null) return;
        int type = 0;
        try { type = Integer.parseInt(prefs(appContext).getString("FontType", "0")); } catch (RuntimeException e) { type = 0; }
        if (type == 0) return;
        Typeface tf = fontFor(type);
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            CharSequence t = item.getTitle();
            if (t == null) continue;
            android.text.SpannableString s = new android.text.SpannableString(t);
            s.setSpan(new android.text.style.TypefaceSpan(tf), 0, s.length(), 0);
            item.setTitle(s);
            if (item.hasSubMenu()) styleMenu(item.getSubMenu());
        }
    }

    public static void styleActionBar(Activity a, ActionBar bar) {
        if (bar == null) return;
        remember(a);
        try {
            bar.setBackgroundDrawable(a.getDrawable(R.drawable.bg_action_bar));
        } catch (RuntimeException e) {
            try { bar.setBackgroundDrawable(new ColorDrawable(a.getColor(R.color.actionBar_background))); } catch (RuntimeException e2) { /* theme default */ }
        }
    }

    public static void setActionBarIcon(int iconRes, Activity a, String subtitle) {
        ActionBar bar = a.getActionBar();
        if (bar == null) return;
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayUseLogoEnabled(false);
        bar.setIcon(iconRes);
        if (subtitle != null && !subtitle.isEmpty()) bar.setSubtitle(subtitle);
    }

    // Custom action-bar view (logo_iv, title_tv, subTitle_tv) attached to the bar.
    public static View buildActionBarView(Activity a, ActionBar bar, Drawable flag, boolean showFlag, boolean showBack) {
        remember(a);
        View v = LayoutInflater.from(a).inflate(R.layout.apputils_action_bar, null);
        ImageView logo = v.findViewById(R.id.logo_iv);
        if (showFlag && flag != null) { logo.setImageDrawable(flag); logo.setVisibility(View.VISIBLE); }
        else logo.setVisibility(View.GONE);
        if (bar != null) {
            styleActionBar(a, bar);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(showBack);
            bar.setDisplayShowHomeEnabled(showBack);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER_VERTICAL | (isRtl() ? Gravity.RIGHT : Gravity.LEFT)));
        }
        return v;
    }

    public static void applyTitle(Activity a, String title) {
        a.setTitle(title);
        if (a.getActionBar() != null) a.getActionBar().setTitle(title);
    }

    // Eclipse-year screen title: the year of the selected day (a JD, or a year number).
    public static String buildTitle(double selectedDay) {
        int year = selectedDay > 100000 ? julianToDateTime(selectedDay)[2] : (int) selectedDay;
        return (isArabic() ? "\u0627\u0644\u0643\u0633\u0648\u0641 \u0648\u0627\u0644\u062e\u0633\u0648\u0641 " : "Eclipses ") + year;
    }

    // Text size of a TextView from its laid-out box: at most hRatio of its height and a width
    // share of wRatio over its text.
    public static void fitText(TextView tv, float widthRatio, float heightRatio) {
        if (tv == null || tv.getHeight() <= 0 || tv.getWidth() <= 0) return;
        float byHeight = tv.getHeight() * heightRatio;
        String t = tv.getText().toString();
        int longest = 1;
        for (String line : t.split("\n")) longest = Math.max(longest, line.length());
        float byWidth = tv.getWidth() * widthRatio / (longest * 0.55f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1f, Math.min(byHeight, byWidth)));
    }

    public static void setViewHeight(View v, int px) {
        if (v == null || v.getLayoutParams() == null) return;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = px;
        v.setLayoutParams(lp);
    }

    // Every TextView under root gets the text size ratio x screen width (portrait reference).
    public static void setRelativeSize(Activity a, View root, float ratio) {
        if (root == null) return;
        float px = relativeSize(a, ratio);
        applyTextSize(root, px);
    }

    static void applyTextSize(View v, float px) {
        if (v instanceof TextView) ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) applyTextSize(g.getChildAt(i), px);
        }
    }

    // Text sizes as setRelativeSize, and a padding of half the text size around the row.
    public static void applyPadding(Activity a, View root, float ratio) {
        if (root == null) return;
        setRelativeSize(a, root, ratio);
        int pad = (int) (relativeSize(a, ratio) / 2);
        root.setPadding(pad, pad, pad, pad);
    }
    public static void applySizeRatio(Activity a, View root, float ratio) { setRelativeSize(a, root, ratio); }
    public static void applyTextScale(Activity a, View root, float ratio) { setRelativeSize(a, root, ratio); }
    public static void scaleLayout(Activity a, View root, float ratio) { setRelativeSize(a, root, ratio); }
    public static void scaleTextInView(Activity a, View root, float ratio) { setRelativeSize(a, root, ratio); }
    public static void scaleTextSizes(Activity a, View root, float ratio) { setRelativeSize(a, root, ratio); }
    public static void setupLayout(Activity a, View root, float ratio) { setRelativeSize(a, root, ratio); }
    public static void sizeInfoTable(Activity a, View root, float ratio) { setRelativeSize(a, root, ratio); }

    // ratio x the smaller screen side in px.
    public static float relativeSize(Activity a, float ratio) {
        int[] s = getScreenSize(a);
        return ratio * Math.min(s[0], s[1]);
    }
    public static float scaledDimension(Activity a, float ratio) { return relativeSize(a, ratio); }
    public static float scaledSize(Activity a, float ratio) { return relativeSize(a, ratio); }
    public static float scaledTextSize(Activity a, float ratio) { return relativeSize(a, ratio); }
    public static float getScaledTextSize(Activity a, float ratio) { return relativeSize(a, ratio); }
    public static float screenFraction(Activity a, float ratio) { return relativeSize(a, ratio); }
    public static float getScreenWidthFraction(Activity a, float ratio) { return ratio * getScreenSize(a)[0]; }

    // {width, height} of the display in px.
    public static int[] getScreenSize(Activity a) {
        remember(a);
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
    public static int[] screenSize(Activity a) { return getScreenSize(a); }

    // Compound drawable sized to the text, on the start side.
    public static void setTextDrawable(Activity a, TextView tv, int drawableRes) {
        if (tv == null) return;
        Drawable d;
        try { d = a.getDrawable(drawableRes); } catch (RuntimeException e) { return; }
        if (d == null) return;
        int size = (int) (tv.getTextSize() * 1.6f);
        d.setBounds(0, 0, size, size);
        if (isRtl()) tv.setCompoundDrawables(null, null, d, null);
        else tv.setCompoundDrawables(d, null, null, null);
        tv.setCompoundDrawablePadding(size / 3);
    }

    // Widget-font preview popup (decrease_iv, increase_iv, reset_btn) shown over WFont_Sizer.
    public static PopupWindow getFontPopup(WFont_Sizer a) {
        if (a == null || a.isFinishing() || a.getWindow() == null) return null;
        View content = LayoutInflater.from(a).inflate(R.layout.apputils_font_popup, null);
        TextView preview = content.findViewById(R.id.apputils_preview_tv);
        if (preview != null) preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + a.fontAdjust);
        PopupWindow p = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        p.setBackgroundDrawable(new ColorDrawable(0xE0202020));
        p.setOutsideTouchable(true);
        View anchor = a.getWindow().getDecorView();
        try { p.showAtLocation(anchor, Gravity.CENTER, 0, 0); } catch (RuntimeException e) { return p; }
        return p;
    }

    // Keeps the picker's mode in 0..3 and its day start and fraction in step with its JD.
    public static void applyCalendarMode(DatePickerAdv p) {
        if (p.calendarMode < 0 || p.calendarMode > 3) p.calendarMode = 0;
        p.dayStart = startOfDay(p.julianDay);
        p.dayFraction = p.julianDay - p.dayStart;
    }

    public static void refreshUi(Activity a) { a.recreate(); }

    public static void openSettings(Activity a, String action) {
        try {
            a.startActivity(new Intent(action));
        } catch (RuntimeException e) {
            showMessage(a, e.getMessage());
        }
    }

    // Calendar pages (book 0, page i of CalStartupScreenList) with their icons.
    public static List<CalendarEntry> calendarEntries(Activity a) {
        List<CalendarEntry> list = new ArrayList<>();
        String[] names = a.getResources().getStringArray(R.array.CalStartupScreenList);
        int[] icons = ActivityUtils.iconIds();
        for (int i = 0; i < names.length; i++) {
            list.add(new CalendarEntry(names[i], i < icons.length ? icons[i] : R.drawable.ic_cal_blue, 0, i));
        }
        return list;
    }

    public static ArrayList loadCalendarPages(Activity a) { return new ArrayList<>(calendarEntries(a)); }

    // ================= Files and sharing =================

    // App folder (external files dir, else internal files dir) / sub, created when missing.
    public static File getAppDir(Context c, String sub) {
        remember(c);
        File base = null;
        try { base = c.getExternalFilesDir(null); } catch (RuntimeException e) { base = null; }
        if (base == null) base = c.getFilesDir();
        File dir = (sub == null || sub.isEmpty()) ? base : new File(base, sub);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
    public static File getFolder(Context c, String sub) { return getAppDir(c, sub); }
    public static File getTempDir(Context c, String sub) { return getAppDir(c, sub); }
    public static File getImageDir(Activity a, String sub) { return getAppDir(a, sub); }
    public static File cacheDir(Context c, String sub) { return getAppDir(c, sub); }
    public static String cacheDirPath(Context c, String sub) { return getAppDir(c, sub).getAbsolutePath(); }

    // Deletes everything inside dir (the folder itself stays).
    public static void clearDir(File dir) {
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) clearDir(f);
            f.delete();
        }
    }

    public static Bitmap loadBitmap(File dir, String name) {
        File f = new File(dir, name);
        return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
    }

    public static Boolean saveBitmap(Bitmap b, File dir, String name) {
        if (b == null || dir == null) return Boolean.FALSE;
        if (!dir.exists()) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name))) {
            return b.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    // Characters not allowed in file names become "_".
    public static String sanitizeFileName(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\u0000-\\u001f]", "_").trim();
    }
    public static String tempFileName(String name) { return sanitizeFileName(name); }

    // name with a timestamp before its extension (SunMoonCal_20240320_101500.pdf).
    public static String buildFileName(String name) {
        String n = sanitizeFileName(name);
        int dot = n.lastIndexOf('.');
        String stamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new java.util.Date());
        return dot > 0 ? n.substring(0, dot) + "_" + stamp + n.substring(dot) : n + "_" + stamp;
    }

    // Base name "yyyy-mm-dd" of the image saved for a date (a JD, {d,m,y} parts or a text).
    public static String imageBaseName(Object date) {
        if (date instanceof Number) {
            int[] p = julianToDateTime(((Number) date).doubleValue());
            return String.format(Locale.ENGLISH, "%04d-%02d-%02d", p[2], p[1], p[0]);
        }
        if (date instanceof int[] && ((int[]) date).length >= 3) {
            int[] p = (int[]) date;
            return String.format(Locale.ENGLISH, "%04d-%02d-%02d", p[2], p[1], p[0]);
        }
        return sanitizeFileName(toWesternDigits(String.valueOf(date)));
    }

    static Uri fileUri(File f) {
        // A file:// URI throws FileUriExposedException from API 24, so ImageProvider serves the file.
        return com.DaltaRo.SunMoonCal.ImageProvider.uriFor(f.getPath());
    }

    // Opens (openWithExt "html": ACTION_VIEW) or shares (ACTION_SEND) a file; kind 0 html, 1 pdf, 2 png.
    public static void shareFile(Activity a, String path, String title, int kind, String openWithExt) {
        File f = new File(path);
        if (!f.exists()) { showMessage(a, a.getString(R.string.Error_CannotOpenFile)); return; }
        String mime = kind == 1 ? "application/pdf" : kind == 2 ? "image/png" : "text/html";
        Uri uri = fileUri(f);
        Intent i;
        if ("html".equals(openWithExt)) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, mime);
        } else {
            i = new Intent(Intent.ACTION_SEND);
            i.setType(mime);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_SUBJECT, title);
            i.putExtra(Intent.EXTRA_TITLE, title);
        }
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            a.startActivity(Intent.createChooser(i, title));
        } catch (RuntimeException e) {
            showMessage(a, a.getString(R.string.Error_CannotOpenFile));
        }
    }

    // Draws the WebView (its whole content when fullContent) to Temp/share.png and shares it.
    public static void shareViewAsImage(Activity a, WebView v, String title, boolean fullContent) {
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, fullContent ? (int) (v.getContentHeight() * a.getResources().getDisplayMetrics().density) : v.getHeight());
        Bitmap b = Bitmap.createBitmap(w, Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        v.draw(c);
        File dir = getAppDir(a, "Temp");
        String name = buildFileName("SunMoonCal.png");
        if (Boolean.TRUE.equals(saveBitmap(b, dir, name))) shareFile(a, new File(dir, name).getPath(), title, 2, "");
        else showMessage(a, a.getString(R.string.Error_CannotExportToFile));
    }

    public static void shareText(Activity a, String subject, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);
        try { a.startActivity(Intent.createChooser(i, subject)); } catch (RuntimeException e) { showMessage(a, e.getMessage()); }
    }

    // Shares the text of a table: the heading, then one line per row with its cell texts joined
    // by " : " (rows with fewer than minCells texts are left out; blankLines separates rows).
    public static void shareTable(Activity a, String heading, TableLayout t, boolean blankLines, int minCells) {
        StringBuilder b = new StringBuilder(heading == null ? "" : heading).append("\n\n");
        if (t != null) {
            for (int r = 0; r < t.getChildCount(); r++) {
                View row = t.getChildAt(r);
                List<String> cells = new ArrayList<>();
                collectTexts(row, cells);
                List<String> kept = new ArrayList<>();
                for (String s : cells) if (!s.trim().isEmpty()) kept.add(s.trim().replace("\u061C", ""));
                if (kept.isEmpty() || kept.size() < minCells) continue;
                b.append(android.text.TextUtils.join(" : ", kept)).append("\n");
                if (blankLines) b.append("\n");
            }
        }
        shareText(a, heading, b.toString());
    }

    // Print attributes whose media size fits w x h px content (at 96 px per inch).
    public static PrintAttributes getPrintAttributes(int w, int h) {
        int wMils = Math.max(1000, (int) (Math.max(1, w) * 1000L / 96));
        int hMils = Math.max(1000, (int) (Math.max(1, h) * 1000L / 96));
        return new PrintAttributes.Builder()
                .setMediaSize(new PrintAttributes.MediaSize("SunMoonCal_" + w + "x" + h, "SunMoonCal", wMils, hMils))
                .setResolution(new PrintAttributes.Resolution("SunMoonCal_96", "96 dpi", 96, 96))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
    }

    // ================= Locale, digits, fonts, themes =================

    public static boolean isArabic() { return "ar".equals(Locale.getDefault().getLanguage()); }
    public static boolean isArabicLocale() { return isArabic(); }
    public static boolean isRightToLeft() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
    public static boolean isRtl() { return isRightToLeft(); }

    // Sets the default locale and the resources' configuration of c.
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context c, String lang) {
        remember(c);
        Locale loc = new Locale(lang == null || lang.isEmpty() ? "en" : lang);
        Locale.setDefault(loc);
        Configuration conf = new Configuration(c.getResources().getConfiguration());
        conf.setLocale(loc);
        conf.setLayoutDirection(loc);
        c.getResources().updateConfiguration(conf, c.getResources().getDisplayMetrics());
        if (appContext != null && appContext != c) {
            appContext.getResources().updateConfiguration(conf, appContext.getResources().getDisplayMetrics());
        }
    }

    // "sy" follows the system language (Arabic or English), other codes are kept, "" is English.
    static String resolveLanguage(String lang) {
        if (lang == null || lang.isEmpty()) return "en";
        if (lang.equals("sy")) {
            String sys = android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            return "ar".equals(sys) ? "ar" : "en";
        }
        return lang.equals("ar") ? "ar" : "en";
    }

    // Applies the stored Language preference to the activity.
    public static void applyLanguage(Activity a) {
        applyLanguage(a, prefs(a).getString("Language", "sy"));
    }

    // Applies lang; the activity is recreated when the language of its resources changes.
    public static void applyLanguage(final Activity a, String lang) {
        String target = resolveLanguage(lang);
        String current = a.getResources().getConfiguration().getLocales().get(0).getLanguage();
        applyLocale(a, target);
        if (!target.equals(current) && !a.isFinishing()) {
            a.runOnUiThread(new Runnable() { @Override public void run() { a.recreate(); } });
        }
    }

    public static Locale getLocale(Context c) {
        return c.getResources().getConfiguration().getLocales().get(0);
    }

    // System locale changed: re-apply the app's own language.
    public static void refreshLocale(Context c) {
        applyLocale(c, resolveLanguage(prefs(c).getString("Language", "sy")));
    }

    // Widgets show localized text: redraw them all.
    public static void refreshLocaleDependents(Context c) { WidgetUpdater.refreshAllWidgets(c, true); }

    // Notification channel names follow the language.
    public static void refreshLocalizedText(Context c) { ensureChannel(c); }

    public static String toEasternDigits(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            b.append(ch >= '0' && ch <= '9' ? (char) ('\u0660' + (ch - '0')) : ch);
        }
        return b.toString();
    }
    public static String toArabicDigits(String s) { return toEasternDigits(s); }
    // Eastern digits with the Arabic language and the eastern-digits setting (CalendarModel.useArabicDigits), western otherwise.
    public static String localizeDigits(String s) {
        boolean eastern = isArabic() && appContext != null && prefs(appContext).getBoolean("UseEasternDigits", false);
        return eastern ? toEasternDigits(s) : toWesternDigits(s);
    }
    public static String convertDigits(String s) { return toEasternDigits(s); }

    // Arabic-Indic (U+0660..) and Eastern/Persian (U+06F0..) digits to ASCII.
    public static String toWesternDigits(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '\u0660' && ch <= '\u0669') ch = (char) ('0' + (ch - '\u0660'));
            else if (ch >= '\u06F0' && ch <= '\u06F9') ch = (char) ('0' + (ch - '\u06F0'));
            b.append(ch);
        }
        return b.toString();
    }

    // Date key for EventIndex: ASCII digits, no direction marks.
    public static String normalizeKey(String s) {
        return s == null ? "" : toWesternDigits(s).replace("\u061C", "").replace("\u200F", "").replace("\u200E", "").trim();
    }

    // Typeface for the FontType preference: 0 default, 1 sans, 2 serif, 3 monospace, 4 bold;
    // an asset fonts/font<N>.ttf, when shipped, wins.
    public static Typeface fontFor(int fontType) {
        if (fontType > 0 && appContext != null) {
            try { return Typeface.createFromAsset(appContext.getAssets(), "fonts/font" + fontType + ".ttf"); } catch (RuntimeException e) { /* no asset font */ }
        }
        switch (fontType) {
            case 1: return Typeface.SANS_SERIF;
            case 2: return Typeface.SERIF;
            case 3: return Typeface.MONOSPACE;
            case 4: return Typeface.DEFAULT_BOLD;
            default: return Typeface.DEFAULT;
        }
    }
    public static Typeface typefaceFor(int fontType) { return fontFor(fontType); }
    public static Typeface fontForType(int fontType) { return fontFor(fontType); }
    public static Typeface getTypeface(int fontType) { return fontFor(fontType); }
    public static Typeface loadTypeface(int fontType) { return fontFor(fontType); }

    // Sets tf on every TextView of the activity's content view.
    public static void applyFont(Activity a, Typeface tf) {
        remember(a);
        View root = a.findViewById(android.R.id.content);
        if (root != null && tf != null) applyTypefaceTo(root, tf);
    }

    static void applyTypefaceTo(View v, Typeface tf) {
        if (v instanceof TextView) ((TextView) v).setTypeface(tf, ((TextView) v).getTypeface() != null ? ((TextView) v).getTypeface().getStyle() : Typeface.NORMAL);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) applyTypefaceTo(g.getChildAt(i), tf);
        }
    }
    public static void applyTypeface(Activity a, Typeface tf) { applyFont(a, tf); }

    // Sets the theme and repaints the window background from it.
    public static void applyTheme(Activity a, int themeRes) {
        a.setTheme(themeRes);
        android.content.res.TypedArray ta = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int bg = ta.getColor(0, Color.BLACK);
        ta.recycle();
        if (a.getWindow() != null) a.getWindow().setBackgroundDrawable(new ColorDrawable(bg));
    }

    // Theme style of a theme preference: 1 light, otherwise dark.
    public static int resolveTheme(int themePref) {
        return themePref == 1 ? android.R.style.Theme_Material_Light_DarkActionBar : android.R.style.Theme_Material;
    }

    // ================= Bitmaps and drawing =================

    public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
        if (b == null) return null;
        return Bitmap.createScaledBitmap(b, Math.max(1, w), Math.max(1, h), true);
    }

    public static Bitmap rotateBitmap(Bitmap b, int degrees) {
        if (b == null) return null;
        Matrix m = new Matrix();
        m.postRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    // A line of the given colour and width over a blurred, wider halo of `glow` px.
    public static void drawGlowLine(Canvas c, Paint p, float x1, float y1, float x2, float y2, int color, int width, int glow) {
        Paint.Style style = p.getStyle();
        float sw = p.getStrokeWidth();
        int col = p.getColor();
        android.graphics.MaskFilter mf = p.getMaskFilter();
        Paint.Cap cap = p.getStrokeCap();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        if (glow > 0) {
            p.setColor((color & 0x00FFFFFF) | (((Color.alpha(color) / 3) & 0xFF) << 24));
            p.setStrokeWidth(width + 2f * glow);
            p.setMaskFilter(new BlurMaskFilter(glow, BlurMaskFilter.Blur.NORMAL));
            c.drawLine(x1, y1, x2, y2, p);
        }
        p.setMaskFilter(null);
        p.setColor(color);
        p.setStrokeWidth(width);
        c.drawLine(x1, y1, x2, y2, p);
        p.setStyle(style);
        p.setStrokeWidth(sw);
        p.setColor(col);
        p.setMaskFilter(mf);
        p.setStrokeCap(cap);
    }

    // World-map texture (equirectangular) for the 3D globe; a plain graticule when the drawable
    // cannot be read.
    public static void drawMapBase(Canvas c, Paint p, int w, int h) {
        Bitmap map = null;
        if (appContext != null) {
            try { map = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.map_day); } catch (RuntimeException e) { map = null; }
        }
        if (map != null) {
            c.drawBitmap(map, null, new android.graphics.Rect(0, 0, w, h), p);
            return;
        }
        int col = p.getColor();
        Paint.Style st = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        p.setColor(0xFF1A3A6A);
        c.drawRect(0, 0, w, h, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0x80FFFFFF);
        for (int lon = -180; lon <= 180; lon += 30) { float x = (lon + 180) / 360f * w; c.drawLine(x, 0, x, h, p); }
        for (int lat = -90; lat <= 90; lat += 30) { float y = (90 - lat) / 180f * h; c.drawLine(0, y, w, y, p); }
        p.setColor(col);
        p.setStyle(st);
    }

    // Marks the observer on the equirectangular map with a red dot and cross.
    public static void drawMapPosition(Canvas c, Paint p, int w, int h, double lat, double lon) {
        float x = (float) ((lon + 180.0) / 360.0 * w);
        float y = (float) ((90.0 - lat) / 180.0 * h);
        float r = Math.max(3f, Math.min(w, h) / 60f);
        int col = p.getColor();
        Paint.Style st = p.getStyle();
        float sw = p.getStrokeWidth();
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle(x, y, r, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(Math.max(1f, r / 3));
        c.drawLine(x - 3 * r, y, x + 3 * r, y, p);
        c.drawLine(x, y - 3 * r, x, y + 3 * r, p);
        p.setColor(col);
        p.setStyle(st);
        p.setStrokeWidth(sw);
    }

    // ================= Notifications, alarms, system state =================

    static final String CHANNEL_PRAYER = "notif_chan_prayer";
    static final String CHANNEL_TIMEZONE = "notif_chan_timezone";
    static final String CHANNEL_OTHER = "notif_chan_other";

    // Creates (or renames) the three channels on API 26+; the prayer channel uses the chosen
    // alarm sound.
    public static void ensureChannel(Context c) {
        remember(c);
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        boolean ar = isArabic();
        NotificationChannel prayer = new NotificationChannel(CHANNEL_PRAYER,
                ar ? "\u0645\u0648\u0627\u0642\u064a\u062a \u0627\u0644\u0635\u0644\u0627\u0629" : "Prayer times", NotificationManager.IMPORTANCE_HIGH);
        String sound = prefs(c).getString("Alarm_SoundURI", "");
        Uri soundUri = sound.isEmpty() ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(sound);
        prayer.setSound(soundUri, new android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION).build());
        nm.createNotificationChannel(prayer);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_TIMEZONE,
                ar ? "\u0627\u0644\u0645\u0646\u0637\u0642\u0629 \u0627\u0644\u0632\u0645\u0646\u064a\u0629" : "Time zone", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_OTHER,
                ar ? "\u0623\u062e\u0631\u0649" : "Other", NotificationManager.IMPORTANCE_LOW));
    }

    // Posts a notification: title, text and an optional sub-text line; sound plays the
    // alarm sound on pre-26 devices (channels carry it from 26 on). Tapping opens MainPage.
    @SuppressWarnings("deprecation")
    public static void postNotification(Context c, int id, String title, String text, String extra, boolean sound, int iconRes, String channelId) {
        remember(c);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        ensureChannel(c);
        android.app.Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new android.app.Notification.Builder(c, channelId == null || channelId.isEmpty() ? CHANNEL_OTHER : channelId)
                : new android.app.Notification.Builder(c);
        b.setSmallIcon(iconRes).setContentTitle(title).setContentText(text)
                .setStyle(new android.app.Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true).setWhen(System.currentTimeMillis()).setShowWhen(true);
        if (extra != null && !extra.isEmpty()) b.setSubText(extra);
        if (Build.VERSION.SDK_INT < 26 && sound) {
            String s = prefs(c).getString("Alarm_SoundURI", "");
            b.setSound(s.isEmpty() ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(s));
        }
        Intent open = new Intent(c, com.DaltaRo.SunMoonCal.MainPage.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        b.setContentIntent(PendingIntent.getActivity(c, id, open, pendingFlags()));
        try {
            nm.notify(id, b.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted
        }
    }

    public static void cancelNotification(Context c, int id) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(id);
    }

    // After a prayer notification: tells an open settings screen (AppReceiver) the alarm list.
    public static void announce(Context c, String title) {
        String info = title;
        try { info = app.alarm.AlarmScheduler.getAlarmData(new CalendarModel(c)); } catch (RuntimeException e) { info = title; }
        Intent i = new Intent(c.getPackageName() + "/alarmReceived");
        i.setPackage(c.getPackageName());
        i.putExtra("alarmInfo", info == null || info.isEmpty() ? title : info);
        c.sendBroadcast(i);
    }

    // Boot or clock change: the day's alarms and the widgets' refresh alarms again.
    public static void rescheduleAll(Context c) {
        app.alarm.AlarmScheduler.scheduleAll(c);
        WidgetUpdater.refreshAllWidgets(c, true);
    }

    // Forgets every widget's font adjustment and redraws all widgets.
    public static void resetWidgets(Activity a) {
        SharedPreferences.Editor e = prefs(a).edit();
        for (int id : WidgetUpdater.WIDGET_IDS) e.remove(WidgetUpdater.fontKeyOf(id));
        e.apply();
        WidgetUpdater.refreshAllWidgets(a, true);
    }

    public static int pendingFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    public static String appVersion(Context c) {
        remember(c);
        try {
            String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }
    public static String getVersionName(Activity a) { return appVersion(a); }

    // Device zone offset in hours now (DST included).
    public static double deviceTimeZone() { return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0; }
    public static double getDeviceTimeZone() { return deviceTimeZone(); }
    public static double getDefaultTimeZone() { return deviceTimeZone(); }
    public static double defaultTimeZone() { return deviceTimeZone(); }

    public static boolean isGpsEnabled(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // The qibla map can open: a location is stored and the network is up.
    public static boolean isLocationAvailable(Activity a) {
        return prefs(a).getBoolean("LocationIsSet", false) && isNetworkAvailable(a);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    // The map needs the network; otherwise the user is told.
    public static boolean canOpenMap(Activity a) {
        if (isNetworkAvailable(a)) return true;
        showMessage(a, isArabic() ? "\u0644\u0627 \u064a\u0648\u062c\u062f \u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0634\u0628\u0643\u0629" : "No network connection");
        return false;
    }

    // Start-up of MainPage: keep the context for the statics and create the channels.
    public static void initApp(Activity a) {
        remember(a);
        ensureChannel(a);
    }

    // First run: the default location keeps its own zone (CalendarModel's defaults); MainPage warns
    // when it differs from the device's.
    public static void setupDefaults(Activity a) {
        SharedPreferences p = prefs(a);
        SharedPreferences.Editor e = p.edit();
        if (!p.contains("GPS_DST")) e.putString("GPS_DST", "0");
        e.apply();
    }

    // The stored zone matches the device: clear the warning flag and the zone notice (id 40).
    public static void markLocationChecked(Activity a) { clearTimeZoneFlag(a); }
    public static void clearTimeZoneFlag(Context c) {
        prefs(c).edit().putBoolean("TimeZoneWarning", false).apply();
        cancelNotification(c, 40);
    }
    public static void clearTimeZoneWarning(Activity a) { clearTimeZoneFlag(a); }

    // Zone regions from the asset timezones.txt, one per line: "offset;lon,lat lon,lat ..."
    // (an empty list when the asset is not shipped).
    public static List<TimeZoneRegion> getTimeZoneRegions(Context c) {
        List<TimeZoneRegion> list = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getAssets().open("timezones.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || !line.contains(";")) continue;
                String[] f = line.split(";");
                String[] pts = f[1].trim().split("\\s+");
                double[] poly = new double[pts.length * 2];
                for (int i = 0; i < pts.length; i++) {
                    String[] xy = pts[i].split(",");
                    poly[2 * i] = Double.parseDouble(xy[0]);
                    poly[2 * i + 1] = Double.parseDouble(xy[1]);
                }
                list.add(new TimeZoneRegion(Double.parseDouble(f[0].trim()), poly));
            }
        } catch (Exception e) {
            // no asset or a bad line: the regions read so far
        }
        return list;
    }

    // Point-in-polygon (ray casting) on {lon0, lat0, lon1, lat1, ...}.
    public static boolean isInsideRegion(double lon, double lat, Object boundary) {
        if (!(boundary instanceof double[])) return false;
        double[] p = (double[]) boundary;
        int n = p.length / 2;
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = p[2 * i], yi = p[2 * i + 1], xj = p[2 * j], yj = p[2 * j + 1];
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside;
        }
        return inside;
    }

    // ================= Preferences =================

    static SharedPreferences prefs(Context c) {
        remember(c);
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static void putBooleanPref(Context c, String key, boolean v) { prefs(c).edit().putBoolean(key, v).apply(); }
    public static void saveBoolean(Context c, String key, boolean v) { putBooleanPref(c, key, v); }
    public static void setFlag(Context c, String key, boolean v) { putBooleanPref(c, key, v); }
    public static void setPrefBoolean(Context c, String key, boolean v) { putBooleanPref(c, key, v); }
    public static void savePref(Context c, String key, String v) { prefs(c).edit().putString(key, v).apply(); }

    // Stores a location: name, address, latitude, longitude, altitude, zone (hours), DST.
    public static void storeLocation(Context c, String name, String address, String lat, String lon, String altitude, String timeZone, String dst) {
        prefs(c).edit()
                .putString("GPS_LocationName", name)
                .putString("GPS_LocationAdd", address)
                .putString("GPS_Latitude", lat)
                .putString("GPS_Longitude", lon)
                .putString("GPS_Altitude", altitude)
                .putString("GPS_TimeZone", timeZone)
                .putString("GPS_DST", dst)
                .putBoolean("LocationIsSet", true)
                .apply();
        afterSettingsSaved(c);
    }

    // After saving the settings or a location: the alarms and the widgets follow the new values.
    public static void afterSettingsSaved(Context c) {
        app.alarm.AlarmScheduler.scheduleAll(c);
        WidgetUpdater.refreshAllWidgets(c, true);
    }

    // ================= Geo, qibla, numbers =================

    static final double KAABA_LAT = 21.4225, KAABA_LON = 39.8262;

    // Great-circle initial bearing (degrees from true north) to the Kaaba.
    public static double qiblaAzimuth(double lat, double lon, int decimals) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(KAABA_LAT), dl = Math.toRadians(KAABA_LON - lon);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl), Math.cos(p1) * Math.tan(p2) - Math.sin(p1) * Math.cos(dl)));
        return roundTo((b + 360.0) % 360.0, decimals);
    }
    public static double bearingTo(double lat, double lon, int decimals) { return qiblaAzimuth(lat, lon, decimals); }

    // Haversine distance to the Kaaba in km.
    public static double qiblaDistance(double lat, double lon, int decimals) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(KAABA_LAT);
        double dp = p2 - p1, dl = Math.toRadians(KAABA_LON - lon);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return roundTo(2 * 6371.0088 * Math.asin(Math.min(1.0, Math.sqrt(a))), decimals);
    }

    // Constellation on the ecliptic (IAU boundaries, J2000 longitudes where the ecliptic enters
    // each) for an ecliptic longitude of date; epochYear (the decimal year of CalendarModel.
    // decimalYear) removes the precession. ra/dec are not needed on the ecliptic.
    static final double[] ZODIAC_START = {28.69, 53.42, 90.14, 118.26, 138.07, 173.85, 217.81, 241.03, 247.68, 266.62, 299.70, 327.90, 351.57};
    static final String[] ZODIAC_EN = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpius", "Ophiuchus",
            "Sagittarius", "Capricornus", "Aquarius", "Pisces"};
    static final String[] ZODIAC_AR = {"\u0627\u0644\u062d\u0645\u0644", "\u0627\u0644\u062b\u0648\u0631", "\u0627\u0644\u062c\u0648\u0632\u0627\u0621",
            "\u0627\u0644\u0633\u0631\u0637\u0627\u0646", "\u0627\u0644\u0623\u0633\u062f", "\u0627\u0644\u0639\u0630\u0631\u0627\u0621",
            "\u0627\u0644\u0645\u064a\u0632\u0627\u0646", "\u0627\u0644\u0639\u0642\u0631\u0628", "\u0627\u0644\u062d\u0648\u0627\u0621",
            "\u0627\u0644\u0642\u0648\u0633", "\u0627\u0644\u062c\u062f\u064a", "\u0627\u0644\u062f\u0644\u0648", "\u0627\u0644\u062d\u0648\u062a"};

    public static String getConstellation(double eclLon, double ra, double dec, double epochYear) {
        double epoch = (epochYear > -10000 && epochYear < 10000 && epochYear != 0) ? epochYear : 2000.0;
        double lon = eclLon - 1.3969713 * (epoch - 2000.0) / 100.0;
        lon = ((lon % 360.0) + 360.0) % 360.0;
        int idx = ZODIAC_START.length - 1;          // Pisces wraps past 0
        for (int i = 0; i < ZODIAC_START.length - 1; i++) {
            if (lon >= ZODIAC_START[i] && lon < ZODIAC_START[i + 1]) { idx = i; break; }
        }
        return (isArabic() ? ZODIAC_AR : ZODIAC_EN)[idx];
    }

    // Sign of the tropical zodiac (30 degrees each from the equinox) of an ecliptic longitude of date.
    public static String getZodiacSign(double eclLon) {
        int i = (int) Math.floor((((eclLon % 360.0) + 360.0) % 360.0) / 30.0) % 12;
        return (isArabic() ? ZODIAC_AR : ZODIAC_EN)[i < 8 ? i : i + 1];   // the signs have no Ophiuchus
    }

    // Light factor of a body's altitude (degrees): sin(altitude), 0 below the horizon; callers
    // want > 0.1 (about 6 degrees up) for a visible shadow or crossing.
    public static double computeSunFactor(double altitude) { return altitude <= 0 ? 0.0 : Math.sin(Math.toRadians(altitude)); }

    // Linear map of v from [inMin, inMax] onto [outMin, outMax].
    public static double mapRange(double v, int inMin, int inMax, double outMin, int outMax) {
        if (inMax == inMin) return outMin;
        return outMin + (v - inMin) * (outMax - outMin) / (double) (inMax - inMin);
    }
    public static double scaleToBar(double v, int inMin, int inMax, double outMin, int outMax) { return mapRange(v, inMin, inMax, outMin, outMax); }

    // SeekBar position -> value: base + min + progress x (max - min) / steps (steps = the bar's
    // maximum; Pref_Main builds the listeners with (steps, min, max)).
    public static double scaleProgress(int progress, double base, int steps, int min, int max) {
        if (steps == 0) return base + min;
        return base + min + progress * (double) (max - min) / steps;
    }

    // Half-up rounding to N decimals.
    public static double roundTo(double v, int decimals) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return v;
        return new java.math.BigDecimal(Double.toString(v)).setScale(Math.max(0, decimals), java.math.RoundingMode.HALF_UP).doubleValue();
    }
    public static double round(double v, int decimals) { return roundTo(v, decimals); }
}
