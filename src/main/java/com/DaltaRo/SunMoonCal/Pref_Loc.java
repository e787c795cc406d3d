/*
 * Shows the saved location (country, city or area, latitude, longitude and time-zone offset) on
 * buttons and lets the user change it. Each value button keeps its raw value string as its tag and
 * a formatted form as its text, and saveLocation and saveSetting store those strings, so every
 * display update must set both. Country and city picks go to Pref_Loc_Pick and come back through
 * onActivityResult, which reads the country's asset file under CC/ and applies a matching or first
 * line. Typed values go through showSearchDialog, which stores searchType, and applyInput
 * dispatches on it. The "MODE" extra hides panels or, in search mode, opens the search dialog at
 * once and lets an empty entry close the screen.
 */
package com.DaltaRo.SunMoonCal;

import app.sunmoon.CalendarModel;
import app.sunmoon.CountryFlags;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Pref_Loc extends Activity 
{	
	 /**
	  * Shared model, created in onCreate and reloaded before each view rebuild; it supplies the
	  * coordinate format, the line decoder for asset files and the saved location that
	  * showSavedLocation displays.
	  */
	 private CalendarModel settings; 
	 /**
	  * Read only by showSaveLocationDialog, which builds its message from the country, city and
	  * coordinates held here.
	  */
	 LocationInfo locationInfo;
	 /**
	  * Builds asset file names, display names and flags from country names and codes.
	  */
	 CountryFlags locationHelper;
	 
	 /**
	  * saveLocation takes country and city from the button text, and latitude, longitude and
	  * offset from the button tags.
	  */
	 Button countryButton,
	 	    	cityButton,
				latitudeButton,
				longitudeButton,
				gmtButton;
	    
	 /**
	  * Set by showSearchDialog from its opt argument and read by applyInput when the entry is
	  * applied: 0 search, 1 city, 2 latitude, 3 longitude, 4 time zone.
	  */
	 int searchType=0;
	 
	 /**
	  * Looked up again on every setupViews call, because each call inflates a new layout.
	  */
	 private LinearLayout mainLayout,
			 				countryCityLayout,
			 				coordinatesLayout;
   
	//-------- EDIT MODE ---------------------------------------
	private int mode=0;   	//0-full edit mode	//1-edit country only	//2-edit coordinates only	//3-search mode    
	
    
    //==========================================
    //					The Options Menu
    //==========================================  
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Item id 0 is the only id that onOptionsItemSelected handles.
    	menu.add(0, 0, 0,R.string.Settings).setIcon(R.drawable.ic_settings);
    	return super.onCreateOptionsMenu(menu);
    }
	
	//==========================================
    //					Menu
    //==========================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	    boolean result;
	    // Any other id returns false, so the item is left to other handlers.
	    switch (item.getItemId()) 
	    {
	        case 0:
	        	startActivity(new Intent(this,Pref_Main.class));
	        	result=true;
	        	break;
	        default:
	            result=false;
	            break;
	    }
	    return result;     		
	}

	/**
	 * Accepts values from -maxValue to +maxValue inclusive; for example, 90 accepts -90 through
	 * 90. Out-of-range or non-numeric input only shows a message, and nothing is saved.
	 */
	void setCoordinateValue(Button pressedButton,String inputText, String keyName, String text, int maxValue, boolean isGMT)
	{
		// Text that does not parse becomes NaN, and every comparison with NaN is false, so "abc"
		// falls through to the range message.
		Double value; try { value=Double.valueOf(inputText); } catch (NumberFormatException e) { value=Double.NaN; }      	
		// Both ends are inclusive: with maxValue 14, "-14" and "14" pass and "14.5" is rejected.
		if(value>=-maxValue && value<=maxValue)
		{
			// The offset has its own formatter; for the others, maxValue 90 marks latitude and 180
			// marks longitude.
			if(isGMT) setGmtButton(inputText);
			else setButtonValue(pressedButton,inputText,maxValue==90);

			// The typed text is stored as entered, so "+45.50" is saved in that form rather than
			// as a normalized number.
			ActivityUtils.saveSetting(this, keyName, inputText);
		}
		else
			showMessageDialog(text,getString(R.string.WrongValue)+ "!\n\n( -"+maxValue+"  ...  +"+maxValue+" )");
	}
	
	//==========================================
	//          Set the Display of the Value
	//==========================================
	//For numbers only
	//Value must be String
	//Tag must be String
	private void setButtonValue(Button pressedButton,String inputText, boolean isLatitude)
	{
		// The tag keeps the exact string so that saveLocation can write it back unchanged.
		pressedButton.setTag(inputText);
		
		// Throws NumberFormatException on non-numeric text; both callers pass text that parses,
		// either range-checked input or a double turned into a string.
		double value=Double.valueOf(inputText);
		// The displayed form depends on settings.coordinatesFormat, and isLatitude tells the
		// formatter which axis it is.
		pressedButton.setText(ActivityUtils.formatCoordinate(value,settings.coordinatesFormat,isLatitude));
	}
	
	//--------------------------CountryCodesFileRead---------------------------
	private void applyLocationFromFile(String areaName)
	{
		// Starts at 1 and goes up after each decoded line, so on a read failure the message names
		// the line being read; for example, after two lines are decoded it reports L:3.
		int lineCounter=1;
		Boolean found=false;
		
		// The file name comes from the country button's text, so that text must already hold the
		// new country; onActivityResult sets it before calling with an empty name.
		String file="CC/_"+locationHelper.countryFileName(countryButton.getText().toString());
		
			
		//########### Open File TO READ
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(file))))
			{

				String temp=null;
				
				 while((temp = reader.readLine()) != null)
				 {
					 try
					 {
						 temp=temp.trim();
						 // If a line fails to decode, the exception text is shown and reading
						 // stops; found stays false, so the not-found message follows as well.
						 temp=settings.decrypt(temp);
						 
						 lineCounter++;
					 }
					 catch(Exception ex) 
					 {
						 ActivityUtils.showInfo(this, ex.toString());
						 break;
					 }

					 String[] tokens=temp.split(";");  //[ Name;Latitude;Longitude;GMT ]
						
					 // Lines with fewer than four fields are skipped.
					 if(tokens.length<4)
						 continue;
						
					 // Exact, case-sensitive match of the whole first field.
					 if(areaName.equals(tokens[0])) //Area
					 {    
						// The fourth field is divided by 60 before it is shown; for example, 330
						// gives an offset of 5.5.
						showLocation(countryButton.getText().toString(),tokens[0],Double.valueOf(tokens[1]),Double.valueOf(tokens[2]),Double.valueOf(tokens[3])/60);
						
						// saveLocation reads back the buttons that showLocation has just filled,
						// so it must come second.
						saveLocation();
						found=true;
						break;
					 }
					 else if(areaName.length()==0)
					 {
						 // An empty areaName, as sent after a country pick, takes the first line
						 // with at least four fields.
						 showLocation(countryButton.getText().toString(),tokens[0],Double.valueOf(tokens[1]),Double.valueOf(tokens[2]),Double.valueOf(tokens[3])/60);

						 saveLocation();
						 
						 found=true;
						 break;
					 }
				 }
			} 
			catch (IOException e) 
	    	{
				// Shown when the asset cannot be opened or read; found is still false, so the
				// not-found message also follows.
				ActivityUtils.showInfo(this,getString(R.string.Error_InFile)+"\""+file+"\"\n(L:"+lineCounter+")" );
			}

			// Also reached after a decode failure or an IO error, so two messages can appear one
			// after the other.
			if(found==false)
				ActivityUtils.showInfo(this,getString(R.string.Error_InFile)+"\""+file+"\"\n("+getString(R.string.NotFound)+")" );

	}

	//==========================================
	//	           The Search/Find Dialog	
	//==========================================
	//type:0-Numbers	//other-Text
	//opt:0-search location	//1-city name	//2-latitude	//3-longitude	//4-time zone
	final void showSearchDialog(String title, Button pressedButton, int type, int opt)
    {
    	// Stored before the dialog opens, so applyInput later knows which field the typed text
    	// belongs to.
    	searchType=opt;
    	
    	String text=null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// With a button, its raw tag value fills the field and the message. Without one, the title
		// itself fills the field and the dialog is titled Search; onCreate uses this path in
		// search mode.
		if(pressedButton!=null)
		{
			// The tag is set by setButtonValue or setGmtButton, which showSavedLocation runs after
			// every view rebuild.
			text=pressedButton.getTag().toString();
			
			builder.setMessage("( " +text+ " )");
		 	builder.setTitle(title);
		}
		else
		{
			text=title;
			builder.setTitle(getString(R.string.Search));
		}

		final  EditText input = new EditText(this);
		input.setText(text);
		
		// Type 0 gets a numeric keyboard that allows a sign and a decimal point; any other type
		// keeps the default text input.
		if(type==0)
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		builder.setView(input);

	 	//----- Values acceptence ok or no -------------------------------------
		builder.setPositiveButton(getString(R.string.OK), new SearchOkListener(this,input));
		builder.setNegativeButton(getString(R.string.Cancel), new SearchCancelListener(this));
	    // The same key listener class is also used by the save-location dialog.
	    builder.setOnKeyListener(new SearchKeyListener(this));		
	 
		builder.show();
    }
   	           	
	//-----------------show message dialog--------------------------------------	
	private void showMessageDialog(String title,String text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

	 	builder.setTitle(title);
		builder.setMessage(text);

	 	builder.setPositiveButton(R.string.OK, new MessageOkListener(this));
	 	
	 	builder.show();
	}
	
	//-------------------- Names listed in an asset file --------------------
	final List listEntries(String file)
	{
		List arrayList=new ArrayList();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("CC/"+file))))
		{

			String temp=null;
			
			 while((temp = reader.readLine()) != null)
			 {
				 try
				 {
					 temp=temp.trim();
					 temp=settings.decrypt(temp);
					 
				 }
				 catch(Exception ex) {}

				 String[] tokens=temp.split(";");  //[ Name;Latitude;Longitude;GMT ]

				 // Three fields are enough here, but applyLocationFromFile needs four, so a
				 // three-field line can be listed and yet be skipped when it is applied.
				 if(tokens.length<3)
					 continue;
				
				 arrayList.add(tokens[0]);
			 }
		}
		catch (IOException e){}
		
		return arrayList;
	}
	
	//--------------------------------------
	final void showLocation(String countryName,String cityName,double latitude, double longitude, double GMT)
	{
		// An empty code shows "--" on the button, and the flag is still set with that empty code.
		String countryCode=CountryFlags.countryCode(countryName);
		String city=cityName.trim();
		
		if(countryCode.length()>0) countryButton.setText(locationHelper.displayName(countryCode));
		else countryButton.setText("--");
		
		locationHelper.setFlag(countryButton,countryCode,true);
		
		if(city.length()>0) cityButton.setText(city);
		else cityButton.setText("--");
		
		
		// The double becomes its Java string form (45.5 gives "45.5"), and that string is what
		// saveLocation later stores.
		setButtonValue(latitudeButton,latitude+"",true);
        setButtonValue(longitudeButton,longitude+"",false);
        setGmtButton(GMT+"");
     }
	
	//--------------------------------------
	private void setupViews()
	{
		//Reload font, style
		settings.reloadSettings();			
		
		// The layout is inflated again, so every view field below has to be looked up again.
		this.setContentView(R.layout.pref_loc);
		
        ScrollView sv=(ScrollView) findViewById(R.id.main_sv);
		mainLayout=(LinearLayout) findViewById(R.id.main_ll);
		countryCityLayout=(LinearLayout) findViewById(R.id.CountrAndCity_ll);
		coordinatesLayout=(LinearLayout) findViewById(R.id.CoordinatesAndTimeZone_ll);
				
		//-------------------------------
		countryButton=(Button) findViewById(R.id.Country);
		cityButton=(Button) findViewById(R.id.City);
		latitudeButton=(Button) findViewById(R.id.Latitude);
		longitudeButton=(Button) findViewById(R.id.Longitude);
		gmtButton=(Button) findViewById(R.id.GMT_btn);
		
		//---Set country panel width
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // The country panel width is the difference between the screen sides; for example, 1280 by
	    // 720 gives 560 pixels.
	    int width = display.getWidth();
	    int height = display.getHeight();	    
		int difference=Math.abs(width-height);
		countryCityLayout.getLayoutParams().width=difference;
    	
		//---SetFontSize
		settings.applyFontSize(this, mainLayout,8f);	
		
    	// Mode 1 hides the coordinates, mode 2 hides country and city, and mode 3 hides the whole
    	// scroll view so that only the dialogs remain.
    	switch (mode)
    	{
    		case 0:	break;
	    	case 1:	coordinatesLayout.setVisibility(LinearLayout.GONE); break;    		
    		case 2:	countryCityLayout.setVisibility(LinearLayout.GONE);	break;
    		case 3:
    	        sv.setVisibility(LinearLayout.GONE);
    			break;
    	}
	}

	//-----------------------------------------
	private void showSavedLocation()
    {
    	// Runs after setupViews in onResume and onConfigurationChanged, because the newly inflated
    	// buttons have no text or tags yet.
    	showLocation(	settings.countryName,
    					settings.cityName,
		 				settings.latitude,
		 				settings.longitude,
		 				settings.timeZone);
    }
    
  //-----------------------------------------
  	final void setGmtButton(String value)
  	{
  		// The tag keeps the raw offset string, and the button text shows the formatted offset.
  		gmtButton.setTag(value);
  		
		double GMT=Double.valueOf(value);
		gmtButton.setText(ActivityUtils.formatGmt(GMT));
    }
    
    //-----------------------------------------
  	private boolean finishOnBack=false;
    /**
     * finishOnBack is set only in LOC-SEARCH mode, so in every other mode this does nothing.
     */
    final void finishIfSearchMode() {if(finishOnBack)finish();}

	//-----------------------------------------
	String[] gmtList=null;

	/**
	 * The text handed to LocationSearchTask; it is "" until a search is made, and that is what
	 * onCreate passes to prefill the search dialog.
	 */
	String pendingLocation="";	

	/**
	 * Country and city can be the "--" placeholder that showLocation writes when a value is empty.
	 */
	final void saveLocation()
	{
		//location info
		ActivityUtils.saveLocation(	this,
							countryButton.getText().toString(),
							cityButton.getText().toString(),
							latitudeButton.getTag().toString(),
							longitudeButton.getTag().toString(),	
							gmtButton.getTag().toString());
	}

	//-----------------------------------------
	static void showTimeZoneEditor(Pref_Loc activity, String title, Button pressedButton)
	{
		// Numeric input with opt 4, so applyInput range-checks the value as a time zone, from -14
		// to 14.
		activity.showSearchDialog(title, pressedButton, 0, 4);
	}

	/**
	 * Static entry point to the private showMessageDialog.
	 */
	static void showMessage(Pref_Loc activity, String title, String text)
	{
		activity.showMessageDialog(title, text);
	}

	//-----------------------------------------
	static void showSaveLocationDialog(Pref_Loc activity)
	{
		// Asks whether to save the location held in locationInfo, showing its country, city and
		// coordinates; Yes and No each have their own listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getString(R.string.SaveNewLocation));
		builder.setMessage(activity.locationInfo.countryName+"\n"+activity.locationInfo.cityName+"\n("
				+activity.locationInfo.latitude+" , "+activity.locationInfo.longitude+")\n");
		builder.setCancelable(true);

		builder.setPositiveButton(activity.getString(R.string.Yes), new SaveLocationYesListener(activity));
		builder.setNegativeButton(activity.getString(R.string.No), new SaveLocationNoListener(activity));
		// Uses the same key listener as the search dialog.
		builder.setOnKeyListener(new SearchKeyListener(activity));

		builder.create().show();
	}

	//-----------------------------------------
	//Applies the text typed in the search/edit dialog according to searchType
	static void applyInput(Pref_Loc activity, String input)
	{
		// Empty text closes the screen only in search mode; the switch below still runs, and only
		// case 0 checks the length.
		if(input.length()<=0)
			activity.finishIfSearchMode();

		switch(activity.searchType)
		{
			// The activity is passed both as the context and as the owner; the empty Context array
			// satisfies the task's varargs execute.
			case 0:
				activity.pendingLocation=input;
				if(activity.pendingLocation.length()>0)
					new LocationSearchTask(activity,activity,activity.pendingLocation).execute(new Context[0]);
				break;

			case 1:
				activity.cityButton.setText(input);
				// City text is shown and saved as typed, with no check.
				ActivityUtils.saveSetting(activity, "GPS_LocationAdd", input);
				break;

			case 2:
				// The ranges are ±90 for latitude, ±180 for longitude and ±14 for the time zone.
				activity.setCoordinateValue(activity.latitudeButton,input,"GPS_Latitude",activity.getString(R.string.Latitude),90,false);
				break;

			case 3:
				activity.setCoordinateValue(activity.longitudeButton,input,"GPS_Longitude",activity.getString(R.string.Longitude),180,false);
				break;

			case 4:
				activity.setCoordinateValue(activity.gmtButton,input,"GPS_TimeZone",activity.getString(R.string.TimeZone),14,true);
				break;
		}
	}
    
    //==========================================
    //				GMT 
    //==========================================
    public final void showGmtDialog()
    {
		// A whole-number offset can match one entry in the list below; a fractional one such as
		// 5.5 equals no integer, so no entry is marked.
		double SystemGMT=ActivityUtils.systemGmtOffset();
		gmtList=new String[29];			
				
		int i=0;
		// Builds 29 entries from -14 to 14: -14 gives "GMT-14", 0 gives plain "GMT", and 3 gives
		// "GMT+3".
		for (int gmt=-14;gmt<15;gmt++)
			gmtList[i++]="GMT" + (gmt>0 ? "+" : "") + (gmt!=0 ? gmt : "") + (SystemGMT==gmt ? "  = System GMT" : "");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, gmtList);

	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.TimeZone));
		builder.setIcon(R.drawable.ic_gps);
		
		builder.setAdapter(adapter,new GmtPickListener(this)).create().show();
    }
    
    /**
     * Type 0 lists countries, type 1 lists the cities of the country on the button, and any other
     * type is labelled OTHERS; the choice returns through onActivityResult.
     */
    public final void openPicker(String[] template,int type)
    {
		Bundle bundle = new Bundle();
		
		switch(type)
		{
			case 0:
				bundle.putString("TITLE", getString(R.string.Country));
				bundle.putString("TYPE", "COUNTRY");
				break;
				
			case 1:
				bundle.putString("TITLE", getString(R.string.City_Area));
				bundle.putString("TYPE","CITY");
				bundle.putString("COUNTRY-NAME",countryButton.getText().toString());
				break;
				
			default:
				bundle.putString("TITLE", getString(R.string.app_name));
				bundle.putString("TYPE", "OTHERS");
				break;
		}
		// The passed array becomes the list shown by Pref_Loc_Pick.
		bundle.putStringArray("ARRAY",template);

		//........................................

		Intent intent = new Intent(getBaseContext(), Pref_Loc_Pick.class);
		intent.putExtras(bundle);
		// Request code 1; onActivityResult looks only at the result code.
		startActivityForResult(intent,1); 	//Used for onActivityResult
    }

    //==========================================
    //				
    //==========================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only RESULT_OK is handled, so a cancelled pick leaves everything as it was.
    	switch (resultCode)
        {
        	case RESULT_OK:
        		String itemType,itemText;

        		itemType=data.getStringExtra("TYPE");
     			itemText=data.getStringExtra("SELECTION-TEXT");	//Selected Item

        		// The picker sends TYPE back unchanged. A country sets the button and takes the
        		// first line of its file; a city is looked up by name in the current country's
        		// file.
        		if(itemType.equals("COUNTRY"))
        		{
        			countryButton.setText(itemText);
        			applyLocationFromFile("");
        		}
        		else
        			applyLocationFromFile(itemText);
        	break;
        }
    }
    
    //==========================================
    // 		        onClick
    //==========================================
    public void onClickHandler(View view)
    {
    	String title;
    	
        switch (view.getId())
        {
        	case R.id.Menu: openOptionsMenu(); break;

        	//--button selection dialog	
	    	case R.id.Country:
	    		new CountryListTask(this,this,0).execute();
	    		break;

	    	case R.id.City:
	    		new CountryListTask(this,this,1).execute();
	    		break;	

        	//--edit text dialog	
	    	case R.id.Latitude:
	    		title=getString(R.string.Latitude);
				showSearchDialog(title,latitudeButton,0,2);
	    		break;			

        	//--edit text dialog	
	    	case R.id.Longitude:
	    		title=getString(R.string.Longitude);
				showSearchDialog(title,longitudeButton,0,3);
	    		break;

            //--------------------------------	            
	    	case R.id.GMT_btn:
    			// Entry 1 gets the system offset added to it; for example, 2.0 gives "(+2.0)" and
    			// -5.0 gives "(-5.0)". The array needs at least two entries.
    			String[] menuGMT=getResources().getStringArray(R.array.GMT_MenuList);
    			
    			double SystemGMT=ActivityUtils.systemGmtOffset();
    			menuGMT[1]=menuGMT[1]+" ("+(SystemGMT>0 ? "+" + SystemGMT : SystemGMT)+")";
    			
				ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,menuGMT);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle(getString(R.string.GMT));
		    	builder.setAdapter(adapter,new GmtMenuListener(this)).create().show();
	        break;              
        }
    }   
    
	//==========================================
	//				Screen Orientation	
	//==========================================
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
		// A rotation rebuilds the layout for the new orientation and refills it from the saved
		// settings.
		super.onConfigurationChanged(newConfig);
	  
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
			|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			this.setupViews();
			this.showSavedLocation();
		}  
    }

    //==========================================
    //			ON-CREATE
    //==========================================
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
     	// Must come before setContentView, because Android rejects window features that are
     	// requested after content is set.
     	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       	this.setContentView(R.layout.pref_loc);

    	// locationHelper is built from settings, so settings must exist first.
    	settings = new CalendarModel(this);
    	locationHelper=new CountryFlags(settings);
    	settings.loadPreferences();
    	
		//Set Activity Mode
		String modeName="";
		// A missing extras bundle throws, which is caught; modeName stays "" and the mode stays 0, full
		// edit.
		try
		{
			//Passed By Intent extras
			Bundle bundle = this.getIntent().getExtras();
			modeName = bundle.getString("MODE") ;
		}
		catch (Exception e) {}

		// Any other or missing mode name leaves mode 0, full edit.
		if(modeName.equals("LOC-EDIT-COUNTRY"))
			mode=1;	//Country Mode
		else if(modeName.equals("LOC-EDIT-COORDINATES"))
			mode=2;	//Coordinates
		else if(modeName.equals("LOC-SEARCH"))
		{
			finishOnBack=true;
			mode=3;	//Search

			// Runs before setupViews, with pendingLocation still "", plain text input and opt 0,
			// so the entry is applied as a location search.
			showSearchDialog(pendingLocation,null,1,0);
		}

		//---- 
    	this.setupViews();
    }  
	
	//==========================================
    //					ON-RESUME             
    //==========================================
   	@Override
	protected void onResume()
	{
   		  super.onResume();

   		  //reload settings so the changes made in the preferences are shown
   		  settings.reloadSettings();

   		  // onResume reloads the settings, then rebuilds and refills the views, so changes made in
   		  // other screens appear here.
   		  this.setupViews();
   		  this.showSavedLocation();
	}    	
}
