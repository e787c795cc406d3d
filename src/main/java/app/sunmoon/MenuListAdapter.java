package app.sunmoon;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.Menu_Get_NoSearch;
import com.DaltaRo.SunMoonCal.R;
import compat.ColorResolver;

public final class MenuListAdapter extends BaseAdapter {

	public final String[] titles;
	public final int[] images;
	public final LayoutInflater inflater;
	public final Typeface typeface;
	public final Menu_Get_NoSearch menu;
	/**
	 * Position drawn with the highlight colour; -1 means no row is highlighted.
	 */
	public int selected = -1;

	public MenuListAdapter(Menu_Get_NoSearch menu, String[] titles, int[] icons, LayoutInflater inflater) {
		super();
		this.menu = menu;
		this.inflater = inflater;
		this.titles = titles;
		images = icons;
		typeface = AppUtils.getTypeface(menu.calc.fontType); // Defined Typeface
	}

	@Override
	public int getCount() {
		// titles and images are indexed together, so images needs at least titles.length entries.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are identified by position. getItem returns the index, not the title.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;

		// Padding is set only when a row is inflated; highlight, font, text and icon are set for
		// every position, so a recycled convertView shows its new position's entry.
		if (convertView == null) {
			// Inflate our custom layout.
			row = inflater.inflate(R.layout.menu_get_single, parent, false);

			// Calculate padding for the views in our menu_get_single.xml
			AppUtils.applyPadding(menu, row, 0.05F);
		}
		else {
			// Re-use in case it was saved.
			row = convertView;
		}

		// Highlight the current individual list item
		int bgColor = (position == selected) ? R.color.menu_list_no_search_highlight : android.R.color.transparent;
		row.setBackgroundColor(ColorResolver.getColor(menu, bgColor));

		// Apply custom font to the item's text
		TextView txtTitle = row.findViewById(R.id.item_text_tv);
		txtTitle.setTypeface(typeface);
		txtTitle.setText(titles[position]);

		ImageView imgIcn = row.findViewById(R.id.item_icon_iv);
		imgIcn.setImageResource(images[position]);

		// Text aligns right in RTL locales and left otherwise, and is always vertically
		// centred.
		int gravity = AppUtils.isRtl() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL;
		txtTitle.setGravity(gravity);

		return row;
	}
}
