/*
 * Handles a choice in one of the app's popup dialogs, with kind picking the dialog family and item
 * picking the setting. Kind 0 writes the picked index into the Pref_Main calendar model and then
 * saves settings. Kind 1 carries out a reset confirmation. Any other kind applies a calendar menu
 * choice on Calndr and refreshes it. The activity is cast to Pref_Main or Calndr to match the
 * kind, so a listener built with the wrong activity type fails with a ClassCastException.
 */
package app.sunmoon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AppPrefs;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.Pref_Main;
import com.DaltaRo.SunMoonCal.R;

/**
 * Click listener for all settings popup dialogs (preference menus + reset).
 */
public final class SettingsClickListener implements DialogInterface.OnClickListener {
	public final Activity activity;
	public final int item;
	/**
	 * 0 for preference items, 1 for resets, anything else for calendar menus; item is read as a
	 * view id for kind 0 and as a plain code otherwise.
	 */
	public final int kind;

	public SettingsClickListener(Activity activity, int item, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Kind 0 and the default branch dismiss the dialog before acting; the reset branch never
		// calls dismiss.
		switch (kind) {
		case 0: // preference item choice
			dialog.dismiss();
			switch (item) {
			case R.id.item_FontType_ll:
				((Pref_Main) activity).calModel.fontType = which;
				break;
			// Index 1 means true here, as in the month-name, exit-confirm and alarm cases; the
			// events and screen-size cases below instead map index 0 to true.
			case R.id.item_EasternDigits_ll:
				((Pref_Main) activity).calModel.useEasternDigits = which == 1;
				break;
			case R.id.item_DistanceUnit_ll:
				((Pref_Main) activity).calModel.distanceUnit = which;
				break;
			case R.id.item_DateFormat_ll:
				((Pref_Main) activity).calModel.dateFormat = which;
				break;
			case R.id.item_DateSeparator_ll:
				((Pref_Main) activity).calModel.dateSeparator = which;
				break;
			case R.id.item_TimeFormat_ll:
				((Pref_Main) activity).calModel.timeFormat = which;
				break;
			case R.id.item_HijriMode_ll:
				((Pref_Main) activity).calModel.hijriMode = which;
				break;
			case R.id.item_PrayerCalcMethod_ll:
				// Reset any accumulated manual adjustments when a new
				// calculation method is chosen
				CalendarModel cfgPCM = ((Pref_Main) activity).calModel;
				cfgPCM.prayerMethod = which;
				cfgPCM.fajrAdjust = 0;
				cfgPCM.dhuhrAdjust = 0;
				cfgPCM.asrAdjust = 0;
				cfgPCM.maghribAdjust = 0;
				cfgPCM.ishaAdjust = 0;
				break;
			case R.id.item_EasternMonths_ll:
				((Pref_Main) activity).calModel.useEasternNames = which == 1;
				break;
			case R.id.item_LunarHijriAdj_ll:
				CalendarModel cfgLHA = ((Pref_Main) activity).calModel;
				// Positions 0 to 4 map to day offsets +2, +1, 0, −1, −2, and any other index also
				// lands on +2 through default. Example: which 3 gives −1.
				switch (which) {
				case 1:
					cfgLHA.hijriModDays = 1;
					break;
				case 2:
					cfgLHA.hijriModDays = 0;
					break;
				case 3:
					cfgLHA.hijriModDays = -1;
					break;
				case 4:
					cfgLHA.hijriModDays = -2;
					break;
				default:
					cfgLHA.hijriModDays = 2;
				}
				break;
			case R.id.item_SolarHijriMonths_ll:
				((Pref_Main) activity).calModel.solarHijriMonths = which;
				break;
			case R.id.prayerTimeNameFajr_tv:
				((Pref_Main) activity).calModel.fajrMethod = which;
				break;
			case R.id.prayerTimeNameAsr_tv:
				((Pref_Main) activity).calModel.asrMethod = which;
				break;
			case R.id.prayerTimeNameIsha_tv:
				((Pref_Main) activity).calModel.ishaMethod = which;
				break;
			case R.id.item_PrayerTotal_ll:
				((Pref_Main) activity).calModel.prayerTotal = which;
				break;
			case R.id.item_Events_ll:
				((Pref_Main) activity).calModel.showPrayerEvents = which == 0;
				break;
			case R.id.item_Cal1Mode_ll:
				((Pref_Main) activity).calModel.cal1Mode = which;
				break;
			case R.id.item_Cal2Mode_ll:
				((Pref_Main) activity).calModel.cal2Mode = which;
				break;
			case R.id.item_CalDirection_ll:
				((Pref_Main) activity).calModel.calendarDirection = which;
				break;
			case R.id.item_WeekStartingDay_ll:
				((Pref_Main) activity).calModel.weekStartingDay = which;
				break;
			case R.id.item_MainStartup_ll:
				((Pref_Main) activity).calModel.startupScreen = which;
				break;
			case R.id.item_ScreenSize_ll:
				((Pref_Main) activity).calModel.fullScreen = which == 0;
				break;
			case R.id.item_ConfirmExit_ll:
				((Pref_Main) activity).calModel.confirmExit = which == 1;
				break;
			case R.id.item_GPS_Format_ll:
				((Pref_Main) activity).calModel.coordinatesFormat = which;
				break;
			case R.id.item_AlarmSound_ll:
				Pref_Main self = (Pref_Main) activity;
				// which 1 opens an audio picker with request code 2003 and leaves alarmSoundMode
				// unchanged. If no app can handle the picker, a toast is shown instead.
				if (which == 1) { // External
					try {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
						self.startActivityForResult(intent, 2003);
					} catch (Exception e) {
						AppUtils.showToast(self, self
								.getString(R.string.Error_NoExtAppFound));
					}
				} else {
					// Index 0 and any index above 1 are stored as the sound mode unchanged.
					self.alarmSoundMode = which;
				}
				break;
			case R.id.item_AlarmIsActive_ll:
				((Pref_Main) activity).calModel.alarmActive = which == 1;
				break;
			}
			// Only the digit setting sets suppressShake. saveSettingsAsync() still runs after every choice.
			if (item == R.id.item_EasternDigits_ll) {
				((Pref_Main) activity).suppressShake = true;
			}
			((Pref_Main) activity).saveSettingsAsync();
			break;
		case 1: // reset confirmation
			// Here item is a reset code, not a view id: 1 empties the app directory, 0 wipes the
			// preferences, and other codes do nothing.
			switch (item) {
			case 1:
				// The directory returned for an empty name is cleared, then the preference screen
				// redraws.
				AppUtils.clearDir(AppUtils.getAppDir((Pref_Main) activity, ""));
				((Pref_Main) activity).updateDisplay();
				break;
			case 0:
				Pref_Main self = (Pref_Main) activity;
				SharedPreferences.Editor editor = AppPrefs.getPrefs(self)
						.edit();
				// clear followed by apply drops every key and writes them out asynchronously.
				// LocationIsSet is then the only key written back, as true, before the UI refresh.
				editor.clear();
				editor.apply();
				AppUtils.setPrefBoolean(self, "LocationIsSet", true);
				AppUtils.refreshUi(self);
				TextView resetRow = self
						.findViewById(R.id.item_ResetSettings_tv);
				Animation shake = AnimationUtils.loadAnimation(self,
						R.anim.shake);
				// The reset row exists only on tab 0; a reset from the options menu on another tab has no row to shake.
				if (resetRow != null) resetRow.startAnimation(shake);
				// The no-arg Handler posts to the current thread's looper, so the toast appears
				// 300 ms later, after the shake has started.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(activity,
								R.string.Info_PleaseCloseApp,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				}, 300);
				break;
			}
			break;
		default: // calendar menu choice
			dialog.dismiss();
			// Items below 12 go straight to selectItem. Codes 101 to 109 each set one field of
			// settings, and any other code still reaches refreshView(true).
			if (item < 12) {
				((Calndr) activity).selectItem(which);
			} else {
				Calndr self = (Calndr) activity;
				switch (item) {
				case 101:
					self.settings.prayerMethod = which;
					break;
				case 102:
					self.settings.lunationMethod = which;
					break;
				case 103:
					self.settings.cal1Mode = which;
					break;
				case 104:
					self.settings.cal2Mode = which;
					break;
				case 105:
					self.settings.calendarDirection = which;
					break;
				case 106:
					self.settings.weekStartingDay = which;
					break;
				case 107:
					self.settings.hijriMode = which;
					break;
				case 108:
					// Uses the same index-to-offset mapping as the preference Hijri adjustment: 0
					// or an unknown index gives +2, and 1 to 4 give +1, 0, −1, −2.
					switch (which) {
					case 1:
						self.settings.hijriModDays = 1;
						break;
					case 2:
						self.settings.hijriModDays = 0;
						break;
					case 3:
						self.settings.hijriModDays = -1;
						break;
					case 4:
						self.settings.hijriModDays = -2;
						break;
					default:
						self.settings.hijriModDays = 2;
					}
					break;
				case 109:
					self.settings.calTheme = which;
					break;
				}
				self.refreshView(true);
				// After the redraw, items 101, 103, 104, 107 and 108 also refresh the whole UI and
				// 109 rebuilds; 102, 105 and 106 stop at refreshView.
				switch (item) {
				case 101:
				case 103:
				case 104:
				case 107:
				case 108:
					AppUtils.refreshUi(self);
					break;
				case 109:
					self.rebuild();
					break;
				}
			}
			break;
		}
	}
}
