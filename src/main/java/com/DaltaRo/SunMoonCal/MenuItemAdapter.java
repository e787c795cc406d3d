/*
 * Supplies the rows of a Menu_Get_Item list from parallel arrays of texts and icon resource ids,
 * inflating a row or reusing a recycled one. setSelectedItem stores a position and triggers a
 * redraw, so getView tints only that row.
 */
package com.DaltaRo.SunMoonCal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of Menu_Get_Item: the item's text and its icon (0 = none); the preselected row is
 * highlighted.
 */
final class MenuItemAdapter extends BaseAdapter {

	private final Menu_Get_Item  menu;
	private final LayoutInflater inflater;
	private final String[]       items;
	private final int[]          icons;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedItem is called.
	 */
	private int                  selectedItem = -1;

	MenuItemAdapter(Menu_Get_Item menu, Context context, String[] items, int[] icons) {

		this.menu     = menu;
		this.inflater = LayoutInflater.from(context);
		this.items    = items;
		this.icons    = icons;
	}

	void setSelectedItem(int position) { selectedItem = position; notifyDataSetChanged(); }

	@Override
	public int getCount() { return items.length; }

	@Override
	public Object getItem(int position) { return items[position]; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView != null ? convertView : inflater.inflate(R.layout.menu_get_single, parent, false);

		((TextView) row.findViewById(R.id.item_text_tv)).setText(items[position]);

		ImageView icon = (ImageView) row.findViewById(R.id.item_icon_iv);
		// icons may be null or shorter than items, and a missing entry or id 0 hides the icon;
		// with two icons, the third row shows none.
		if (icons != null && position < icons.length && icons[position] != 0) { icon.setImageResource(icons[position]); icon.setVisibility(View.VISIBLE); }
		else icon.setVisibility(View.GONE);

		// Recycled rows need the transparent reset, or an old highlight would reappear on another
		// position.
		row.setBackgroundColor(position == selectedItem ? 0x55FFE0A0 : 0x00000000);

		return row;
	}
}
