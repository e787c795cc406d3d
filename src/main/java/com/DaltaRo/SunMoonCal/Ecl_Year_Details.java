/*
 * Builds and shows a table of eclipses, either for a calendar year or for one day. onCreate sets
 * the action bar to a "please wait" title, sets the CalendarModel from an EclipseJD extra or the
 * current time, and starts an EclipseWaitTimer with that day number. loadEclipses runs an
 * EclipseTableTask in solar (0) or lunar (1) mode and retitles the action bar. It also flips
 * eclipseMode so that each toggle from the menu shows the other kind. setupTable clears and styles
 * the Info_Table, and the static fillTable adds one row per [title, value, type] triple, plus a
 * trailing spacer row.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.sunmoon.CalendarModel;
import app.sunmoon.AppUtils;
import app.sunmoon.CalendarData;
import app.sunmoon.EclipseTableTask;
import app.sunmoon.EclipseWaitTimer;

public class Ecl_Year_Details extends Activity {

    public static final int DEFAULT_MODE = 0;
    public String[] titles;
    public CalendarModel calc;
    public CalendarData calendarHelper;
    /**
     * Mode that the next menu toggle will load: 1 loads lunar, 0 loads solar, and loadEclipses
     * flips it after each load.
     */
    public int eclipseMode = 1;
    /**
     * While this is 0.0, the toggle item is put in the action bar and the subtitle shows the
     * calendar year; any other value hides the year.
     */
    public double eclipseOffset = 0.0;
    /**
     * Taken from the "TodayOnly" extra; when true the toggle item does nothing and the action bar
     * icon carries no label.
     */
    public boolean todayOnly = false;

    @Override
    public final void onCreate(Bundle icicle) {
        setTheme(android.R.style.Theme_Material); // its light-on-dark tables need a dark window
        super.onCreate(icicle);

        setContentView(R.layout.ecl_info);

        ActionBar bar = getActionBar();

        if (bar != null) {
            bar.show();
            AppUtils.styleActionBar(this, bar);
            // This placeholder title stays until loadEclipses sets the eclipse list title.
            bar.setTitle(getString(R.string.PleaseWait));
            bar.setSubtitle(null);
            AppUtils.setActionBarIcon(R.drawable.ic_eclipse, this, "");
        }

        // Rebuilds the options menu so onCreateOptionsMenu sees the initial eclipseOffset.
        this.invalidateOptionsMenu();

        calc = new CalendarModel(this);
        calendarHelper = new CalendarData(calc);
        titles = getResources().getStringArray(R.array.EclipseList);
        // Stays 0.0 when no EclipseJD extra is present, and that 0.0 is still passed to the wait
        // timer.
        double jd = 0.0;

        // Any failure while reading the extras falls back to the current time, so the model always
        // has a date before the timer starts.
        try {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null && bundle.containsKey("EclipseJD")) {
                jd = bundle.getDouble("EclipseJD");
                todayOnly = bundle.getBoolean("TodayOnly");
                calc.setFromJulian(jd);
            } else calc.setToNow();

        } catch (Exception e) {
            calc.setToNow();
        }

        new EclipseWaitTimer(this, jd).start();
        TextView tv = (TextView) findViewById(R.id.warning_tv);
        // Sets the warning text in raw pixels, scaled by AppUtils.scaledDimension with a factor of
        // 0.031.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            AppUtils.scaledDimension(this, 0.031f));
    }

    /**
     * Tapping the warning text opens a message dialog with the TimeIsGlobal text, each line break
     * doubled so the lines become separate paragraphs.
     */
    public void onClickHandler(View view) {
        switch (view.getId()) {
        case R.id.warning_tv:
            AppUtils.showMessageDialog(this, "", getString(
                R.string.TimeIsGlobal).replace("\n", "\n\n"), true);
            break;

        default:
            break;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ecl_info, menu);
        menu.findItem(R.id.ShareText).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.ToggleEclipseMode).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_NEVER);

        // The toggle item is made visible and promoted to the action bar only while no offset is
        // set; otherwise it keeps the never-show-as-action setting made just above.
        if (eclipseOffset == 0.0) {
            menu.findItem(R.id.ToggleEclipseMode).setVisible(true);
            menu.findItem(R.id.ToggleEclipseMode).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Reloads preferences on every start, so changes made elsewhere apply when the user
        // returns.
        calc.loadPreferences();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem mi) {

        switch (mi.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            // Up/Home leaves the screen. With todayOnly set, the toggle is consumed and does nothing.
            finish();
            return true;
        case R.id.ToggleEclipseMode:
            // A single-day view has nothing to switch between, so the toggle is ignored but still
            // reported as handled.
            if (todayOnly == false) {
                loadEclipses(eclipseMode);
            }

            return true;

        case R.id.ShareText:

            if (getActionBar() != null) {
                // Shares the Info_Table rows under a heading of "title - subtitle" taken from the
                // action bar.
                AppUtils.shareTable(this, getActionBar().getTitle() + " - "

                    + getActionBar().getSubtitle(), (TableLayout) findViewById(R.id.Info_Table), false, 1);
            }

            return true;

        default:
            return false;
        }
    }

    /**
     * Example: with eclipseMode at 1, the toggle calls loadEclipses(1), which starts the lunar
     * task, sets eclipseMode to 0 and uses titles[1]; the next toggle then loads solar with
     * titles[0].
     */
    public final void loadEclipses(int display_mode) {
        int icon = 0;

        if (display_mode == 0) {
            // Mode 0 loads solar eclipses and leaves eclipseMode at 1, so the next toggle asks for
            // lunar.
            eclipseMode = 1;
            (new EclipseTableTask(this, this, 0)).execute();
            icon = R.drawable.ic_eclipse_solar;
        } else if (display_mode == 1) {
            // Mode 1 loads lunar eclipses and sets eclipseMode to 0, so the next toggle asks for
            // solar.
            eclipseMode = 0;
            (new EclipseTableTask(this, this, 1)).execute();
            icon = R.drawable.ic_eclipse_lunar;
        }

        if (getActionBar() != null) {
            getActionBar().setTitle(titles[display_mode]);

            if (eclipseOffset == 0.0) {
                getActionBar().setSubtitle("" + calc.year);
            } else {
                getActionBar().setSubtitle("");
            }

            AppUtils.setActionBarIcon(icon, this, (todayOnly == true) ? ""
                : getString(R.string.Eclipse));
        }
    }

    /**
     * Clears any earlier rows before a new fill. The layout params are cast to
     * LinearLayout.LayoutParams, so the table's parent must be a LinearLayout; the 20-pixel
     * margins are applied to all four sides.
     */
    public final TableLayout setupTable(int color) {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.Info_Table);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setShrinkAllColumns(true);
        tableLayout.removeAllViews();
        tableLayout.setBackgroundResource(R.drawable.border_round_white_light);
        tableLayout.setBackgroundColor(color);

        ViewGroup.MarginLayoutParams tableParams = (LinearLayout.LayoutParams) tableLayout
            .getLayoutParams();

        tableParams.setMargins(20, 20, 20, 20);
        tableLayout.setLayoutParams(tableParams);
        return tableLayout;
    }

    /**
     * Each table row is {title, value, type}. Row 0 becomes a header that spans two columns. A
     * type of "span" gives one centred value across both columns. Every other row gets title, ":"
     * and value cells. Text sizes are fractions of the shorter screen side, for example 1080 px
     * gives 54 px for the header, 43.2 px for normal rows and 41.04 px for span rows.
     */
    public static void fillTable(Ecl_Year_Details c,
        TableLayout tableLayout, String[][] table) {
        boolean rtlLang = AppUtils.isRightToLeft();
        int[] scrSize = AppUtils.getScreenSize(c);
        float scrMin = Math.min(scrSize[0], scrSize[1]);
        int normalColor = 0xfff0f0cc;

        for (int i = 0; i < table.length; i++) {
            String title = table[i][0];
            String value = table[i][1];
            String type = table[i][2];
            // A null value or "-" counts as empty, and such rows are left out of the table.
            String v = ((value == null) || value.equals("-")) ? "" : value.trim();

            // Clears the type for empty values so that no tag prefix is added to them.
            if (v.length() == 0) {
                type = "";
            }

            float textSize = 0;

            // A type containing "#" is passed to AppUtils.getTagPrefix and the result is put in
            // front of the value.
            if (type.contains("#")) {
                v = AppUtils.getTagPrefix(type, "") + v;
            }

            // In right-to-left layouts the title and value columns swap
            String shown = v;

            // After the swap, the first, right-aligned cell shows the value and the last cell
            // shows the title.
            if (rtlLang) {
                shown = title;
                title = v;
            }

            if (v.length() > 0) {
                TableRow tableRow = new TableRow(c);
                tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
                tableRow.setWeightSum(1f);

                // The header row uses the value, not the title, and is skipped like any other row
                // when its value is empty.
                if (i == 0) {
                    TableRow.LayoutParams spanParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1f);
                    spanParams.span = 2;
                    TextView tv0 = new TextView(c);
                    tv0.setLayoutParams(spanParams);
                    textSize = 0.050f * scrMin;
                    tv0.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv0.setText(AppUtils.prepareText(v));
                    tv0.setTextColor(0xffffffff);
                    tv0.setGravity(Gravity.CENTER);
                    tableRow.setBackgroundColor(0xff606060);
                    tableRow.addView(tv0);
                } else if (!type.equals("span")) {
                    textSize = 0.040f * scrMin;
                    TextView tv1 = new TextView(c);
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv1.setText(AppUtils.prepareText(title));
                    tv1.setTextColor(normalColor);
                    tv1.setGravity(Gravity.RIGHT);
                    tv1.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                    tv1.setPadding(5, 8, 5, 8);
                    tableRow.addView(tv1);

                    TextView tv2 = new TextView(c);
                    tv2.setText(":");
                    tv2.setTextColor(normalColor);
                    tv2.setGravity(Gravity.CENTER);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tableRow.addView(tv2);

                    TextView tv3 = new TextView(c);
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv3.setText(AppUtils.prepareText(shown));
                    tv3.setTextColor(0xffcccccc);
                    tv3.setGravity(Gravity.LEFT);
                    // A weight of 1 gives the value cell the width that the title and colon cells
                    // leave over.
                    tv3.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    tableRow.addView(tv3);
                } else {
                    TableRow.LayoutParams spanParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1f);
                    spanParams.span = 2;
                    TextView tv4 = new TextView(c);
                    tv4.setLayoutParams(spanParams);
                    textSize = 0.038f * scrMin;
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv4.setText(AppUtils.prepareText(v));
                    tv4.setTextColor(normalColor);
                    tv4.setPadding(5, 8, 5, 8);
                    tv4.setGravity(Gravity.CENTER);
                    tableRow.addView(tv4);
                }

                tableLayout.addView(tableRow);
            }
        }

        // An empty row with 20-pixel padding adds space below the last entry.
        TableRow tableRow = new TableRow(c);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.WRAP_CONTENT));
        tableRow.setPadding(20, 20, 20, 20);
        tableLayout.addView(tableRow);
    }
}
