/*
 * Lets the user edit the stored location: country, city, latitude, longitude and time zone, or
 * only the place name. The launching intent's MODE extra picks which section of the layout is
 * visible, and the edited values live in this activity's fields until Save passes them to
 * AppUtils.storeLocation. Picking a country or city reads an asset file of location rows and fills
 * every field from the matching row. Number edits go through showEditDialog and then
 * validateRange, which applies a value according to pickerMode. onResume rebuilds the layout and
 * refreshes the buttons from the fields.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.DelayedAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;
import app.sunmoon.CountryFlags;
import app.sunmoon.CountryListTask;
import app.sunmoon.DialogClickHandler2;
import app.sunmoon.DialogOptionListener;
import app.sunmoon.LocationListCancelListener;
import app.sunmoon.LocationListClickListener;
import app.sunmoon.LocationListKeyListener;

public class Pref_Loc_List_main extends Activity {
	public static final int DEFAULT_MODE = 0;

	public CountryFlags locHelper;

	public Button countryBtn;
	public Button cityBtn;
	public Button latitudeBtn;
	public Button longitudeBtn;
	public Button timeZoneBtn;

	/**
	 * Set by showEditDialog and read by validateRange: 2 is latitude, 3 longitude and 4 time zone.
	 */
	public int pickerMode = 0;
	/**
	 * Taken from the intent's MODE extra in onCreate and read by initControl to choose the visible
	 * section.
	 */
	public int mode = 0;
	public boolean nameOnly = false;

	public String country = "", city = "";
	public double latitude = 0, longitude = 0, timeZone = 0;

	public CalendarModel settings;

	/**
	 * True only when the activity was opened with mode 2.
	 */
	public final void finishIfNameOnly() {
		if (nameOnly)
				finish();
	}

	/**
	 * setContentView runs again on every onResume, so the button fields are looked up again each
	 * time and must be refilled by load().
	 */
	public final void initControl(){
		setContentView(R.layout.pref_loc_list_main);

		ScrollView mainLayout = findViewById(R.id.main_sv);
		LinearLayout countryCityLayout = findViewById(R.id.CountrAndCity_ll);
		LinearLayout coordinatesLayout = findViewById(R.id.Coordinates_ll);
		LinearLayout tzLayout = findViewById(R.id.Timezone_ll);

		countryBtn = findViewById(R.id.Country_btn);
		cityBtn = findViewById(R.id.City_btn);
		latitudeBtn = findViewById(R.id.Latitude_btn);
		longitudeBtn = findViewById(R.id.Longitude_btn);
		timeZoneBtn = findViewById(R.id.TimeZone_btn);

		mainLayout.getLayoutParams().width = (int) AppUtils.scaledSize(this, 0.85f);

		countryCityLayout.setVisibility(View.GONE);
		coordinatesLayout.setVisibility(View.GONE);
		tzLayout.setVisibility(View.GONE);

		// All three sections start hidden, so mode 0 (DEFAULT_MODE) or any other unlisted mode
		// shows none of them. Mode 2 hides the whole scroll view, leaving only the name dialog
		// opened in onCreate.
		switch (mode) {
			case 1:
				countryCityLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				coordinatesLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				mainLayout.setVisibility(View.GONE);
				break;
			case 4:
				tzLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

    public final void setCoordinate(double val, boolean isLat) {
        if (isLat) {
			this.latitude = val;
            latitudeBtn.setText(AppUtils.formatCoord(this.settings, this.latitude, 1));
        }
        else {
			this.longitude = val;
            longitudeBtn.setText(AppUtils.formatCoord(this.settings, this.longitude, 0));
        }
    }
	public final void setTimeZone(double val){
		this.timeZone = val;
		timeZoneBtn.setText(AppUtils.formatDecimal(this.timeZone, this.settings));
	}
	/**
	 * Pushes the current fields onto the five buttons. An empty country or city shows "--", but
	 * the flag call still runs with the empty name.
	 */
	public final void load() {
		final String countryName = locHelper.cleanAddress(country);
		final String cityName = city.trim();

		if (countryName.length() > 0) {
			countryBtn.setText(locHelper.localizeCountry(countryName));
        } else {
			countryBtn.setText("--");
        }
		locHelper.setFlagOnView(countryBtn, countryName, true);
		cityBtn.setText(cityName.length() > 0 ? cityName : "--");
		setCoordinate(latitude, true);
		setCoordinate(longitude, false);
		setTimeZone(timeZone);
    }

	public final void loadLocationFile(String searchBy) {
        boolean found = false;
        int line = 1;
        String ln;
		// The asset is named from the English form of the current country, so a localized country
		// name is converted before the lookup.
		final String fileName = "CC/_" + locHelper.toEnglishCountry(country);

        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getAssets().open(fileName)))) {

            // Each line is trimmed and decrypted before parsing. A decrypt failure shows the
            // exception text and ends the loop, and that outcome then also produces the not-found
            // message below.
            while ( (ln = in.readLine()) != null ) {
				try {
					ln = ln.trim();
					ln = settings.decrypt(ln);
					// The counter starts at 1 and counts decrypted lines, so an IOException report
					// gives an approximate position in the file.
					line++;
				} catch (Exception ex) {
					AppUtils.showMessage(this, ex.toString());
					break;
				}
				final String[] array = ln.split(";");
				// A row needs at least four ';'-separated fields: city, latitude, longitude and a
				// time zone offset in minutes. For example, 330 becomes 330 / 60 = 5.5 hours.
				// Every well-formed row overwrites the fields before the match test, so after a
				// search with no match the fields hold the last such row.
				if (array.length > 3) {
					city = array[0];
					latitude = Double.valueOf(array[1]);
					longitude = Double.valueOf(array[2]);
					timeZone = Double.valueOf(array[3]) / 60d;

					// An empty searchBy accepts the first well-formed row. Otherwise the city must
					// equal the search text exactly.
					if ((searchBy.length() == 0) || searchBy.equals(city)) {
						found = true;
						load();
						break;
					}
				}
            }
        } catch (IOException e) {
			AppUtils.showMessage(this,
			getString(R.string.Error_InFile)+
			"\""+fileName+"\"\n"+
			"(L:"+line+")");
        }
		if (!found) {
			AppUtils.showMessage(this,
			getString(R.string.Error_InFile)+
			"\""+fileName+"\"\n"+
			"("+getString(R.string.NotFound)+")");
		}
    }

	/**
	 * Non-numeric text, like a value outside [min, max], only raises an alert and is not
	 * applied.
	 */
	public final void validateRange(int min, int max, String val, String dlgTitle) { // validate by range
		double d;
		try { d = Double.parseDouble(val); } catch (NumberFormatException e) { d = Double.NaN; }
		// Bounds are inclusive ints. NaN fails both comparisons, so it takes the alert path.
		if (!((d >= min) && (d <= max))) {
			String msg = getString(R.string.NotInRange) + "!\n\n( "+ min  +"  ...  +"+ max  +" )";
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(dlgTitle);
			dlg.setMessage(msg);
			dlg.setPositiveButton(R.string.OK, new LocationListClickListener(this, 2));
			dlg.show();
			return;
        }
        // Any other pickerMode, such as 1 from the name-only dialog, leaves every field unchanged.
        switch (pickerMode) { // apply the value
	        case 2:
	        	setCoordinate(d, true);
	            break;
	        case 3:
	        	setCoordinate(d, false);
	            break;
			case 4:
				setTimeZone(d);
				break;
        }
	}

	/**
	 * fieldType 0 gives a signed decimal keyboard limited to 10 characters. Any other type allows
	 * free text up to 50 characters.
	 */
	public final void showEditDialog(String dlgTitle, String dlgMessage, String val, int fieldType, int pickerMode) {
		this.pickerMode = pickerMode;

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		if (dlgMessage.length() > 0)
			dlg.setMessage(settings.applyDirectionMark("( " + dlgMessage + " )"));

        dlg.setTitle(dlgTitle);
		final EditText inputField = new EditText(this);
		inputField.setSelectAllOnFocus(true);
		inputField.setText(val);

		int inputLength = 50;
		switch (fieldType) {
		case 0:
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			inputLength = 10;
			break;
		}
		inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLength)});

		dlg.setView(inputField);

		dlg.setPositiveButton(getString(R.string.OK), new DialogClickHandler2(this, 3, inputField));
		dlg.setNegativeButton(getString(R.string.Cancel), new LocationListClickListener(this, 1));
		dlg.setOnKeyListener(new LocationListKeyListener(this));
		final Dialog dialog = dlg.create();
		dialog.show();
		// The cancel listener is attached after show(), on the created Dialog rather than the
		// builder.
		dialog.setOnCancelListener(new LocationListCancelListener(this));

		// The delayed action is posted 200 ms later, and only when the field actually took focus.
		if (inputField.requestFocus())
			inputField.postDelayed(new DelayedAction(11, inputField), 200);
	}

	@Override
    public final boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 0, 0, R.string.Settings).setIcon(R.drawable.ic_settings);
    	return super.onCreateOptionsMenu(menu);
    }

	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case 0:
    		startActivity(new Intent(this, Pref_Main.class));
    		return true;
    	}
    	return false;
    }

	public void onClickHandler(View v) {
        // Country and City both pass the current text of the country button to the list task; the
        // second argument (0 or 1) differs. The chosen value comes back through onActivityResult.
        switch (v.getId()) {
        case R.id.Country_btn:
			new CountryListTask(this, this, 0, countryBtn.getText().toString()).execute();
			break;
        case R.id.City_btn:
			new CountryListTask(this, this, 1, countryBtn.getText().toString()).execute();
            break;
        case R.id.Latitude_btn:
			showEditDialog(getString(R.string.Latitude), AppUtils.formatDecimal(latitude, settings), "" + latitude, 0, 2);
			break;
        case R.id.Longitude_btn:
        	showEditDialog(getString(R.string.Longitude), AppUtils.formatDecimal(longitude, settings), "" + longitude, 0, 3);
        	break;
		case R.id.TimeZone_btn:
			final String[] zones = getResources().getStringArray(R.array.LocTimezoneList);
			final double defaultZone = AppUtils.defaultTimeZone();
			// Only the first entry of the zone list is changed, by appending the device default
			// zone, for example "... (5.5) ". The default value is also handed to the option
			// listener.
			zones[0] = zones[0] + " (" + AppUtils.formatDecimal(defaultZone, settings) + ") ";

			final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, zones);

			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getString(R.string.TimeZone));
			dlg.setAdapter(adapter, new DialogOptionListener(this, defaultZone, 0));
			final Dialog dialog = dlg.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
        // There is no break after storeLocation, so Save falls through to Cancel's finish() and
        // the activity closes after storing.
        case R.id.Save_btn:
			storeLocation();
		case R.id.Cancel_btn:
			finish();
            break;
        case R.id.Menu_iv:
        	openOptionsMenu();
            break;
        }
    }

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			final int listMode = data.getIntExtra("MODE", 0);
			final String val = data.getStringExtra("VALUE");
			switch (listMode) {
				case 0:
					country = val;
					loadLocationFile("");
					break;
				case 1:
					loadLocationFile(val);
					break;
			}
		}
	}

	//      SAVE NEW LOCATION
	public final void storeLocation() {
		// Latitude, longitude and time zone are passed as strings built by double concatenation,
		// with "0" in the two other value slots.
		AppUtils.storeLocation(this,
		country, city,
		"" + latitude, "" + longitude, "0", "" + timeZone, "0");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// init
		settings = new CalendarModel(this);
		locHelper = new CountryFlags(settings);

		//read current location
        country = settings.locationName;
        city = settings.locationAddress;
        latitude = settings.latitude;
        longitude = settings.longitude;
		timeZone = settings.timeZone;

        try {
        	Bundle b = this.getIntent().getExtras();
            if (b != null)
            	mode = b.getInt("MODE");
        } catch (Exception ignored) {}

        // In name-only mode the free-text dialog (fieldType 1, pickerMode 1) opens before
        // initControl hides the main view.
        if (mode == 2) {
			nameOnly = true;
        	String title = getString(R.string.City_Area);
        	title += " (" + getString(R.string.changeNameOnly) + ")";
        	showEditDialog(title, city, city, 1, 1);
        }

		initControl();
	}

	@Override
	public final void onResume() {
		super.onResume();
		//load preference settings
		settings.loadPreferences();
        initControl();
        load();
	}
}
