package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

import app.sunmoon.CalendarModel;

/**
 * This Activity displays the Help Page for the Calendar Activity
 * 
 */
public class Help_Calendar extends Activity {

	// Calculator Object
	CalendarModel calculator;
	
	// Variables
	private String helpType = "";
	
	// Main Functions
	// ---------------
		
	// Access the Layout and Fill in the Information
	private void loadHelpLayout() {
		// Only these four types pick a layout. Any other type has no help page, so the screen
		// closes before the allArea_ll lookup below.
		if (helpType.equals("ECLIPSE")) {
			setContentView(R.layout.help_ecl);
		} else if (helpType.equals("MOON-SIGHT")) {
			setContentView(R.layout.help_moon_sight);
		} else if (helpType.equals("SEASONS")) {
			setContentView(R.layout.help_seasons);
		} else if (helpType.equals("PRAYERS")) {
			setContentView(R.layout.help_prayers);
		} else { finish(); return; }
		
		// Adjust font size
		calculator.adjustFontSize((LinearLayout)findViewById(R.id.allArea_ll));		
	}
		
	// Activity Events
	// ----------------
	
	// Activity Created
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Define the Calculator Object
        calculator = new CalendarModel(this);
        
        // Get the Help Type
        try {
        	// Missing extras are swallowed, leaving helpType empty.
        	Bundle extras = getIntent().getExtras();
        	
        	helpType = extras.getString("TYPE");
        } catch (Exception e) { }
        
        // Load the Layout
        loadHelpLayout();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig);
        
        // Check Orientation
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	// Reload the Layout
        	loadHelpLayout();
		}
    }
}
