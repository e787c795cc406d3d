/*
 * Tracks compass quality for the compass screens. It rates how far the measured magnetic field
 * strength strays from the strength expected at the location, and it records the accuracy each
 * sensor reports. It also decides whether the calibration warning button shows. updateDeclination
 * sets referenceField, which updateMagneticReading divides by. While referenceField is still 0,
 * the deviation comes out infinite or NaN and lands in level 0. A Timer holds back warning button
 * updates for the first second.
 */
package app.sunmoon;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.widget.Button;

import com.DaltaRo.SunMoonCal.R;

import java.util.Timer;

import app.prefs.AppPrefs;

public final class CompassHelper {
    public float declination = 0.0f;
    public String fieldStrengthText = "";
    public String declinationText = "";
    public int color = 0;
    public int level = 0;
    public String magneticText = "";
    public int magnetometerAccuracy = 0;
    public int accelerometerAccuracy = 0;
    public int accuracyColor = 0;
    /**
     * Expected field strength in microtesla at the model's location, set by updateDeclination.
     */
    public float referenceField = 0.0f;
    /**
     * Set to true on the Timer thread by CompassWarmupTask 1000 ms after construction. Until then
     * updateWarningButton leaves the button as it is.
     */
    public boolean warmedUp = false;
    public boolean warningEnabled = true;
    public final Context context;

    public CompassHelper(Context context) {
        this.context = context;
        loadWarningPreference();
        new Timer().schedule(new CompassWarmupTask(this), 1000L);
    }

    public static void showCalibrationHelp(Context context) {
        String title = context.getString(R.string.Compass);
        AppUtils.showHelpDialog(context, "COMPASS_CALIB", title, "");
    }

    public void setSensorAccuracy(Sensor sensor, int accuracy) {
        // Type 1 is Sensor.TYPE_ACCELEROMETER and type 2 is Sensor.TYPE_MAGNETIC_FIELD; other
        // sensors are ignored.
        if (sensor.getType() == 1) {
            accelerometerAccuracy = accuracy;
        } else if (sensor.getType() == 2) {
            magnetometerAccuracy = accuracy;
        }
    }

    public void loadWarningPreference() {
        warningEnabled = AppPrefs.getPrefs(context).getBoolean(
                "CompassWarningEnabled", true);
    }

    public void updateMagneticReading(float[] fArr) {
        float f = fArr[0];
        float f2 = fArr[1];
        float f3 = fArr[2];
        // The vector magnitude is truncated to whole microtesla, so a reading of (30, 40, 0) gives
        // 50.
        int i = (int) Math.sqrt((f * f) + (f2 * f2) + (f3 * f3));
        // colour and level by deviation of the measured field from the expected strength
        float abs = Math.abs(((referenceField - i) / referenceField) * 100.0f);
        // Example: a reference of 50 and a measurement of 47 give |(50-47)/50|*100 = 6.0, which is
        // not below 6, so the result is level 4.
        if (abs < 6.0f) {
            this.color = 0xBB00FF00;
            this.level = 5;
        } else if (abs < 12.0f) {
            this.color = 0xBB88FF88;
            this.level = 4;
        } else if (abs < 18.0f) {
            this.color = 0xBBFFFF00;
            this.level = 3;
        } else if (abs < 24.0f) {
            this.color = 0xBBFF8000;
            this.level = 2;
        } else if (abs < 58.0f) {
            this.color = 0xBBFF0000;
            this.level = 1;
        } else {
            // A deviation of 58 percent or more, or NaN, ends up here.
            this.color = 0xBBFF00FF;
            this.level = 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("MF: ");
        sb.append(i);
        sb.append(" uT");
        this.magneticText = sb.toString();
    }

    /**
     * Uses altitude 0 and the current time at the model's latitude and longitude. The declination
     * is in degrees, shown with two decimals and a degree sign.
     */
    public void updateDeclination(CalendarModel calendarModel) {
        GeomagneticField field = new GeomagneticField((float) calendarModel.latitude,
                (float) calendarModel.longitude, 0.0f, System.currentTimeMillis());
        this.declination = field.getDeclination();
        StringBuilder declinationString = new StringBuilder();
        declinationString.append(context.getString(R.string.MagneticDeclination));
        declinationString.append(" : ");
        this.declinationText = declinationString.toString()
                + calendarModel.formatNumberLocalized(this.declination, 2) + '\u00B0';
        // GeomagneticField reports nanotesla, so 48000 nT becomes 48.0 uT.
        this.referenceField = ((float) field.getFieldStrength()) / 1000.0f;
        StringBuilder fieldStrengthString = new StringBuilder();
        fieldStrengthString.append(context.getString(R.string.MagneticFieldStrength));
        fieldStrengthString.append(" : ");
        this.fieldStrengthText = fieldStrengthString.toString()
                + calendarModel.formatNumberLocalized(this.referenceField, 2) + " uT";
    }

    public void updateWarningButton(Button button, boolean needsRedraw) {
        if (button != null && warmedUp) {
            // 0 and 8 are View.VISIBLE and View.GONE. The button shows when either sensor reports
            // accuracy below SENSOR_STATUS_ACCURACY_MEDIUM (2), or when the field deviates by 24
            // percent or more (level below 2).
            int accuracy = (accelerometerAccuracy < 2 || magnetometerAccuracy < 2 || level < 2) ? 0 : 8;
            if (!warningEnabled) {
                accuracy = 8;
            }
            // A false needsRedraw hides the button whatever the accuracy.
            button.setVisibility(needsRedraw ? accuracy : 8);
        }
        // Computed even when the button is null or warm-up has not finished. -65536 is opaque red,
        // 0xFFFF0000.
        accuracyColor = (accelerometerAccuracy < 2 || magnetometerAccuracy < 2) ? -65536 : 0xBBCCCCCC;
    }
}
