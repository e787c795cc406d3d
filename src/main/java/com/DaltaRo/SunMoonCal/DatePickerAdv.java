/*
 * Lets the user pick a date in one of four calendar modes and returns it to the caller as a Julian
 * day. onCreate reads the mode and Julian day from the launching intent and splits the day into
 * its start and fraction. It then wires the three number pickers and the buttons, and calls
 * refreshPickers, which sets each picker's range and value for the mode and redraws the preview
 * through updateDateText. The era check box is shared state: configurePicker sets it from the
 * year's sign, and updateDateText and finishWithResult read it to negate the year. OK converts the
 * picker values back with the mode's conversion and clamps the result, while cancel and the title
 * close without a result.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.sunmoon.CalendarModel;
import app.sunmoon.DatePickerValueListener;
import app.sunmoon.DigitsTextWatcher;
import app.sunmoon.DatePickerFormatter;
import app.sunmoon.AppUtils;

public class DatePickerAdv extends Activity {

    public NumberPicker dayPicker, monthPicker, yearPicker;
    public TextView dateText;
    public CheckBox calCheckBox;
    public TextView titleText;
    public TextView dayTitleText;
    public TextView monthTitleText;
    public TextView yearTitleText;
    /**
     * julianDay is the day passed in, dayStart is what AppUtils.startOfDay gives for it, and
     * dayFraction is the remainder, which case 3 of finishWithResult uses to choose the half-day
     * offset.
     */
    public double julianDay, dayStart, dayFraction;
    /**
     * Going by the titles refreshPickers sets, 0 is Gregorian, 1 lunar Hijri, 2 solar Hijri and 3
     * a bare Julian day number; -1 means no mode was read.
     */
    public int calendarMode;
    public CalendarModel prefs;

    // determine the decomposition according to the Calendar mode
    public static final int GREGORIAN_MODE = 0;

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        Bundle extractMyBundle = i.getExtras();
        calendarMode = -1;
        if (extractMyBundle != null) {
            // Bundle.getInt returns 0 for a missing key, so extras with a jd but no calMode open
            // in Gregorian mode; a missing jd likewise reads as 0.0.
            calendarMode = extractMyBundle.getInt("calMode");
            julianDay = extractMyBundle.getDouble("jd");
            i.removeExtra("calMode");
            i.removeExtra("jd");
        }

        // With no extras or a negative mode the activity closes before setContentView, so none of
        // the view fields are ever assigned.
        if ((extractMyBundle == null) || (calendarMode < 0)) {
            finish();
        } else {
            dayStart = AppUtils.startOfDay(julianDay);
            dayFraction = julianDay - dayStart ;
            prefs = new CalendarModel(DatePickerAdv.this);

            setContentView(R.layout.date_pick_adv);

            dayPicker = (NumberPicker) findViewById(R.id.day_np);
            monthPicker = (NumberPicker) findViewById(R.id.month_np);
            yearPicker = (NumberPicker) findViewById(R.id.year_np);
            dateText = (TextView) findViewById(R.id.date_tv);
            titleText = (TextView) findViewById(R.id.title_tv);
            dayTitleText = (TextView) findViewById(R.id.dayTitle_tv);
            monthTitleText = (TextView) findViewById(R.id.monthTitle_tv);
            yearTitleText = (TextView) findViewById(R.id.yearTitle_tv);
            calCheckBox = (CheckBox) findViewById(R.id.Epoch_cb);

            // The pickers chain day to month to year, and the year wraps back to day; only the
            // year gets the Done action.
            setupPicker(dayPicker, EditorInfo.IME_ACTION_NEXT, monthPicker);
            setupPicker(monthPicker, EditorInfo.IME_ACTION_NEXT, yearPicker);
            setupPicker(yearPicker, EditorInfo.IME_ACTION_DONE, dayPicker);

            // set number pickers font
            AppUtils.applyTypeface(this, AppUtils.getTypeface(prefs.fontType));
            AppUtils.scaleTextSizes(this, findViewById(R.id.main_ll), 0.05f);
            // NumberPicker.setTextSize exists only from API 29, so older devices keep the pickers'
            // own text size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dayPicker.setTextSize(AppUtils.getScaledTextSize(this, 0.05f));
                monthPicker.setTextSize(AppUtils.getScaledTextSize(this, 0.05f));
                yearPicker.setTextSize(AppUtils.getScaledTextSize(this, 0.05f));
            }

            Button ok_btn = (Button) findViewById(R.id.ok_btn);
            Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishWithResult(DatePickerAdv.this, true);
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishWithResult(DatePickerAdv.this, false);
                }
            });
            calCheckBox.setOnClickListener(new View.OnClickListener() { // switch from BH/BC to AH/AD
                public void onClick(View v) {
                    updateDateText();
                }
            });
            titleText.setOnClickListener(new View.OnClickListener() { // close the picker
                public void onClick(View v) {
                    finish();
                }
            });

            refreshPickers();
        }
    }

    @Override
    public final void finish() {

        // Every exit path comes through here, including OK, cancel and the title tap, so the
        // keyboard is hidden and the zoom transition applied each time.
        super.finish();
        AppUtils.hideKeyboard(DatePickerAdv.this);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    // return the picked date to the caller as a Julian day
    public static void finishWithResult(DatePickerAdv context, boolean pickerOK) {
        AppUtils.hideKeyboard(context);
        // When pickerOK is false no result is set, so the caller gets Activity.RESULT_CANCELED
        // with no data.
        if (pickerOK) {
            int day, month;
            double year;
            Intent resultIntent = new Intent();

            // clear the focus from all text fields to apply the shown values
            context.dayPicker.requestFocus();
            context.monthPicker.requestFocus();
            context.yearPicker.requestFocus();

            day = context.dayPicker.getValue();
            month = context.monthPicker.getValue();
            year = context.yearPicker.getValue();
            // The year stays a double and is reused below to hold the computed Julian day.
            if (context.calCheckBox.isChecked()) {
                year = -year;
            }
            switch (context.calendarMode) {
                case GREGORIAN_MODE:
                    year = AppUtils.gregorianToJulianDay(day, month, year, 0.0, 0.0, 0.0);
                    break;
                case 1:
                    year = AppUtils.lunarHijriToJulianDay(day, month, (int) year, context.prefs);
                    break;
                case 2:
                    year = AppUtils.solarHijriToJulianDay(day, month, year);
                    break;
                case 3:
                    // In mode 3 the picker holds a whole day number, and the half-day offset
                    // depends on the opened day's fraction: picking 2451545 gives 2451545.5 with a
                    // fraction of 0.3 and 2451544.5 with 0.7.
                    if (year > 0) {
                        year = year + (context.dayFraction >= 0.5 ? -0.5 : 0.5);
                    } else if (year == 0) {
                        // 0 (or -0.0 with the box checked) carries no sign, so the opened Julian
                        // day's sign picks the rule above or below: 0.7 gives 0.5, -0.7 gives -1.5.
                        year = (context.julianDay < 0 ? -1.0 : 0.0) + (context.dayFraction >= 0.5 ? -0.5 : 0.5);
                    } else {
                        // Negative numbers shift one day further down: -10 gives -10.5 for a
                        // fraction below 0.5 and -11.5 otherwise.
                        year = year + (context.dayFraction >= 0.5 ? -1.5 : -0.5);
                    }
                    break;
                default:
                    // Any other mode returns the start of the opened day unchanged.
                    year = context.dayStart;
                    break;
            }
            // clamp to the supported Julian day range
            if (year < -104825.0) {
                // Results outside the bounds are pinned to them, so a pick that converts to
                // 4000000 comes back as 3547637.
                year = -104825.0;
            } else if (year > 3547637.0) {
                year = 3547637.0;
            }
            // The result travels under the same "jd" key as the incoming extra.
            resultIntent.putExtra("jd", year);
            context.setResult(Activity.RESULT_OK, resultIntent);
        }
        context.finish();
    }

    // recursive search for the first text view inside a view group
    public static View findFirstTextView(ViewGroup group) {
        // The search is depth first, so a nested group is searched fully before later siblings,
        // and it returns null when there is no TextView; here it finds the editable field inside a
        // NumberPicker.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = findFirstTextView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof TextView) {
                return child;
            }
        }

        return null;
    }

    // attach the listeners, keyboard action and formatter to a picker
    public final void setupPicker(NumberPicker picker, int imeAction, NumberPicker nextPicker) {
        picker.setOnValueChangedListener(new DatePickerValueListener(this));
        TextView input = (TextView) findFirstTextView(picker);
        if (input != null) {
            // NO_EXTRACT_UI keeps the soft keyboard from switching to its full-screen edit view,
            // for example in landscape.
            input.setImeOptions(imeAction | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    updateDateText();
                    // Returning false lets the default action still run after the preview refresh,
                    // so Next and Done keep their normal behaviour.
                    return false;
                }
            });
            // The watcher is handed the following picker's input field, so no watcher is added
            // when that field can't be found.
            if (nextPicker != null) {
                TextView nextInput = (TextView) findFirstTextView(nextPicker);
                if (nextInput != null) {
                    input.addTextChangedListener(new DigitsTextWatcher(this, picker, nextInput));
                }
            }
        }
        picker.setFormatter(new DatePickerFormatter(this, picker));
        picker.clearFocus();
    }

    public final void refreshPickers() {

        // Mode 3 hides the day and month pickers and their titles, so each call starts with
        // everything visible.
        dayTitleText.setVisibility(View.VISIBLE);
        monthTitleText.setVisibility(View.VISIBLE);
        yearTitleText.setVisibility(View.VISIBLE);
        dayPicker.setVisibility(View.VISIBLE);
        monthPicker.setVisibility(View.VISIBLE);

        switch (calendarMode) {

            case 1 :
                titleText.setText(getString(R.string.LunarHijri));
                calCheckBox.setText(getString(R.string.BH));

                // As read here, getDateParts returns day, month and year in that order.
                int[] hDate = prefs.getDateParts(dayStart);
                configurePicker(dayPicker, 1, 30, hDate[0], false);
                configurePicker(monthPicker, 1, 12, hDate[1], false);
                configurePicker(yearPicker, 0, 5794, hDate[2], true);

                break;
            case 2 :
                titleText.setText(getString(R.string.SolarHijri));
                calCheckBox.setText(getString(R.string.BH));
                int[] date = AppUtils.julianDayToSolarHijri(dayStart);
                configurePicker(dayPicker, 1, 31, date[0], false);
                configurePicker(monthPicker, 1, 12, date[1], false);
                configurePicker(yearPicker, 0, 5000, date[2], true);
                break;

            case 3 :
                titleText.setText(getString(R.string.Julian));
                calCheckBox.setText(getString(R.string.BJ));

                dayTitleText.setVisibility(View.GONE);
                monthTitleText.setVisibility(View.GONE);
                yearTitleText.setVisibility(View.GONE);
                dayPicker.setVisibility(View.GONE);
                monthPicker.setVisibility(View.GONE);
                // Only the year picker is shown, holding the Julian day truncated toward zero:
                // 2451545.7 shows 2451545, and -10.3 shows 10 with the era box checked.
                configurePicker(yearPicker, 0, 3547637, (int)julianDay, true);

                break;
            // There is no default case, so other modes keep the layout's own picker settings.
            case GREGORIAN_MODE :
                // set main title
                titleText.setText(getString(R.string.Gregorian));
                calCheckBox.setText(getString(R.string.BC));

                int[] gDate = AppUtils.julianDayToGregorian(dayStart);
                configurePicker(dayPicker, 1, 31, gDate[0], false);
                configurePicker(monthPicker, 1, 12, gDate[1], false);
                configurePicker(yearPicker, 0, 5000, gDate[2], true);
        }
        dayPicker.clearFocus();
        monthPicker.clearFocus();
        yearPicker.clearFocus();
        dateText.clearFocus();

        updateDateText();
    }

    public final void configurePicker(NumberPicker picker, int min, int max, int value, boolean unsigned) {
        // Each call also sets the era box, so the year picker must be configured after day and
        // month, whose calls with unsigned false uncheck it.
        picker.setMinValue(min);
        picker.setMaxValue(max);
        int displayValue = Math.abs(value);
        calCheckBox.setChecked(unsigned && value < 0);
        // The shown value is the absolute value clamped to the range: a Gregorian year of -6000
        // shows 5000 with the box checked.
        if (displayValue < min) displayValue = min; else if (displayValue > max) displayValue = max;
        picker.setValue(displayValue);
    }

    // update the date text from the pickers and the era check box
    public final void updateDateText() {
        String dateTemp;

        if (calendarMode == 3) {

            // Mode 3 shows only the signed day number, written through prefs.formatDigits.
            dateTemp = (calCheckBox.isChecked() ? "-" : "") + prefs.formatDigits(yearPicker.getValue());

        } else {

            int year = calCheckBox.isChecked() ? -yearPicker.getValue() : yearPicker.getValue();
            int month = monthPicker.getValue();
            String monthName;

            switch (calendarMode) {

                case GREGORIAN_MODE :

                    monthName = AppUtils.gregorianMonthName(month, prefs.useEasternNames);
                    break;

                case 1 :

                    monthName = AppUtils.lunarHijriMonthName(month);
                    break;

                case 2 :

                    monthName = AppUtils.solarHijriMonthName(month, prefs.solarHijriMonths);
                    break;

                default:

                    // Modes without named months fall back to the month number.
                    monthName = "" + month;
            }

            // Day and month go in unsigned, and only the year carries the era sign.
            dateTemp = AppUtils.formatDate(dayPicker.getValue(), monthPicker.getValue(), year, monthName, prefs);
        }

        // The era box and the preview share one colour, which switches to a distinct tint whenever
        // the box is checked.
        int textColor = calCheckBox.isChecked() ? 0xFFFF8888 : 0xFFFFFFFF;
        calCheckBox.setTextColor(textColor);
        dateText.setTextColor(textColor);
        dateText.setText(dateTemp);
    }

}
