/*
 * Loads the cached globe map image from the app's Temp folder in the background and hands it to
 * the SkyRenderer, flagging a redraw. If no image loads, a toast reports that the file cannot be
 * opened.
 */
package app.sunmoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.DaltaRo.SunMoonCal.R;

import java.io.File;

public final class TempImageLoader extends AsyncTask {
    public Bitmap bitmap;
    public final SkyRenderer owner;

    public TempImageLoader(SkyRenderer owner) {
        this.owner = owner;
    }

    @Override
    public Object doInBackground(Object[] objectArray) {
        File tmpFolder = AppUtils.getTempDir(owner.context, "Temp");
        String filename = AppUtils.tempFileName("tmp3D.png");
        // getName keeps only the last path component of the built name.
        String tmpName = new File(tmpFolder, filename).getName();
        Context context = owner.context;
        File testFolder = AppUtils.getTempDir(context, "Temp");
        String testFileName = AppUtils.tempFileName(tmpName);
        File testPng = new File(testFolder, testFileName);
        // When the file is absent, bitmap stays null and onPostExecute shows the error toast.
        if (testPng.exists()) {
            bitmap = AppUtils.loadBitmap(AppUtils.getTempDir(context, "Temp"), tmpName);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object objResult) {
        super.onPostExecute(objResult);
        if (bitmap != null) {
            // Set on the UI thread, and needsRedraw makes the renderer pick up the new map.
            owner.mapBitmap = bitmap;
            owner.needsRedraw = true;
        } else {
            Context context = owner.context;
            AppUtils.showToast(context, context.getString(R.string.Error_CannotOpenFile));
        }
    }
}
