/*
 * Saves the bitmap as tmp3D.png in the app's Temp directory off the main thread, with a progress
 * dialog shown from onPreExecute until onPostExecute. On success it opens Comp3D with the mode,
 * the Julian day and a CUSTOM_BMP flag as extras.
 */
package app.sunmoon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.DaltaRo.SunMoonCal.Comp3D;

import java.io.File;

/**
 * Background task that saves the bitmap to a temp file and then opens
 * the {@link Comp3D} activity with it.
 */
public final class Export3DTask extends AsyncTask<Void, Void, Boolean> {
	public final Context context;
	public final Bitmap bitmap;
	public final double jd;
	public final int mode;
	public Dialog dialog;

	public Export3DTask(Context c, Bitmap bmp, double executeTime, int mode) {
		this.context = c;
		this.bitmap = bmp;
		this.jd = executeTime;
		this.mode = mode;
	}

	@Override
	public final Boolean doInBackground(Void... u) {
		File dir = AppUtils.getAppDir(context, "Temp");
		return AppUtils.saveBitmap(bitmap, dir, "tmp3D.png");
	}

	@Override
	public final void onPreExecute() {
		dialog = AppUtils.showProgress(context);
	}

	@Override
	public final void onPostExecute(Boolean result) {
		// The dialog was created in onPreExecute, which runs before the background save, so it is
		// set by the time this runs.
		dialog.dismiss();
		// A failed save only closes the dialog and starts nothing.
		if (result) {
			Intent i = new Intent(context, Comp3D.class);
			Bundle data = new Bundle();
			data.putInt("IMAGE_MODE", mode);
			data.putDouble("IMAGE_JD", jd);
			data.putBoolean("CUSTOM_BMP", true);
			i.putExtras(data);
			context.startActivity(i);
		}
	}
}
