/*
 * Backs a searchable list whose rows each come from the menu_get_single layout, with one text and
 * one icon. The constructor chosen fixes the mode: passing a Context gives mode 0, and passing a
 * Menu_Get_Search_General gives mode 1. getCount, getItem and getView all read items, while
 * allItems keeps the list that was passed in. getFilter hands out a NameFilter that is given this
 * adapter.
 */
package app.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.Menu_Get_Search_General;
import com.DaltaRo.SunMoonCal.R;

import filters.NameFilter;

import java.util.ArrayList;

/**
 * Mode 0 lists CalendarEntry items with title and icon. Mode 1 lists LabelledIcon items, with country
 * flags only when the search screen's own mode is 0.
 */
public final class SearchListAdapter extends BaseAdapter implements Filterable{
    public final int mode;
    /**
     * This field is not final, so it can be pointed at another list after construction; items and
     * allItems start as the same reference.
     */
    public ArrayList items;
    public final ArrayList allItems;
    public final LayoutInflater inflater;

    public SearchListAdapter(final Context context, final ArrayList items,
            final LayoutInflater menuInflater){
        super();
        mode = 0;
        this.context = context;
        this.items = items;
        allItems = items;
        inflater = menuInflater;
    }

    public SearchListAdapter(final Menu_Get_Search_General screen, final ArrayList items,
            final LayoutInflater menuInflater){
        super();
        mode = 1;
        this.screen = screen;
        this.items = items;
        allItems = items;
        inflater = menuInflater;
    }

    @Override
    public final int getCount(){
        return items.size();
    }

    @Override
    public final Filter getFilter(){
        // Creates the NameFilter on the first call and caches it in whichever Object field the
        // mode leaves free, so later calls return the same instance. Mode 0 builds it with code 1
        // and mode 1 with code 2.
        switch(mode){
            case 0:
                if(screen == null){
                    screen = new NameFilter(this, 1);
                }
                return (NameFilter) screen;
            default:
                if(context == null){
                    context = new NameFilter(this, 2);
                }
                return (NameFilter) context;
        }
    }

    @Override
    public final Object getItem(int position){
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position){
        // Returns the index of the first element equal to the one at position, so duplicates share
        // an id: with items [a, b, a], position 2 gives 0.
        return items.indexOf(items.get(position));
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent){
        switch(mode){
            case 0:{
                // Only freshly inflated rows get their text scaled, because recycled rows already
                // have it. In mode 0 context must be an Activity for this cast to work.
                if(view == null){
                    view = inflater.inflate(R.layout.menu_get_single, parent, false);
                    AppUtils.scaleTextInView((Activity) context, view, 0.05F);
                }
                final TextView text = view.findViewById(R.id.item_text_tv);
                final ImageView icon = view.findViewById(R.id.item_icon_iv);
                text.setText(((CalendarEntry) items.get(position)).title);
                icon.setImageResource(((CalendarEntry) items.get(position)).iconRes);
                // The row's tag holds the item itself, not its position.
                view.setTag(items.get(position));
                return view;
            }
            default:{
                if(view == null){
                    view = inflater.inflate(R.layout.menu_get_single, parent, false);
                    AppUtils.scaleTextInView((Menu_Get_Search_General) screen, view, 0.05F);
                }
                final TextView text = view.findViewById(R.id.item_text_tv);
                final ImageView icon = view.findViewById(R.id.item_icon_iv);
                text.setText(((LabelledIcon) items.get(position)).label);
                // Flags appear only when the search screen's mode is 0. The label is first
                // normalized by CountryFlags, then the screen's flag loader supplies the drawable.
                // In any other screen mode the icon is hidden.
                if(((Menu_Get_Search_General) screen).mode == 0 ){
                    String country = CountryFlags.normalizeCountry(((LabelledIcon) items.get(position)).label);
                    Drawable drawable = ((Menu_Get_Search_General) screen).flags
                            .loadFlag(country);
                    icon.setImageDrawable(drawable);
                }
                else{
                    icon.setVisibility(View.GONE);
                }
                view.setTag(items.get(position));
                return view;
            }
        }
    }

    // mode 0: context is the context and screen holds the filter;
    // mode 1: screen is the search screen and context holds the filter
    public Object screen, context;
}
