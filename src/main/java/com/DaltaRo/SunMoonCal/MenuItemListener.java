package com.DaltaRo.SunMoonCal;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * The popup menu of the Menu button runs the same items as the options menu.
 */
final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

	private final Calndr calndr;

	MenuItemListener(Calndr calndr) { this.calndr = calndr; }

	@Override
	public boolean onMenuItemClick(MenuItem item) { return calndr.onOptionsItemSelected(item); }
}
