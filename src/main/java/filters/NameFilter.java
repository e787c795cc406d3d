/*
 * Narrows a SearchListAdapter to the entries whose title or label contains the typed text.
 * performFiltering builds the kept list from allItems, and publishResults puts that list into
 * items and notifies the list view. allItems is never changed, so a shorter query widens the list
 * again.
 */
package filters;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

import app.sunmoon.CalendarEntry;
import app.sunmoon.LabelledIcon;
import app.sunmoon.SearchListAdapter;

/**
 * Keeps the adapter's items whose name contains the typed text, ignoring case. Mode 1 filters
 * calendar pages by title, mode 2 labelled items by label.
 */
public final class NameFilter extends Filter {
    public final SearchListAdapter adapter;
    public final int mode;

    public NameFilter(SearchListAdapter adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Trimmed and lower-cased in the root locale; a null or blank query keeps every item, e.g.
        // "  " shows the whole list.
        String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<Object> kept = new ArrayList<>();
        for (Object item : adapter.allItems) {
            // Any mode other than 1 treats the item as a LabelledIcon.
            String name = mode == 1 ? ((CalendarEntry) item).title : ((LabelledIcon) item).label;
            if (typed.isEmpty() || name.toLowerCase(Locale.ROOT).contains(typed)) kept.add(item);
        }
        FilterResults results = new FilterResults();
        results.values = kept;
        results.count = kept.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = (ArrayList) results.values;
        adapter.notifyDataSetChanged();
    }
}
