/*
 * Checks the 2D and 3D compass screens under Robolectric with native drawing, on an 800×1520-pixel
 * xhdpi screen. The 2D tests send made-up accelerometer and magnetometer events and check the
 * heading, its labels and lock. They also compare the qibla bearing with a great-circle formula,
 * sample pixels of the drawn dial, and check the time-changer buttons and the saved theme. The 3D
 * tests drive the SkyRenderer's surface-created, surface-changed and draw-frame calls with a GL10
 * proxy and check the calls RecordingGl records. setUp makes a new recorder before each test, so
 * call counts start at zero.
 */
package com.DaltaRo.SunMoonCal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.sunmoon.AppUtils;
import app.sunmoon.Export3DTask;
import app.sunmoon.SkyRenderer;

/**
 * The 2D compass (heading rules, qibla on the dial) and the 3D compass (its renderer driven
 * with a recording GL10, the globe, sky and bitmap modes, the menu faces, drag and Back).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class CompassTest {

    /** Ends the calendar, compass and map screens that a test sets up, and their timers with them. */
    @Rule
    public final RunningScreens running = new RunningScreens();

    /** A GL10 that records each call (name and arguments) and hands out texture names. */
    static final class RecordingGl implements InvocationHandler {
        /**
         * names and args are parallel lists: index i in both belongs to the same call, which
         * count, first and last rely on.
         */
        final List<String> names = new ArrayList<>();
        final List<Object[]> args = new ArrayList<>();
        /**
         * Texture names start at 1 and only grow, so every glGenTextures call hands out new
         * non-zero names.
         */
        int nextTexture = 1;

        @Override
        public Object invoke(Object proxy, Method method, Object[] a) {
            names.add(method.getName());
            // Calls without arguments arrive with a null array; storing an empty one keeps first
            // and last non-null for any call that was recorded.
            args.add(a == null ? new Object[0] : a);
            // Fills ids[offset .. offset+n-1] as real GL would: on the first call with n = 1 and
            // offset 0, ids[0] becomes 1 and nextTexture becomes 2.
            if (method.getName().equals("glGenTextures")) {
                int n = (Integer) a[0];
                int[] ids = (int[]) a[1];
                int offset = (Integer) a[2];
                for (int i = 0; i < n; i++) ids[offset + i] = nextTexture++;
            }
            // int and boolean results must not be null, because the proxy would fail when unboxing
            // a null for a primitive return type.
            Class<?> r = method.getReturnType();
            if (r == int.class) return 0;
            if (r == boolean.class) return false;
            if (r == String.class) return "";
            return null;
        }

        int count(String name) {
            int n = 0;
            for (String s : names) if (s.equals(name)) n++;
            return n;
        }

        /**
         * Returns null when the call never happened, so a test that indexes the result fails at
         * once.
         */
        Object[] first(String name) {
            int i = names.indexOf(name);
            return i < 0 ? null : args.get(i);
        }

        Object[] last(String name) {
            int i = names.lastIndexOf(name);
            return i < 0 ? null : args.get(i);
        }

        /**
         * Only the records are dropped; nextTexture keeps counting, so names made after a clear
         * still differ from earlier ones.
         */
        void clear() {
            names.clear();
            args.clear();
        }
    }

    private Context context;
    private RecordingGl recorder;
    private GL10 gl;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        recorder = new RecordingGl();
        // Every GL10 method called on gl is routed to recorder.invoke.
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, recorder);
    }

    private void idle() {
        // Runs the work queued on the main looper, such as posted results and layout passes,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks (AsyncTask) finish and their results reach the main thread. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 seconds, idling the looper each time so results
        // posted by background work are delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void addCompassSensors() {
        // The sensors must exist before an activity is built, so that it finds them when it
        // registers its listeners.
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
    }

    private static Sensor sensor(Context c, int type) {
        return ((SensorManager) c.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
    }

    private static void feed(Comp2D comp, float[] gravity, float[] field) {
        // Sends the gravity reading first and then the field reading, both at high accuracy, to
        // the activity's own listener.
        comp.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(sensor(comp, Sensor.TYPE_ACCELEROMETER)).setValues(gravity)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        comp.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(sensor(comp, Sensor.TYPE_MAGNETIC_FIELD)).setValues(field)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    /** Angle difference in -180..180. */
    private static double diff(double a, double b) {
        // Java's % keeps the sign of a - b, so d lies in -360..360 before folding; for example a =
        // 10 and b = 350 give -340, which becomes 20.
        double d = (a - b) % 360.0;
        if (d > 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    /** Great-circle initial bearing to the Kaaba (21.4225 N, 39.8262 E). */
    private static double qiblaBearing(double lat, double lon) {
        // Uses y = sin Δλ cos φ2 and x = cos φ1 sin φ2 − sin φ1 cos φ2 cos Δλ. Directly south of
        // the Kaaba Δλ is 0, so y is 0 and x is sin(φ2 − φ1) > 0, which gives a bearing of 0.
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(21.4225);
        double dl = Math.toRadians(39.8262 - lon);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        // atan2 returns -180..180; adding 360 and taking % 360 maps the result to 0..360.
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    // ------------------------------------------------------------------------------------- 2D

    @Test
    public void headingFollowsSensorsWithDeclinationAndScreenRotation() {
        addCompassSensors();
        // Built through the rule so the screen is ended after the test.
        Comp2D comp = running.setup(Robolectric.buildActivity(Comp2D.class));
        idle();
        assertTrue(comp.compView.hasLocation);
        // The declination uses the activity's own place, at altitude 0 and the current time, so it
        // matches the correction the heading should contain.
        float declination = new GeomagneticField((float) comp.latitude, (float) comp.longitude, 0,
                System.currentTimeMillis()).getDeclination();

        // Device flat, magnetic field towards the top edge: magnetic heading 0.
        float[] gravity = {0F, 0F, 9.81F};
        // The field's horizontal part lies along +y, towards the top edge, and its z part points
        // into the ground, so the magnetic heading is 0.
        float[] north = {0F, 30F, -40F};
        comp.compView.showDirectionLabel = true;
        feed(comp, gravity, north);
        assertEquals(0.0, diff(comp.compView.heading, declination), 0.5);
        assertEquals(comp.getString(R.string.Compass_North_True), comp.compView.infoText);
        // The header shows the whole-degree part of the heading followed by the degree sign.
        assertEquals((int) comp.compView.heading + "\u00B0", comp.compView.headerText);

        // Magnetic north: no declination.
        shadowOf(comp).clickMenuItem(R.id.ToggleTrueNorth);
        assertFalse(comp.compView.showDirectionLabel);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(comp).getBoolean("Comp_TrueNorth2D", true));
        feed(comp, gravity, north);
        assertEquals(0.0, diff(comp.compView.heading, 0), 0.5);
        assertEquals(comp.getString(R.string.Compass_North_Magnetic), comp.compView.infoText);

        // Field towards the right edge: the top edge points 90 degrees west of north.
        Comp2D east = running.setup(Robolectric.buildActivity(Comp2D.class));
        east.compView.showDirectionLabel = false;
        // The horizontal field along +x puts north to the right, so the top edge faces 270.
        feed(east, gravity, new float[]{30F, 0F, -40F});
        assertEquals(0.0, diff(east.compView.heading, 270), 0.5);

        // Screen turned by 90 degrees: the heading follows the new top edge.
        shadowOf(east.compView.compassDisplay).setRotation(Surface.ROTATION_90);
        // A single reading is not enough after the rotation change; 101 feeds are more than the 80
        // samples in the mean, so only new readings remain.
        feed(east, gravity, new float[]{30F, 0F, -40F});
        // The 80-sample mean moves towards the new reading; feed until it settles.
        for (int i = 0; i < 100; i++) feed(east, gravity, new float[]{30F, 0F, -40F});
        assertEquals(0.0, diff(east.compView.heading, 0), 0.5);

        // Locked compass: readings are ignored.
        east.findViewById(R.id.compassFreeze_iv).performClick();
        assertFalse(east.compassUnlocked);
        float before = east.compView.heading;
        for (int i = 0; i < 100; i++) feed(east, gravity, north);
        // A delta of 0 demands that the heading did not change at all.
        assertEquals(before, east.compView.heading, 0.0);
    }

    @Test
    public void qiblaBearingIsComputedAndDrawnOnTheDial() {
        addCompassSensors();
        Comp2D comp = running.setup(Robolectric.buildActivity(Comp2D.class));
        idle();
        Comp2DView view = comp.compView;
        double expected = qiblaBearing(comp.latitude, comp.longitude);
        assertEquals(expected, view.qiblaAzimuth, 0.05);
        assertTrue(view.qiblaDistance > 0);
        // Joining both cells lets the degree-sign check pass whichever cell holds the number in
        // the current layout direction.
        TextViewText bearing = new TextViewText(comp, R.id.qibla_bearing_b_tv, R.id.qibla_bearing_a_tv);
        assertTrue(bearing.text().contains("\u00B0"));

        int w = 800;
        int h = 800;
        // An exact 800×800 measure and layout fix dialSize and the centre that the sample points
        // below depend on.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        // Heading 0 keeps the dial unturned. The sun, moon and arcs are off so nothing else can
        // cover the sampled pixel.
        view.heading = 0F;
        view.compassStyle = 1;
        view.showSun = false;
        view.showMoon = false;
        view.showSunArc = false;
        view.showMoonArc = false;

        // The qibla line runs from the centre towards the bearing; sample it half-way.
        int radius = view.dialSize / 2;
        int cx = w / 2;
        // The test expects the dial's centre 15 pixels below the view's centre.
        int cy = h / 2 + 15;
        double a = Math.toRadians(view.qiblaAzimuth);
        // Screen y grows downwards, so north is subtracted. For an azimuth of 90 the point is cx +
        // radius/2, cy.
        int px = (int) Math.round(cx + Math.sin(a) * radius * 0.5);
        int py = (int) Math.round(cy - Math.cos(a) * radius * 0.5);

        // The same scene drawn with and without showNeedle must differ half-way along the bearing,
        // which shows the qibla line is drawn there.
        view.showNeedle = true;
        Bitmap with = draw(view, w, h);
        view.showNeedle = false;
        Bitmap without = draw(view, w, h);
        assertNotEquals(without.getPixel(px, py), with.getPixel(px, py));

        // Turning the device turns the dial, and the qibla mark with it.
        view.showNeedle = true;
        view.heading = 90F;
        Bitmap turned = draw(view, w, h);
        // With heading 90 the mark is expected at azimuth − 90, so the dial turns against the
        // device.
        double a2 = Math.toRadians(view.qiblaAzimuth - 90);
        int qx = (int) Math.round(cx + Math.sin(a2) * radius * 0.5);
        int qy = (int) Math.round(cy - Math.cos(a2) * radius * 0.5);
        assertNotEquals(without.getPixel(qx, qy), turned.getPixel(qx, qy));
    }

    @Test
    public void timeTravelMovesTheSunAndMoonAndThemesAreSaved() {
        addCompassSensors();
        Comp2D comp = running.setup(Robolectric.buildActivity(Comp2D.class));
        idle();
        Comp2DView view = comp.compView;
        // These live values are the baseline that the time steps are measured from.
        double live = view.julianDay;
        float sunAz = view.sunAzimuth;
        float moonAz = view.moonAzimuth;

        // Time menu at live time opens the changer; its buttons shift the time.
        shadowOf(comp).clickMenuItem(R.id.time);
        assertEquals(android.view.View.VISIBLE, comp.timeChangerTable.getVisibility());
        // The size is read before idle so the fitting done by the layout pass can be seen as a
        // change.
        float textSize = ((android.widget.Button) comp.findViewById(R.id.hour_more)).getTextSize();
        idle(); // the layout pass runs the changer's LayoutListener, which fits the button texts
        assertNotEquals(textSize, ((android.widget.Button) comp.findViewById(R.id.hour_more)).getTextSize(), 0.01);
        comp.findViewById(R.id.hour_more).performClick();
        comp.findViewById(R.id.hour_more).performClick();
        comp.findViewById(R.id.hour_more).performClick();
        // Three clicks move the time by 3/24 of a day; a tolerance of 1e-4 day is under 9 seconds.
        assertEquals(3 / 24.0, view.julianDay - live, 1e-4);
        assertNotEquals(sunAz, view.sunAzimuth, 0.5);
        assertNotEquals(moonAz, view.moonAzimuth, 0.1);
        // Time travel recolours the title; after the reset it is back to white.
        assertEquals(0xffffaa55, comp.titleView.getCurrentTextColor());
        // A long press steps 12 hours.
        comp.findViewById(R.id.hour_less).performLongClick();
        // The long press takes 12 hours, half a day, off the +3 hours: 3/24 − 0.5.
        assertEquals(3 / 24.0 - 0.5, view.julianDay - live, 1e-4);
        // Year and month steps keep the day and the time of day.
        double before = view.julianDay;
        comp.findViewById(R.id.year_more).performClick();
        // The tolerance of 1.01 days accepts both 365- and 366-day years.
        assertEquals(365, view.julianDay - before, 1.01);
        comp.findViewById(R.id.month_less).performClick();
        // One year forward and one month back leaves 365 − 28..31 days, roughly 334..337 with a
        // leap day, so the bounds are 300..340.
        assertTrue(view.julianDay - before > 300 && view.julianDay - before < 340);

        // The same menu item now resets to live time.
        shadowOf(comp).clickMenuItem(R.id.time);
        // Exactly 0: the reset clears the offset rather than stepping back.
        assertEquals(0.0, comp.skyState.dayOffset, 0.0);
        assertEquals(Color.WHITE, comp.titleView.getCurrentTextColor());

        // Themes cycle 0..3 and are saved.
        int theme = view.compassStyle;
        shadowOf(comp).clickMenuItem(R.id.theme);
        // The theme wraps around, for example 3 + 1 gives 0, and the new value is saved under
        // Comp_Theme2D.
        assertEquals((theme + 1) % 4, view.compassStyle);
        assertEquals(view.compassStyle,
                PreferenceManager.getDefaultSharedPreferences(comp).getInt("Comp_Theme2D", -1));
    }

    @Test
    public void timeChangerShowsAllTwelveButtonsWithinTheScreen() {
        // No sensors are added; the time changer does not need them.
        Comp2D comp = running.setup(Robolectric.buildActivity(Comp2D.class));
        shadowOf(comp).clickMenuItem(R.id.time);
        idle();
        // At 400dp and xhdpi, a density of 2, the width is 800 pixels.
        int width = comp.getResources().getDisplayMetrics().widthPixels;
        int[] at = new int[2];
        int buttons = 0;
        for (int r = 0; r < comp.timeChangerTable.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) comp.timeChangerTable.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++, buttons++) {
                android.view.View button = row.getChildAt(c);
                button.getLocationOnScreen(at);
                // Every button must have been laid out with a height and lie fully within
                // 0..width; the message names the row and column that fails.
                assertTrue(r + "," + c, button.getHeight() > 0 && at[0] >= 0 && at[0] + button.getWidth() <= width);
            }
        }
        // Twelve buttons in all across the rows of the table.
        assertEquals(12, buttons);
    }

    /** Reads the value cell of an info row (the cells swap in right-to-left layouts). */
    static final class TextViewText {
        final Comp2D comp;
        final int valueId;
        final int labelId;

        TextViewText(Comp2D comp, int valueId, int labelId) {
            this.comp = comp;
            this.valueId = valueId;
            this.labelId = labelId;
        }

        String text() {
            // Value text, a space, then label text.
            return ((android.widget.TextView) comp.findViewById(valueId)).getText() + " "
                    + ((android.widget.TextView) comp.findViewById(labelId)).getText();
        }
    }

    private static Bitmap draw(android.view.View view, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // A black background means pixels the view does not draw stay black in every bitmap.
        canvas.drawColor(Color.BLACK);
        view.draw(canvas);
        return b;
    }

    // ------------------------------------------------------------------------------------- 3D

    private Comp3D start3D(Intent intent) {
        // With no intent, the screen starts with no extras, in its normal sky mode.
        if (intent == null) intent = new Intent(context, Comp3D.class);
        // setup runs the activity through create, start and resume before it is returned.
        Comp3D activity = Robolectric.buildActivity(Comp3D.class, intent).setup().get();
        idle();
        return activity;
    }

    private void drawFrames(SkyRenderer renderer) {
        // The renderer is called directly with the recording proxy, in the order a GL surface
        // would use, on a 480×800 surface.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        renderer.onDrawFrame(gl);
    }

    @Test
    public void skyRendererDrawsTheTexturedSphere() {
        Comp3D activity = start3D(null);
        SkyRenderer renderer = activity.renderer;
        // Default view type when Comp_Theme3D has not been saved.
        assertEquals(0, renderer.viewType);
        drawFrames(renderer);

        // Texture made and uploaded, projection set, sphere drawn strip by strip.
        assertTrue(recorder.count("glGenTextures") >= 1);
        assertTrue(recorder.count("glTexParameterf") >= 4);
        assertEquals(GL10.GL_TEXTURE_2D, recorder.last("glBindTexture")[0]);
        // The bound texture must be the one the mesh holds, whose name came from RecordingGl's
        // counter.
        assertEquals(((int[]) renderer.mesh.textureIds)[0], recorder.last("glBindTexture")[1]);
        // glViewport takes x, y, width and height, so index 2 is the surface width.
        assertEquals(480, recorder.first("glViewport")[2]);
        assertEquals(1, recorder.count("glFrustumf"));
        assertTrue(recorder.names.contains("glEnable"));
        assertEquals(1, recorder.count("glClear"));
        assertEquals(1, recorder.count("glMultMatrixf"));
        // Two rotations in each frame.
        assertEquals(2, recorder.count("glRotatef"));
        // Each part of the mesh gets its own vertex pointer, texture-coordinate pointer and draw
        // call.
        assertEquals(renderer.mesh.partCount, recorder.count("glVertexPointer"));
        assertEquals(renderer.mesh.partCount, recorder.count("glTexCoordPointer"));
        assertEquals(renderer.mesh.partCount, recorder.count("glDrawArrays"));
        assertTrue(renderer.mesh.partCount > 10);
        // Every strip: (slices + 1) * 2 vertices.
        Object[] draw = recorder.first("glDrawArrays");
        assertEquals(GL10.GL_TRIANGLE_STRIP, draw[0]);
        // draw[2] is the vertex count; the array stores 3 floats per vertex.
        assertEquals(renderer.mesh.vertexArrays.get(0).length / 3, draw[2]);

        // Sky compass: turned +90 and by the declination when true north is on.
        assertEquals(90, renderer.rotationAngle);
        assertFalse(renderer.invertX);

        // The theme menu moves to the next sky theme; the next frame makes a new texture.
        shadowOf(activity).clickMenuItem(R.id.ChangeTheme);
        assertEquals(1, renderer.viewType);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("Comp_Theme3D", 0));
        // Clearing the records first means the counts below come only from the next frame: the old
        // texture is deleted and one new one is made.
        recorder.clear();
        renderer.onDrawFrame(gl);
        assertEquals(1, recorder.count("glDeleteTextures"));
        assertEquals(1, recorder.count("glGenTextures"));
    }

    @Test
    public void globeFacesTheObserverLocation() {
        // commit writes the theme at once, before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("Comp_Theme3D", 3).commit();
        Comp3D activity = start3D(null);
        SkyRenderer renderer = activity.renderer;
        assertEquals(3, renderer.viewType);
        // Theme 3 is the globe, turned -90 instead of the sky's 90.
        assertEquals(-90, renderer.rotationAngle);
        drawFrames(renderer);
        // updateHeading: 180 minus the longitude; tilt: the latitude comes to the front.
        assertEquals(180.0 - renderer.settings.longitude, renderer.heading, 1e-3);
        // For example, latitude 40 gives an elevation of -50.
        assertEquals(-(90.0 - renderer.latitude), renderer.elevation, 1e-3);
        Object[] tilt = recorder.first("glRotatef");
        // (360 + elevation + 90) % 360 reduces to (360 + latitude) % 360: latitude 40 gives 40,
        // and latitude -30 gives 330.
        assertEquals((float) ((360 + renderer.elevation + 90) % 360), (Float) tilt[0], 1e-3);
        assertEquals(renderer.mesh.partCount, recorder.count("glDrawArrays"));
        assertEquals(activity.getString(R.string.Globe), activity.getActionBar().getTitle());
    }

    @Test
    public void rotationVectorTurnsTheModel() {
        addCompassSensors();
        Comp3D activity = start3D(null);
        // With all three sensors present, resume registers the listeners and sets these flags.
        assertTrue(activity.sensorsRegistered);
        assertTrue(activity.accelerometerReady);
        assertTrue(activity.magnetometerReady);
        // A quarter turn about the z axis (x, y, z, w of the unit quaternion).
        float s = (float) Math.sin(Math.PI / 4);
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(sensor(activity, Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[]{0F, 0F, s, s, 0F}).build());
        float[] m = activity.renderer.modelMatrix;
        // A 90° turn about z puts cos 90 = 0 in m[0] and ±1 in m[1]; the absolute value accepts
        // either sign convention.
        assertEquals(0.0, m[0], 1e-5);
        assertEquals(1.0, Math.abs(m[1]), 1e-5);
        drawFrames(activity.renderer);
        Object[] mult = recorder.first("glMultMatrixf");
        // == checks that the renderer passes its own matrix array to GL rather than a copy.
        assertTrue(mult[0] == activity.renderer.modelMatrix);
        // True north (the default): the declination at the default place, about 3.1 degrees east, is added to the turn.
        assertEquals(3.1, activity.renderer.declinationOffset, 0.5);
    }

    @Test
    public void pauseStopsTheSensorsWhenOneFailedToRegister() {
        addCompassSensors();
        // setup leaves the activity resumed with its listeners registered.
        ActivityController<Comp3D> controller = Robolectric.buildActivity(Comp3D.class).setup();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A device without one of the three sensors refuses it, so the flag stays false.
        controller.get().sensorsRegistered = false;
        // Pausing must still remove the listener even though the flag says registration failed,
        // and resuming adds it back.
        controller.pause();
        assertFalse(shadowOf(sm).hasListener(controller.get()));
        controller.resume();
        assertTrue(shadowOf(sm).hasListener(controller.get()));
    }

    @Test
    public void bitmapModeShowsTheExportedImageAndTheMenuFaces() throws Exception {
        // Export3DTask saves the image and starts Comp3D with it.
        Comp3D host = start3D(null);
        Bitmap image = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // The Julian day must come back unchanged in the IMAGE_JD extra and in the renderer.
        double jd = 2460676.5;
        // The task runs in the background, so the started intent is polled for rather than read at
        // once.
        new Export3DTask(host, image, jd, 0).execute();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent that peek only looked at.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("CUSTOM_BMP", false));
        assertEquals(jd, intent.getDoubleExtra("IMAGE_JD", 0), 0);
        assertTrue(new File(AppUtils.getAppDir(context, "Temp"), "tmp3D.png").exists());

        Comp3D activity = start3D(intent);
        SkyRenderer renderer = activity.renderer;
        assertTrue(renderer.useBitmapMap);
        assertEquals(jd, renderer.julianDay, 0);
        // The saved image is loaded in the background, so the test waits for the bitmap.
        waitFor(() -> renderer.mapBitmap != null);
        assertTrue(renderer.needsRedraw);
        drawFrames(renderer);
        // A frame uploads the bitmap and clears needsRedraw.
        assertFalse(renderer.needsRedraw);
        assertTrue(recorder.count("glGenTextures") >= 1);

        // Menu faces: the sun, then back to the middle of the map.
        shadowOf(activity).clickMenuItem(R.id.FaceIsSun);
        // Facing the sun uses the same 180 − longitude rule as the globe.
        assertEquals(180.0 - renderer.skyModel.sun.longitude, renderer.heading, 1e-3);
        shadowOf(activity).clickMenuItem(R.id.FaceIsMapMiddle);
        // The middle of the map is longitude 0, so the heading becomes 180.
        assertEquals(180.0, renderer.heading, 1e-3);
        shadowOf(activity).clickMenuItem(R.id.FaceIsMoon);
        assertEquals(180.0 - renderer.skyModel.moon.longitude, renderer.heading, 1e-3);

        // Drag turns the eye; the frame then looks from the eye position.
        long t = SystemClock.uptimeMillis();
        // Down at (100, 100), move to (160, 130), then up, all with the same down time: a drag of
        // 60 by 30 pixels.
        activity.compassArea.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.compassArea.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 130, 0));
        activity.compassArea.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 130, 0));
        assertTrue(renderer.useEyeView);
        assertEquals(activity.getString(R.string.ManualRotation), activity.getActionBar().getTitle());
        // The records are cleared so that the first glTranslatef comes from this frame.
        recorder.clear();
        renderer.onDrawFrame(gl);
        // Index 2 is the z offset of the eye position.
        assertEquals(174.75F, (Float) recorder.first("glTranslatef")[2], 1e-3);
        assertEquals(renderer.mesh.partCount, recorder.count("glDrawArrays"));

        // Back leaves the eye view first.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(renderer.useEyeView);
        assertNotNull(activity.getActionBar());
    }
}
