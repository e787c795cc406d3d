/*
 * Returns the tapped row of Menu_Get_NoSearch to its caller. The adapter first marks that row as
 * selected and redraws, then the screen finishes with the position under USER-SELECTION.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.sunmoon.MenuListAdapter;
import com.DaltaRo.SunMoonCal.Menu_Get_NoSearch;

/**
 * A row chosen in Menu_Get_NoSearch: marks it and returns its position as USER-SELECTION.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final Menu_Get_NoSearch owner;
    public final MenuListAdapter adapter;

    public ListItemClickListener(Menu_Get_NoSearch owner, int mode, MenuListAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selected = position;
        adapter.notifyDataSetChanged();
        Intent result = new Intent();
        // The position is the row's zero-based index in the list as shown.
        result.putExtra("USER-SELECTION", position);
        owner.setResult(Menu_Get_NoSearch.RESULT_OK, result);
        owner.finish();
    }
}
