/*
 * Handles a pick in the language list dialog: in mode 0 it closes the dialog, shows the chosen
 * entry, maps the index to a language code and, when that code differs from the current one,
 * stores it, applies it and restarts the activity.
 */
package app.sunmoon;

import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.Pref_Main;
import com.DaltaRo.SunMoonCal.R;

// ============================================================
// LanguageDialogListener
// Language Dialog Component Listener
// ============================================================

public final class LanguageDialogListener implements DialogInterface.OnClickListener {
	public final Pref_Main preferences;
    public final int languageDialogMode;

	public LanguageDialogListener(Pref_Main currentActivity, int dialogMode) {
		super();
		this.languageDialogMode = dialogMode;
		this.preferences = currentActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int mode) {

		switch (this.languageDialogMode) {
			case 0:
				dialogInterface.dismiss();
				Pref_Main activity = this.preferences;
				String options[] = activity.getResources().getStringArray(R.array.LanguageList);
		        // mode is the picked index and must fall inside the LanguageList array.
		        activity.languageView.setText(options[mode]);

	            String chosenLanguage;
	            // Indexes 0, 1 and 2 give en, ar and sy; any other index gives an empty code.
	            switch (mode) {
					case 0:
				        chosenLanguage = "en";
						break;
	            	case 1:
				        chosenLanguage = "ar";
	            		break;
	            	case 2:
				        chosenLanguage = "sy";
	            		break;
	            	default:
	            		chosenLanguage = "";
	            		break;
	            }
	            
	            if (!activity.langCode.equals(chosenLanguage)) {
			        activity.calModel.setLanguage(chosenLanguage);
			        AppUtils.applyLanguage(activity);
			        // Finishing and then starting the activity's own intent rebuilds the screen
			        // under the new language.
			        activity.finish();
			        activity.startActivity(activity.getIntent());
	            }
				break;
			default:
				break;

		}
		}
	}
