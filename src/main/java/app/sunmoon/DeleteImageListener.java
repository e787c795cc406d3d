/*
 * Answers a confirmation dialog on the calendar screen. In mode 0 it deletes the stored image for
 * the shown date, picking the moon-sighting or eclipse folder by the event kind, then refreshes
 * the calendar; other modes do nothing.
 */
package app.sunmoon;

import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.Calndr;

import java.io.File;

// ============================================================
// DeleteImageListener
// Delete Image Component Listener
// ============================================================

public final class DeleteImageListener implements DialogInterface.OnClickListener {
	public final Calndr calendar;
    public final int deleteImageDialogMode;

	public DeleteImageListener(Calndr whichActivity, int dialogMode) {
		super();
		this.deleteImageDialogMode = dialogMode;
		this.calendar = whichActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int mode) {

		Calndr activity;
		// The branch depends on the mode given at construction, not on which dialog button was
		// pressed.
		switch (this.deleteImageDialogMode) {
			case 0:
				activity = this.calendar;
		        // Kinds other than 10 and 9 delete nothing, yet the calendar is still refreshed.
		        switch (activity.eventKind) {
		          case 10:
		            // Delete moon sighting image from storage
		            String moonImageFileName = AppUtils.imageBaseName(activity.date) + ".png";
		            File moonImageFile = new File(AppUtils.getImageDir(activity, "MoonSight"),
		                                                 AppUtils.sanitizeFileName(moonImageFileName));
		            // File.delete returns false when there is nothing to remove; the result is not
		            // read, so the refresh runs either way.
		            moonImageFile.delete();
		            break;

		          case 9:
		            // Delete eclipse image from storage
		            String eclipseImageFileName = AppUtils.imageBaseName(activity.date) + ".png";
		            File eclipseImageFile = new File(AppUtils.getImageDir(activity, "Eclipse"),
		                                                    AppUtils.sanitizeFileName(eclipseImageFileName));
		            eclipseImageFile.delete();
		            break;

		        }

		        activity.refreshCalendar(true);
				break;
			default:
				break;

		}
		}
	}
