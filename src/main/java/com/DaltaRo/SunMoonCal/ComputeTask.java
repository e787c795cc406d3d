package com.DaltaRo.SunMoonCal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.sunmoon.AppUtils;
import app.sunmoon.LunarEclipse;
import app.sunmoon.SolarEclipse;

/**
 * Draws the graph of page 4 (declination), 8 (eclipse) or 9 (crescent) off the UI thread and hands
 * it to the DrawView. The crescent graph of a day is kept as MoonSight/<date>.png and read back
 * from there (moonSightSaved), until the user asks for a redraw.
 */
final class ComputeTask extends AsyncTask<Void, Void, Bitmap> {

	private final Calndr       calndr;
	private final int          page;
	private final SolarEclipse solar;
	private final LunarEclipse lunar;
	private final String       title;
	private final int          width, height;

	ComputeTask(Calndr calndr, int page, SolarEclipse solar, LunarEclipse lunar) {

		this.calndr = calndr;
		this.page   = page;
		this.solar  = solar;
		this.lunar  = lunar;
		this.title  = calndr.getTitleText();
		this.width  = Math.max(1, calndr.drawView.getWidth());
		this.height = Math.max(1, calndr.drawView.getHeight());

		// The image kind and date that DeleteImageListener reads (9 eclipse, 10 crescent).
		calndr.eventKind = page == 8 ? 9 : 10;
		calndr.date      = calndr.julianDay;
	}

	/** The saved crescent graph of the selected day. */
	static File imageFile(Calndr calndr) {

		return new File(AppUtils.getImageDir(calndr, "MoonSight"), AppUtils.sanitizeFileName(AppUtils.imageBaseName(calndr.julianDay) + ".png"));
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		if (page == 9) {

			File file = imageFile(calndr);
			if (file.exists()) {

				Bitmap saved = null;
				try (FileInputStream in = new FileInputStream(file)) { saved = BitmapFactory.decodeStream(in); }
				catch (Exception e) { }
				if (saved != null && saved.getWidth() == width && saved.getHeight() == height) { calndr.moonSightSaved = true; return saved; }
			}
		}

		Bitmap bitmap = calndr.drawView.draw(page, width, height, title, solar, lunar);

		if (page == 9 && !isCancelled()) {

			File file = imageFile(calndr);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); calndr.moonSightSaved = true; }
			catch (Exception e) { calndr.moonSightSaved = false; }
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {

		if (isCancelled() || bitmap == null) return;

		calndr.drawView.cache = bitmap;
		calndr.drawView.cachePage = page;
		calndr.drawView.invalidate();
		calndr.invalidateOptionsMenu();
	}
}
