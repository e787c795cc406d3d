/*
 * A full-screen search picker over every calendar page. It loads the pages with
 * AppUtils.loadCalendarPages, sorts them with SortComparator(0) and shows them through a
 * SearchListAdapter. A FilterTextWatcher filters the list as the user types, and an
 * ItemClickListener built with 1 handles the chosen page. MainPage starts it with request code
 * 1002 and opens the calendar only for a RESULT_OK intent carrying calBook and calPage. listBounds
 * is the area that onTouchEvent treats as inside; a GlobalLayoutTask is registered on the list
 * layout's layout pass.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import listeners.ItemClickListener;

import app.sunmoon.CalendarModel;
import app.sunmoon.AppUtils;
import app.sunmoon.FilterTextWatcher;
import app.sunmoon.GlobalLayoutTask;
import app.sunmoon.SearchListAdapter;
import app.sunmoon.SortComparator;

public class Menu_Get_Search_Cal_Page extends Activity {

    /**
     * Sent back by the cancel button so MainPage, which needs RESULT_OK, opens nothing.
     */
    public static final int DEFAULT_RESULT = RESULT_CANCELED;
    public Rect listBounds;
    public ArrayList calPages;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // Close the menu if touched outside
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside listBounds hides the keyboard first, so it doesn't stay up after the
            // activity closes, then ends the activity.
            if (!listBounds.contains((int) event.getX(), (int) event.getY())) {

                // Dismiss the on-screen keyboard
                AppUtils.hideKeyboard(this);

                finish();
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

    public void onClickHandler(View view) {

        switch (view.getId()) {
        case R.id.cancel_iv:
            setResult(DEFAULT_RESULT, null);

            // Dismiss the on-screen keyboard
            AppUtils.hideKeyboard(this);
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        new CalendarModel(this);
        setContentView(R.layout.menu_get_search);

        LinearLayout listLayout = (LinearLayout) findViewById(R.id.main_fl);
        ListView lvMainList = (ListView) findViewById(R.id.ItemsList_lv);
        EditText etSearch = (EditText) findViewById(R.id.TypedLetter_et);
        AppUtils.applySizeRatio(this, findViewById(R.id.TypedLetter_et), 0.060f);

        // The list panel is sized to the AppUtils.scaledDimension value for 0.85.
        listLayout.getLayoutParams().width = (int) AppUtils.scaledDimension(this, 0.85f);

        // Get the bounding box once ready
        ViewTreeObserver vto = listLayout.getViewTreeObserver();
        // Registered on the panel's layout pass, because the panel has no position or size before
        // its first layout.
        vto.addOnGlobalLayoutListener(new GlobalLayoutTask(this, listLayout, 0));

        // Handle a selected page
        lvMainList.setOnItemClickListener(new ItemClickListener(this, 1));

        // Load all pages for search matching, sorted
        calPages = AppUtils.loadCalendarPages(this);
        // Sorted before the adapter is built, so both the full list and the filtered results keep
        // this order.
        Collections.sort(calPages, new SortComparator(0));

        LayoutInflater myInflater = (LayoutInflater) getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

        if (myInflater != null) {
            SearchListAdapter myAdapter = new SearchListAdapter(this,
                calPages, myInflater);

            lvMainList.setAdapter(myAdapter);
            // Each change to the typed text is passed to the adapter through a FilterTextWatcher
            // built with mode 0.
            etSearch.addTextChangedListener(new FilterTextWatcher(myAdapter, 0));
        } else {
            AppUtils.showError(this, getString(R.string.Error_InList));
            finish();
        }
    }
}
