/*
 * Shows a searchable list of strings passed in the launching intent and closes with a result code.
 * onCreate reads a mode, a country name and the string array from the extras, then removes them
 * from the intent. If all three are present, it inflates the search layout and wraps each string
 * in a LabelledIcon keyed by its array index. The list goes to a SearchListAdapter, which the text
 * field's FilterTextWatcher filters as the user types. Mode 0 adds abbreviations to three country
 * names, mode 1 shows the country name with its flag as a title, and mode 2 sorts the list. The
 * cancel control, a press outside bounds and missing input all close through finishWithResult with
 * a cancelled result.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.prefs.AppPrefs;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;
import app.sunmoon.CountryFlags;
import app.sunmoon.FilterTextWatcher;
import app.sunmoon.FullscreenToggler;
import app.sunmoon.GlobalLayoutTask;
import app.sunmoon.LabelledIcon;
import app.sunmoon.SearchListAdapter;
import app.sunmoon.SortComparator;

import java.util.ArrayList;
import java.util.Collections;

import listeners.ItemClickListener;

public class Menu_Get_Search_General extends Activity
{
    /**
     * -1 means no mode was received, and onCreate treats it as invalid input.
     */
    public int mode = -1;
    public String countryName = "";
    public String[] countries;
    public ListView itemList;
    public Rect bounds;
    public CountryFlags flags;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without MODE runs as
            // mode 0 instead of failing the check below.
            mode = bundle.getInt("MODE");
            countryName = bundle.getString("COUNTY");
            countries = bundle.getStringArray("ARRAY");

            // After removal, later reads of these intent extras find nothing, and the values
            // survive only in the fields.
            getIntent().removeExtra("MODE");
            getIntent().removeExtra("COUNTY");
            getIntent().removeExtra("ARRAY");
        }

        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // All three inputs are required; if any is missing, the else branch shows an error and
        // closes with RESULT_CANCELED.
        if (inflater != null && mode != -1 && countries != null)
        {
            CalendarModel tempData = new CalendarModel(this);
            flags = new CountryFlags(tempData);

            final SharedPreferences prefs = AppPrefs.getPrefs(this);
            boolean fullScreen = prefs.getBoolean("FullScreen", true);

            try
            {
                // Any exception from the toggler is swallowed, so the list is still built in
                // whichever screen mode results.
                runOnUiThread(new FullscreenToggler(this, fullScreen));
            }
            catch (Exception ignored)
            {
            }

            setContentView(R.layout.menu_get_search);

            final LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.main_fl);
            itemList = (ListView) findViewById(R.id.ItemsList_lv);
            final EditText userInput = (EditText) findViewById(R.id.TypedLetter_et);

            AppUtils.applyTextScale(this, userInput, 0.06f);
            scrollLayout.getLayoutParams().width = (int)AppUtils.getScreenWidthFraction(this, 0.85f);
            ViewTreeObserver vto = scrollLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new GlobalLayoutTask(this, scrollLayout, 1));

            if (mode == 1)
            {
                TextView title = (TextView) findViewById(R.id.Search_Title_tv);
                title.setVisibility(View.VISIBLE);
                title.setText(countryName);
                flags.setFlagOnView(title, countryName, true);
            }

            itemList.setOnItemClickListener(new ItemClickListener(this, 2));
            ArrayList<LabelledIcon> ListArr = new ArrayList<LabelledIcon> ();

            if (mode == 0)
            {
                // Only the three names below are relabelled; for example "United States" at index
                // 4 becomes "United States (USA)" with index 4, and every other name passes
                // through unchanged.
                for (int i = 0; i < countries.length; i++)
                {
                    String listItem = countries[i];
                    switch (listItem)
                    {
                        case "United States":
                            listItem = "United States (USA)";
                            break;
                        case "United Kingdom":
                            listItem = "United Kingdom (UK)";
                            break;
                        case "United Arab Emirates":
                            listItem = "United Arab Emirates (UAE)";
                            break;
                    }
                    // The index given to each LabelledIcon is its position in countries, whatever
                    // label it now carries.
                    ListArr.add(new LabelledIcon (i, listItem, null));
                }
            }
            else
            {
                for (int i = 0; i < countries.length; i++)
                    ListArr.add(new LabelledIcon (i, countries[i], null));
            }

            // Sorting happens after the indexes are assigned, so in mode 2 the displayed order no
            // longer matches index order.
            if (mode == 2)
                Collections.sort(ListArr, new SortComparator (1));

            SearchListAdapter arrayAdapter = new SearchListAdapter (this, ListArr, inflater);
            itemList.setAdapter(arrayAdapter);

            // The watcher filters the same adapter the ListView shows, so typed text narrows the
            // visible rows directly.
            userInput.addTextChangedListener(new FilterTextWatcher (arrayAdapter, 1));
        }
        else
        {
            AppUtils.showMessage(this, getString(R.string.Error_InList));
            finishWithResult(null);
        }
    }

    /**
     * Only the cancel control is handled; clicks from any other view are ignored.
     */
    public void onClickHandler(View v)
    {
        if (v.getId() == R.id.cancel_iv)
            finishWithResult(null);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // bounds is set after the first layout; until then touches pass through. A press outside it
        // closes the screen as cancelled.
        if (event.getAction() == MotionEvent.ACTION_DOWN && bounds != null && !bounds.contains((int)event.getX(), (int)event.getY()))
        {
            finishWithResult(null);
            // Returns false after closing, so the press is not passed on to the default handler.
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A null res closes with RESULT_CANCELED and no data; any other Intent closes with RESULT_OK
     * and that Intent. AppUtils.prepareFinish always runs first.
     */
    public final void finishWithResult(Intent res)
    {
        AppUtils.prepareFinish(this);

        if (res != null)
            setResult(RESULT_OK, res);
        else
            setResult(RESULT_CANCELED, null);

        finish();
    }
}
