/*
 * Loads or saves the app's settings on a background thread, then follows up on the UI thread.
 * LOAD_MODE reads the settings model and alarm sound values from preferences, and any other mode
 * writes the model's values into preferences. When a save finishes, a new load task is started, so
 * every save is followed by a reload, a display refresh and re-applying the language.
 */
package app.sunmoon;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.prefs.AppPrefs;
import com.DaltaRo.SunMoonCal.Pref_Main;
import app.alarm.AlarmScheduler;

public final class PrefSaveTask extends AsyncTask<Void, Void, Void> {

	public final Pref_Main settings;
	public final int mode;

	public PrefSaveTask(Pref_Main settings, int mode) {
		super();
		this.mode = mode;
		this.settings = settings;
	}

	/**
	 * Called from doInBackground, so both branches run on the worker thread and fill or read the
	 * shared settings model before onPostExecute runs.
	 */
	public void loadOrSaveSettings() {
		switch (mode) {

			case LOAD_MODE -> {
				settings.calModel.loadPreferences();
				SharedPreferences stored = AppPrefs.getPreferences(settings);
				// Sound mode and custom sound URI are kept on the screen object itself, not on
				// calModel; missing keys give 0 and an empty string.
				settings.alarmSoundMode = stored.getInt("Alarm_SoundMode", 0);
				settings.customAlarmSoundURI = stored.getString("Alarm_SoundURI", "");
				settings.alarmInfoText = AlarmScheduler.getAlarmData(settings.calModel);
			}
			default -> {
				// Open editor
				SharedPreferences.Editor edit = AppPrefs.getPreferences(settings).edit();

				// Write the preferences
				edit.putString("Language", settings.calModel.language);
				// Most numeric fields are stored as strings via String.valueOf, while
				// SolarHijriMonths, Date_Separator, Cal1Mode, Cal2Mode and Alarm_SoundMode use
				// putInt. Whatever reads them back must use the same type per key, since
				// SharedPreferences throws ClassCastException on a type mismatch.
				edit.putString("WeekStartingDay", String.valueOf(settings.calModel.weekStartingDay));
				edit.putString("CalendarDirection", String.valueOf(settings.calModel.calendarDirection));
				edit.putBoolean("UseEasternNames", settings.calModel.useEasternNames);
				edit.putBoolean("UseEasternDigits", settings.calModel.useEasternDigits);
				edit.putInt("SolarHijriMonths", settings.calModel.solarHijriMonths);
				edit.putString("HijriMode", String.valueOf(settings.calModel.hijriMode));
				edit.putString("HijriModDays", String.valueOf(settings.calModel.hijriModDays));
				edit.putString("PrayerMethod", String.valueOf(settings.calModel.prayerMethod));
				edit.putString("PrayerTotal", String.valueOf(settings.calModel.prayerTotal));
				edit.putString("PrayerFajrMethod", String.valueOf(settings.calModel.fajrMethod));
				edit.putString("PrayerAsrMethod", String.valueOf(settings.calModel.asrMethod));
				edit.putString("PrayerIshaMethod", String.valueOf(settings.calModel.ishaMethod));
				edit.putString("PrayerAngleFajr", String.valueOf(settings.calModel.fajrAngle));
				edit.putString("PrayerAngleMaghrib", String.valueOf(settings.calModel.maghribAngle));
				edit.putString("PrayerAngleIsha", String.valueOf(settings.calModel.ishaAngle));
				edit.putString("PrayerAdjustFajr", String.valueOf(settings.calModel.fajrAdjust));
				edit.putString("PrayerAdjustDhuhr", String.valueOf(settings.calModel.dhuhrAdjust));
				edit.putString("PrayerAdjustAsr", String.valueOf(settings.calModel.asrAdjust));
				edit.putString("PrayerAdjustMaghrib", String.valueOf(settings.calModel.maghribAdjust));
				edit.putString("PrayerAdjustIsha", String.valueOf(settings.calModel.ishaAdjust));
				edit.putBoolean("PrayerShowEvents", settings.calModel.showPrayerEvents);
				edit.putBoolean("Alarm_IsActive", settings.calModel.alarmActive);
				edit.putString("Alarm_AdjMinutes", String.valueOf(settings.calModel.alarmAdjMinutes));
				edit.putString("Date_Format", String.valueOf(settings.calModel.dateFormat));
				edit.putInt("Date_Separator", settings.calModel.dateSeparator);
				edit.putString("Time_Format", String.valueOf(settings.calModel.timeFormat));
				edit.putString("Coordinates_Format", String.valueOf(settings.calModel.coordinatesFormat));
				edit.putString("DistanceUnit", String.valueOf(settings.calModel.distanceUnit));

				edit.putString("StartupScreen", String.valueOf(settings.calModel.startupScreen));
				edit.putInt("Cal1Mode", settings.calModel.cal1Mode);
				edit.putInt("Cal2Mode", settings.calModel.cal2Mode);

				edit.putString("CalStartupBook", String.valueOf(settings.calModel.calStartupBook));
				edit.putString("CalStartupPage", String.valueOf(settings.calModel.startupPage));
				edit.putString("FontType", String.valueOf(settings.calModel.fontType));

				edit.putBoolean("FullScreen", settings.calModel.fullScreen);
				edit.putBoolean("ConfirmExit", settings.calModel.confirmExit);

				// Alert Sound
				edit.putInt("Alarm_SoundMode", settings.alarmSoundMode);

				// Write Miscellaneous & Debug Settings
				edit.putBoolean("MT_Debug1", settings.calModel.debug1);
				edit.putBoolean("MT_Debug2", settings.calModel.debug2);
				edit.putBoolean("MT_Debug3", settings.calModel.debug3);
				edit.putBoolean("MT_Debug4", settings.calModel.debug4);

				// LangChanged is set to true on every save, whether or not the language actually
				// changed.
				edit.putBoolean("LangChanged", true);
				// Apply changes
				edit.apply();

				// Because apply() has already updated the in-memory preferences, the reload
				// started later in onPostExecute reads the new values even if the disk write is
				// still pending.
				AppUtils.afterSettingsSaved(settings);
			}
		}
	}

	/**
	 * Runs on the UI thread via onPostExecute. The load branch refreshes the screen and applies
	 * the stored language, and the save branch starts a LOAD_MODE task so the saved values are
	 * read back.
	 */
	public void onTaskFinished(Void result) {
		switch (mode) {

			case LOAD_MODE -> {
				super.onPostExecute(result);

				settings.updateDisplay();

				// Apply the language
				AppUtils.applyLanguage(settings, settings.calModel.language);
			}
			default -> {
				// The chained load task does its own background read and then updateDisplay, which
				// completes the save, load and refresh sequence.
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
	 * Only 0 selects loading, and every other mode value saves.
	 */
	public static final int LOAD_MODE = 0;
}
