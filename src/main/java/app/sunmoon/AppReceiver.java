package app.sunmoon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.work.data.ServiceCallback;
import com.DaltaRo.SunMoonCal.Pref_Main;

// ============================================================
// AppReceiver
// 1) alarm notification receiver of the Pref_Main activity
// 2) receiver for changes of the Google Play services package
// ============================================================

public final class AppReceiver extends BroadcastReceiver {
	public Object param;
	public final Object prefs;
    public final int preferencesMode;

	/**
	 * Mode 0 handles alarm broadcasts. param holds the action name to match.
	 */
	public AppReceiver(Pref_Main actualActivity, String currentAlarmInfo) {
		super();
		this.preferencesMode = 0;
		this.prefs = actualActivity;
		this.param = currentAlarmInfo;
	}

	/**
	 * Unregisters from the context that prefs holds (Pref_Main).
	 * Synchronized so reading and clearing param happen as one step. A second call finds null and
	 * does nothing.
	 */
	public synchronized void unregister() {
		if (this.param != null) ((Context)this.prefs).unregisterReceiver(this);
		this.param = null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String info;
		Pref_Main activity;
		switch (this.preferencesMode) {
			case 0:
				String action = intent.getAction();

				// alarmInfoText changes only for the matching action and a non-empty extra. The
				// settings are saved (then reloaded) for every broadcast.
				if (action != null && action.equals(this.param)) {
					info = intent.getStringExtra("alarmInfo");
					if (info != null && info.length() > 0)
						((Pref_Main)this.prefs).alarmInfoText = info;
				}

				activity = (Pref_Main)this.prefs;
				activity.saveSettingsAsync();
				break;
			default:
				Uri data = intent.getData();
				String pkg;
				// A package URI such as "package:com.google.android.gms" gives
				// "com.google.android.gms".
				if (data != null)
					pkg = data.getSchemeSpecificPart();
				else
					pkg = null;

				if ("com.google.android.gms".equals(pkg)) {
					((ServiceCallback)this.prefs).onGmsRemoved();
					unregister();
				}
				break;
		}
	}

	/**
	 * Mode 1 watches package changes and calls back only for Google Play services.
	 */
	public AppReceiver(ServiceCallback serviceCallback) {
		super();
		this.preferencesMode = 1;
		this.prefs = serviceCallback;
	}

}
