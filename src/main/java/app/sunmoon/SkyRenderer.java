/*
 * Renders a textured mesh (a sky or map image) with OpenGL ES 1.0 and turns it by one of two
 * routes: a sensor orientation matrix combined with heading and elevation angles, or a free orbit
 * camera driven by rotateEye. The constructor fixes the Julian Day, using now when given 0,
 * computes sun and moon positions, and chooses rotation and inversion from useBitmapMap or
 * viewType 3. The texture is loaded in onSurfaceCreated and again on the first frame, and
 * needsRedraw lets other code hand over a new mapBitmap that is uploaded on the render thread. The
 * eye position and angles are static, so they are shared by every SkyRenderer instance.
 */
package app.sunmoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.DaltaRo.SunMoonCal.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.work.data.SkyBitmapBuilder;
import graphics.GlMesh;

/**
 * OpenGL ES 1.0 renderer
 */
public final class SkyRenderer implements GLSurfaceView.Renderer {

    /**
     * Static and shared across instances; resetAngles restores these values, and their distance
     * from the origin is about 189.74.
     */
    public static float eyeX = 0.0001f;
    public static float eyeY = 60.0001f;
    public static float eyeZ = 180.0001f;
    public static float pitch = 0.0001f;
    public static float yaw = 0.0001f;
    /**
     * Once true, onDrawFrame places the camera with gluLookAt and skips the heading and elevation
     * rotations and modelMatrix.
     */
    public boolean useEyeView = false;

    public final GlMesh mesh;

    /**
     * True until the first onDrawFrame, which loads the map and clears it.
     */
    public Boolean firstFrame;

    // Matrix for sensorManager.getOrientation()
    public final float[] modelMatrix = new float[16];

    /**
     * Set to -90 for bitmap maps and viewType 3, otherwise 90, and added to the Y-axis draw angle.
     */
    public int rotationAngle = 0;
    public float heading = 0;
    public float elevation = 0;
    public float[] extraMatrix;
    /**
     * Added to the Y-axis draw angle and left at 0 by this class.
     */
    public float declinationOffset;

    // Parameters (Set in constructor)
    public final CalendarModel settings;
    public final Context context;
    public final AstroCalc skyModel;
    public final double latitude;
    /**
     * Mode 2 uses a sidereal-angle heading with a base of 0; every other mode uses a base of 180
     * and subtracts longitude.
     */
    public final int mode;
    public int viewType;
    public boolean invertX;
    public boolean invertY;

    public final boolean useBitmapMap;
    public Bitmap mapBitmap = null;
    /**
     * When set, the next frame uploads mapBitmap and clears the flag.
     */
    public boolean needsRedraw = false;

    public final double julianDay;

    public SkyRenderer(final CalendarModel calendarModel, final int viewType,
                final int mode, final boolean useBitmapMap, final double julianDay) {
        super();

        this.settings = calendarModel;
        this.context = calendarModel.context;
        this.skyModel = new AstroCalc(calendarModel);
        this.latitude = calendarModel.latitude;

        this.mode = mode;
        this.useBitmapMap = useBitmapMap;

        double baseJulianDay = julianDay;
        // A value of 0 means now: the model is set to the current time and its adjusted Julian Day
        // is used.
        if (baseJulianDay == 0) {
            calendarModel.setToNow();
            baseJulianDay = calendarModel.adjustedJulianDay;
        }
        this.julianDay = baseJulianDay;
        skyModel.sunCalc.setJulianDay(this.julianDay);
        skyModel.moonCalc.calculate(this.julianDay);

        firstFrame = true;
        if (useBitmapMap) {
            new TempImageLoader(this).execute();
        }

        this.viewType = viewType;
        // Both inversions and the -90 angle go together, so resetAngles later tilts elevation only
        // in these cases.
        rotationAngle = useBitmapMap || viewType == 3
                ? -90
                : 90;

        invertX = useBitmapMap || viewType == 3;
        invertY = useBitmapMap || viewType == 3;

        mesh = new GlMesh();

        // Initialize matrix for sensorManager.getOrientation()
        modelMatrix[0] = 1f;
        // Entries 0, 5, 10 and 15 are the diagonal of a 4x4 matrix, so this makes it identity.
        modelMatrix[5] = 1f;
        modelMatrix[10] = 1f;
        modelMatrix[15] = 1f;
    }

    /**
     * Orbits the camera around the origin: dx turns yaw in degrees about the Y axis and dy changes
     * pitch, keeping the distance to the origin.
     */
    public final void rotateEye(float dy, float dx) {
        useEyeView = true;

        // Get the distance to the center of the cube.
        float horizontalDistance = (float) Math.sqrt((eyeX*eyeX) + (eyeZ*eyeZ));

        // Horizontal rotation
        if (dx != 0) {
            // The height of the viewer does not change.
            // Only the direction of the viewer in the horizontal plane changes.
            yaw += dx;

            // Constraints
            if (yaw < 0) { yaw += 360;  }
            // A single wrap keeps yaw in 0 to 360 only when each step is smaller than 360.
            if (yaw > 360) { yaw -= 360;  }

            // Set position of the viewer.
            // 0.017453292519943295 is pi / 180, which converts degrees to radians.
            eyeX = horizontalDistance * (float) Math.sin(yaw * 0.017453292519943295);
            // For example, yaw 90 with a horizontal distance of 180 gives eyeX 180 and eyeZ about
            // 0.
            eyeZ = horizontalDistance * (float) Math.cos(yaw * 0.017453292519943295);
        }

        // Vertical rotation
        if (dy != 0) {
            // Horizontal rotation keeps horizontalDistance, so this value, taken before the yaw
            // change, still gives the full radius.
            float distance = (float) Math.sqrt((eyeY*eyeY) + (horizontalDistance*horizontalDistance));
            pitch += dy;

            // Constraints
            if (pitch > 89.9) { pitch = 89.9f; }
            // Clamped just short of 90 so the view direction never lines up with the (0, 1, 0) up
            // vector passed to gluLookAt, where the view would be undefined.
            if (pitch < -89.9) { pitch = -89.9f; }

            // Set position of the viewer.
            eyeY = distance * (float) Math.sin(pitch * 0.017453292519943295);
            // Scales X and Z so the horizontal radius becomes distance times cos(pitch) while
            // keeping the yaw direction.
            eyeZ = eyeZ * (distance * (float) Math.cos(pitch * 0.017453292519943295)/horizontalDistance);
            eyeX = eyeX * (distance * (float) Math.cos(pitch * 0.017453292519943295)/horizontalDistance);
        }
    }

    /**
     * Reset the offset of heading, position of center point.
     */
    public final void resetAngles() {
        // Mode 2 starts from 0 because its heading is built from a sidereal angle; other modes
        // start from 180.
        if (mode == 2) {
            heading = 0.00f;
        } else {
            heading = 180.00f;
        }
        elevation = 0.00f;

        // Both flags are true only for bitmap maps or viewType 3; e.g. latitude 35 gives elevation
        // -55, which onDrawFrame turns into an X angle of 35.
        if (invertX & invertY) {
            elevation = (float) -(90 - latitude);
        }

        // For eyeXYZ
        eyeX = 0.0001f;
        eyeY = 60.0001f;
        eyeZ = 180.0001f;
        pitch = 0.0001f;
        yaw = 0.0001f;
    }

    /**
     * Reset the angles, then offset the heading by the location.
     */
    public final void updateHeading() {
        // Resetting first means repeated calls do not pile the location offset onto the previous
        // heading.
        resetAngles();
        if (mode == 2) {
            heading += (float) AstroCalc.siderealAngle(julianDay, settings.longitude, settings.timeZone);
        } else {
            // For example, longitude 139.7 turns the base 180 into 40.3.
            heading -= settings.longitude;
        }
    }

    /**
     * Chooses the texture: the loaded map bitmap or a bundled fallback, a marked day map for
     * viewType 3, or a generated sky image for other types.
     */
    public final void loadMap(final GL10 gl) {
        if (useBitmapMap) {
            if (mapBitmap != null) {
                mesh.loadTexture(gl, mapBitmap, false);
            } else {
                // Used until a map bitmap has been supplied.
                final Bitmap decodedBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.map_brown
                );
                mesh.loadTexture(gl, decodedBitmap, true);
            }
        } else {
            // Cleared here; for viewType 3, updateHeading below then sets them from the location.
            heading = 0.00f;
            elevation = 0.00f;

            if (viewType == 3) {
                final Bitmap decodedBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.map_day
                );

                // Draw onto a mutable copy of the map.
                final Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // Resources decode to an immutable bitmap, and a Canvas needs a mutable one, so a
                // copy is drawn on.
                final Bitmap mutableBitmap = decodedBitmap.copy(config, /* isMutable */ true);
                final int width = mutableBitmap.getWidth();
                final int height = mutableBitmap.getHeight();
                final Canvas canvas = new Canvas(mutableBitmap);
                final Paint paint = new Paint();

                // The drawing order puts the base first, the globe marks over it and the position
                // mark on top.
                AppUtils.drawMapBase(canvas, paint, width, height);
                SkyBitmapBuilder.drawGlobeMarks(canvas, paint, width, height, this);
                AppUtils.drawMapPosition(canvas, paint, width, height,
                    settings.latitude, settings.longitude);
                updateHeading();
                mesh.loadTexture(gl, mutableBitmap, false);
            } else {
                mesh.loadTexture(gl, new SkyBitmapBuilder(this, viewType).bitmap, true);
            }
        }
    }

    /**
     * Actual calculation of heading for Sensor Manager.
     */
    public final void updateFromSensors(double heading1, double heading2) {
        // Resets first, then takes the azimuth from modelMatrix, so modelMatrix must already hold
        // a rotation matrix.
        resetAngles();

        float[] orientation = new float[3];
        // Azimuth comes in radians between -pi and pi; adding 360 and taking the remainder maps it
        // into 0 to 360, e.g. -90 degrees becomes 270.
        double myHeading = (360 + Math.toDegrees(SensorManager.getOrientation(modelMatrix, orientation)[0])) % 360;

        if (mode == 2) {
            // For example, in other modes a myHeading of 270 and heading1 of 10 give 180 - 280 =
            // -100; the draw step wraps negative angles.
            heading -= (float) (myHeading - heading2);
        } else {
            heading -= (float) (myHeading + heading1);
        }
    }

    @Override
    public final void onDrawFrame(final GL10 gl) {
        // The upload happens here because GL calls belong on the render thread; mapBitmap must be
        // non-null whenever the flag is set.
        if (needsRedraw) {
            mesh.loadTexture(gl, mapBitmap, false);
            needsRedraw = false;
        }

        // This runs on the first frame even though onSurfaceCreated already called loadMap.
        if (firstFrame) {
            loadMap(gl);
            firstFrame = false;
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        if (useEyeView) {
            // After gluLookAt the origin lies about 189.74 units ahead; shifting by 174.75 brings
            // it to about 15, inside the near and far planes of 0.5 and 100 set in
            // onSurfaceChanged.
            gl.glTranslatef(0, 0, 174.75f);
            // (eyeX, eyeY, eyeZ, at-x, at-y, at-z, up-x, up-y, up-z), looking at the origin.
            GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, 0, 0, 0, 0, 1, 0);
        } else {
            // Sensor mode places the mesh 15 units ahead, the same depth the eye mode ends at, and
            // then applies the orientation matrix.
            gl.glTranslatef(0, 0, -15);
            gl.glMultMatrixf(modelMatrix, 0);
        }

        gl.glPushMatrix();

        // Rotate the mesh.
        if (!useEyeView) {
            final float drawAngle = rotationAngle + declinationOffset + heading;
            final float xAngle = elevation + 90f;
            // Adding 360 before the remainder keeps angles down to -360 positive; e.g. elevation
            // -55 gives 35.
            gl.glRotatef((360 + xAngle) % 360, 1, 0, 0);
            gl.glRotatef((360 + drawAngle) % 360, 0, 1, 0);
        }

        // Only the first texture id is bound, so a single texture covers every part of the mesh.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ((int[]) mesh.textureIds)[0]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Clockwise winding is set as front, but culling is disabled in onSurfaceCreated, so both
        // sides still draw.
        gl.glFrontFace(GL10.GL_CW);

        for (int j = 0; j < mesh.partCount; j++) {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.vertexBuffers.get(j));
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordBuffers.get(j));
            // Each part is its own triangle strip; its vertex count is its float count divided by
            // 3 coordinates.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mesh.vertexArrays.get(j).length / 3);
        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Restores the matrix pushed before the rotations.
        gl.glPopMatrix();
    }

    @Override
    public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        // A zero height is raised to 1 so the aspect ratio never divides by zero.
        final int viewHeight = (height == 0) ? 1 : height;
        float ratio;
        float zNear = 0.5f;
        float zFar = 100f;

        // Field of view in degrees.
        float fieldOfView;

        ratio = (float) width / viewHeight;

        // Portrait uses a wider 45 degree view; e.g. 1080 by 1920 gives 45, and landscape gives
        // 26.
        fieldOfView = (viewHeight > width) ? 45f : 26f;

        // For drawing environment
        gl.glViewport(0, 0, width, viewHeight);

        // For camera: Setting up the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity(); // Reset.
        GLU.gluPerspective(gl, fieldOfView, ratio, zNear, zFar);
    }

    @Override
    public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // The texture is loaded before the GL state below is set; onDrawFrame loads it again on
        // the first frame.
        loadMap(gl);
        // Background
        gl.glClearColor(0f,0f,0f,0f);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // Textures
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Others
        gl.glDisable(GL10.GL_DITHER);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Depth
        gl.glClearDepthf(1.0F);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // Back faces are drawn too
        gl.glDisable(GL10.GL_CULL_FACE);
    }

}
