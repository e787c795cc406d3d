/*
 * Lets a java.util.Timer, which runs tasks on its own thread, hand a runnable to an activity's UI
 * thread. The type picks the cast: 0 Calndr, 1 Comp2D, 2 Map, any other value Pref_Loc_GPS.
 */
package app.sunmoon;

import android.app.Activity;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.Comp2D;
import com.DaltaRo.SunMoonCal.Map;
import com.DaltaRo.SunMoonCal.Pref_Loc_GPS;

import java.util.TimerTask;

// ============================================================
// UiThreadTask
// runs a task on the UI thread of one of the app's activities
// ============================================================

public final class UiThreadTask extends TimerTask {
	public final int screenType;
	public final Runnable action;
	public final Activity activity;
	
	public UiThreadTask(Activity whichActivity, Runnable task, int type) {
		super();
		this.screenType = type;
		this.activity = whichActivity;
		this.action = task;
	}

	@Override
	public void run() {
		// Each branch ends in runOnUiThread; a type that does not match the activity's class
		// throws ClassCastException on the timer thread.
		switch (this.screenType) {
			case 0:
				((Calndr) this.activity).runOnUiThread(this.action);
				break;
			case 1:
				((Comp2D) this.activity).runOnUiThread(this.action);
				break;
			case 2:
				((Map) this.activity).runOnUiThread(this.action);
				break;
			default:
				((Pref_Loc_GPS) this.activity).runOnUiThread(this.action);
				break;
		}
	}
}
