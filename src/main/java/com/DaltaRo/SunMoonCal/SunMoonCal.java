/*
 * Main screen: shows the saved country, city and flag, has buttons that start the calendar, map
 * and compass screens, and a menu for settings, device info, about and exit. uiPending blocks
 * refreshMainView until startup ends, either at once in onCreate or 300 ms after a splash through
 * DelayedStartRunnable. Each child screen starts for a result with the splash layout shown, and
 * any return rebuilds the page. A first run with no saved location marks it as set and opens the
 * location tab of Pref_Main. The first build also measures a font size from the screen width and
 * saves it.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sunmoon.CalendarModel;
import app.sunmoon.CountryFlags;

public class SunMoonCal extends Activity
{             
    //========================= GLOBAL VARIABLES                          ============================    
	private CountryFlags locationHelper;
    
    private boolean uiPending=true;    //Main view is not refreshed until cleared

    /**
     * The "TAB-NUM" extra 1 asks Pref_Main for its location tab. Returning triggers
     * onActivityResult and a refresh.
     */
    final void openLocationSetup()
    {
		//Pass the extras(TAB-NUM=1) to Preferance Activity
    	Bundle bundle = new Bundle();
		bundle.putInt("TAB-NUM", 1);
		Intent intent = new Intent(getBaseContext(), Pref_Main.class);
		intent.putExtras(bundle);
		// Request code 1, like every screen started here; onActivityResult ignores the codes.
		this.startActivityForResult(intent,1); //Used for onActivityResult
    }
    
    final void launchTool(int tool)
    {
		// The splash stays shown while the child screen runs; the refresh on return puts main_page
		// back.
		setContentView(R.layout.main_splash);
		
    	switch(tool)
    	{
    		//Calendar
    		case 1:
    			startActivityForResult(new Intent(this,Calndr.class), 1);
    			break;

    		//Map
    		case 2:
        		Intent intentMap = new Intent(this,Map.class);
        		intentMap.putExtra("QIBLAICON","1");
        		intentMap.putExtra("QIBLALINE","1");
        		startActivityForResult(intentMap, 1);
    			break;

    		//Compass2D
    		case 3:
    			startActivityForResult(new Intent(this,Comp2D.class), 1);
    			break;

    		//Compass3D
    		case 4:
    			startActivityForResult(new Intent(this,Comp3D.class), 1);
    			break;
    	}    	
    }

    //============================================================================
	//					Refresh Main View
	//============================================================================
	CalendarModel settings;

	private void refreshMainView()
	{
		// While startup is pending, returns and orientation changes leave the current layout in
		// place.
		if (uiPending)
			return;
		
		settings.reloadSettings();		//Reset font,font size from preferences
		// The page is inflated again, so every lookup, listener and font setting below must be
		// redone on each refresh.
		this.setContentView(R.layout.main_page);
		
		//-----------....
	    ActionBar actionBar=getActionBar();
	    actionBar.show();	    
	    Drawable background;	    
	    
    	background=this.getResources().getDrawable(R.drawable.bg_action_bar);
	    actionBar.setBackgroundDrawable(background);
		
		//-------------------------------
		String countryName = locationHelper.displayName(settings.countryName);
		
		ActivityUtils.showCountryName(this, countryName);
		ActivityUtils.showCityName(this, settings.cityName);
		
		//-------------------------------
    	String flagName=locationHelper.flagName(settings.countryName);
    	ActivityUtils.showCountryFlag(this, flagName);

		//--------------------------------
    	int actionBarTitleActivityId = getResources().getIdentifier("action_bar_title", "id", "android");

    	View actionBarTitleActivityLabel = findViewById(actionBarTitleActivityId);
    	if(actionBarTitleActivityLabel != null)
    	{
    		actionBarTitleActivityLabel.setOnClickListener(new TitleClickListener2(this));
    	}
    	
    	// Asks the system to rebuild the options menu for the new page.
    	invalidateOptionsMenu();
    	
		settings.applyFont((LinearLayout) findViewById(R.id.main_ll));
		
  		// Runs before applyFontSize; on the first build it stores measuredFontSize in settings.
  		measureFontSize();
  		settings.applyFontSize(this, (LinearLayout) findViewById(R.id.main_ll),8.5f);
	}
	
	//==========================================================================
	private void measureFontSize()
	{
		//--- Font size
  		if(settings.measuredFontSize<=0)
  		{
	  		// Runs only while no measured size is stored (zero or less), so normally once, after
	  		// which the value is saved.
	  		TextView tv1=(TextView) findViewById(R.id.font_tv1);
	      	TextView tv2=(TextView) findViewById(R.id.font_tv2);
	  		
	      	tv1.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ01234567");
	      	tv2.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ01234567");
	  		
	    	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    	// Uses the shorter screen side, so the measured size fits in both orientations; a
	    	// 720-pixel side gives a target of 705.6 pixels.
	    	float width = Math.min(display.getWidth(),display.getHeight());

	    	width=width*0.98f;	    
	
	    	float textSize=0;
	    	boolean ok=false;
	    	while (!ok)
	    	{
	    		// Grows the size in steps of 0.1 in scaled-pixel units until the measured text
	    		// width, in pixels, reaches the target; 100 stops the loop if it never does.
	    		tv1.setTextSize(textSize+=0.1);
	    		
	    	    Rect bounds = new Rect();
	    	    Paint textPaint = tv1.getPaint();
	    	    textPaint.getTextBounds(tv1.getText().toString(),0,tv1.getText().length(),bounds);

	    	    int result=bounds.width();
	    		
	    		if(result>=width || textSize>=100)
	    		{
	    			break;
	    		}
	    	}
	    	
	    	tv2.setTextSize(settings.fontScale*9f);
	    	
	    	DisplayMetrics metrics = getResources().getDisplayMetrics();
	    	// Stored times 100 as an integer; for example, textSize 18 with density 2 gives 18/9/2 =
	    	// 1.0, saved as 100.
	    	float fontSizePixel=textSize/9f/metrics.density;

	    	//Save Font Size
	    	int fontSize=Math.round(fontSizePixel*100);

	    	// Saved under "FontSize_Measured" so later starts skip the measuring loop.
	    	ActivityUtils.saveValue(this, "FontSize_Measured",fontSize+"");
	    	
	    	settings.measuredFontSize=fontSize;
	    	return;
	  	}
	}
  	
    //============================================================================
	//					on Activity result
	//============================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Every return from a child screen refreshes the page, whatever the request or result
    	// code.
    	refreshMainView();
    }

    //============================================================================
	//					On Calendar Item Selected
	//============================================================================
    public void onClickHandler(View view)
    {
        switch (view.getId())
        {
        	// The tool numbers match the cases in launchTool: 1 calendar, 2 map, 3 2D compass, 4
        	// 3D compass.
        	case R.id.Main_Calendar: 			launchTool(1);	break;
        	case R.id.Main_QiblaLocator: 		launchTool(2);	break;
        	case R.id.Main_Compass2D: 			launchTool(3);	break;
        	case R.id.Main_Compass3D:			launchTool(4);	break;
        }
    } 
	
	//==========================================
    // 		       					Screen Orientation
    //==========================================
 	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
 		super.onConfigurationChanged(newConfig);
 		
 		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE 
 			|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
 		{
 			this.refreshMainView();
 		}  
    }
 	      
    //==========================================
    //						        On Create
    //==========================================
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        settings =new CalendarModel(this);
        locationHelper=new CountryFlags(settings);
       
     	// With a splash, the page is built later by DelayedStartRunnable; without one, it is built
     	// here.
     	if(settings.splashMode>0)
     	{
			this.setContentView(R.layout.main_splash);
			measureFontSize();
        	
        	Handler handler = new Handler(); 
        	// The Handler is tied to the main thread's looper, so the runnable runs on the UI
        	// thread after 300 ms.
        	handler.postDelayed(new DelayedStartRunnable(this), 300); 
     	}
     	else
     	{
			if(settings.locationIsSet==false)
			{
				// The flag is saved before setup opens, so setup opens automatically only once,
				// even if the user leaves it without choosing.
				ActivityUtils.saveFlag(this,"LocationIsSet",true);
				openLocationSetup();
			}
     		
     		uiPending=false;
     		refreshMainView();
     	}
    }
    
   //---------------------------
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// Runs right after onCreate, so in splash mode uiPending is already false before the
    	// delayed runnable fires.
    	uiPending=false;
    }

  //--------------------- Exit Dialog ------------------------   
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Id 1 builds and shows the exit dialog here; the method still returns super's result.
        switch (id) 
        {
        	case 1:
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    		builder.setMessage(getString(R.string.ExitNow));
	    		builder.setCancelable(true);

	    		//----- Values acceptence ok or no -----------------
	    		builder.setPositiveButton(getString(R.string.Yes),new ExitYesListener(this));
	    		builder.setNegativeButton(getString(R.string.No),new ExitNoListener(this));

	    		AlertDialog alert = builder.create();
	            // A touch outside the dialog cancels it like No.
	            alert.setCanceledOnTouchOutside(true);
	    		alert.show();

        		break;
	    }
         
        return super.onCreateDialog(id);
    }
    
    //========================================
    //					Options Menu  
    //========================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_page, menu);
        return true;
    }
    
    //========================================
    //					Back Key  
    //========================================  
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent msg)   
    {
    	// Back either asks to confirm or finishes, depending on confirmExit, and is consumed here.
    	// Other keys go to super.onKeyDown.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		if(settings.confirmExit)
    			showDialog(1);
    		else
    			finish();
    	}
    	
    	// Back is always reported as handled; other keys follow super's result.
    	return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    } 
    
    //========================================
    //					Item Selected  
    //========================================
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result=true;
    	
        switch (item.getItemId())
        {
       		// The home button opens the location setup, the same as tapping the title.
       		case android.R.id.home:
       			this.setContentView(R.layout.main_splash);
       			openLocationSetup();
       		break;	
       		
            case R.id.Settings:
            	this.setContentView(R.layout.main_splash);
            	startActivityForResult(new Intent(this,Pref_Main.class), 1);
                break;
                
            case R.id.Device:
            	this.setContentView(R.layout.main_splash);
            	startActivityForResult(new Intent(this,Device_Info.class), 1);
            break;

            case R.id.About:
            	this.setContentView(R.layout.main_splash);
            	startActivityForResult(new Intent(this,About.class), 1);
            break;
                
            case R.id.Exit:
            	// Same as the back key: ask first when confirmExit is set, otherwise close.
            	if(settings.confirmExit)
        			showDialog(1);
        		else
        			finish();
                break;
                
            default:
                result=false;
        }
        return result;
    }

    //========================================
    //		Listeners (nested: they reach the private members)
    //========================================

    /** The action-bar title opens the location setup. */
    static final class TitleClickListener2 implements View.OnClickListener
    {
    	final SunMoonCal activity;
    	TitleClickListener2(SunMoonCal activity) { this.activity = activity; }
    	@Override
    	public void onClick(View v) { activity.openLocationSetup(); }
    }

    /** After the splash: first-run location setup, then the main page is built. */
    static final class DelayedStartRunnable implements Runnable
    {
    	final SunMoonCal activity;
    	DelayedStartRunnable(SunMoonCal activity) { this.activity = activity; }
    	@Override
    	public void run()
    	{
    		// If the activity started finishing during the 300 ms delay, nothing is opened or
    		// built.
    		if (activity.isFinishing()) return;
    		// Same first-run step as the non-splash path in onCreate.
    		if (activity.settings.locationIsSet == false)
    		{
    			ActivityUtils.saveFlag(activity, "LocationIsSet", true);
    			activity.openLocationSetup();
    		}
    		activity.uiPending = false;
    		activity.refreshMainView();
    	}
    }

    /** "Yes" in the exit dialog closes the screen. */
    static final class ExitYesListener implements DialogInterface.OnClickListener
    {
    	final SunMoonCal activity;
    	ExitYesListener(SunMoonCal activity) { this.activity = activity; }
    	@Override
    	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); activity.finish(); }
    }

    /** "No" in the exit dialog only closes the dialog. */
    static final class ExitNoListener implements DialogInterface.OnClickListener
    {
    	/**
    	 * Takes the activity but keeps no reference; cancelling only closes the dialog.
    	 */
    	ExitNoListener(SunMoonCal activity) { }
    	@Override
    	public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
    }
}
