/*
 * Handles dialog clicks for several screens. Mode chooses the case, and p1 and p2 carry the owning
 * screen and the input or data that case needs, cast to the types it expects. Mode 0 takes a typed
 * location name and starts a geocode task, 1 loads, moves or deletes a favourite, 2 applies a
 * chosen time zone, 3 routes text input by the owner's picker mode, and any other mode applies a
 * calculation preset and saves it.
 */
package app.sunmoon;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.DaltaRo.SunMoonCal.Map;
import com.DaltaRo.SunMoonCal.Pref_Loc_Favourite;
import com.DaltaRo.SunMoonCal.Pref_Loc_List_main;
import com.DaltaRo.SunMoonCal.Pref_Main;
import com.DaltaRo.SunMoonCal.R;
import listeners.ButtonClickListener;
import callback.DeferredCallback;

import java.util.ArrayList;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {

	public final int mode;
	public final Object p1;
	public final Object p2;

	public DialogClickHandler2(Object p1, int mode, Object p2) {
		this.mode = mode;
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0 -> {
				// input name for new location
				Map map = ((Map) p1);
				EditText inputName = (EditText) p2;
				AppUtils.hideKeyboard(map, inputName);
				dialog.dismiss();
				String name = inputName.getText().toString().trim();
				// An empty or blank-only name just closes the dialog, without changing the
				// location or starting the task.
				if (name.length() > 0) {
					map.locationName = name;
					GeocodeTask task = new GeocodeTask(new DeferredCallback(21, this));
					task.setup(map, map.getString(R.string.SetAsNewLocation), 0.0, 0.0, map.locationName);
					task.execute(new Void[0]);
				}
			}
			case 1 -> {
				Object oEdit = ((View) p2).getTag();
				dialog.dismiss();
				// The favourite's index comes from the tag on the view passed as p2, and only
				// indexes 0 to 9 are acted on.
				int index = (Integer) oEdit;
				if ((index < 0) || (index >= 10)) return;
				Pref_Loc_Favourite iFav = (Pref_Loc_Favourite) ((ButtonClickListener) p1).owner;
				if (which == 2) {

					// Delete record
					iFav.favourites.remove(index);
					iFav.saveFavourites();
				}
				else if (which == 0) {

					// Load the selected favourite
					new LoadFavouriteTask(iFav, index).execute(new Void[0]);
				}
				else if (which == 1) {

					// Move to first position
					String myRecord = (String) iFav.favourites.get(index);
					// Removing and then inserting at 0 moves the record to the front; for index 3,
					// the entries at 0 to 2 each shift down one place.
					iFav.favourites.remove(index);
					iFav.favourites.add(0, myRecord);
					iFav.saveFavourites();

					// Scroll To Top
					iFav.scrollView.post(new ScrollToEdgeTask(iFav, 0));
				}
			}
			case 2 -> {
				// select city timezone
				dialog.dismiss();
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) p2;
				String zoneText = adapter.getItem(which);
				// The chosen entry's text is parsed as the zone, so "5.5" becomes 5.5, and the
				// list must hold numeric text for parseDouble to succeed.
				double zone = Double.parseDouble(zoneText);
				((Pref_Loc_List_main) p1).setTimeZone(zone);
			}
			case 3 -> {
				// Finished listening to text input from user
				Pref_Loc_List_main listMain = (Pref_Loc_List_main) p1;
				EditText edit_box = (EditText) p2;
				AppUtils.hideKeyboard(listMain, edit_box);
				dialog.dismiss();
				String value = edit_box.getText().toString().trim();

				if (value.length() > 0) {
					if (value.length() < 1) listMain.finishIfNameOnly();

					// pickerMode decides what the text means: 1 stores it as the city name, while
					// 2, 3 and 4 check it against a numeric range for latitude, longitude or time
					// zone.
					int pickerMode = listMain.pickerMode;
					if (pickerMode == 1) {
						if (value.length() > 0) {
							listMain.city = value;
							listMain.storeLocation();
						}
						listMain.finishIfNameOnly();
					}
					else if (pickerMode == 4) {
						// Save new (numeric) timezone
						String title = listMain.getString(R.string.TimeZone);
						// The timezone range is asymmetric: -12 to 14.
						listMain.validateRange(-12, 14, value, title);
					}
					else if (pickerMode == 3) {
						// Save new (numeric) longitude
						String title = listMain.getString(R.string.Longitude);
						listMain.validateRange(-180, 180, value, title);
					}
					else if (pickerMode == 2) {
						// Save new (numeric) latitude
						String title = listMain.getString(R.string.Latitude);
						listMain.validateRange(-90, 90, value, title);
					}
				}
				else listMain.finishIfNameOnly();
			}
			default -> {
				dialog.dismiss();

				Pref_Main p = (Pref_Main) p1;
				// which is used as an index into this list, so the list order must match the order
				// of the items shown in the dialog.
				ArrayList<MethodPreset> settingsToChoose = (ArrayList<MethodPreset>) p2;

				// Set calculation settings based on settings preset
				MethodPreset preset = settingsToChoose.get(which);

				// A preset totalMode of 3 sets prayerTotal to 0, and every other value sets it to
				// 1.
				if (preset.totalMode == 3) p.calModel.prayerTotal = 0;
				else p.calModel.prayerTotal = 1;

				// All methods and adjustments are reset first so nothing from an earlier preset
				// carries over; the sentinel checks below then set only the ones a preset needs.
				p.calModel.fajrMethod = 0;
				p.calModel.asrMethod = 0;
				p.calModel.ishaMethod = 0;
				p.calModel.fajrAdjust = 0;
				p.calModel.dhuhrAdjust = 0;
				p.calModel.asrAdjust = 0;
				p.calModel.maghribAdjust = 0;
				p.calModel.ishaAdjust = 0;

				// Get new values
				p.calModel.fajrAngle = preset.fajrAngle;
				p.calModel.maghribAngle = preset.maghribAngle;
				p.calModel.ishaAngle = preset.ishaAngle;

				// Maghrib: some methods use mins
				if (p.calModel.maghribAngle == 1515) {
					// 15 min after sunset
					p.calModel.maghribAngle = 0;
					p.calModel.maghribAdjust = 15;
				}

				// Isha: some methods use mins
				if (p.calModel.ishaAngle == 9090) {
					p.calModel.ishaAngle = -18;
					p.calModel.ishaMethod = 1;

				}
				else if (p.calModel.ishaAngle == 90120) {
					p.calModel.ishaAngle = -18;
					p.calModel.ishaMethod = 3;
				}

				p.saveSettingsAsync();
			}
		}
	}

}
