package com.DaltaRo.SunMoonCal;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a Menu_Get_Item row returns its position.
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {

	private final Menu_Get_Item menu;

	MenuItemClickListener(Menu_Get_Item menu) { this.menu = menu; }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { Menu_Get_Item.finishWithSelection(menu, position); }
}
