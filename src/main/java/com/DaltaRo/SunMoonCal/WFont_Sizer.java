/*
 * Opens a full-screen, unanimated activity for a widget's font adjustment. The wID extra selects
 * one of four preference keys, and the saved adjustment for that key is loaded into fontAdjust. An
 * unknown id closes the activity. The layout is sized to the screen, and further work is handed to
 * a GlobalLayoutTask that runs on the layout's global layout pass. Leaving the activity by pause
 * always finishes it.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.prefs.AppPrefs;

import app.sunmoon.AppUtils;
import app.sunmoon.GlobalLayoutTask;

public class WFont_Sizer extends Activity {
	public static final int DEFAULT_WIDGET_ID = 0;

	public int fontAdjust = 0;
	public String prefKey = "";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = this.getIntent();
		int widgetID = DEFAULT_WIDGET_ID;

		Bundle b = intent.getExtras();
		if (b != null) {
			// With extras present, a missing wID reads as -1. With no extras, the id stays 0. Both
			// values reach the default case and finish.
			widgetID = b.getInt("wID", -1);
			intent.removeExtra("wID");
		}

		switch (widgetID) {
			case 32:
				prefKey = "WidgetFontAdj_Prayers";
				break;
			case 31:
				prefKey = "WidgetFontAdj_Next_Prayer";
				break;
			case 33:
				prefKey = "WidgetFontAdj_SunTimes";
				break;
			case 30:
				prefKey = "WidgetFontAdj_Dates";
				break;
			default:
				finish();
				return;
		}

		SharedPreferences prefs = AppPrefs.getPrefs(this);
		// A key never saved reads as an adjustment of 0.
		fontAdjust = prefs.getInt(prefKey, 0);

		final LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams fullSize = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(fullSize);
		setContentView(layout);

		final int[] screenSize = AppUtils.screenSize(this);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// The MATCH_PARENT params are replaced by the explicit screen width and height from
		// screenSize.
		params.width = screenSize[0];
		params.height = screenSize[1];
		layout.setLayoutParams(params);
		ViewTreeObserver vto = layout.getViewTreeObserver();
		// The listener gets this activity and the layout, and runs once the layout has been
		// measured.
		vto.addOnGlobalLayoutListener(new GlobalLayoutTask(this, layout, 2));
	}

	@Override
	public final void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public final void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public final void onStart() {
		super.onStart();
		overridePendingTransition(0, 0);
	}
}
