package app.sunmoon;

import android.content.Context;

import com.DaltaRo.SunMoonCal.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Eclipse lists for the calendar. Loading starts on a background task in the constructor, so
 * sunEvents and moonEvents can still be empty just after construction.
 */
public final class CalendarData {
    public final Context context;
    public final CalendarModel settings;
    public boolean isLoaded = false;
    public boolean isReady = false;
    public final double offset;
    public String loadStatus;
    public final ArrayList sunEvents = new ArrayList();
    public final ArrayList moonEvents = new ArrayList();

    public CalendarData(final CalendarModel settings) {
        this.settings = settings;
        this.context = settings.context;
        this.offset = settings.timeZone;
        // The event lists fill later, so any reader must expect them to be empty or partly loaded.
        new BackgroundLoadTask(this, 0).execute(new Context[0]);
    }

    /**
     * Reads a text asset line by line and decodes each line: the trimmed line
     * is reversed, read as two-digit hex values and each value XORed with 0x80.
     * Lines that cannot be decoded are skipped; an I/O error ends the reading
     * and the lines decoded so far are returned.
     */
    public static ArrayList readAssetLines(final CalendarData calendarData, final String fileName) {
        final ArrayList arrayList = new ArrayList();
        try {
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(calendarData.context.getAssets().open(fileName)));
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                try {
                    final String encrypted = line.trim();

                    String original = new StringBuffer(encrypted).reverse().toString();
                    StringBuilder sb = new StringBuilder();
                    // Each output character takes two hex digits, and a trailing odd digit is
                    // dropped. Example: the trimmed line "1C" reverses to "C1", which is 0xC1; XOR
                    // 0x80 gives 0x41, 'A'.
                    for(int i=0; i<original.length() - 1;i+=2)
                    {
                        String output = original.substring(i,(i + 2));
                        int decimal = Integer.parseInt(output,16);
                        sb.append((char)(decimal ^ 0x80));
                    }


                    arrayList.add(sb.toString());
                }
                catch (Exception ex) {}
            }
            bufferedReader.close();
        }
        catch (IOException ex) {}

        return arrayList;
    }

    /**
     * Generates one table of events
     */
    public final String buildTable(final String[][] array, final String title, final String sideHtml) {
        String rows = "";
        String format = "";
        // In each row, index 0 is the label, 1 is an optional decoration and 2 is the value.
        // Values that are empty or "-" are left out.
        for (int i = 0; i < array.length; ++i) {
            final String trim = array[i][2].trim();
            if (trim.length() > 0 && !trim.equals("-")) {
                String string = "";
                if (array[i][1].length() > 0) {
                    string = AppUtils.decorate(array[i][1], "");
                }
                // The last row becomes the middle column, with its label as a header, instead of
                // joining the row list.
                if (i == array.length - 1) {
                    format = androidx.activity.Outlines.appendToString(androidx.activity.Outlines.builder(format, "<TR><TH>"), array[i][0], "</TH></TR>") + AppUtils.cellOpen(2) + trim + "</TD></TR>";
                }
                else {
                    rows = androidx.activity.Outlines.builder(rows, "<TR><TD valign='top'>").append(array[i][0]).append("</TD><TD valign='top'>").append(string).append(settings.applyDirectionMark(trim)).append("</font></TD></TR>").toString();
                }
            }
        }
        // The left cell holds the title and rows, the middle cell the last entry, and the right
        // cell sideHtml.
        return AppUtils.tableOpen() + "<TD valign='top'>" + AppUtils.innerTableOpen() + "<TR>" + AppUtils.headerOpen(2) + title + "</TH></TR>" + rows + "</TABLE></TD><TD valign='top'>" + AppUtils.innerTableOpen() + format + "</TABLE></TD><TD valign='top'>" + sideHtml + "</TD></TABLE>";
    }

    /**
     * Returns the time of the next event, or -1 past the end of the data
     */
    public final double nextEventTime(final double day) {
        // The search starts after day + 1; past the upper limit it returns -1 without searching.
        final double nextDay = day + 1.0;
        if (nextDay > 2488315.5) {
            return -1.0;
        }
        int i = 0;
        double sunTime = 0.0;
        int j = 0;
        // This takes the first entry later than nextDay, which is the next event only while the
        // list is in time order.
        while (j < sunEvents.size()) {
            sunTime = ((SolarEclipse)sunEvents.get(j)).julianDay;
            if (sunTime > nextDay) {
                break;
            }
            sunTime = 0.0;
            ++j;
        }
        double moonTime = 0.0;
        // Lunar events are searched only below a lower limit than solar ones; above that limit
        // moonTime stays 0.
        if (nextDay < 2488299.5) {
            while (i < moonEvents.size()) {
                moonTime = ((LunarEclipse)moonEvents.get(i)).peakJd;
                if (moonTime > nextDay) {
                    break;
                }
                moonTime = 0.0;
                ++i;
            }
        }
        // A value of 0 means that list gave no time. When both lists give one, the earlier time
        // wins; when neither does, the result is 0.
        if (sunTime != 0.0 && moonTime != 0.0) {
            if (sunTime < moonTime) {
                return sunTime;
            }
            return moonTime;
        }
        else {
            if (sunTime != 0.0) {
                return sunTime;
            }
            if (moonTime != 0.0) {
                return moonTime;
            }
            return 0.0;
        }
    }

    /**
     * Returns the lunar eclipse at a specific date
     */
    public final LunarEclipse moonEventAt(final double day) {
        // This matches times in [day, day + 1) and returns the first match in list order, or null.
        final double nextDay = day + 1.0;
        int i = 0;
        while (i < moonEvents.size()) {
            if (((LunarEclipse)moonEvents.get(i)).peakJd >= day) {
                if (((LunarEclipse)moonEvents.get(i)).peakJd < nextDay) {
                    return (LunarEclipse)moonEvents.get(i);
                }
            }
            ++i;
        }
        return null;
    }

    /**
     * Returns the lunar eclipses in a specific year
     */
    public final ArrayList moonEventsInYear(final int year) {
        // Events are kept from 1 January of year up to, but not including, 1 January of year + 1.
        final double yearStart = AppUtils.julianDay(1.0, 1.0, year, 0.0, 0.0, 0.0);
        final double yearEnd = AppUtils.julianDay(1.0, 1.0, year + 1, 0.0, 0.0, 0.0);
        final ArrayList list = new ArrayList();
        for (int i = 0; i < moonEvents.size(); ++i) {
            if (((LunarEclipse)moonEvents.get(i)).peakJd >= yearStart) {
                if (((LunarEclipse)moonEvents.get(i)).peakJd < yearEnd) {
                    list.add(moonEvents.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Returns whether there is a lunar eclipse in a specific date
     */
    public final boolean hasMoonEvent(final double day) {
        // This uses the same [day, day + 1) window as moonEventAt.
        final double nextDay = day + 1.0;
        int i = 0;
        while (i < moonEvents.size()) {
            if (((LunarEclipse)moonEvents.get(i)).peakJd >= day) {
                if (((LunarEclipse)moonEvents.get(i)).peakJd < nextDay) {
                    return true;
                }
            }
            ++i;
        }
        return false;
    }

    /**
     * Returns the solar eclipse at a specific date
     */
    public final SolarEclipse sunEventAt(final double day) {
        // This uses the same [day, day + 1) window as moonEventAt, on the solar list.
        final double nextDay = day + 1.0;
        int i = 0;
        while (i < sunEvents.size()) {
            if (((SolarEclipse)sunEvents.get(i)).julianDay >= day) {
                if (((SolarEclipse)sunEvents.get(i)).julianDay < nextDay) {
                    return (SolarEclipse)sunEvents.get(i);
                }
            }
            ++i;
        }
        return null;
    }

    /**
     * Returns the solar eclipses in a specific year
     */
    public final ArrayList sunEventsInYear(final int year) {
        // The window is a whole calendar year, as in moonEventsInYear.
        final double yearStart = AppUtils.julianDay(1.0, 1.0, year, 0.0, 0.0, 0.0);
        final double yearEnd = AppUtils.julianDay(1.0, 1.0, year + 1, 0.0, 0.0, 0.0);
        final ArrayList list = new ArrayList();
        for (int i = 0; i < sunEvents.size(); ++i) {
            if (((SolarEclipse)sunEvents.get(i)).julianDay >= yearStart) {
                if (((SolarEclipse)sunEvents.get(i)).julianDay < yearEnd) {
                    list.add(sunEvents.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Returns whether there is a solar eclipse in a specific date
     */
    public final boolean hasSunEvent(final double day) {
        final double nextDay = day + 1.0;
        int i = 0;
        while (i < sunEvents.size()) {
            if (((SolarEclipse)sunEvents.get(i)).julianDay >= day) {
                if (((SolarEclipse)sunEvents.get(i)).julianDay < nextDay) {
                    return true;
                }
            }
            ++i;
        }
        return false;
    }

    /**
     * Returns true once, on the first call after loading has finished, so that a page drawn
     * before the data arrived is drawn again; every later call returns false.
     */
    public final boolean refresh() {
        if (!isLoaded || isReady) {
            return false;
        }
        isReady = true;
        return true;
    }

    /**
     * The message for a year without eclipses: the load status ("Calculating" while loading),
     * NoEclipseData once loaded.
     */
    public final String yearMessage(final int year) {
        return isLoaded ? context.getString(R.string.NoEclipseData) : loadStatus;
    }
}
