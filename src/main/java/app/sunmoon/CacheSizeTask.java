/*
 * The background step sums the byte length of every file under the app's cache directory into the
 * size field. onPostExecute then reads that field, not its argument, and updates the Pref_Main
 * screen that the owner callback targets. The size text, the clear-cache button's enabled state
 * and its label colour all follow one positive-or-zero test, so an empty or missing cache shows "0
 * B" with a disabled, greyed button.
 */
package app.sunmoon;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.Pref_Main;

import callback.DeferredCallback;

import java.io.File;

/**
 * Measures the cache directory in the background and shows its size in the preferences screen
 */
public final class CacheSizeTask extends AsyncTask {
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    public long size;
    public final Context context;
    /**
     * Its target is cast to Pref_Main every time it is used, so it must hold a Pref_Main or
     * onPostExecute throws ClassCastException.
     */
    public final DeferredCallback owner;

    public CacheSizeTask(final Context context, final DeferredCallback owner) {
        this.context = context;
        this.owner = owner;
    }

    /**
     * Walks the tree recursively, adding file lengths. A null or missing directory, or one whose
     * listFiles returns null, adds 0.
     */
    public static long directorySize(final File dir) {
        long total = 0L;
        if (dir != null && dir.exists()) {
            final File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    final File file = listFiles[i];
                    long fileSize;
                    if (file.isDirectory()) {
                        fileSize = directorySize(file);
                    }
                    else {
                        fileSize = file.length();
                    }
                    total += fileSize;
                }
            }
        }
        return total;
    }

    @Override
    public final Object doInBackground(final Object[] p0) {
        this.size = directorySize(AppUtils.cacheDir(this.context, ""));
        return null;
    }

    @Override
    public final void onPostExecute(final Object p0) {
        final Integer result = (Integer)p0;
        final long size = this.size;
        final CalendarModel settings = ((Pref_Main)this.owner.target).calModel;
        String text;
        if (size > 0L) {
            final String[] array = { "B", "kB", "MB", "GB", "TB" };
            final double bytes = size;
            // The unit index is the floor of log base 1024 of the byte count. For 1536 B,
            // log10(1536)/log10(1024) ≈ 1.06, so unit is 1, pow is 1024 and 1.5 is shown as kB,
            // followed by the exact byte count in brackets.
            final int unit = (int)(Math.log10(bytes) / Math.log10(1024.0));
            final double pow = Math.pow(1024.0, unit);
            text = androidx.activity.Outlines.appendToString(androidx.activity.Outlines.builder(settings.formatNumber(bytes / pow, 1) + " " + array[unit], " ("), settings.formatNumber(bytes, 0), " B)");
        }
        else {
            text = settings.localizeDigits("0 B");
        }
        final Pref_Main activity = (Pref_Main)this.owner.target;
        final TextView label;
        int color;
        // The label gets opaque white (-1) when there is something to clear; the other branch uses
        // an opaque grey.
        if (size > 0L) {
            activity.clearCacheButton.setEnabled(true);
            label = ((Pref_Main)this.owner.target).clearCacheLabel;
            color = -1;
        }
        else {
            activity.clearCacheButton.setEnabled(false);
            label = ((Pref_Main)this.owner.target).clearCacheLabel;
            color = -6250336;
        }
        label.setTextColor(color);
        final TextView sizeView = ((Pref_Main)this.owner.target).cacheSizeView;
        // The old text moves into the hint before the new text is set, and then the view is passed
        // to shakeIfValueChanged.
        sizeView.setHint(sizeView.getText().toString());
        ((Pref_Main)this.owner.target).cacheSizeView.setText(text);
        final Pref_Main main = (Pref_Main)this.owner.target;
        main.shakeIfValueChanged(main.cacheSizeView);
        super.onPostExecute(result);
    }
}
