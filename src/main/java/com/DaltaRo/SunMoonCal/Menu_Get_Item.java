/*
 * Shows a pick-list whose items and values come from the menu type named in the MENU-TYPE extra,
 * with an optional preselected row. finishWithSelection returns a chosen position to the caller as
 * USER-SELECTION, or cancels. A tap released outside the window closes the screen.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.sunmoon.CalendarModel;

/**
 * This Activity displays a list of items to pick from
 * 
 */
public class Menu_Get_Item extends Activity {

	// Calculator Object
	CalendarModel calculator;
	
	// Menu Items
	private String[] menuItems;
	/**
	 * Per-item values from ActivityUtils for the chosen menu type; they are passed to the adapter
	 * together with menuItems.
	 */
	private int[] selectedValues;
	
	MenuItemAdapter adapter;
	
	// Return the Selected Item (a negative index cancels)
	static void finishWithSelection(Menu_Get_Item item, int position) {
		// A negative position cancels with no data; e.g. position 2 returns RESULT_OK with
		// USER-SELECTION 2.
		if (position < 0) {
			item.setResult(RESULT_CANCELED, null);
		} else {
			Intent intent = new Intent();
			intent.putExtra("USER-SELECTION", position);
			item.setResult(RESULT_OK, intent);
		}
		
		item.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.menu_get_item_main);

		// Define the Calculator Object
		calculator = new CalendarModel(this);

		// Get Data from Intent
		boolean blnFlag = false;
		// Stays -1 only if reading the extras fails. A missing DEFAULT_ITEM key gives getInt's
		// default of 0, which preselects the first row.
		int intDefault = -1;
		String menuType = "";
		
		// finish() here only requests closing. The method goes on with menuType "", which matches
		// no type, so the else branch finishes again.
		try {
			// Get Bundle
			Bundle extras = getIntent().getExtras();
			menuType = extras.getString("MENU-TYPE");
			intDefault = extras.getInt("DEFAULT_ITEM");
		} catch (Exception e) {
			// Error Getting Intent Info
			finish();
		}		

		if (menuType.equals("PREF-STARTUP-PAGE")) {
			// PREF-STARTUP-PAGE
			menuItems = getResources().getStringArray(R.array.StartupScreenList);
			selectedValues = ActivityUtils.getStartupScreenValues();

			blnFlag = true;						
		} else if (menuType.equals("CAL-PAGE-LIST")) {
			// Get Array List
			menuItems = getResources().getStringArray(R.array.CalStartupScreenList);
			selectedValues = ActivityUtils.getCalPageValues();

			blnFlag = true;						
		} else if (menuType.equals("PREF-EASTERN-DIGIST")) {
			// PREF-EASTERN-DIGIST
			menuItems = getResources().getStringArray(R.array.EasternDigitsList);
			selectedValues = ActivityUtils.getEasternDigitsValues();

			blnFlag = true;										
		} else if (menuType.equals("PREF-HIJRI-MODE")) {
			// PREF-HIJRI-MODE
			menuItems = getResources().getStringArray(R.array.HijriModeList);
			selectedValues = ActivityUtils.getHijriModeValues();

			blnFlag = true;
		}
		
		// ----------------------------------------------------------------
		
		if (blnFlag == true) {		
			// Get ListView
			RelativeLayout listLayout =  (RelativeLayout)findViewById(R.id.MainListViewLayout_rl);
			ListView browserListView =  (ListView)findViewById(R.id.MainListView_lv);
					
			// Lists with fewer than six items get the smaller background.
			if (menuItems.length < 6) {
				listLayout.setBackgroundResource(R.drawable.bg_brown_tiny);
			} else {
				listLayout.setBackgroundResource(R.drawable.bg_brown);
			}		

			// Create the Adapter
			adapter = new MenuItemAdapter(Menu_Get_Item.this, this, menuItems, selectedValues);

			// A default outside the list is ignored; e.g. 4 with four items selects nothing.
			if (intDefault >= 0 && intDefault < menuItems.length) {
				adapter.setSelectedItem(intDefault);
			}
			
			browserListView.setAdapter(adapter);
			
			browserListView.setOnItemClickListener(new MenuItemClickListener(this));
		} else {
			// Exit
			finish();
		}
	}

	// On Touch Events
	// ----------------
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		boolean blnRet = false;

		// A release whose point lies outside the decor view's hit rect closes the screen; e.g. x =
		// -10 is outside a rect that starts at 0.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Check for Touched Point
			Rect rc = new Rect(0, 0, 0, 0);
			View v = getWindow().getDecorView();
			 
			v.getHitRect(rc);			
			
			if (!rc.contains((int)event.getX(), (int)event.getY())) {
				finish();
				blnRet = true;
			}
		}
		
		// Otherwise the event goes to the default Activity handling.
		if (blnRet == false) {
			blnRet = super.onTouchEvent(event);
		}		
		
		return blnRet;
	}
}
