/*
 * Styles each list row as a centered white label and shades it by comparing the row's numeric text
 * with two values. A row matching the activity's current timeZone gets a dark gray background. A
 * row matching selectedValue gets a near-black background with light cyan text, and any other row
 * gets a plain near-black background. Finally the text is rewritten through applyDirectionMark.
 */
package app.sunmoon;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.Pref_Loc_List_main;

public final class LocationAdapter extends ArrayAdapter<String> {

    public final Pref_Loc_List_main activity;
    public final double selectedValue;

    public LocationAdapter(Pref_Loc_List_main activity, Pref_Loc_List_main context, String[] objects, double selectedValue) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.activity = activity;
        this.selectedValue = selectedValue;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);

        TextView text1 = view.findViewById(android.R.id.text1);
        // Every item must be a numeric string; any other text throws NumberFormatException here.
        double myValue = Double.parseDouble(text1.getText().toString());

        text1.setGravity(Gravity.CENTER);
        text1.setTextColor(Color.WHITE);
        // The timeZone check runs first, so a row equal to both values gets the time zone styling.
        if (myValue == activity.timeZone) {
            // Current Time Zone
            text1.setBackgroundColor(Color.DKGRAY);
        } else if (myValue == selectedValue) {
            text1.setBackgroundColor(Color.rgb(34, 34, 34));
            text1.setTextColor(Color.rgb(170, 255, 255));
        } else {
            text1.setBackgroundColor(Color.rgb(34, 34, 34));
        }

        // Direction Mark
        text1.setText(activity.settings.applyDirectionMark(text1.getText().toString()));

        return view;
    }

}
