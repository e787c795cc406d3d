/*
 * Lists up to ten favourite locations stored in preferences under FavLoc-0 to FavLoc-9 and lets
 * the user add the current location from CalendarModel. reloadFavourites rebuilds both the row
 * views and the in-memory favourites list from the preferences. saveFavourites writes that list
 * back to consecutive keys and reloads, so the rows, the list and the stored slots stay in the
 * same order. Each row's tag is its index into favourites and goes to a shared
 * ButtonClickListener. Adding a location appends it, saves, and posts a scroll task.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.prefs.AppPrefs;

import listeners.ButtonClickListener;

import java.util.ArrayList;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;
import app.sunmoon.CountryFlags;
import app.sunmoon.ScrollToEdgeTask;

public class Pref_Loc_Favourite extends Activity
{
    public CalendarModel locationData;
    public LinearLayout listLayout;
    /**
     * Holds the raw stored strings of the displayed rows, in display order; a row's tag indexes
     * into it.
     */
    public ArrayList<String> favourites;
    public ScrollView scrollView;
    public CountryFlags flags;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_loc_favorite);

        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            actionBar.show();
            AppUtils.styleActionBar(this, actionBar);
            actionBar.setTitle(getString(R.string.FavoriteLocations));
            AppUtils.setActionBarIcon(R.drawable.ic_loc_favorite, this, "");
        }

        invalidateOptionsMenu();

        locationData = new CalendarModel(this);
        flags = new CountryFlags(locationData);

        scrollView = (ScrollView) findViewById(R.id.favorite_scroll_sv);
        listLayout = (LinearLayout) findViewById(R.id.favorite_list_ll);

        reloadFavourites();
    }

    public final void reloadFavourites()
    {
        listLayout.removeAllViews();
        // A fresh list is built on each reload, so it holds only entries that parsed as valid.
        favourites = new ArrayList<String> ();
        final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null)
        {
            final SharedPreferences prefs = AppPrefs.getPrefs(this);

            // Ten is the fixed slot count; onOptionsItemSelected uses the same limit.
            for (int i = 0; i < 10; i++)
            {
                String entry = prefs.getString("FavLoc-" + i, "");
                // A stored favourite holds six ';'-separated fields
                String[] favourite = entry.split(";");

                // Anything else is skipped, including an empty slot, since "".split(";") yields
                // one element.
                if (favourite.length == 6)
                {
                    LinearLayout itemLoc = (LinearLayout)layoutInflater.inflate(R.layout.inc_loc_city_rec, null, false);

                    ImageView flag_iv = (ImageView) itemLoc.findViewById(R.id.flag_iv);
                    TextView country_tv = (TextView) itemLoc.findViewById(R.id.country_tv);
                    TextView city_tv = (TextView) itemLoc.findViewById(R.id.city_tv);
                    TextView latitude_tv = (TextView) itemLoc.findViewById(R.id.latitude_tv);
                    TextView longitude_tv = (TextView) itemLoc.findViewById(R.id.longitude_tv);
                    TextView timezone_tv = (TextView) itemLoc.findViewById(R.id.timezone_tv);

                    final String location = favourite[0];
                    final String locationName = favourite[1];
                    // The latitude, longitude and time-zone fields must parse as doubles. The time
                    // zone is stored in minutes and converted to hours here, e.g. 330 becomes 5.5.
                    final double latitude = Double.parseDouble(favourite[2]);
                    final double longitude = Double.parseDouble(favourite[3]);
                    final double timeZone = Double.parseDouble(favourite[4]) / 60.0d;

                    flags.setFlagOnView(flag_iv, location, false);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)flag_iv.getLayoutParams();
                    // The flag sits on the right in right-to-left layouts and on the left
                    // otherwise.
                    layoutParams.gravity = AppUtils.isRtl() ? Gravity.RIGHT : Gravity.LEFT;
                    flag_iv.setLayoutParams(layoutParams);

                    setAlignedText(country_tv, flags.localizeCountry(location));
                    setAlignedText(city_tv, locationName);
                    // The third argument is 1 for latitude and 0 for longitude, so the same
                    // formatter serves both axes.
                    setAlignedText(latitude_tv, getString(R.string.Latitude) + " : " + AppUtils.formatCoordinate(locationData, latitude, 1));
                    setAlignedText(longitude_tv, getString(R.string.Longitude) + " : " + AppUtils.formatCoordinate(locationData, longitude, 0));
                    setAlignedText(timezone_tv, getString(R.string.TimeZone) + " : " + AppUtils.formatTimeZone(timeZone, locationData));

                    listLayout.addView(itemLoc);
                    favourites.add(entry);
                    // The tag is the row's position in favourites (not the prefs slot, which
                    // differs once an earlier slot has been skipped).
                    itemLoc.setTag(favourites.size() - 1);
                    itemLoc.setOnClickListener(new ButtonClickListener(4, this));
                }
                // The subtitle is updated on every pass, so after the loop it shows the count of
                // valid rows, e.g. 3/10.
                if (getActionBar() != null)
                    getActionBar().setSubtitle(favourites.size() + "/10");
            }
        }
        // Runs even when no inflater was obtained; the list is then simply empty.
        AppUtils.applyTextScale(this, listLayout, 0.05f);
    }

    public final void saveFavourites()
    {
        final SharedPreferences prefs = AppPrefs.getPrefs(this);
        final SharedPreferences.Editor editPrefs = prefs.edit();

        for (int i = 0; i < 10; i++)
        {
            // Each key is removed through its own editor and applied before the writes below are
            // applied. Keys from favourites.size() to 9 end up empty, so a list of three fills
            // keys 0 to 2 and clears 3 to 9.
            prefs.edit().remove("FavLoc-" + i).apply();
        }
        for (int i = 0; i < favourites.size(); i++)
        {
            editPrefs.putString("FavLoc-" + i, favourites.get(i));
        }
        editPrefs.apply();
        // Reloading rebuilds the rows so their tags match the newly compacted order.
        reloadFavourites();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        AppUtils.inflateMenu(this, menu, R.menu.pref_loc_favorite);
        menu.findItem(R.id.AddFavoriteLoc).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.AddFavoriteLoc:
                // The cap matches the ten preference slots that reloadFavourites reads.
                if (favourites.size() < 10)
                {
                    // Fields are joined in the same six-field order that reloadFavourites parses.
                    // The time zone is multiplied back to minutes, so 5.5 hours is stored as
                    // "330.0".
                    String entry = locationData.locationName + ";" + locationData.locationAddress + ";" + locationData.latitude + ";" + locationData.longitude + ";" + locationData.timeZone * 60.0d + ";" + locationData.dstOffset;

                    // The duplicate check compares whole strings, so the same place with any field
                    // differing counts as a new favourite.
                    for (int i = 0; i < favourites.size(); i++)
                    {
                        if (entry.equals(favourites.get(i)))
                        {
                            AppUtils.showMessage(this, getString(R.string.AlreadyAdded));
                            return true;
                        }
                    }
                    favourites.add(entry);
                    AppUtils.showMessage(this, getString(R.string.AddedToFavorite));
                    saveFavourites();

                    // Posting delays the scroll until the view's message queue reaches it, after
                    // saveFavourites has added the new rows.
                    scrollView.post(new ScrollToEdgeTask (this, 1));

                    return true;
                }
                else
                {
                    AppUtils.showMessage(this, getString(R.string.CannotAddMoreFavorites));
                    return true;
                }
        }

        // Returning false for other items leaves them to the default menu handling.
        return false;
    }

    /**
     * Applies the same right-to-left alignment rule to text that reloadFavourites applies to the
     * flag.
     */
    public static void setAlignedText(TextView tv, String text)
    {
        tv.setText(text);
        tv.setGravity(AppUtils.isRtl() ? Gravity.RIGHT : Gravity.LEFT);
    }
}
