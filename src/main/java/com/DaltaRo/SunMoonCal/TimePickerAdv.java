/*
 * Shows a time picker made of an hour, a minute and an AM/PM NumberPicker, filled from the hour
 * and minute intent extras. The settings' timeFormat chooses a 0–23 hour picker with the AM/PM
 * picker hidden, or a 1–12 hour picker with AM/PM shown. The static finish(adv, resultOK) reads
 * the pickers, turns the hour back into 24-hour form and returns it as the activity result. Each
 * picker's inner text field is found by a tree search so keyboard actions and auto-advance can be
 * wired onto it.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import ui.EditorActionListener;

import app.sunmoon.AppUtils;
import app.sunmoon.AutoFocusWatcher;
import app.sunmoon.CalendarModel;
import app.sunmoon.TimePickerClickListener;
import app.sunmoon.TwoDigitFormatter;

public class TimePickerAdv extends Activity {
	public int hour, minute;
	public NumberPicker hourPicker, minutePicker, amPmPicker;
	public CalendarModel settings;

	/**
	 * When resultOK is false, no result is set, so the caller gets the default cancelled result.
	 */
	public static void finish(TimePickerAdv adv, boolean resultOK) {
	    AppUtils.hideKeyboard(adv);
		if (resultOK) {
	    	// Moving focus through each picker takes it off any field still being edited, so typed
	    	// digits are committed before getValue is read.
	    	adv.hourPicker.requestFocus();
	    	adv.minutePicker.requestFocus();
	    	adv.amPmPicker.requestFocus();
	    	int h = adv.hourPicker.getValue();
	    	final int min = adv.minutePicker.getValue();
			// In 12-hour mode 12 counts as 0 and PM adds 12, e.g. 7 PM is returned as 19, 12 AM as 0
			// and 12 PM as 12.
			if (adv.settings.timeFormat == 1)
				h = h % 12 + 12 * adv.amPmPicker.getValue();

			final Intent result = new Intent();
			result.putExtra("hour", h);
			result.putExtra("minute", min);
			adv.setResult(Activity.RESULT_OK, result);
		}
		// Calls the overridden finish(), which hides the keyboard again and applies the zoom
		// transition.
		adv.finish();
	}

	// The first TextView found depth-first, or null
	public static View findFirstTextView(ViewGroup v) {
		int childCount = v.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = v.getChildAt(i);
			if (child instanceof ViewGroup) {
				View found = findFirstTextView((ViewGroup) child);
				if (found != null) return found;
			} else if (child instanceof TextView)
				return child;
		}
		return null;
		}

	/**
	 * num is the IME action for the field: hour uses NEXT and minute uses DONE. When endPick is
	 * given, the field gets a text watcher bound to that picker's field (hour to minute, minute to
	 * hour).
	 */
	public final void setupPicker(NumberPicker picker, int num, final NumberPicker endPick) {
		final TextView v = (TextView) findFirstTextView(picker);
		if (v != null) {
			v.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | num);
	    	v.setOnEditorActionListener(new EditorActionListener(this, 2));

	    	if (endPick != null) {
				final TextView nextV = (TextView) findFirstTextView(endPick);
				if (nextV != null)
		    		v.addTextChangedListener(new AutoFocusWatcher(nextV));
	    		}
	    	}

	    picker.setFormatter(new TwoDigitFormatter(this));
	    picker.clearFocus();
	}

	/**
	 * Min is set before max and the value is clamped into range, for example a minute of 75 with
	 * 0..59 becomes 59.
	 */
	public static void setPickerRange(NumberPicker picker, int min, int max, int val) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(val < min ? min : ((val > max) ? max : val));
		}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
			{
			final Bundle b = intent.getExtras();
			// Without extras the activity closes at once. Both values are removed from the intent
			// after reading.
			if (b != null) {
				this.hour = b.getInt("hour");
				this.minute = b.getInt("minute");
				intent.removeExtra("hour");
				intent.removeExtra("minute");

				this.settings = new CalendarModel(this);
				setContentView(R.layout.time_pick_adv);
				this.hourPicker = findViewById(R.id.hour_np);
	    		this.minutePicker = findViewById(R.id.minute_np);
	    		this.amPmPicker = findViewById(R.id.amPm_np);
	    		AppUtils.applyFont(this, AppUtils.typefaceFor(this.settings.fontType));

				AppUtils.scaleLayout(this, findViewById(R.id.main_ll), 0.05F);
				// NumberPicker.setTextSize exists only from API level 29, so older devices keep
				// the default picker text size.
				if (Build.VERSION.SDK_INT >= 29) {
					hourPicker.setTextSize(AppUtils.scaledSize(this, 0.05F));
					minutePicker.setTextSize(AppUtils.scaledSize(this, 0.05F));
					amPmPicker.setTextSize(AppUtils.scaledSize(this, 0.05F));
				}

	    		setupPicker(hourPicker, EditorInfo.IME_ACTION_NEXT, minutePicker);
	    		setupPicker(minutePicker, EditorInfo.IME_ACTION_DONE, hourPicker);
				((Button) findViewById(R.id.ok_btn)).setOnClickListener(new TimePickerClickListener(this, 0));
				((Button) findViewById(R.id.cancel_btn)).setOnClickListener(new TimePickerClickListener(this, 1));

	    		setPickerRange(minutePicker, 0, 59, this.minute);

				if (this.settings.timeFormat == 0) {
					setPickerRange(hourPicker, 0, 23, this.hour);

					amPmPicker.setVisibility(View.GONE);
					// With the AM/PM picker gone, pixel margins of 70 and 15 are set on the
					// remaining two pickers.
					if (hourPicker.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						((ViewGroup.MarginLayoutParams) hourPicker.getLayoutParams()).setMargins(70, 0, 15, 0);
						hourPicker.requestLayout();
					}
					if (minutePicker.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						((ViewGroup.MarginLayoutParams) minutePicker.getLayoutParams()).setMargins(15, 0, 70, 0);
						minutePicker.requestLayout();
					}
				} else {
					// The 24-hour input is split for the 12-hour pickers, e.g. 15 becomes 3 with
					// PM selected, 0 becomes 12 AM and 12 becomes 12 PM.
					int h = this.hour;
					int amPm = 0;
					if (h >= 12) {
						h -= 12;
						amPm = 1;
					}
					this.hour = (h == 0) ? 12 : h;

					setPickerRange(hourPicker, 1, 12, this.hour);
					setPickerRange(amPmPicker, 0, 1, amPm);

					amPmPicker.setDisplayedValues(new String[]{getString(R.string.am).toUpperCase(), getString(R.string.pm).toUpperCase()});
					amPmPicker.setVisibility(View.VISIBLE);
				}

				// Focus is cleared after setup so no picker starts out selected.
				hourPicker.clearFocus();
				minutePicker.clearFocus();
				amPmPicker.clearFocus();
			} else {
				finish();
			}
		}
	}

	@Override
    public final void finish() {
    	super.finish();
    	AppUtils.hideKeyboard(this);
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
