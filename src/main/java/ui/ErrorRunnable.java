package ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows an error dialog with a title; posted to the UI thread by background tasks.
 */
public final class ErrorRunnable implements Runnable {
    public final Context context;
    public final String title;
    public final String message;

    public ErrorRunnable(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
