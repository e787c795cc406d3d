/*
 * Closes the MainPage activity from a dialog button when built with action 0; any other action
 * makes the click do nothing, and which button was pressed is not checked.
 */
package app.sunmoon;

import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.MainPage;

/**
 * A dialog OnClickListener that calls activity.finish() when its action is 0.
 */
public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainPage activity;

    public FinishClickListener(MainPage activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                activity.finish();
                break;
        }
    }
}
