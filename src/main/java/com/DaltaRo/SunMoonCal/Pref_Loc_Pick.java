/*
 * Shows a list sent in the intent extras (TITLE, TYPE, ARRAY and, for cities, COUNTRY-NAME) and
 * returns the chosen text. A missing title, type or array shows an error and ends the screen with
 * RESULT_CANCELED. PickItemClickListener and SearchTextWatcher both get this activity for picking
 * and typing. finishWithResult sends TYPE back unchanged along with SELECTION-TEXT, so the caller
 * can tell a country pick from a city pick.
 */
package com.DaltaRo.SunMoonCal;

import app.sunmoon.CalendarModel;
import app.sunmoon.CountryFlags;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class Pref_Loc_Pick extends Activity
{
   	ListView itemsList;
	
	private String[] items;
	
	private String type;
	private String title;
	private String countryName;

	private CountryFlags locationHelper;
	
	private TextView titleView;
	private EditText searchBox;	
	private Button flagButton;

	ArrayAdapter<String> adapter;
	
	//-----------------------------
	final void finishWithResult(String message)
	{
		// null means cancel with no data; Pref_Loc acts only on RESULT_OK.
		if(message==null)
			setResult(Activity.RESULT_CANCELED,null);
		else
		{
			Intent intent = new Intent();
			intent.putExtra("TYPE", type);
			intent.putExtra("SELECTION-TEXT", message);

			setResult(Activity.RESULT_OK, intent);	//Return Data
		}

		finish();	//return to caller
	}
			
    //==========================================
    //		  					OnCreate
    //==========================================
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

		setContentView(R.layout.pref_loc_pick_item_main);
		
		CalendarModel settings=new CalendarModel(this);
		locationHelper=new CountryFlags(settings);
		
	    titleView=(TextView) findViewById(R.id.Search_Title_tv);
			
	    itemsList=(ListView)findViewById(R.id.ItemsList_lv);	
		itemsList.setOnItemClickListener(new PickItemClickListener(this));	    
	    
		searchBox=(EditText) findViewById(R.id.TypedLetter_et); 
		flagButton=(Button)findViewById(R.id.Flag_btn);
	
		//.................................
		try
		{
			Bundle bundle = this.getIntent().getExtras();
			title = bundle.getString("TITLE") ;
			type = bundle.getString("TYPE") ;
			// Can be null for non-city lists; only the CITY branch below uses it.
			countryName=bundle.getString("COUNTRY-NAME");
			items=bundle.getStringArray("ARRAY");			
		}
		catch (Exception e) {}
		//..............................
		
		//Check Items
		if(title==null || type==null || items==null)
		{
			ActivityUtils.showInfo(this, getString(R.string.Error_InList));
			finishWithResult(null);	//Error
			return;
		}
			
		//-------
		if(type.equals("CITY"))
		{
			flagButton.setVisibility(Button.VISIBLE);

			// When a flag is found for the country name, the country name replaces the given
			// title.
			if(locationHelper.setFlag(flagButton,countryName,true))
				titleView.setText(countryName);
			else
				titleView.setText(title);
		}
		else
		{
			flagButton.setVisibility(Button.GONE);
			titleView.setText(title);
		}

    	// Each row is built from the single-item layout, and its text goes into item_text_tv.
    	adapter = new ArrayAdapter<String>(this,R.layout.pref_loc_pick_item_single,R.id.item_text_tv,items);	
		itemsList.setAdapter(adapter);
		
		//TextChangeListener
		searchBox.addTextChangedListener(new SearchTextWatcher(this));
    }	
}
