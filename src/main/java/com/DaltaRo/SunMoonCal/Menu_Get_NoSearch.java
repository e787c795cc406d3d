/*
 * A dialog-style list picker whose contents are chosen by the MENU-TYPE extra: 0 lists startup
 * screens and 1 lists calendar books, each with its own icon set. The labels, icons and layout
 * inflater go to a MenuListAdapter. The DEFAULT_ITEM extra marks one row as selected, and a
 * ListItemClickListener built with 2 and the adapter handles taps. Any other menu type, missing
 * extras or no inflater closes the activity, and a touch released outside the window also closes
 * it.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ListView;

import listeners.ListItemClickListener;

import app.sunmoon.CalendarModel;
import app.sunmoon.AppUtils;
import app.sunmoon.MenuListAdapter;

public class Menu_Get_NoSearch extends Activity {

    public static final int DEFAULT_MENU = 0;
    public String[] labels;
    public int[] iconIds;
    public CalendarModel calc;
    /**
     * Stays -1 until the MENU-TYPE extra is read.
     */
    public int menuType = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_get_no_search);

        calc = new CalendarModel(this);

        LayoutInflater myInflater = (LayoutInflater) getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

        Bundle extras = getIntent().getExtras();

        if ((myInflater != null) && (extras != null)) {
            // Bundle.getInt returns 0 for a missing key, so an intent without MENU-TYPE gets the
            // startup-screen list.
            menuType = extras.getInt("MENU-TYPE");
            // A missing DEFAULT_ITEM also reads as 0, which marks the first row.
            int listItem = extras.getInt("DEFAULT_ITEM");

            switch (menuType) {
            case 0: // Start-up Screens List
                labels = getResources().getStringArray(
                    R.array.StartupScreenList);
                // Five icons for the startup-screen entries.
                iconIds = new int[] {
                    R.drawable.ic_main_page, R.drawable.ic_cal_blue,
                    R.drawable.ic_qibla, R.drawable.ic_comp2d,
                    R.drawable.ic_comp3d };

                break;

            case 1: // CalendarBooklist
                labels = getResources().getStringArray(R.array.CalBooksList);
                iconIds = new int[] {
                    R.drawable.ic_cal_blue, R.drawable.ic_prayer_white, R.drawable.ic_rise_set,
                    R.drawable.ic_day_night, R.drawable.ic_day_night_map, R.drawable.ic_sun, R.drawable.ic_moon,
                    R.drawable.ic_planet, R.drawable.ic_seasons, R.drawable.ic_eclipse, R.drawable.ic_crescent,
                    R.drawable.ic_map };

                break;

            default:

                // Invalid: fail safe
                finish();

                // Returns right after finish() so the list is never set up with null labels.
                return;
            }

            ListView lvMainList = (ListView) findViewById(R.id.MainListView_lv);
            // The list is sized to the AppUtils.scaledDimension value for 0.9.
            lvMainList.getLayoutParams().width = (int) AppUtils.scaledDimension(this, 0.9f);
            MenuListAdapter myAdapter = new MenuListAdapter(this, labels, iconIds, myInflater);

            // Only an index inside the label array is applied; out of range, including -1, leaves
            // the adapter's own default selection.
            if ((listItem > -1) && (listItem < labels.length)) {
                myAdapter.selected = listItem;
            }

            lvMainList.setAdapter(myAdapter);
            lvMainList.setOnItemClickListener(
                new ListItemClickListener(this, 2, myAdapter));
        }

        // Something went wrong
        else {
            AppUtils.showError(this, getString(R.string.Error_InList));

            // Fail safe
            finish();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // If touched outside the dialog then close the menu
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Fills r with the decor view's hit rectangle; an ACTION_UP whose position falls
            // outside it closes the menu.
            Rect r = new Rect(0, 0, 0, 0);
            getWindow().getDecorView().getHitRect(r);

            if (!r.contains((int) event.getX(), (int) event.getY())) {
                finish();
                return true;
            }
        }

        return super.onTouchEvent(event);
    }
}
