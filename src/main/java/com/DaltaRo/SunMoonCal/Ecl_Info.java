/*
 * Shows the eclipse results for the calculator's date as a table in the action-bar screen, and
 * lets the user switch between solar and lunar eclipses. displaySolarEclipses and
 * displayLunarEclipses flatten a list of eclipse objects into label/value string rows, a fixed
 * block of 14 or 18 rows per eclipse. They hand these rows to the matching populate method, which
 * clears Info_Table and rebuilds it, styling each row by its offset inside the block.
 * switchEclipseType starts an EclipseLoadTask for the chosen type and sets the title and the year
 * subtitle. solarMode holds the type the toggle item loads next and is flipped on each switch.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarData;
import app.sunmoon.CalendarModel;
import app.sunmoon.LunarEclipse;
import app.sunmoon.SolarEclipse;

/**
 * This activity displays the details of the calculated Eclipse
 * 
 */

public class Ecl_Info extends Activity {	
	
	// Calculator Objects
	CalendarModel calculator;
	CalendarData skyData;	
	
	// Others
	private int solarMode = 1; // the mode the toggle shows next: 0 solar, 1 lunar
	/**
	 * Titles from R.array.Info_Spinner; switchEclipseType reads index 0 for solar and 1 for lunar,
	 * and showModePicker lists them in the same order.
	 */
	private String[] spinnerItems;
	/**
	 * Looked up in onCreate; switchEclipseType hides it before every reload.
	 */
	private TableLayout dateTable; // Table that Displays the Date
	
	// Main Functions
	// ----------------------
	
	// Function to Switch Lunar and Solar Eclipses
	final void switchEclipseType(int _mode) {
		// Hide the Date Table
		dateTable.setVisibility(View.GONE);
		
		// Get date string
		String tmpDate = "" + calculator.year;		
		
		// Each branch stores the other type in solarMode, so the next toggle in
		// onOptionsItemSelected loads the opposite kind; e.g. mode 0 loads solar and leaves 1 for
		// lunar next.
		if (_mode == 0) {
			// Change the Mode
			solarMode = 1;
			
			// Set Ecl Type Icon
			ActivityUtils.setActionBarIcon(this, R.drawable.ecl_sol);
			
			// Load and Calculate the Data
			new EclipseLoadTask(this, this, 0).execute();			
		} else if (_mode == 1) {
			// Change the Mode
			solarMode = 0;
			
			// Set Ecl Type Icon
			ActivityUtils.setActionBarIcon(this, R.drawable.ecl_lun);
			
			// Load and Calculate the Data
			new EclipseLoadTask(this, this, 1).execute();
		}
		
		// Set Action Bar Title as the Selected Eclipse Mode		
		ActivityUtils.setActionBarTitle(this, spinnerItems[_mode]);

		// Set the Date
		ActivityUtils.setActionBarSubtitle(this, tmpDate);		
	}
	
	// Function to Fill the Table with the Solar Eclipses Data (14 Rows per Eclipse)
	static void displaySolarEclipses(Ecl_Info info, ArrayList list) {
		// Eclipse ii fills the block starting at row ii * 14, label in column 0 and value in
		// column 1. populateSolarTable styles rows by ii % 14, so this block size and row order
		// must match it. An empty list allocates no rows and never calls populateSolarTable, so
		// the table keeps its previous content.
		int size = list.size();
		String[][] data = new String[size * 14][2];
		int row = 0;
		
		for (int ii = 0; ii < size; ii++) {
			// The list is raw, so every element must be a SolarEclipse or the cast throws.
			SolarEclipse eclipse = (SolarEclipse) list.get(ii);
			
			data[row + 0][0] = info.getString(R.string.SolarEclipse);
			// Counter such as "2 / 3" for the second of three eclipses, shown as the block's title
			// row.
			data[row + 0][1] = (ii + 1) + " / " + size;
			data[row + 1][0] = info.getString(R.string.SunEclipseType);
			data[row + 1][1] = eclipse.eclTypeA;
			data[row + 2][0] = info.getString(R.string.Duration);
			data[row + 2][1] = eclipse.partialDuration;
			data[row + 3][0] = info.getString(R.string.Begins);
			data[row + 3][1] = eclipse.partialStartDate + "  " + eclipse.partialStartTime;
			data[row + 4][0] = info.getString(R.string.GreatestEcl);
			data[row + 4][1] = eclipse.peakDate + "  " + eclipse.peakTime;
			data[row + 5][0] = info.getString(R.string.Ends);
			data[row + 5][1] = eclipse.partialEndDate + "  " + eclipse.partialEndTime;
			data[row + 6][0] = info.getString(R.string.Gamma);
			data[row + 6][1] = "" + eclipse.gamma;
			data[row + 7][0] = info.getString(R.string.Magnitude);
			data[row + 7][1] = eclipse.magnitudeText;
			data[row + 8][0] = info.getString(R.string.Latitude);
			data[row + 8][1] = eclipse.latitudeText;
			data[row + 9][0] = info.getString(R.string.Longitude);
			data[row + 9][1] = eclipse.longitudeText;
			data[row + 10][0] = info.getString(R.string.Altitude);
			// A degree sign is appended to altitude and azimuth, so "35" shows as 35°.
			data[row + 10][1] = eclipse.altitudeText + "\u00b0";
			data[row + 11][0] = info.getString(R.string.Azimuth);
			data[row + 11][1] = eclipse.azimuthText + "\u00b0";
			data[row + 12][0] = info.getString(R.string.PathWidth);
			// A bare "-" is shown without a unit. Any other text gets a space and the R.string.km
			// text, e.g. "120" becomes "120" plus the unit.
			data[row + 12][1] = eclipse.pathWidthText.equals("-") ? "-" : eclipse.pathWidthText + " " + info.getString(R.string.km);
			data[row + 13][0] = info.getString(R.string.AdditionalInfo);
			// Offset 13 is the last row of the block and is drawn as the full-width observation
			// line.
			data[row + 13][1] = eclipse.eclTypeB;
			
			// Base text size is fontScale * 7.5; e.g. a fontScale of 2 gives 15 for labels, 16 for
			// times and duration and 19 for the title.
			info.populateSolarTable(data, info.calculator.fontScale * 7.5F);
			row += 14;
		}
	}
	
	// Function to Populate Data in a Table for Solar Eclipses
	final void populateSolarTable(String[][] _strData, float _fontSize) {
		TableLayout infoTable;
		TableRow tmpRow;
		
		TextView txtLabel;
		TextView txtColon;
		TextView txtValue;			
		
		// Labels
		String strLb;
		
		// Values
		String strVal;
		String strVal2;
		
		// Get Table
		infoTable = (TableLayout) findViewById(R.id.Info_Table);
		infoTable.setStretchAllColumns(true);
		infoTable.setShrinkAllColumns(true);
		// Clearing first makes every call rebuild the table from the whole array rather than
		// append to earlier rows.
		infoTable.removeAllViews();
		
		// The cast requires Info_Table's parent to be a LinearLayout. setMargins takes pixels, so
		// the 20 px margin is not scaled by screen density.
		LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams) infoTable.getLayoutParams();
		tLayoutParams.setMargins(20, 20, 20, 20);
		infoTable.setLayoutParams(tLayoutParams);
		
		// Create Custom Rows
		tmpRow = new TableRow(this);
		
		// Add Data to the Table
		for(int ii=0; ii < _strData.length; ii++) {
			
			// Title and Observation Text
			strVal = _strData[ii][1];
			
			// In a reversed layout the value goes into the first, right-aligned cell and the label
			// into the last, left-aligned cell. Title and observation rows use strVal directly and
			// are not swapped.
			if (ActivityUtils.isReversedLayout()) {
				// Swap the Label and Value Columns
				strLb = strVal;
				strVal2 = _strData[ii][0];
			} else {
				strLb = _strData[ii][0];
				strVal2 = strVal;
			}
					
			// Define a tableRow
			tmpRow = new TableRow(this);

			TableRow.LayoutParams tParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			
			tmpRow.setLayoutParams(tParams);
			tmpRow.setWeightSum(1f);
			tmpRow.setPadding(10, 1, 10, 1);

			// The offset inside the 14-row block picks the style: 0 is the title, 13 the
			// observation, and all others are label, colon and value cells.
			if (ii % 14 == 0) {
				// Main Title
				TableRow.LayoutParams tmpParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				tmpParams.weight = 1f;
				// Span 2 lets the single cell stretch over two columns instead of sitting in the
				// label column alone.
				tmpParams.span = 2;
				
				txtValue = new TextView(this);				
				txtValue.setLayoutParams(tmpParams);
				
				// The title is 4 sizes larger than the base, e.g. 19 for a base of 15.
				txtValue.setTextSize(4f + _fontSize);								
				txtValue.setText(strVal);								
				txtValue.setTextColor(Color.WHITE);
				txtValue.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				
				// The frame is drawn only behind title rows, which marks where each eclipse
				// starts.
				tmpRow.setBackgroundResource(R.drawable.frame);
				tmpRow.addView(txtValue);
			} else if (ii % 14 == 13) {
				// Observation
				TableRow.LayoutParams tmpParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				tmpParams.weight = 1f;
				tmpParams.span = 2;
				
				txtValue = new TextView(this);
				txtValue.setLayoutParams(tmpParams);
				
				txtValue.setTextSize(_fontSize);								
				txtValue.setText(strVal);								
				txtValue.setTextColor(Color.rgb(192, 192, 192));
				txtValue.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			
				tmpRow.addView(txtValue);				
			} else {
				// Label
				txtLabel = new TextView(this);				
				txtLabel.setTextSize(_fontSize);								
				txtLabel.setText(strLb);								
				txtLabel.setTextColor(Color.rgb(240, 240, 204));
				txtLabel.setGravity(Gravity.RIGHT);				
				txtLabel.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
				
				tmpRow.addView(txtLabel);
				
				txtColon = new TextView(this);				
				txtColon.setTextSize(_fontSize);								
				txtColon.setText(":");								
				txtColon.setTextColor(Color.rgb(240, 240, 204));
				txtColon.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);			
				tmpRow.addView(txtColon);
				
				// Values
				txtValue = new TextView(this);				
				txtValue.setTextSize(_fontSize);								
				txtValue.setText(strVal2);								
				txtValue.setTextColor(Color.rgb(204, 204, 204));			
			
				// Offsets 3 and 5 are Begins and Ends in displaySolarEclipses and are shown one
				// size larger in yellow. Offset 2 is Duration, in peach. Reordering rows there
				// must be mirrored here.
				if (ii % 14 == 3 || ii % 14 == 5) {
					// Begin and End Times
					txtValue.setTextSize(1f + _fontSize);								
					txtValue.setTextColor(Color.rgb(255, 255, 128));
				} else if (ii % 14 == 2) {
					// Duration
					txtValue.setTextSize(1f + _fontSize);								
					txtValue.setTextColor(Color.rgb(255, 224, 192));
				}
				
				txtValue.setGravity(Gravity.LEFT);				
				txtValue.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
				
				tmpRow.addView(txtValue);
			}
			
			// Every solar row is added, including ones with an empty or "-" value, unlike
			// populateLunarTable, which filters them.
			infoTable.addView(tmpRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			
			// Add a Spacing Row
			tmpRow = new TableRow(this);
			// An empty row is added after each data row as a separator.
			tmpRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			tmpRow.setPadding(0, 0, 0, 0);
			
			infoTable.setBackgroundResource(R.drawable.round_frame_transparent);			
			infoTable.addView(tmpRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));	
		}
	}
	
	// Function to Fill the Table with the Lunar Eclipses Data (18 Rows per Eclipse)
	static void displayLunarEclipses(Ecl_Info info, ArrayList list) {
		// Same scheme as the solar version, with 18 rows per eclipse at offset ii * 18. An empty
		// list leaves the table untouched.
		int size = list.size();
		String[][] data = new String[size * 18][2];
		int row = 0;
		
		for (int ii = 0; ii < size; ii++) {
			// Every element must be a LunarEclipse or the cast throws.
			LunarEclipse eclipse = (LunarEclipse) list.get(ii);
			
			data[row + 0][0] = info.getString(R.string.LunarEclipse);
			// Counter written without spaces, e.g. "1/2".
			data[row + 0][1] = (ii + 1) + "/" + size;
			data[row + 1][0] = info.getString(R.string.MoonEclipseType);
			data[row + 1][1] = eclipse.typeA;
			data[row + 2][0] = info.getString(R.string.Duration);
			data[row + 2][1] = eclipse.durationText;
			data[row + 3][0] = info.getString(R.string.PartialDuration);
			data[row + 3][1] = eclipse.partialDurationText;
			data[row + 4][0] = info.getString(R.string.TotalDuration);
			data[row + 4][1] = eclipse.totalDurationText;
			data[row + 5][0] = info.getString(R.string.Begins);
			data[row + 5][1] = eclipse.startDate + "  " + eclipse.startTime;
			data[row + 6][0] = info.getString(R.string.PartialBegins);
			data[row + 6][1] = eclipse.partialStartDate + "  " + eclipse.partialStartTime;
			data[row + 7][0] = info.getString(R.string.TotalBegins);
			data[row + 7][1] = eclipse.totalStartDate + "  " + eclipse.totalStartTime;
			data[row + 8][0] = info.getString(R.string.GreatestEcl);
			data[row + 8][1] = eclipse.peakDate + "  " + eclipse.peakTime;
			data[row + 9][0] = info.getString(R.string.TotalEnds);
			data[row + 9][1] = eclipse.totalEndDate + "  " + eclipse.totalEndTime;
			data[row + 10][0] = info.getString(R.string.PartialEnds);
			data[row + 10][1] = eclipse.partialEndDate + "  " + eclipse.partialEndTime;
			data[row + 11][0] = info.getString(R.string.Ends);
			data[row + 11][1] = eclipse.endDate + "  " + eclipse.endTime;
			data[row + 12][0] = info.getString(R.string.Gamma);
			data[row + 12][1] = eclipse.gammaText;
			data[row + 13][0] = info.getString(R.string.Lunar_PenumbralMag);
			data[row + 13][1] = eclipse.penumbralMagnitudeText;
			data[row + 14][0] = info.getString(R.string.Lunar_UmbralMag);
			data[row + 14][1] = eclipse.umbralMagnitudeText;
			data[row + 15][0] = info.getString(R.string.Latitude);
			data[row + 15][1] = eclipse.latitudeText;
			data[row + 16][0] = info.getString(R.string.Longitude);
			data[row + 16][1] = eclipse.longitudeText;
			data[row + 17][0] = info.getString(R.string.AdditionalInfo);
			data[row + 17][1] = eclipse.typeB;
			
			// Same base size as the solar table: fontScale * 7.5.
			info.populateLunarTable(data, info.calculator.fontScale * 7.5F);
			row += 18;
		}
	}
	
	// Function to Populate Data in a Table for Lunar Eclipses
	final void populateLunarTable(String[][] _strData, float _fontSize) {
		TableLayout infoTable;
		TableRow tmpRow;
		
		TextView txtLabel;
		TextView txtColon;
		TextView txtValue;			
		
		// Labels
		String strLb;
		
		// Values
		String strVal;
		String strVal2;
		
		// Get Table
		infoTable = (TableLayout) findViewById(R.id.Info_Table);
		infoTable.setStretchAllColumns(true);
		infoTable.setShrinkAllColumns(true);
		infoTable.removeAllViews();
		
		LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams) infoTable.getLayoutParams();
		tLayoutParams.setMargins(20, 20, 20, 20);
		infoTable.setLayoutParams(tLayoutParams);
		
		// Create Custom Rows
		tmpRow = new TableRow(this);
		
		// Add Data to the Table
		for(int ii=0; ii < _strData.length; ii++) {
			
			// Title and Observation Text
			strVal = _strData[ii][1];
			
			// The filter below tests strVal, the value column, even when the cells are swapped
			// here.
			if (ActivityUtils.isReversedLayout()) {
				// Swap the Label and Value Columns
				strLb = strVal;
				strVal2 = _strData[ii][0];
			} else {
				strLb = _strData[ii][0];
				strVal2 = strVal;
			}
					
			// Define a tableRow
			tmpRow = new TableRow(this);

			TableRow.LayoutParams tParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			
			tmpRow.setLayoutParams(tParams);
			tmpRow.setWeightSum(1f);
			tmpRow.setPadding(10, 1, 10, 1);
		
			// Offset 0 is the title and offset 17 the observation row; all others get label, colon
			// and value cells.
			if (ii % 18 == 0) {
				// Main Title
				TableRow.LayoutParams tmpParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				tmpParams.weight = 1f;
				tmpParams.span = 2;
				
				txtValue = new TextView(this);				
				txtValue.setLayoutParams(tmpParams);
				
				txtValue.setTextSize(4f + _fontSize);								
				txtValue.setText(strVal);								
				txtValue.setTextColor(Color.WHITE);
				txtValue.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				
				tmpRow.setBackgroundResource(R.drawable.frame);
				tmpRow.addView(txtValue);
			} else if (ii % 18 == 17) {
				// Observation
				TableRow.LayoutParams tmpParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				tmpParams.weight = 1f;
				tmpParams.span = 2;
				
				txtValue = new TextView(this);
				txtValue.setLayoutParams(tmpParams);
				
				txtValue.setTextSize(_fontSize);								
				txtValue.setText(strVal);								
				txtValue.setTextColor(Color.rgb(192, 192, 192));
				txtValue.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			
				tmpRow.addView(txtValue);
			} else {
				// Label
				txtLabel = new TextView(this);				
				txtLabel.setTextSize(_fontSize);								
				txtLabel.setText(strLb);								
				txtLabel.setTextColor(Color.rgb(240, 240, 204));
				txtLabel.setGravity(Gravity.RIGHT);				
				txtLabel.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
				
				tmpRow.addView(txtLabel);
				
				txtColon = new TextView(this);				
				txtColon.setTextSize(_fontSize);								
				txtColon.setText(":");								
				txtColon.setTextColor(Color.rgb(240, 240, 204));
				txtColon.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);			
				tmpRow.addView(txtColon);
				
				// Values
				txtValue = new TextView(this);				
				txtValue.setTextSize(_fontSize);								
				txtValue.setText(strVal2);								
				txtValue.setTextColor(Color.rgb(204, 204, 204));			
			
				// Offsets 5 and 11 are Begins and Ends and are shown larger in cyan. Offset 2 is
				// Duration, in peach. The partial and total begin/end rows at offsets 6, 7, 9 and
				// 10 keep the default grey.
				if (ii % 18 == 5 || ii % 18 == 11) {
					// Begin and End Times
					txtValue.setTextSize(1f + _fontSize);								
					txtValue.setTextColor(Color.rgb(128, 255, 255));
				} else if (ii % 18 == 2) {
					// Duration
					txtValue.setTextSize(1f + _fontSize);								
					txtValue.setTextColor(Color.rgb(255, 224, 192));
				}
				
				txtValue.setGravity(Gravity.LEFT);				
				txtValue.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
				
				tmpRow.addView(txtValue);				
			}
			
			// Add Row to Table
			if (strVal != null && strVal.trim().length() > 0 && !strVal.trim().equals("-")) {
				// A row and its spacer are added only when the value is non-null, not blank and
				// not "-" after trimming; e.g. a totalDurationText of " - " drops the total
				// duration row. Views built for a skipped row are discarded.
				infoTable.addView(tmpRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				
				// Add a Spacing Row
				tmpRow = new TableRow(this);
				tmpRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				tmpRow.setPadding(0, 0, 0, 0);
				
				infoTable.addView(tmpRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	// Misc Actions
	// -------------
	
	// Pick Calculation Mode
	public final void showModePicker() {
		// The dialog lists spinnerItems in array order, so a list position equals the index
		// switchEclipseType uses for its title.
		ArrayAdapter<String> modeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, spinnerItems);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_info_page);		
		builder.setAdapter(modeArrayAdapter, new ModeDialogListener(this));
		builder.create().show();
	}
	
	// Activity Events
	// ----------------
	
	// Activity Created
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById. The calculator is created before skyData
        // and before the date is set. The JD extra is parsed with Double.valueOf, and missing
        // extras, a missing key or non-numeric text all throw and fall back to the current time.
        // The first load is posted on a Handler to run 1000 ms later.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ecl_info);

       	// Set Action Bar Options
    	ActionBar mActionBar = getActionBar();
    	mActionBar.show();

    	// Set bgr
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));

        // Set OnClick Listener
        View decorView = findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
        
        // The platform title view may not be found, so the click listener is attached only when it
        // exists.
        if (decorView != null) {
        	decorView.setOnClickListener(new TitleClickListener(this));
        }
        
        invalidateOptionsMenu();
        
        // Define the Calculator Object
        calculator = new CalendarModel(this);        
        // CalendarData is built from this calculator, so it needs the calculator created first.
        skyData = new CalendarData(calculator);
        
        // Get Array List
        spinnerItems = getResources().getStringArray(R.array.Info_Spinner);

		// Set Action Bar Title as "Please Wait ..."
        ActivityUtils.setActionBarTitle(this, getString(R.string.PleaseWait));
        
		// Set Action Bar Subtitle to empty
        ActivityUtils.setActionBarSubtitle(this, "");

        // Get Table
        dateTable = (TableLayout) findViewById(R.id.Date_Table);       
        
        // Get Date
        try {
        	// Get Date
			calculator.setFromJulian(Double.valueOf(getIntent().getExtras().getString("JD")));
		} catch (Exception e1) {
			// Set Date/Time as Now
			calculator.setToNow();
		}

        // Load and Calculate the Data (Delay +1s)
		new Handler().postDelayed(new DelayedStartTask(this), 1000);
    }

    @Override
    protected void onStart() {
    	// onStart runs on every return to the screen, so preference changes made elsewhere are
    	// reloaded. It also runs right after onCreate, before the delayed first load.
    	super.onStart();
    	
    	// Update Prefs
    	calculator.loadPreferences();
    }
    
    // A tap on the note under the table explains its times, as in Ecl_Year_Details
    public void onClickHandler(View view) {
    	// Replacing each "\n" with "\n\n" turns every line of the TimeIsGlobal text into its own
    	// paragraph.
    	if (view.getId() == R.id.warning_tv) AppUtils.showMessageDialog(this, "", getString(R.string.TimeIsGlobal).replace("\n", "\n\n"), true);
    }

    // Create Menu Options
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ecl_info, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    
    // Prepare Menu Options
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle Items' selection with a switch-case
    	boolean blnRet = true;
    	
        switch (item.getItemId()) {        				   	
		    // Passes the stored next type. With solarMode at its initial 1, the first tap loads
		    // lunar eclipses unless a switch has run before.
		    case R.id.ToggleEclipseMode:		    	
		    	// Switch Between Lunar and Solar Eclipse Info
		    	switchEclipseType(solarMode);
		    	break;
		    case R.id.ShareText:
		    	// The share heading joins title and subtitle with " - ", e.g. title T and year
		    	// 2031 give "T - 2031", and is followed by the Info_Table contents.
		    	ActivityUtils.shareTableText(this, getActionBar().getTitle() + " - " + getActionBar().getSubtitle(), (TableLayout) findViewById(R.id.Info_Table), false, 1);
		    	break;    	    	
        	default:
        		// False lets the default menu handling deal with other items.
        		blnRet = false;
			break;
		}
        
        return blnRet;
    }
}
