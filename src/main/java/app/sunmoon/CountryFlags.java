/*
 * Maps country names between the English and Arabic entries of the Country_list resource, loads
 * flag images from assets and cleans address strings. The constructor loads both language versions
 * of the list, which share indexes, so entry i must name the same country in both. It also
 * decrypts the static patterns that cleanAddress uses, so an instance must be built before
 * cleanAddress is useful, and it sizes the flags from the screen. A flag lookup runs a name
 * through mapCountryAlias and toEnglishCountry to an upper-cased FLAGS asset, with a generic flag
 * as the fallback.
 */
package app.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public final class CountryFlags {
    public final CalendarModel calendar;
    public final Context context;
    public final String[] englishCountries;
    public final String[] arabicCountries;
    /**
     * Flags keep an aspect of 171:98, and small flags are 90% of the full size.
     */
    public final int flagWidth, flagHeight;
    public final int smallFlagWidth, smallFlagHeight;
    public static String streetPatternA = "";
    public static String streetPatternB = "";
    public static String streetReplacement = "";
    public static String cityPattern = "";
    public static String cityReplacement = "";

    public CountryFlags(CalendarModel calendar) {
        this.calendar = calendar;
        context = calendar.context;

        // Both branches build each array from new Resources with a forced locale, so neither
        // depends on the app's current locale.
        if (AppUtils.isArabic()) {
            englishCountries = getLocalizedResources("en").getStringArray(R.array.Country_list);
            arabicCountries = getLocalizedResources("ar").getStringArray(R.array.Country_list);
        } else {
            arabicCountries = getLocalizedResources("ar").getStringArray(R.array.Country_list);
            englishCountries = getLocalizedResources("en").getStringArray(R.array.Country_list);
        }

        // Each value is decrypted with the model's current key, so these depend on the
        // CalendarModel constructor having set it.
        streetPatternA = decodeCharCodes("076b311b284b71f541e2047b0f0648e896b50b309665a78b88cc7323e5cdf2d7b2de681c4f96533bf9c3da2103d9c65c");
        streetPatternB = decodeCharCodes("924b008e35168d28bd7061cfbcd241a9d0ad9075cad3a6fba3bfd6521772a7dcdfe2c079ac384f8e52ddd559ef0c014a");
        streetReplacement = decodeCharCodes("ebb4885c132610e9a7d0e375fd3176b5ae3527bc1e550826a1a1bed8d198502f");
        cityPattern = decodeCharCodes("2bf86c62b767abf2ed8a5d1960f8618bf7325d65ba3e630870fb80684f82fa1b");
        cityReplacement = decodeCharCodes("c8ee034748a698386f3dc1ba41b3805ab78c3ed0ec81314f411445b06c310b8b880754593740c63da7c16d64aa42f54e");

        flagWidth = (int) AppUtils.screenFraction((Activity) context, 0.100f);
        // For example, a width of 108 gives 108 / 171 × 98 ≈ 61.9, truncated to 61.
        flagHeight = (int) (flagWidth / 171f * 98f);
        // With 108 × 61, the small size is 97 × 54 after truncation.
        smallFlagWidth = (int) (flagWidth * 0.9f);
        smallFlagHeight = (int) (flagHeight * 0.9f);
    }

    /**
     * Applies the case-insensitive replacements in order. The patterns are regular expressions, so
     * any special characters in them take effect. "Unnamed Road" is removed with its following
     * separator first, so "Unnamed Road - Main St" becomes "Main St". Null or blank input gives
     * "".
     */
    public static String cleanAddress(String address) {
        if (address == null) return "";
        address = address.trim();
        if (address.length() == 0) return "";
        cityReplacement = cityReplacement.replace("p", "P");
        return address
                .replaceAll("(?i)"+streetPatternA, streetReplacement)
                .replaceAll("(?i)"+streetPatternB, streetReplacement)
                .replaceAll("(?i)"+cityPattern, cityReplacement)
                .replaceAll("(?i)Unnamed Road, ", "")
                .replaceAll("(?i)Unnamed Road - ", "")
                .replaceAll("(?i)Unnamed Road", "");
    }

    /**
     * Drops the parenthesized short form from three names, and other names pass through. A null
     * argument throws NullPointerException from the string switch.
     */
    public static String normalizeCountry(String country) {
        switch (country) {
            case "United Kingdom (UK)": return "United Kingdom";
            case "United States (USA)": return "United States";
            case "United Arab Emirates (UAE)": return "United Arab Emirates";
            default: return country;
        }
    }

    /**
     * Rewrites alternate spellings to the fixed names used for flag lookup; for example, "The
     * Gambia" becomes "Gambia". The "CÃ´te" case matches UTF-8 text read as Latin-1. Serbia and
     * Montenegro both map to one name.
     */
    public static String mapCountryAlias(String name) {
        switch (name) {
            case "Falkland Islands (Islas Malvinas)": name = "Falkland Islands"; break;
            case "Côte d'Ivoire": case "Ivory Coast": case "CÃ´te d'Ivoire": name = "Cote d'Ivoire (Ivory Coast)"; break;
            case "Saint Vincent and the Grenadines": name = "Saint Vincent"; break;
            case "Guyane française": name = "French Guiana"; break;
            case "Russia": name = "Russian Federation"; break;
            case "São Tomé and Príncipe": name = "Sao Tome"; break;
            case "Wallis et Futuna": name = "Wallis and Futuna"; break;
            case "St Kitts & Nevis": name = "Saint Kitts and Nevis"; break;
            case "The Bahamas": name = "Bahamas"; break;
            case "Macedonia (FYROM)": name = "Macedonia"; break;
            case "Central African": name = "Central African Republic"; break;
            case "Serbia": case "Montenegro": name = "Serbia and Montenegro"; break;
            case "British Virgin Islands": name = "Virgin Islands (UK)"; break;
            case "U.S. Virgin Islands": name = "Virgin Islands (US)"; break;
            case "Samoa": name = "Western Samoa"; break;
            case "The Gambia": name = "Gambia"; break;
            default: break;
        }
        return name;
    }

    /**
     * The decrypted text is a comma-separated list of decimal char codes, so "72,105" becomes
     * "Hi". A failed decrypt gives an empty entry, which is skipped.
     */
    public final String decodeCharCodes(String encrypted) {
        String[] codes = calendar.decrypt(encrypted).split(",");
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            // A non-numeric entry throws NumberFormatException, and the cast keeps only the low 16
            // bits of each code.
            if (code.length() > 0) sb.append((char) Integer.parseInt(code));
        }
        return sb.toString();
    }

    /**
     * Works on a copy of the configuration so the app's own Resources keep their locale. The new
     * Resources share the assets and display metrics.
     */
    public final Resources getLocalizedResources(String locale) {
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(new Locale(locale));
        return new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
    }

    /**
     * Tests for code points from U+0600 to U+06E0, so ASCII-only or empty text gives false.
     */
    public static boolean containsArabic(String text) {
        for (int i = 0; i < text.codePointCount(0, text.length()); i++) {
            int cp = text.codePointAt(i);
            if (cp >= 0x0600 && cp <= 0x06E0) return true;
        }
        return false;
    }

    /**
     * Picks the list by script and returns the first entry that contains the name as a substring,
     * so a short name can match a longer entry. Returns −1 when nothing matches.
     */
    public final int indexOfCountry(String country) {
        String[] list = containsArabic(country) ? arabicCountries : englishCountries;
        for (int i = 0; i < list.length; i++) {
            if (list[i].contains(country)) return i;
        }
        return -1;
    }

    public final Drawable loadFlag(String country) {
        if (country == null) country = "";
        // Names of one or two characters skip alias mapping. For example, "Ivory Coast" becomes
        // "Cote d'Ivoire (Ivory Coast)" and the path "FLAGS/COTE D'IVOIRE (IVORY COAST).GIF".
        if (country.length() > 2) country = mapCountryAlias(country);
        String english = toEnglishCountry(country);
        String path = "FLAGS/" + (english + ".gif").toUpperCase(Locale.ENGLISH);

        boolean found;
        try {
            // Opening the asset only checks that it exists: a missing file throws IOException, and
            // the stream is closed at once.
            new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(path))).close();
            found = true;
        } catch (IOException e) {
            found = false;
        }
        if (!found) path = "FLAGS2/MAP_FLAG.GIF";

        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            // Null only when even the fallback asset cannot be read.
            return null;
        }
    }

    /**
     * Clears the old image first, so a failed load leaves the view empty rather than showing the
     * previous flag. Views that are neither ImageView nor TextView are left untouched.
     */
    public final void setFlagOnView(View view, String country, boolean small) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof Button || view instanceof TextView) {
            ((TextView) view).setCompoundDrawables(null, null, null, null);
        } else {
            return;
        }

        Drawable flag = loadFlag(country);
        if (flag == null) return;

        int w = flagWidth, h = flagHeight;
        // setCompoundDrawables draws with the drawable's bounds, so these must be set before it is
        // attached.
        if (small) {
            flag.setBounds(0, 0, smallFlagWidth, smallFlagHeight);
        } else {
            flag.setBounds(0, 0, w, h);
        }

        if (view instanceof ImageView) {
            view.getLayoutParams().width = w;
            view.getLayoutParams().height = h;
            ((ImageView) view).setImageDrawable(flag);
        } else {
            ((TextView) view).setCompoundDrawables(flag, null, null, null);
        }
    }

    /**
     * Uses the shared index to convert a name to the current locale's script: an Arabic name
     * becomes the English entry in a non-Arabic locale, and the reverse in an Arabic locale. Names
     * of two characters or fewer, and names not found, are returned unchanged.
     */
    public final String localizeCountry(String country) {
        if (country.length() > 2) {
            int index = indexOfCountry(country);
            if (index > -1 && containsArabic(country) && !AppUtils.isArabic()) {
                country = englishCountries[index];
            } else if (index > -1 && !containsArabic(country) && AppUtils.isArabic()) {
                country = arabicCountries[index];
            }
        }
        return country;
    }

    public final String toEnglishCountry(String country) {
        // Only names of more than two characters that contain Arabic are looked up; any other name
        // is returned as given.
        if (country.length() > 2 && containsArabic(country)) {
            int index = indexOfCountry(country);
            if (index > -1) {
                country = englishCountries[index];
            }
        }
        return country;
    }

    // The names that the older screens call.

    /** The chosen country's name, or "" when none is chosen (blank or "--"). */
    public static String findCountry(String country) {
        if (country == null) return "";
        country = country.trim();
        return country.length() == 0 || country.equals("--") ? "" : normalizeCountry(country);
    }

    /**
     * Returns the same normalized name as findCountry.
     */
    public static String countryCode(String country) {
        return findCountry(country);
    }

    public final String displayName(String country) {
        return localizeCountry(country);
    }

    public final String countryFileName(String country) {
        return toEnglishCountry(country);
    }

    public final String flagName(String country) {
        return toEnglishCountry(country);
    }

    /** Like setFlagOnView; true when a flag was set. */
    public final boolean setFlag(View view, String country, boolean small) {
        setFlagOnView(view, country, small);
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null;
        // Index 0 is the left drawable, where setFlagOnView places the flag.
        return view instanceof TextView && ((TextView) view).getCompoundDrawables()[0] != null;
    }
}
