/*
 * Draws a compass whose dial turns with the device heading, with Qibla, Sun and Moon markers and
 * text readouts that stay fixed on the screen. onSizeChanged stores the view size and calls
 * buildDial, which scales the icons, sets the text sizes and paints the ticks, degree numbers and
 * cardinal letters into dialBitmap once. onDraw first draws the screen-fixed items: background
 * disc, heading marker, direction name, header, pointed-at labels, sensor accuracy bars and
 * bottom-right texts. It then rotates the canvas by minus the heading and draws everything placed
 * by true bearing. Outside code fills the public fields such as heading, azimuths, altitudes,
 * flags and texts, and compassStyle 0 to 3 picks which layers are drawn.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import androidx.activity.Outlines;
import androidx.fragment.app.Strings;

import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarModel;
import app.sunmoon.CompassHelper;

public class Comp2DView extends View {
    /**
     * Prebuilt dial face, dialSize pixels square, made by buildDial; onDraw draws it only in style
     * 0 and needs buildDial to have run first.
     */
    public Bitmap dialBitmap;
    public int viewWidth;
    public int viewHeight;
    public int dialSize;
    public Button warningButton;
    /**
     * When both this and qiblaDistance are 0, onDraw puts the Qibla icon at the dial center
     * instead of on the rim.
     */
    public double qiblaAzimuth = 0.0;
    public double qiblaDistance = 0.0;
    /**
     * Time passed to the sunState and moonState calls, both for the arc direction test and as the
     * start of the track loops.
     */
    public double julianDay = 0.0;
    public boolean showSun = true;
    public boolean showSunArc = true;
    public boolean showMoon = true;
    public boolean showMoonArc = true;
    public boolean showNeedle = true;
    public boolean showDirectionLabel = true;
    public boolean sensorEnabled = true;
    public boolean hasSunArc = false;
    /**
     * The daylight sector is drawn only when hasSunArc, sunArcReady and showSunArc are all true;
     * the moon arc uses the matching three moon flags.
     */
    public boolean sunArcReady = false;
    public boolean sunVisible = false;
    /**
     * Azimuths are degrees clockwise from north; altitudes are degrees, and their absolute value
     * sets how far a body sits from the rim.
     */
    public float sunAzimuth = 0.0F;
    public float sunAltitude = 0.0F;
    public float sunriseAzimuth = 0.0F;
    public float sunsetAzimuth = 0.0F;
    public boolean hasMoonArc = false;
    public boolean moonArcReady = false;
    public boolean moonVisible = false;
    public float moonAzimuth = 0.0F;
    public float moonAltitude = 0.0F;
    public float moonriseAzimuth = 0.0F;
    public float moonsetAzimuth = 0.0F;
    /**
     * 0 is the dark disc with the prebuilt dial, 1 the black disc with sun and moon tracks, 2 the
     * gradient disc with the pointer bitmap, and 3 the red gradient disc with a star needle.
     */
    public int compassStyle = 0;
    public final RectF arcRect = new RectF();
    public Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.comp_pointer);
    public Bitmap qiblaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qibla_tiny);
    public Bitmap sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sun_tiny);
    public Bitmap moonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moon_tiny);
    public final Paint textPaint = new Paint();
    public String infoText = "";
    /**
     * Degrees; onDraw rotates everything drawn after the screen-fixed items by minus this value
     * around the dial center.
     */
    public float heading = 0.0F;
    public String headerText = "";
    public float headerTextSize = 0.0F;
    public float bigTextSize = 0.0F;
    public float mediumTextSize = 0.0F;
    public float labelTextSize = 0.0F;
    public boolean hasLocation = false;
    public final Context context;
    public final CalendarModel translator;
    public final AstroCalc astroCalc;
    public final CompassHelper displaySettings;
    /**
     * Filled from the Activity's window manager in the constructor, so this view must be created
     * with an Activity context.
     */
    public final Display compassDisplay;
    /**
     * Oval radial gradient drawn as the background disc in style 2; its radius and bounds are set
     * again on each draw.
     */
    public final GradientDrawable gradient;

    /**
     * True when the two values differ by at most 11, because the test is strictly below 12.
     * Example: target 45 accepts 34 to 56.
     */
    public static boolean isAngleClose(int value, int target) {
        return Math.abs(target - value) < 12;
    }

    /** Whether the heading is within 5 degrees of the azimuth, also across north. */
    static boolean isPointedAt(double azimuth, double heading) {
        // Adding 540 before the modulo keeps the sum positive for angles in 0..360 and maps the
        // difference into -180..179. Example: azimuth 2 and heading 358 give 2 - 358 + 540 = 184,
        // then 184 % 360 - 180 = 4, which counts as pointed at.
        return Math.abs(((int) azimuth - (int) heading + 540) % 360 - 180) < 6;
    }

    /**
     * Text sizes scale with the view height. Example: height 1000 and factor 5 give 1000 * 0.006 *
     * 5 = 30 pixels.
     */
    public final float scaleToHeight(float factor) {
        return (float) ((double) getHeight() * 0.006 * factor);
    }

    public final int lineSpacing() {
        // Works out to 1.2 percent of the height, the gap between stacked text lines; height 1000
        // gives 12.
        return (int) ((double) getHeight() * 0.006 * 10 / 5.0);
    }

    // Draws a sensor accuracy bar above the given top (or near the bottom when top is negative)
    // and returns the top position for the next bar.
    public final int drawAccuracyBar(Canvas canvas, int accuracy, int top, int segments) {
        // Sizes come from the stored view size, not the canvas. Example: 600 by 800 gives a bar
        // 100 wide and 20 high with its left edge at 12.
        int width = viewWidth;
        int barWidth = width / 6;
        int height = viewHeight;
        int barHeight = height / 40;
        int left = (int) (width * 0.02F);
        int right = left + barWidth;
        // A negative top anchors the first bar 10 pixels above the bottom edge; height 800 puts it
        // at 770.
        if (top < 0) {
            top = height - barHeight - 10;
        }
        int bottom = top + barHeight;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0F);
        paint.setColor(0xFF00DD00);
        int barColor = 0xFF00DD00;
        canvas.drawRect(left, top, right, bottom, paint);
        // The accuracy value picks the outline colour of the unfilled segments: 0 red, 1 orange, 2
        // yellow, and any other value keeps the green.
        if (accuracy != 0) {
            if (accuracy != 1) {
                if (accuracy == 2) {
                    barColor = 0xFFEFF600;
                }
            } else {
                barColor = 0xFFFF8000;
            }
        } else {
            barColor = Color.RED;
        }
        int gap = barHeight / 3;
        // Splits the width into equal segments with a gap on each side. Example: width 100, gap 6
        // and 3 segments give (100 - 24) / 3 = 25.
        int segmentWidth = (barWidth - (segments + 1) * gap) / segments;
        int x = left + gap;
        for (int index = 0; index < segments; index++) {
            Paint.Style style;
            // The first accuracy segments are filled dark green and the rest are outlined.
            // Example: accuracy 2 with 3 segments fills two and outlines one in yellow.
            if (accuracy <= index) {
                paint.setColor(barColor);
                style = Paint.Style.STROKE;
            } else {
                paint.setColor(0xFF009900);
                style = Paint.Style.FILL;
            }
            paint.setStyle(style);
            canvas.drawRect(x, top + gap, x + segmentWidth, bottom - gap, paint);
            x += segmentWidth + gap;
        }
        // Returns a top one bar height plus one gap higher, so the next call stacks its bar just
        // above this one.
        return top - barHeight - gap;
    }

    public final int drawRightAligned(Canvas canvas, String text, int y) {
        int textHeight = measureTextHeight(text);
        Paint paint = textPaint;
        // Keeps a 20 pixel right margin whatever the text width.
        canvas.drawText(text, viewWidth - paint.measureText(text) - 20, y, paint);
        // Returns the baseline one text height higher, so repeated calls stack lines upward from
        // the bottom.
        return y - textHeight;
    }

    public final int drawTextBelow(Canvas canvas, String text, int x, int y) {
        // The given y is the top of the line; the text is drawn on a baseline one text height
        // lower, which is returned so the next call continues below it.
        int baseline = measureTextHeight(text) + y;
        canvas.drawText(text, x, baseline, textPaint);
        return baseline;
    }

    public final void buildDial() {
        int minSide = Math.min(viewWidth, viewHeight);
        float side;
        float ratio;
        // Portrait dials take 86 percent of the shorter side and landscape ones 83 percent.
        // Example: 1080 by 1920 gives (int) 928.8 = 928.
        if (viewHeight > viewWidth) {
            side = minSide;
            ratio = 0.86F;
        } else {
            side = minSide;
            ratio = 0.83F;
        }
        dialSize = (int) (side * ratio);
        // Sun and moon icons are 3 percent of the shorter side and the Qibla icon 5 percent; with
        // 1080 that is 32 and 54 pixels.
        int iconSize = (int) (0.03F * minSide);
        sunBitmap = AppUtils.scaleBitmap(sunBitmap, iconSize, iconSize);
        moonBitmap = AppUtils.scaleBitmap(moonBitmap, iconSize, iconSize);
        int qiblaSize = (int) (minSide * 0.05F);
        qiblaBitmap = AppUtils.scaleBitmap(qiblaBitmap, qiblaSize, qiblaSize);
        bigTextSize = 0.09F * viewWidth;
        mediumTextSize = 0.04F * viewWidth;
        labelTextSize = viewWidth * 0.035F;
        // Decoded again from the resource so that the scaling at the end of this method starts
        // from the resource image and not from an earlier scaled copy.
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.comp_pointer);
        Bitmap dial = Bitmap.createBitmap(dialSize, dialSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dial);
        Paint paint = new Paint();
        float center = dialSize / 2.0F;
        // One pixel inside the half size keeps the outer ring's stroke within the bitmap.
        float radius = center - 1.0F;
        paint.setColor(0xDDFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);
        // Inner ring at 93 percent of the radius, forming the band that holds the tick marks.
        canvas.drawCircle(center, center, radius - 0.07F * radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // Tick marks every 2 degrees, longer and thicker every 10 degrees
        for (int angle = 0; angle < 360; angle += 2) {
            float tickFactor;
            if (angle % 10 == 0) {
                paint.setStrokeWidth(2.0F);
                tickFactor = 0.08F;
            } else {
                paint.setStrokeWidth(1.0F);
                tickFactor = 0.05F;
            }
            // Major ticks are 8 percent of the radius long and minor ticks 5 percent, measured
            // inward from the outer ring.
            float tickLength = tickFactor * radius;
            double rad = Math.toRadians(angle);
            float outerX = (float) Outlines.addSin(rad, radius, center);
            float outerY = (float) Outlines.subCos(rad, radius, center);
            double innerRadius = radius - tickLength;
            float innerX = (float) Outlines.addSin(rad, innerRadius, center);
            float innerY = (float) Outlines.subCos(rad, innerRadius, center);
            paint.setColor(0xDDFFFFFF);
            canvas.drawLine(outerX, outerY, innerX, innerY, paint);
        }
        paint.setTextSize(scaleToHeight(5.5F));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextScaleX(0.65F);
        CalendarModel model = translator;
        paint.setTypeface(AppUtils.loadTypeface(model.fontType));
        // Degree numbers sit at 80 percent of the radius, each rotated by its own angle so it
        // reads outward from the center.
        float labelRadius = radius - 0.2F * radius;
        for (int angle = 0; angle < 360; angle += 10) {
            double rad = Math.toRadians(angle);
            float x = (float) Outlines.addSin(rad, labelRadius, center);
            float y = (float) Outlines.subCos(rad, labelRadius, center);
            String label = String.valueOf(angle);
            canvas.save();
            canvas.rotate(angle, x, y);
            // Only the 0 label is tinted red, marking north on the dial.
            if (angle == 0) {
                paint.setColor(0xFFFF6666);
            } else {
                paint.setColor(0xDDFFFFFF);
            }
            canvas.drawText(model.applyDirectionMark(label), x, y, paint);
            canvas.restore();
        }
        paint.setTextSize(scaleToHeight(7.0F));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextScaleX(1.2F);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTypeface(AppUtils.loadTypeface(model.fontType));
        int[] angles = {0, 90, 180, 270};
        String[] names = new String[4];
        Context ctx = context;
        names[0] = ctx.getString(R.string.CompDir_N);
        names[1] = ctx.getString(R.string.CompDir_E);
        names[2] = ctx.getString(R.string.CompDir_S);
        names[3] = ctx.getString(R.string.CompDir_W);
        // Cardinal letters sit at 73 percent of the radius, inside the degree numbers.
        float letterRadius = radius - 0.27F * radius;
        for (int index = 0; index < 4; index++) {
            double sin = Math.sin(Math.toRadians(angles[index]));
            float x = (float) (sin * letterRadius + center);
            double cos = Math.cos(Math.toRadians(angles[index]));
            float y = (float) (center - cos * letterRadius);
            String name = names[index];
            canvas.save();
            canvas.rotate(angles[index], x, y);
            int angle = angles[index];
            // N is red, S cyan, and E and W white.
            if (angle == 0) {
                paint.setColor(0xFFFF6666);
            } else if (angle == 180) {
                paint.setColor(0xFF66FFFF);
            } else {
                paint.setColor(0xDDFFFFFF);
            }
            // Because the canvas is rotated about the letter's point, the 30 pixel shift runs
            // along the rotated vertical, moving each letter toward the center.
            canvas.drawText(name, x, y + 30.0F, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(0.5F);
        // The cross lines reach half the radius on each side of the center.
        float crossHalf = radius - 0.5F * radius;
        float crossStart = center - crossHalf;
        float crossEnd = center + crossHalf;
        canvas.drawLine(crossStart, center, crossEnd, center, paint);
        canvas.drawLine(center, crossStart, center, crossEnd, paint);
        dialBitmap = dial;
        // The pointer is scaled to the dial size so that in style 2 it covers the same circle as
        // the dial face.
        pointerBitmap = AppUtils.scaleBitmap(pointerBitmap, dialSize, dialSize);
    }

    public final int measureTextHeight(String text) {
        // Appending "1" gives the bounds a digit's height, so an empty string still yields a
        // non-zero line height.
        String sample = Strings.concat(text, "1");
        Rect bounds = new Rect();
        textPaint.getTextBounds(sample, 0, sample.length(), bounds);
        return bounds.height();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = textPaint;
        CalendarModel model = translator;
        paint.setTypeface(AppUtils.loadTypeface(model.fontType));
        paint.setAntiAlias(true);
        Paint shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        // Falls back to a 400 by 400 layout when no size has been stored yet.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = 400;
            viewHeight = 400;
        }
        int radius = dialSize / 2;
        int centerX = viewWidth / 2;
        // The dial center sits 15 pixels below the view center.
        int centerY = viewHeight / 2 + 15;
        int left = centerX - radius;
        int top = centerY - radius;
        int right = centerX + radius;
        int bottom = centerY + radius;
        // The icon is turned by its bearing first, then drawn centered at qiblaX and qiblaY after
        // the canvas rotation, so it stays on that bearing.
        Bitmap qibla = AppUtils.rotateBitmap(qiblaBitmap, (int) qiblaAzimuth);
        float qiblaY;
        float qiblaX;
        if (qiblaAzimuth == 0.0 && qiblaDistance == 0.0) {
            qiblaY = centerY;
            qiblaX = centerX;
        } else {
            // The icon sits at 95 percent of the radius so it stays inside the dial edge.
            double qiblaRadius = radius - 0.05F * radius;
            double sin = Math.sin(Math.toRadians(qiblaAzimuth));
            qiblaX = (float) (sin * qiblaRadius + centerX);
            double cos = Math.cos(Math.toRadians(qiblaAzimuth));
            qiblaY = (float) (centerY - cos * qiblaRadius);
        }
        shapePaint.setStyle(Paint.Style.FILL);
        // The background disc is drawn before the canvas rotation, so it does not turn with the
        // heading.
        if (compassStyle == 0) {
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(0xEE000030);
            canvas.drawCircle(centerX, centerY, radius, shapePaint);
        } else if (compassStyle == 1) {
            shapePaint.setColor(0xDDC0C0C0);
            shapePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, shapePaint);
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(0xFF050505);
            canvas.drawCircle(centerX, centerY, radius, shapePaint);
        } else if (compassStyle == 2) {
            gradient.setGradientRadius(dialSize - 100);
            gradient.setBounds(left, top, right, bottom);
            gradient.draw(canvas);
        }
        shapePaint.setStrokeWidth(2.0F);
        shapePaint.setColor(Color.GREEN);
        // Small triangle marking the heading above the dial
        Path marker = new Path();
        // The triangle's tip is at the origin with the base one marker size above; the offset puts
        // the tip 5 pixels above the dial top, at the heading point.
        float markerSize = viewWidth * 0.02F;
        float halfMarker = markerSize / 2.0F;
        marker.moveTo(0.0F, 0.0F);
        float markerTop = -markerSize;
        marker.lineTo(-halfMarker, markerTop);
        marker.lineTo(halfMarker, markerTop);
        marker.close();
        float cx = centerX;
        marker.offset(cx, top - 5);
        canvas.drawPath(marker, shapePaint);
        paint.setTextSize(scaleToHeight(5.0F));
        paint.setColor(0xBBFFFFFF);
        int headingDeg = (int) heading;
        Context ctx = context;
        int directionRes;
        // Headings of 10 or less, or 349 and more, read as North; negative values also land here.
        // Within 11..348 the first matching window wins, so the order of the checks matters.
        // Example: 34 is 12 from 22, which fails, and 11 from 45, so it gives NE.
        if (headingDeg <= 348 && headingDeg >= 11) {
            if (isAngleClose(headingDeg, 22)) {
                directionRes = R.string.CompDir_N_NE;
            } else if (isAngleClose(headingDeg, 45)) {
                directionRes = R.string.CompDir_NE;
            } else if (isAngleClose(headingDeg, 67)) {
                directionRes = R.string.CompDir_E_NE;
            } else if (isAngleClose(headingDeg, 90)) {
                directionRes = R.string.CompDir_East;
            } else if (isAngleClose(headingDeg, 112)) {
                directionRes = R.string.CompDir_E_SE;
            } else if (isAngleClose(headingDeg, 135)) {
                directionRes = R.string.CompDir_SE;
            } else if (isAngleClose(headingDeg, 157)) {
                directionRes = R.string.CompDir_S_SE;
            } else if (isAngleClose(headingDeg, 180)) {
                directionRes = R.string.CompDir_South;
            } else if (isAngleClose(headingDeg, 202)) {
                directionRes = R.string.CompDir_S_SW;
            } else if (isAngleClose(headingDeg, 225)) {
                directionRes = R.string.CompDir_SW;
            } else if (isAngleClose(headingDeg, 247)) {
                directionRes = R.string.CompDir_W_SW;
            } else if (isAngleClose(headingDeg, 270)) {
                directionRes = R.string.CompDir_West;
            } else if (isAngleClose(headingDeg, 292)) {
                directionRes = R.string.CompDir_W_NW;
            } else if (isAngleClose(headingDeg, 315)) {
                directionRes = R.string.CompDir_NW;
            } else if (isAngleClose(headingDeg, 337)) {
                directionRes = R.string.CompDir_N_NW;
            } else {
                directionRes = 0;
            }
        } else {
            directionRes = R.string.CompDir_North;
        }
        // A zero resource id gives an empty label and no string lookup.
        String direction = directionRes != 0 ? ctx.getString(directionRes) : "";
        // Centered horizontally, two marker sizes above the dial top, which is one marker size
        // above the triangle's base.
        int directionY = (int) (top - markerSize - markerSize);
        measureTextHeight(direction);
        canvas.drawText(direction, viewWidth / 2.0F - paint.measureText(direction) / 2.0F, directionY, paint);
        paint.setTextSize(headerTextSize);
        CompassHelper helper = displaySettings;
        paint.setColor(helper.accuracyColor);
        // The header starts 2 percent in from the left and top, and textY ends 5 pixels below its
        // baseline as the start for the labels under it.
        int textY = drawTextBelow(canvas, model.applyDirectionMark(headerText), (int) (viewWidth * 0.02F), (int) (viewHeight * 0.02F)) + 5;
        paint.setTextSize(labelTextSize);
        // Label the bodies the device is currently pointing at
        if (isPointedAt(qiblaAzimuth, heading)) {
            paint.setColor(Color.GREEN);
            // Each matching label goes one lineSpacing below the last, so the Qibla, Sun and Moon
            // lines stack in that order.
            textY = drawTextBelow(canvas, ctx.getString(R.string.Qibla), 20, lineSpacing() + textY);
        }
        if (isPointedAt(sunAzimuth, heading)) {
            paint.setColor(Color.YELLOW);
            textY = drawTextBelow(canvas, ctx.getString(R.string.Sun), 20, lineSpacing() + textY);
        }
        if (isPointedAt(moonAzimuth, heading)) {
            paint.setColor(Color.CYAN);
            drawTextBelow(canvas, ctx.getString(R.string.Moon), 20, lineSpacing() + textY);
        }
        // Three bars stack upward from the bottom: accelerometer with 3 segments, magnetometer
        // with 3, then level with 5.
        if (sensorEnabled) {
            int barTop = drawAccuracyBar(canvas, helper.accelerometerAccuracy, -1, 3);
            barTop = drawAccuracyBar(canvas, helper.magnetometerAccuracy, barTop, 3);
            barTop = drawAccuracyBar(canvas, helper.level, barTop, 5);
            paint.setColor(helper.color);
            paint.setTextSize(scaleToHeight(4.5F));
            String magnetic = model.applyDirectionMark(helper.magneticText);
            int magneticX = (int) (viewWidth * 0.02F);
            // Places the magnetic text 2 percent of the height below barTop, which is just above
            // the highest bar.
            int magneticY = (int) (viewHeight * 0.02F + barTop);
            measureTextHeight(magnetic);
            canvas.drawText(magnetic, magneticX, magneticY, paint);
        }
        helper.updateWarningButton(warningButton, sensorEnabled);
        paint.setTextSize(scaleToHeight(3.8F));
        int bottomY = viewHeight - 15;
        String fieldText;
        // With a location and the direction label on, three lines stack upward from 15 pixels
        // above the bottom: field strength, declination, then infoText. Otherwise field strength
        // is drawn in yellow, directly under infoText.
        if (showDirectionLabel && hasLocation) {
            paint.setColor(0xBBFFFFFF);
            bottomY = drawRightAligned(canvas, model.applyDirectionMark(helper.fieldStrengthText), bottomY);
            fieldText = helper.declinationText;
        } else {
            paint.setColor(0xBBDDDD00);
            fieldText = helper.fieldStrengthText;
        }
        int infoY = drawRightAligned(canvas, model.applyDirectionMark(fieldText), bottomY - lineSpacing());
        paint.setTextSize(scaleToHeight(5.0F));
        drawRightAligned(canvas, infoText, infoY - lineSpacing());
        float cy = centerY;
        // Everything drawn from here on turns with the heading. The canvas is not restored,
        // because nothing screen-fixed is drawn afterwards.
        canvas.rotate(-heading, cx, cy);
        shapePaint.setStyle(Paint.Style.FILL);
        if (compassStyle == 0) {
            canvas.drawBitmap(dialBitmap, cx - dialBitmap.getWidth() / 2.0F, cy - dialBitmap.getHeight() / 2.0F, shapePaint);
        }
        if (compassStyle == 0 || compassStyle == 1) {
            // Daylight sector between sunrise and sunset azimuths
            if (hasSunArc && sunArcReady && showSunArc) {
                float sweep = Math.abs(sunriseAzimuth - sunsetAzimuth);
                float startAngle;
                // Which way the daylight sector runs depends on comparing the latitude with element 1
                // of sunState, the declination. If greater, it runs clockwise from sunrise. Otherwise it runs
                // from sunset over the complementary angle. Example: with rise 60 and set 300, the
                // first case starts at -30 and sweeps 240; the second starts at 210 and sweeps
                // 120, passing through north.
                if (model.latitude > astroCalc.sunDay.sunState(julianDay)[1]) {
                    // Canvas arc angles start at three o'clock while azimuth 0 is at the top,
                    // hence the 90 degree shift.
                    startAngle = sunriseAzimuth - 90.0F;
                } else {
                    startAngle = sunsetAzimuth - 90.0F;
                    sweep = 360.0F - sweep;
                }
                arcRect.set(left, top, right, bottom);
                shapePaint.setColor(0x33FFFFFF);
                canvas.drawArc(arcRect, startAngle, sweep, true, shapePaint);
            }
            if (hasMoonArc && moonArcReady && showMoonArc) {
                float sweep = Math.abs(moonriseAzimuth - moonsetAzimuth);
                float startAngle;
                if (model.latitude > astroCalc.moon.moonState(julianDay)[1]) {
                    startAngle = moonriseAzimuth - 90.0F;
                } else {
                    startAngle = moonsetAzimuth - 90.0F;
                    sweep = 360.0F - sweep;
                }
                arcRect.set(left, top, right, bottom);
                shapePaint.setStyle(Paint.Style.STROKE);
                shapePaint.setColor(0x4A00FFFF);
                shapePaint.setStrokeWidth(1.0F);
                canvas.drawArc(arcRect, startAngle, sweep, true, shapePaint);
                // The ring is 7 percent of the radius wide. Drawn at radius minus a quarter of
                // that with a stroke of half of it, it covers the outer half of the band. Example:
                // radius 464 gives a stroke of about 16.2 from about 448 to 464.
                double ringWidth = radius * 0.07F;
                float ringRadius = (float) (radius - ringWidth / 4.0);
                arcRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
                shapePaint.setStrokeWidth((float) (ringWidth / 2.0));
                // A false useCenter draws only the curve, a thick band hugging the rim along the
                // moon's above-horizon sector.
                canvas.drawArc(arcRect, startAngle, sweep, false, shapePaint);
            }
        }
        shapePaint.setStrokeWidth(1.0F);
        if (showNeedle && compassStyle != 3) {
            // A glow line from the center to the Qibla point, then the rotated icon drawn fully
            // opaque on top.
            AppUtils.drawGlowLine(canvas, shapePaint, cx, cy, qiblaX, qiblaY, 0xBBFFA0A0, 8, 8);
            shapePaint.setAlpha(255);
            canvas.drawBitmap(qibla, qiblaX - qibla.getWidth() / 2.0F, qiblaY - qibla.getHeight() / 2.0F, shapePaint);
        }
        if (compassStyle == 0 || compassStyle == 1) {
            // Same as showSun or compassStyle 1, so style 1 always shows the sun.
            if (showSun || !showSun && compassStyle == 1) {
                double sin = Math.sin(Math.toRadians(sunAzimuth));
                // The edge point stays on the rim at the sun's azimuth and is the end of the glow
                // line; the icon itself uses the altitude-scaled radius.
                float sunEdgeX = (float) (sin * radius + centerX);
                double cos = Math.cos(Math.toRadians(sunAzimuth));
                // Distance from the center shrinks with the altitude above the horizon
                double sunRadius = radius - Math.abs(sunAltitude) * radius / 90.0F;
                // Altitude 0 puts the sun on the rim and 90 at the center, and below-horizon
                // altitudes mirror inward. Example: radius 400 and altitude 30 give 400 - 30 * 400
                // / 90, about 266.7.
                float sunEdgeY = (float) (centerY - cos * radius);
                double sinAlt = Math.sin(Math.toRadians(sunAzimuth));
                float sunX = (float) (sinAlt * sunRadius + centerX);
                double cosAlt = Math.cos(Math.toRadians(sunAzimuth));
                float sunY = (float) (centerY - cosAlt * sunRadius);
                if (compassStyle == 1) {
                    shapePaint.setStyle(Paint.Style.STROKE);
                    shapePaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 8.0F}, 1.0F));
                    shapePaint.setColor(0xAAFFFF00);
                    Path sunPath = new Path();
                    sunPath.moveTo(sunX, sunY);
                    // Sun track over the next 24 hours in 15 minute steps
                    for (int step = 0; step < 96; step++) {
                        // Step over 96 is a fraction of a day, so each step is 15 minutes ahead of
                        // julianDay. Elements 4 and 5 of the result are used as azimuth and
                        // altitude.
                        double[] state = astroCalc.sunDay.sunState(step / 24.0 / 4.0 + julianDay);
                        double pathAzimuth = state[4];
                        double pathAltitude = state[5];
                        double rad = Math.toRadians(pathAzimuth);
                        double pathRadius = radius - Math.abs(pathAltitude) * radius / 90.0;
                        float pathX = (float) Outlines.addSin(rad, pathRadius, centerX);
                        float pathY = (float) Outlines.subCos(rad, pathRadius, centerY);
                        // Track segments above the horizon are semi-transparent yellow, and those
                        // below are opaque yellow.
                        if (pathAltitude > 0.0) {
                            shapePaint.setColor(0xAAFFFF00);
                        } else {
                            shapePaint.setColor(Color.YELLOW);
                        }
                        sunPath.lineTo(pathX, pathY);
                        // Each step is drawn in its own colour, then the path starts again there.
                        canvas.drawPath(sunPath, shapePaint);
                        sunPath.rewind();
                        sunPath.moveTo(pathX, pathY);
                    }
                    sunPath.offset(0.0F, 0.0F);
                    canvas.drawPath(sunPath, shapePaint);
                }
                // A visible sun gets a glow line to the rim and a full-opacity icon; otherwise the
                // icon is drawn at alpha 100 with no line.
                if (sunVisible) {
                    shapePaint.setAlpha(255);
                    AppUtils.drawGlowLine(canvas, shapePaint, cx, cy, sunEdgeX, sunEdgeY, 0xBBFFFF00, 8, 8);
                } else {
                    shapePaint.setAlpha(100);
                }
                canvas.drawBitmap(sunBitmap, sunX - sunBitmap.getWidth() / 2.0F, sunY - sunBitmap.getHeight() / 2.0F, shapePaint);
                shapePaint.setAlpha(255);
            }
            if (showMoon || !showMoon && compassStyle == 1) {
                double sin = Math.sin(Math.toRadians(moonAzimuth));
                float moonEdgeX = (float) (sin * radius + centerX);
                double cos = Math.cos(Math.toRadians(moonAzimuth));
                float moonEdgeY = (float) (centerY - cos * radius);
                double moonRadius = radius - Math.abs(moonAltitude) * radius / 90.0F;
                double sinAlt = Math.sin(Math.toRadians(moonAzimuth));
                float moonX = (float) (sinAlt * moonRadius + centerX);
                double cosAlt = Math.cos(Math.toRadians(moonAzimuth));
                float moonY = (float) (centerY - cosAlt * moonRadius);
                if (moonVisible) {
                    AppUtils.drawGlowLine(canvas, shapePaint, cx, cy, moonEdgeX, moonEdgeY, 0xCC66FFFF, 8, 8);
                }
                if (compassStyle == 1) {
                    shapePaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 8.0F}, 1.0F));
                    shapePaint.setColor(0xAA00FFFF);
                    Path moonPath = new Path();
                    moonPath.moveTo(moonX, moonY);
                    // 98 steps of 15 minutes span 24.5 hours. Elements 2 and 3 of moonState are
                    // used as azimuth and altitude.
                    for (int step = 0; step < 98; step++) {
                        double[] state = astroCalc.moon.moonState(step / 24.0 / 4.0 + julianDay);
                        double pathAzimuth = state[2];
                        double pathAltitude = state[3];
                        double pathRadius = radius - Math.abs(pathAltitude) * radius / 90.0;
                        double rad = Math.toRadians(pathAzimuth);
                        float pathX = (float) Outlines.addSin(rad, pathRadius, centerX);
                        float pathY = (float) Outlines.subCos(rad, pathRadius, centerY);
                        // The moon's colours swap relative to the sun's: opaque cyan above the
                        // horizon and translucent below.
                        if (pathAltitude > 0.0) {
                            shapePaint.setColor(Color.CYAN);
                        } else {
                            shapePaint.setColor(0xAA00FFFF);
                        }
                        moonPath.lineTo(pathX, pathY);
                        // Each step is drawn in its own colour, then the path starts again there.
                        canvas.drawPath(moonPath, shapePaint);
                        moonPath.rewind();
                        moonPath.moveTo(pathX, pathY);
                    }
                    moonPath.offset(0.0F, 0.0F);
                    canvas.drawPath(moonPath, shapePaint);
                }
                // A moon below the visible flag is drawn faded at alpha 100 and restored to 255
                // afterwards.
                shapePaint.setAlpha(moonVisible ? 255 : 100);
                canvas.drawBitmap(moonBitmap, moonX - moonBitmap.getWidth() / 2.0F, moonY - moonBitmap.getHeight() / 2.0F, shapePaint);
                shapePaint.setAlpha(255);
            }
        }
        if (compassStyle == 2) {
            shapePaint.setAlpha(255);
            // In style 2 the pointer is drawn after the rotation, so it turns with the heading
            // over the gradient disc.
            canvas.drawBitmap(pointerBitmap, cx - pointerBitmap.getWidth() / 2.0F, cy - pointerBitmap.getHeight() / 2.0F, shapePaint);
        } else if (compassStyle == 3) {
            shapePaint.setAntiAlias(true);
            int[] colors = {Color.RED, 0xFF00000B};
            float[] stops = {0.0F, 1.0F};
            // The gradient runs from red at the center to near-black at the radius, and the shader
            // is cleared afterwards so later fills use plain colours.
            shapePaint.setShader(new RadialGradient(cx, cy, radius, colors, stops, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, radius, shapePaint);
            shapePaint.setShader(null);
            // Two-tone needle halves, repeated for each quarter
            float wing = viewWidth * 0.02F;
            // Each point is a grey right half and a white left half, running from the center up to
            // 60 percent of the radius, with wings two percent of the view width out.
            Path darkHalf = new Path();
            float tipY = cy - 0.6F * radius;
            darkHalf.moveTo(cx, tipY);
            float wingY = cy - wing;
            darkHalf.lineTo(cx + wing, wingY);
            darkHalf.lineTo(cx, cy);
            darkHalf.close();
            Path lightHalf = new Path();
            lightHalf.moveTo(cx, tipY);
            lightHalf.lineTo(cx - wing, wingY);
            lightHalf.lineTo(cx, cy);
            lightHalf.close();
            canvas.save();
            for (int quarter = 0; quarter < 4; quarter++) {
                // Rotations add up inside one save, giving total turns of 0, 90, 270 and 540
                // degrees. That is 0, 90, 270 and 180, so all four points are drawn.
                canvas.rotate(quarter * 90, cx, cy);
                shapePaint.setColor(0xFF808080);
                canvas.drawPath(darkHalf, shapePaint);
                shapePaint.setColor(Color.WHITE);
                canvas.drawPath(lightHalf, shapePaint);
            }
            canvas.restore();
            shapePaint.setStrokeWidth(3.0F);
            for (int angle = 0; angle < 360; angle += 10) {
                canvas.save();
                canvas.rotate(angle, cx, cy);
                float tickStart;
                // Ticks run from 85 percent of the radius for the yellow cardinal marks, or 90
                // percent otherwise, out to the rim at bottom.
                if (angle % 90 == 0) {
                    shapePaint.setColor(Color.YELLOW);
                    tickStart = 0.85F;
                } else {
                    shapePaint.setColor(Color.WHITE);
                    tickStart = 0.9F;
                }
                canvas.drawLine(cx, tickStart * radius + cy, cx, bottom, shapePaint);
                canvas.restore();
            }
            shapePaint.setTextAlign(Paint.Align.CENTER);
            shapePaint.setTypeface(Typeface.DEFAULT_BOLD);
            shapePaint.setTypeface(AppUtils.loadTypeface(model.fontType));
            shapePaint.setTextSize(scaleToHeight(10.0F));
            shapePaint.setColor(Color.YELLOW);
            shapePaint.setTextScaleX(1.2F);
            String[] labels = new String[4];
            labels[0] = ctx.getString(R.string.CompDir_S);
            labels[1] = ctx.getString(R.string.CompDir_E);
            labels[2] = ctx.getString(R.string.CompDir_N);
            labels[3] = ctx.getString(R.string.CompDir_W);
            float labelRotation = 0.0F;
            for (int angle = 0; angle < 360; angle += 90) {
                // Here y adds the cosine, so angle 0 lies below the center; that is why the labels
                // run S, E, N, W by index.
                double rad = angle * 2 * Math.PI / 360.0;
                // S at the bottom is turned 180 degrees and E and W by their own angles; N at the
                // top stays upright. S is cyan, E and W pale yellow, N pale red.
                if (angle == 0) {
                    shapePaint.setColor(0xFF88FFFF);
                    labelRotation = 180.0F;
                } else if (angle == 90) {
                    shapePaint.setColor(0xFFFFFF88);
                    labelRotation = angle;
                } else if (angle == 180) {
                    shapePaint.setColor(0xFFFF8888);
                    labelRotation = 0.0F;
                } else if (angle == 270) {
                    shapePaint.setColor(0xFFFFFF88);
                    labelRotation = angle;
                }
                double xOffset = Math.sin(rad) * 0.65F;
                // Labels sit at 65 percent of the radius, just past the needle tips at 60 percent.
                float x = (float) (xOffset * radius + centerX);
                double yOffset = Math.cos(rad) * 0.65F;
                float y = (float) (yOffset * radius + centerY);
                canvas.save();
                canvas.rotate(labelRotation, x, y);
                canvas.drawText(labels[angle / 90], x, y, shapePaint);
                canvas.restore();
            }
        }
    }

    public Comp2DView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.translator = new CalendarModel(context);
        this.astroCalc = new AstroCalc(translator);
        this.displaySettings = new CompassHelper(context);
        // Casts the context, so the view fails to construct if it is not given an Activity.
        this.compassDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Three-stop radial oval used as the style 2 background.
        int[] colors = {0x4496C3CE, 0xFFFFD700, 0xFFB8860B};
        this.gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        this.gradient.setShape(GradientDrawable.OVAL);
        this.gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;
        // A zero size skips buildDial, leaving the previous dial and icon sizes in place.
        if (width > 0 && height > 0) {
            this.buildDial();
        }
    }

    public void setMagField(float[] values) {
        // Hands the raw magnetometer values to the helper, whose texts and colours onDraw reads.
        this.displaySettings.updateMagneticReading(values);
    }

    public void setSensorEnabledFlag(boolean enabled) {
        // When false, onDraw skips the accuracy bars and magnetic text, and the warning button is
        // updated with this flag.
        this.sensorEnabled = enabled;
    }
}
