package app.sunmoon;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.prefs.AppPrefs;
import com.DaltaRo.SunMoonCal.Pref_Main;
import app.alarm.AlarmScheduler;

/**
 * Loads or saves settings off the UI thread. LOAD_MODE loads; any other mode saves and then starts
 * a load.
 */
public final class PrefSaveTask extends AsyncTask<Void, Void, Void> {

	public final Pref_Main settings;
	public final int mode;

	public PrefSaveTask(Pref_Main settings, int mode) {
		super();
		this.mode = mode;
		this.settings = settings;
	}

	public void loadOrSaveSettings() {
		switch (mode) {

			// Runs inside doInBackground, so only data is read here. UI work waits for
			// onTaskFinished.
			case LOAD_MODE -> {
				settings.prefs.loadPreferences();
				SharedPreferences stored = AppPrefs.getPreferences(settings);
				settings.alarmSoundMode = stored.getInt("Alarm_SoundMode", 0);
				// Missing keys fall back to sound mode 0 and an empty URI.
				settings.customAlarmSoundURI = stored.getString("Alarm_SoundURI", "");
				settings.alarmInfoText = AlarmScheduler.getAlarmData(settings.prefs);
			}
			default -> {
				// Open editor
				SharedPreferences.Editor edit = AppPrefs.getPreferences(settings).edit();

				// Write the preferences
				edit.putString("Language", settings.prefs.language);
				// Most values are stored as strings, but a few are stored as ints. Each key must
				// be read back with the same type, or SharedPreferences throws ClassCastException.
				edit.putString("WeekStartingDay", String.valueOf(settings.prefs.weekStartingDay));
				edit.putString("CalendarDirection", String.valueOf(settings.prefs.calendarDirection));
				edit.putBoolean("UseEasternNames", settings.prefs.useEasternNames);
				edit.putBoolean("UseEasternDigits", settings.prefs.useEasternDigits);
				edit.putInt("SolarHijriMonths", settings.prefs.solarHijriMonths);
				edit.putString("HijriMode", String.valueOf(settings.prefs.hijriMode));
				edit.putString("HijriModDays", String.valueOf(settings.prefs.hijriModDays));
				edit.putString("PrayerMethod", String.valueOf(settings.prefs.prayerMethod));
				edit.putString("PrayerTotal", String.valueOf(settings.prefs.prayerTotal));
				edit.putString("PrayerFajrMethod", String.valueOf(settings.prefs.fajrMethod));
				edit.putString("PrayerAsrMethod", String.valueOf(settings.prefs.asrMethod));
				edit.putString("PrayerIshaMethod", String.valueOf(settings.prefs.ishaMethod));
				edit.putString("PrayerAngleFajr", String.valueOf(settings.prefs.fajrAngle));
				edit.putString("PrayerAngleMaghrib", String.valueOf(settings.prefs.maghribAngle));
				edit.putString("PrayerAngleIsha", String.valueOf(settings.prefs.ishaAngle));
				edit.putString("PrayerAdjustFajr", String.valueOf(settings.prefs.fajrAdjust));
				edit.putString("PrayerAdjustDhuhr", String.valueOf(settings.prefs.dhuhrAdjust));
				edit.putString("PrayerAdjustAsr", String.valueOf(settings.prefs.asrAdjust));
				edit.putString("PrayerAdjustMaghrib", String.valueOf(settings.prefs.maghribAdjust));
				edit.putString("PrayerAdjustIsha", String.valueOf(settings.prefs.ishaAdjust));
				edit.putBoolean("PrayerShowEvents", settings.prefs.showPrayerEvents);
				edit.putBoolean("Alarm_IsActive", settings.prefs.alarmActive);
				edit.putString("Alarm_AdjMinutes", String.valueOf(settings.prefs.alarmAdjMinutes));
				edit.putString("Date_Format", String.valueOf(settings.prefs.dateFormat));
				edit.putInt("Date_Separator", settings.prefs.dateSeparator);
				edit.putString("Time_Format", String.valueOf(settings.prefs.timeFormat));
				edit.putString("Coordinates_Format", String.valueOf(settings.prefs.coordinatesFormat));
				edit.putString("DistanceUnit", String.valueOf(settings.prefs.distanceUnit));

				edit.putString("StartupScreen", String.valueOf(settings.prefs.startupScreen));
				edit.putInt("Cal1Mode", settings.prefs.cal1Mode);
				edit.putInt("Cal2Mode", settings.prefs.cal2Mode);

				edit.putString("CalStartupBook", String.valueOf(settings.prefs.calStartupBook));
				edit.putString("CalStartupPage", String.valueOf(settings.prefs.startupPage));
				edit.putString("FontType", String.valueOf(settings.prefs.fontType));

				edit.putBoolean("FullScreen", settings.prefs.fullScreen);
				edit.putBoolean("ConfirmExit", settings.prefs.confirmExit);

				// Alert Sound
				edit.putInt("Alarm_SoundMode", settings.alarmSoundMode);

				// Write Miscellaneous & Debug Settings
				edit.putBoolean("MT_Debug1", settings.prefs.debug1);
				edit.putBoolean("MT_Debug2", settings.prefs.debug2);
				edit.putBoolean("MT_Debug3", settings.prefs.debug3);
				edit.putBoolean("MT_Debug4", settings.prefs.debug4);

				// Written as true on every save, whether or not the language changed.
				edit.putBoolean("LangChanged", true);
				// Apply changes
				edit.apply();

				// Still on the background thread, like the rest of this method.
				AppUtils.afterSettingsSaved(settings);
			}
		}
	}

	public void onTaskFinished(Void result) {
		switch (mode) {

			case LOAD_MODE -> {
				super.onPostExecute(result);

				settings.updateDisplay();

				// Apply the language
				AppUtils.applyLanguage(settings, settings.prefs.language);
			}
			default -> {
				super.onPostExecute(result);

				// Load restored / saved settings
				new PrefSaveTask(settings, LOAD_MODE).execute();
			}
		}
	}

	@Override
	public Void doInBackground(Void... args) {
		loadOrSaveSettings();
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		onTaskFinished(result);
	}

	/**
	 * Only 0 is named; every other mode saves.
	 */
	public static final int LOAD_MODE = 0;
}
