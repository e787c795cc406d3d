/*
 * Turns a tapped search-list row into an activity result. In mode 1, the calendar entry's book and
 * page go back to Menu_Get_Search_Cal_Page. In any other mode, the item's label goes back to
 * Menu_Get_Search_General along with that screen's mode.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarEntry;
import app.sunmoon.CountryFlags;
import app.sunmoon.LabelledIcon;
import com.DaltaRo.SunMoonCal.Menu_Get_Search_Cal_Page;
import com.DaltaRo.SunMoonCal.Menu_Get_Search_General;

/**
 * A row chosen in a search list. Mode 1: a calendar page, returned as calBook and calPage;
 * mode 2: an item of Menu_Get_Search_General, returned as MODE and VALUE.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object owner;
    public final int mode;

    public ItemClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // Read from the adapter at the tapped position, so a filtered list yields the row actually
        // shown, not the entry at that index of the full list.
        Object item = parent.getItemAtPosition(position);
        if (mode == 1) {
            Menu_Get_Search_Cal_Page screen = (Menu_Get_Search_Cal_Page) owner;
            CalendarEntry entry = (CalendarEntry) item;
            result.putExtra("calBook", entry.book);
            result.putExtra("calPage", entry.page);
            // The keyboard is hidden before the screen finishes, so it is not left open over the
            // calling screen.
            AppUtils.hideKeyboard(screen);
            screen.setResult(Menu_Get_Search_Cal_Page.RESULT_OK, result);
            screen.finish();
        } else {
            Menu_Get_Search_General screen = (Menu_Get_Search_General) owner;
            String label = ((LabelledIcon) item).label;
            result.putExtra("MODE", screen.mode);
            // When the general screen's mode is 0, the label passes through
            // CountryFlags.normalizeCountry before it is returned; other modes return the label
            // unchanged.
            result.putExtra("VALUE", screen.mode == 0 ? CountryFlags.normalizeCountry(label) : label);
            screen.finishWithResult(result);
        }
    }
}
