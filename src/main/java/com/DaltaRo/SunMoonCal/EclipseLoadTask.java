package com.DaltaRo.SunMoonCal;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TableLayout;

import java.util.ArrayList;

/**
 * Ecl_Info's counterpart of EclipseTableTask: lists the year's solar (mode 0) or lunar (mode 1)
 * eclipses in the background and shows them on the UI thread. It waits for the eclipse data to
 * finish loading (at most 10 s).
 */
final class EclipseLoadTask extends AsyncTask<Object, Integer, ArrayList> {
	private final Ecl_Info info;
	private final int mode;

	EclipseLoadTask(Ecl_Info info, Context context, int mode) {
		this.info = info;
		this.mode = mode;
	}

	@Override
	protected ArrayList doInBackground(Object... params) {
		for (int i = 0; i < 200 && !info.skyData.isLoaded; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		int year = info.calculator.year;
		return (mode == 0) ? info.skyData.sunEventsInYear(year) : info.skyData.moonEventsInYear(year);
	}

	@Override
	protected void onPostExecute(ArrayList list) {
		// An empty year shows an empty table, not the table of the other mode.
		((TableLayout) info.findViewById(R.id.Info_Table)).removeAllViews();
		if (mode == 0) Ecl_Info.displaySolarEclipses(info, list);
		else Ecl_Info.displayLunarEclipses(info, list);
	}
}
