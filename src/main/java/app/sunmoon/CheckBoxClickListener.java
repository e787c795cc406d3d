/*
 * Copies one debug checkbox's checked state into the matching flag on the settings model, then
 * saves settings asynchronously; mode picks which of the four checkbox and flag pairs is used.
 */
package app.sunmoon;

import android.view.View;

import com.DaltaRo.SunMoonCal.Pref_Main;

public final class CheckBoxClickListener implements View.OnClickListener {

	public final int mode;
	public final Pref_Main settings;

	public CheckBoxClickListener(Pref_Main settings, int mode) {
		this.mode = mode;
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		switch (mode) {

			case DEBUG_ONE_MODE -> {
				settings.calModel.debug1 = settings.debug1Box.isChecked();
				settings.saveSettingsAsync();
			}
			case DEBUG_TWO_MODE -> {
				settings.calModel.debug2 = settings.debug2Box.isChecked();
				settings.saveSettingsAsync();
			}
			case DEBUG_THREE_MODE -> {
				settings.calModel.debug3 = settings.debug3Box.isChecked();
				settings.saveSettingsAsync();
			}
			// Any mode other than 0, 1 or 2 lands here, so debug4 is the catch-all pair.
			default -> {
				settings.calModel.debug4 = settings.debug4Box.isChecked();
				settings.saveSettingsAsync();
			}
		}
	}

	public static final int DEBUG_ONE_MODE = 0;
	public static final int DEBUG_TWO_MODE = 1;
	public static final int DEBUG_THREE_MODE = 2;
}
