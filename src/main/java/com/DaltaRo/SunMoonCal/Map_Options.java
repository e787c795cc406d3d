package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * This activity Displays Map Options to show or Hide items
 * 
 */
public class Map_Options extends Activity {

	// Variables
	private Bundle extras = null;
	private TextView titleView;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private CheckBox checkBox7;
	private String checkKey1;
	private String checkKey2;
	private String checkKey3;
	private String checkKey4;
	private String checkKey5;
	private String checkKey6;
	private String checkKey7;
		
	// Main Functions
	// ---------------
	
	// Function to Setup the CheckBox ("key#default#text")
	private String setupCheckBox(CheckBox box, String key) {
		String prefKey = "";

		// Get String
		String value = extras.getString(key, "");
		String[] parts = value.split("#");
		
		// An empty, missing or short extra (fewer than three parts) hides the box and returns an empty key.
		if (value.length() > 0 && parts.length > 2) {
			// Get Preferences
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Map_Options.this);
			
			// Setup Checkbox
			box.setVisibility(View.VISIBLE);				
							
			prefKey = parts[0];								
			// A saved preference wins over the default given in the extra.
			box.setChecked(sharedPref.getBoolean(prefKey, parts[1].equals("1") ? true : false));				
			box.setText(parts[2]);
		} else {			
			box.setVisibility(View.GONE);
		}
		
		return prefKey;
	}
	
	// Misc Actions
	// -------------
	
	// OK Button Clicked
	public void Compass_OK_onClick(View v) {
		// Get Preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Config Editor
		SharedPreferences.Editor prefEdit = sharedPref.edit();

		// All seven boxes are written under the keys returned by setupCheckBox; hidden ones have
		// the key "", which is dropped again below.
		prefEdit.putBoolean(checkKey1, checkBox1.isChecked());
		prefEdit.putBoolean(checkKey2, checkBox2.isChecked());
		prefEdit.putBoolean(checkKey3, checkBox3.isChecked());				
		prefEdit.putBoolean(checkKey4, checkBox4.isChecked());				
		prefEdit.putBoolean(checkKey5, checkBox5.isChecked());
		prefEdit.putBoolean(checkKey6, checkBox6.isChecked());
		prefEdit.putBoolean(checkKey7, checkBox7.isChecked());
		prefEdit.remove("");
		
		// Commit Changes
		prefEdit.commit();
		
		// Exit
		finish();
	}
	
	// Activity Events
	// ----------------
	
	// Activity Created
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.map_popup);
        
        // Get Controls
        titleView = (TextView)findViewById(R.id.Options_Title);
        checkBox1 = (CheckBox)findViewById(R.id.chkBox1);
        checkBox2 = (CheckBox)findViewById(R.id.chkBox2);
        checkBox3 = (CheckBox)findViewById(R.id.chkBox3);
        checkBox4 = (CheckBox)findViewById(R.id.chkBox4);
        checkBox5 = (CheckBox)findViewById(R.id.chkBox5);
        checkBox6 = (CheckBox)findViewById(R.id.chkBox6);
        checkBox7 = (CheckBox)findViewById(R.id.chkBox7);
        
        // Get Intent
        extras = getIntent().getExtras();
         
        // Title
        titleView.setText(extras.getString("Title").toString());               
                
        // Checkboxes
        checkKey1 = setupCheckBox(checkBox1, "1");
        checkKey2 = setupCheckBox(checkBox2, "2");
        checkKey3 = setupCheckBox(checkBox3, "3");
        checkKey4 = setupCheckBox(checkBox4, "4");
        checkKey5 = setupCheckBox(checkBox5, "5");
        checkKey6 = setupCheckBox(checkBox6, "6");
        checkKey7 = setupCheckBox(checkBox7, "7");
    }
}
