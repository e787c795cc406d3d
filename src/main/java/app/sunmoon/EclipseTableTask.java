/*
 * Builds a year's eclipse listing: the constructor shows a progress dialog, doInBackground asks
 * details.calendarHelper for the solar (mode 0) or lunar (mode 1) events of details.calc.year, and
 * onPostExecute closes the dialog and turns each event into label/value/color rows handed to
 * Ecl_Year_Details.fillTable. The two list fields carry results from the background thread to
 * onPostExecute; only the one matching mode is set. After the table, the screen title is rebuilt
 * from details.calc.julianDay.
 */
package app.sunmoon;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TableLayout;

import com.DaltaRo.SunMoonCal.Ecl_Year_Details;
import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;

/**
 * Computes the year's solar or lunar eclipses in the background and lists them in a table.
 */
public final class EclipseTableTask extends AsyncTask<Context, Integer, Integer> {
    public final Ecl_Year_Details details;
    public final Dialog progressDialog;
    /**
     * 0 selects solar eclipses, 1 lunar; any other value computes and draws nothing but still
     * dismisses the dialog and sets the title.
     */
    public final int mode;
    /**
     * Raw lists filled in doInBackground; onPostExecute casts each item to SolarEclipse or
     * LunarEclipse, so any other element type throws ClassCastException.
     */
    public ArrayList solarEclipses;
    public ArrayList lunarEclipses;

    /**
     * mode is unboxed from Integer, so a null mode throws NullPointerException here.
     */
    public EclipseTableTask(Ecl_Year_Details details, Context context, Integer mode) {
        this.details = details;
        // The dialog appears as soon as the task is constructed, before execute() is called, and
        // within this class is dismissed only in onPostExecute.
        this.progressDialog = AppUtils.showProgressDialog(context);
        this.mode = mode;
    }

    @Override
    public Integer doInBackground(Context... context) {
        if (mode == 0)
            solarEclipses = details.calendarHelper.sunEventsInYear(details.calc.year);
        else if (mode == 1)
            lunarEclipses = details.calendarHelper.moonEventsInYear(details.calc.year);

        // The result just echoes mode; onPostExecute reads the field, not this value.
        return mode;
    }

    @Override
    public void onPostExecute(Integer b) {
        progressDialog.dismiss();
        SolarEclipse sun;
        LunarEclipse moon;
        int r, k;

        if (mode == 0) {
            int n = solarEclipses.size();
            // One row per line of the card: 14 rows, indexes 0 to 13. Column 0 is the label, 1 the
            // value, 2 a color string, an empty string, or "span" for the last row. The array is
            // reused for every eclipse; each pass rewrites all 14 rows.
            String[][] lastEclipse = new String[14][3];
            TableLayout dynamicTable = details.setupTable(0x2A004000);
            // r is the 1-based position of the eclipse in the year's list, shown as r / n, e.g. 2
            // / 4.
            r = 1;
            for (Object item : solarEclipses) {
                sun = (SolarEclipse) item;
                k = 0;
                lastEclipse[k][0] = details.getString(R.string.SolarEclipse);
                lastEclipse[k][2] = "#FFE0C0";
                // Color and value are written at the same k before k++ advances, so each row's
                // three cells share one index.
                lastEclipse[k++][1] = r + " / " + n;

                lastEclipse[k][0] = details.getString(R.string.SunEclipseType);
                lastEclipse[k][2] = "#FFE0C0";
                lastEclipse[k++][1] = sun.eclTypeA;

                lastEclipse[k][0] = details.getString(R.string.Duration);
                lastEclipse[k][2] = "#FFE0C0";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(sun.partialDuration);

                lastEclipse[k][0] = details.getString(R.string.Begins);
                lastEclipse[k][2] = "#FFFF00"; // Yellow
                lastEclipse[k++][1] = sun.partialStartDate + "  " + sun.partialStartTime;

                lastEclipse[k][0] = details.getString(R.string.GreatestEcl);
                lastEclipse[k][2] = "#FF8888"; // Red
                lastEclipse[k++][1] = sun.peakDate + "  " + sun.peakTime;

                lastEclipse[k][0] = details.getString(R.string.Ends);
                lastEclipse[k][2] = "#FFFF00"; // Yellow
                lastEclipse[k++][1] = sun.partialEndDate + "  " + sun.partialEndTime;

                lastEclipse[k][0] = details.getString(R.string.Gamma);
                lastEclipse[k][2] = "";
                // Concatenating with an empty string turns the numeric gamma into text.
                lastEclipse[k++][1] = details.calc.applyDirectionMark("" + sun.gamma);

                lastEclipse[k][0] = details.getString(R.string.Magnitude);
                lastEclipse[k][2] = "";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(sun.magnitudeText);

                lastEclipse[k][0] = details.getString(R.string.Latitude);
                lastEclipse[k][2] = "#dd8888"; // Red
                lastEclipse[k++][1] = details.calc.applyDirectionMark(sun.latitudeText);

                lastEclipse[k][0] = details.getString(R.string.Longitude);
                lastEclipse[k][2] = "#dd8888"; // Red
                lastEclipse[k++][1] = details.calc.applyDirectionMark(sun.longitudeText);

                lastEclipse[k][0] = details.getString(R.string.Altitude);
                lastEclipse[k][2] = "";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(sun.altitudeText + "\u00b0");

                lastEclipse[k][0] = details.getString(R.string.Azimuth);
                lastEclipse[k][2] = "";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(sun.azimuthText + "\u00b0");

                lastEclipse[k][0] = details.getString(R.string.PathWidth);
                lastEclipse[k][2] = "";
                String pw = sun.pathWidthText;
                // A "-" width leaves the cell blank; any other text must be a whole number, since
                // Integer.parseInt throws NumberFormatException otherwise. E.g. "250" becomes
                // formatNumber(calc, 250, 0) followed by a space and the km string.
                if (pw.equals("-"))
                    pw = "";
                else
                    pw = AppUtils.formatNumber(details.calc, Integer.parseInt(pw), 0) + " " + details.getString(R.string.km);
                lastEclipse[k++][1] = pw;

                lastEclipse[k][0] = details.getString(R.string.AdditionalInfo);
                lastEclipse[k][2] = "span";
                // k is not advanced here; this row is index 13, the last of 14.
                lastEclipse[k][1] = sun.eclTypeB;

                // eclipseOffset 0 lists every eclipse of the year; a nonzero value lists only the
                // eclipse whose partialStartJd equals it exactly. r still advances for skipped
                // eclipses, so a single shown card keeps its place in the year, e.g. 3 / 4.
                if (details.eclipseOffset == 0 || details.eclipseOffset == sun.partialStartJd)
                    Ecl_Year_Details.fillTable(details, dynamicTable, lastEclipse);
                r++;
            }
        }
        else if (mode == 1) {
            int n = lunarEclipses.size();
            // Lunar cards have 18 rows, indexes 0 to 17, with the same column layout as the solar
            // ones.
            String[][] lastEclipse = new String[18][3];
            TableLayout dynamicTable = details.setupTable(0x2A000040);
            r = 1;
            for (Object item : lunarEclipses) {
                moon = (LunarEclipse) item;
                k = 0;
                lastEclipse[k][0] = details.getString(R.string.LunarEclipse);
                lastEclipse[k][2] = "#FFE0C0";
                // Unlike the solar card, the counter text here passes through applyDirectionMark.
                lastEclipse[k++][1] = details.calc.applyDirectionMark(r + " / " + n);

                lastEclipse[k][0] = details.getString(R.string.MoonEclipseType);
                lastEclipse[k][2] = "#FFE0C0";
                lastEclipse[k++][1] = moon.typeA;

                lastEclipse[k][0] = details.getString(R.string.Duration);
                lastEclipse[k][2] = "#80FFFF";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.durationText);

                lastEclipse[k][0] = details.getString(R.string.PartialDuration);
                lastEclipse[k][2] = "#FFFF00"; // Yellow
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.partialDurationText);

                lastEclipse[k][0] = details.getString(R.string.TotalDuration);
                lastEclipse[k][2] = "#FF8000"; // Orange
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.totalDurationText);

                lastEclipse[k][0] = details.getString(R.string.PenumbralBegins);
                lastEclipse[k][2] = "#80FFFF";
                lastEclipse[k++][1] = moon.startDate + "  " + moon.startTime;

                lastEclipse[k][0] = details.getString(R.string.PartialBegins);
                lastEclipse[k][2] = "#FFFF00";
                lastEclipse[k++][1] = moon.partialStartDate + "  " + moon.partialStartTime;

                lastEclipse[k][0] = details.getString(R.string.TotalBegins);
                lastEclipse[k][2] = "#FF8000";
                lastEclipse[k++][1] = moon.totalStartDate + "  " + moon.totalStartTime;

                lastEclipse[k][0] = details.getString(R.string.GreatestEcl);
                lastEclipse[k][2] = "#FF8888"; // Red
                lastEclipse[k++][1] = moon.peakDate + "  " + moon.peakTime;

                lastEclipse[k][0] = details.getString(R.string.TotalEnds);
                lastEclipse[k][2] = "#FF8000";
                lastEclipse[k++][1] = moon.totalEndDate + "  " + moon.totalEndTime;

                lastEclipse[k][0] = details.getString(R.string.PartialEnds);
                lastEclipse[k][2] = "#FFFF00";
                lastEclipse[k++][1] = moon.partialEndDate + "  " + moon.partialEndTime;

                lastEclipse[k][0] = details.getString(R.string.PenumbralEnds);
                lastEclipse[k][2] = "#80FFFF";
                lastEclipse[k++][1] = moon.endDate + "  " + moon.endTime;

                lastEclipse[k][0] = details.getString(R.string.Gamma);
                lastEclipse[k][2] = "";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.gammaText);

                lastEclipse[k][0] = details.getString(R.string.Lunar_PenumbralMag);
                lastEclipse[k][2] = "";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.penumbralMagnitudeText);

                lastEclipse[k][0] = details.getString(R.string.Lunar_UmbralMag);
                lastEclipse[k][2] = "";
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.umbralMagnitudeText);

                lastEclipse[k][0] = details.getString(R.string.Latitude);
                lastEclipse[k][2] = "#dd8888"; // Red
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.latitudeText);

                lastEclipse[k][0] = details.getString(R.string.Longitude);
                lastEclipse[k][2] = "#dd8888"; // Red
                lastEclipse[k++][1] = details.calc.applyDirectionMark(moon.longitudeText);

                lastEclipse[k][0] = details.getString(R.string.AdditionalInfo);
                lastEclipse[k][2] = "span";
                // Only the lunar extra-info text gets a "<small>" prefix.
                lastEclipse[k][1] = "<small>" + moon.typeB;

                // Lunar eclipses are matched on startJd, the solar ones on partialStartJd, so a
                // nonzero eclipseOffset must equal the field of the kind being listed.
                if (details.eclipseOffset == 0 || details.eclipseOffset == moon.startJd)
                    Ecl_Year_Details.fillTable(details, dynamicTable, lastEclipse);
                r++;
            }
        }

        super.onPostExecute(b);

        // The title is set last, after any table rows are added, and depends only on
        // calc.julianDay, not on mode.
        AppUtils.applyTitle(details, AppUtils.buildTitle(details.calc.julianDay));
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
    }
}
