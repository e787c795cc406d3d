/*
 * Passes the clicked popup item to the calendar's options handler and reports it handled; both
 * menu types take the same path.
 */
package app.sunmoon;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.DaltaRo.SunMoonCal.Calndr;

// ============================================================
// MenuItemClickListener
// menu List Item Click Listener
// ============================================================

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	public final Calndr calendar;
    public final int menuId;

	public MenuItemClickListener(Calndr whichActivity, int menuType) {
		super();
		this.menuId = menuType;
		this.calendar = whichActivity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (this.menuId) {
			case 0:
				// Returns true regardless of what onOptionsItemSelected returns.
				this.calendar.onOptionsItemSelected(item);
				return true;
			default:
			    this.calendar.onOptionsItemSelected(item);
			    return true;
		}
	}
}
