/*
 * Draws a compass dial bitmap into an image view and turns that image to follow the device
 * heading. The constructor finds the views, checks for both a magnetic and an accelerometer
 * sensor, sets visibility, draws the dial once without a declination dot, then reads the
 * true-north preference before filling the declination text. onSensorChanged keeps the latest
 * gravity and magnetic readings, derives orientation, smooths the azimuth over a ring buffer of
 * unit vectors, corrects for screen rotation and optionally declination, and rotates the image
 * through its matrix. An optional callback gets the resulting bearing plus a qibla bearing.
 */
package app.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import listeners.ButtonClickListener;
import app.maps.CompassControl;
import app.prefs.AppPrefs;
import com.DaltaRo.SunMoonCal.R;

// ============================================================
// Compass overlay turned by the accelerometer and magnetic field sensors
// ============================================================
public final class CompassView implements SensorEventListener {
	
	public final CalendarModel settings;
	public final Context context;
	
	/**
	 * Length of the smoothing window; history has this many slots and sampleIndex wraps back to 0
	 * when it reaches it.
	 */
	private final int SAMPLESIZE =  80;
    public final LinearLayout compassArea;
    public final ImageView compassImage;
    public final Button warningButton;
    public final TextView trueNorthInfo;

	public float declination = 0f;
	public boolean showTrueNorth;

    
	/**
	 * Holds the values array of the last accelerometer event; stays null until one arrives, which
	 * blocks any heading.
	 */
	public float[] gravity;
	public float[] geomagnetic;
	/**
	 * history[i][k] holds cos and sin of azimuth (k 0), pitch (k 1) or roll (k 2) for sample slot
	 * i.
	 */
	public final float[][][] history;
	/**
	 * Running totals of the filled history slots, kept in step by subtracting a slot before it is
	 * overwritten and adding its new value after.
	 */
	public final float[][] sum;
	/**
	 * Number of filled slots, growing by one per reading until it equals SAMPLESIZE; only then do
	 * old slots get subtracted.
	 */
	public int sampleCount;
	public int sampleIndex;

	/**
	 * True only when the caller asked for the compass and both sensors were found.
	 */
	public final boolean available;
	
	public final Display display;
	
	/* To create Compass image */
	public Canvas c;
	public Paint p;
	
    public Sensor magneticSensor;
    public Sensor accelerometer;
    public final SensorManager sensorManager;
   	
	/**
	 * Optional; when non-null it receives a bearing on each processed sensor reading.
	 */
	public CompassControl callback;

	public final CompassHelper filter;
	
	/**
	 * Order matters here: available must be set before updateVisibility reads it, the views must
	 * be found before drawCompass and updateDeclination write to them, and showTrueNorth must be
	 * read before updateDeclination picks its text.
	 */
	public CompassView(Context context, CalendarModel settings, boolean available) {
		this.context = context;
		this.settings = settings;
		
		
        Activity activity = (Activity) context;
        this.display = activity.getWindowManager().getDefaultDisplay();
        this.compassArea = (LinearLayout) activity.findViewById(R.id.Compass_Area_ll);
        this.compassImage = (ImageView) activity.findViewById(R.id.Compass_iv);
        this.trueNorthInfo = (TextView) activity.findViewById(R.id.TrueNorth_Info_tv);
        this.warningButton = (Button) activity.findViewById(R.id.Warning_btn);
        this.warningButton.setOnClickListener(new ButtonClickListener(6, this));

		
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		boolean sensorsFound = false;
		// check if all needed sensors are present
		if (sensorManager != null) {
			magneticSensor = sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD );
			accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
			if( magneticSensor != null && accelerometer != null )
			  sensorsFound = true;
		}
		
		// The toast only appears when the compass was requested but a sensor is missing; a caller
		// passing false gets no message.
		if( !sensorsFound && available )
          	AppUtils.showToast(context, context.getString(R.string.SensorNotFound));

		this.available = available && sensorsFound;

		// set visibility
		updateVisibility();
		
		// initialize filter
        this.filter = new CompassHelper(context);
        filter.updateDeclination(this.settings);
        filter.loadWarningPreference();
 
        // -1 draws no declination dot, since the dot is only drawn for values above -1.
        drawCompass(-1);
        
		// initial sensor values
		this.sampleCount = 0;
		this.sampleIndex = 0;
		this.history = new float[this.SAMPLESIZE][3][2];
		this.sum = new float[3][2];
		this.sum[0][0] = 0;
		this.sum[0][1] = 0;
		this.sum[1][0] = 0;
		this.sum[1][1] = 0;
		this.sum[2][0] = 0;
		this.sum[2][1] = 0;
		this.showTrueNorth = AppPrefs.prefs(context).getBoolean("Comp_TrueNorth_Map", true);
		updateDeclination();
		
		
	}


	/**
	 * Builds the whole dial on a fresh square bitmap and hands it to the image view. With size
	 * 400: bigSize 320, radius 200, smallRadius 160, degreeSize 40 and degreeCenter 180, so the
	 * dial disc has radius 160 and the outer band between 160 and 200 has its middle at 180.
	 */
	public final void drawCompass(float declination) {
		int k, d;
		float x, y;
		
        final Resources r = this.context.getResources();
        final int size = (int) AppUtils.screenFraction((Activity) this.context, 0.4f);
        final int bigSize = (int) (size * 0.8f);
        final int radius = size / 2;
        final int smallRadius = (int) (bigSize / 2f);
        final float degreeSize = radius - smallRadius;
        final float degreeCenter = smallRadius + (degreeSize / 2f);
        
        final Bitmap compassBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        this.c = new Canvas(compassBitmap);
 
        p = new Paint();
        p.setDither(true);
        p.setAntiAlias(true);
 
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.BUTT);
 
        int colors[] = {0xBBFF0000, 0xCC000040};
        float stops[] = {0f, 1f};
 
        p.setStyle(Paint.Style.FILL);
        // Fills the disc with a gradient from translucent red at the centre to dark blue at its
        // edge; the shader is cleared after so later shapes use plain colours.
        p.setShader(new RadialGradient(radius, radius, smallRadius, colors, stops, Shader.TileMode.CLAMP));
        c.drawCircle(radius, radius, smallRadius, p);
        p.setShader(null);
        
        final int arrowSize = (int) (c.getWidth() * 0.05f);
		
        // Each path is one half of an arrow head from the centre upward; the grey and white halves
        // side by side make a shaded pointer.
        final Path northPath = new Path();
        northPath.moveTo(radius, radius - (smallRadius * 0.6f));
        northPath.lineTo(radius + arrowSize, radius - arrowSize);
        northPath.lineTo(radius, radius);
        northPath.close();
 
        final Path southPath = new Path();
        southPath.moveTo(radius, radius - (smallRadius * 0.6f));
        southPath.lineTo(radius - arrowSize, radius - arrowSize);
        southPath.lineTo(radius, radius);
        southPath.close();
 
        c.save();
        // Rotations add up because the canvas is only restored after the loop: totals of 0, 90,
        // 270 and 540 degrees put one pointer in each of the four directions.
        for (k = 0; k < 4; k++) {
                c.rotate(k * 90, radius, radius);
                p.setColor(0xFF808080);
                c.drawPath(northPath, p);
 
                p.setColor(0xFFFFFFFF);
                c.drawPath(southPath, p);
        }
 
        c.restore();
        
        p.setStrokeWidth(3);
       
        // Ticks are drawn below the centre and turned into place, one every 10 degrees; multiples
        // of 90 get a yellow tick from 0.85 of the disc radius, the rest a shorter white one from
        // 0.9.
        for (d = 0; d < 360; d += 10) {
                c.save();
                c.rotate(d, radius, radius);
 
                if ((d % 90) == 0) {
                        p.setColor(0xFFFFFF00);
                        c.drawLine(radius, radius + (smallRadius * 0.85f), radius, radius + smallRadius, p);
                } else {
                        p.setColor(0xFFFFFFFF);
                        c.drawLine(radius, radius + (smallRadius * 0.9f), radius, radius + smallRadius, p);
                }
                c.restore();
        }
        
        p.setTextAlign(Paint.Align.CENTER);
    	p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize((float)(c.getHeight() * 0.006 * 15));
        p.setColor(0xFFFFFF00);
        p.setTextScaleX(1.1f);
        
        // Ordered to match d = 0, 90, 180, 270 below: with y growing downward, d 0 lands below the
        // centre (S), 90 to the right (E), 180 above (N) and 270 to the left (W).
        final String label[] = {
              this.context.getString(R.string.CompDir_S),
              this.context.getString(R.string.CompDir_E),
              this.context.getString(R.string.CompDir_N),
              this.context.getString(R.string.CompDir_W) };
        
        // rotation of each label around its own position
        float angle = 0f;
       
        for (d = 0; d < 360; d += 90) {
                final double rad = d * 2 * Math.PI / 360;
 
                // Each angle turns its label so the letter's foot faces the centre: N stays
                // upright, S is upside down, E and W lie on their sides.
                switch (d) {
	                case 0:
	                        p.setColor(0xFFAAFFFF);
	                        angle = 180;
	                        break;
	                case 90:
	                        p.setColor(0xFFDDDDDD);
	                        angle = 90;
	                        break;
	                case 180:
	                        p.setColor(0xFFFFAAAA);
	                        angle = 0;
	                        break;
	                case 270:
	                        p.setColor(0xFFDDDDDD);
	                        angle = 270;
	                        break;
                }
 
                // Labels sit at 0.65 of the disc radius; with smallRadius 160 and d 90 that is x =
                // radius + 104, y = radius.
                x = (float) (Math.sin(rad) * 0.65f * smallRadius + radius);
                y = (float) (Math.cos(rad) * 0.65f * smallRadius + radius);

                c.save();
        		c.rotate(angle, x, y);
                c.drawText(label[d / 90], x, y, p);
                c.restore();
        }
       
        // The view gets the bitmap now; the dashed ring, overlay and dot below are drawn onto this
        // same bitmap object afterwards.
        this.compassImage.setImageBitmap(compassBitmap);
		
        // Pivot at the bitmap centre, which onSensorChanged reads to rotate the dial about its
        // middle.
        this.compassImage.setPivotX(radius);
		this.compassImage.setPivotY(radius);

        
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        p.setColor(0xAAFF0000);
        // Dashed ring along the middle of the outer band, the track for the declination dot.
        p.setPathEffect(new DashPathEffect(new float[]{2.0f, 5.0f}, 0));
        c.drawCircle(radius, radius, degreeCenter, p);

        // needle and qibla marker go on a separate bitmap that is turned and then drawn onto the compass
        final Bitmap overlayBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas overlay = new Canvas(overlayBitmap);
        
        Bitmap b = BitmapFactory.decodeResource(r, R.drawable.arrow_green);
        // Needle is scaled to 0.2 of the disc radius wide and a full disc radius long, and placed
        // with its base at the centre so it points straight up before rotation.
        Bitmap bScaled = AppUtils.scaleBitmap(b, (int)(smallRadius * 0.2), smallRadius);
        // Opaque, so the needle and the icon do not take the alpha left over from the dashed ring
        // colour.
        p.setAlpha(255);

        overlay.drawBitmap(bScaled, radius - bScaled.getWidth() / 2f, radius - bScaled.getHeight(), p);
        
		Bitmap qiblaBitmap = BitmapFactory.decodeResource(r, R.drawable.map_compass_qibla);
		// Qibla icon is sized to the outer band width, (400 - 320) / 2 = 40 for size 400, and set
		// at the top edge of the overlay.
		qiblaBitmap = AppUtils.scaleBitmap(qiblaBitmap, (size - bigSize) / 2, (size - bigSize) / 2);
		
		overlay.drawBitmap(qiblaBitmap, radius - qiblaBitmap.getWidth() / 2f, 0, p);

	    float qibla = (float) AppUtils.qiblaAzimuth(this.settings.latitude, this.settings.longitude, 5);
	
    	Matrix m = new Matrix();
    	m.postRotate(qibla);
        // Rotating by an angle that is not a multiple of 90 gives a larger bitmap holding the
        // turned corners, so it is placed by half its own size to stay centred on the dial.
        final Bitmap rotated = Bitmap.createBitmap(overlayBitmap, 0,  0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), m, true);
        c.drawBitmap(rotated, radius - rotated.getWidth() / 2f, radius - rotated.getHeight() / 2f, p);

        // The angle is a bearing, clockwise from north: 0 puts the dot straight above the centre
        // and 90 to its right. cos and sin count from the right of the centre, hence the 90 off.
        if (declination > -1) {

	        // For declination 10: deg is -80 degrees in radians, cos gives about 0.17 and sin
	        // about -0.98, so with degreeCenter 180 the dot sits about 31 right of and 177 above
	        // the centre.
	        final float deg = (float)Math.toRadians(declination - 90);
  
	        x = (float) (radius + (Math.cos(deg) * degreeCenter));
	        y = (float) (radius + (Math.sin(deg) * degreeCenter));

            p.setStyle(Paint.Style.FILL);
            p.setColor(0xAAFF0000);
            c.drawCircle(x, y, degreeSize / 3, p);
            
            p.setPathEffect(null);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(0xAAAA0000);
            c.drawCircle(x, y, degreeSize / 3, p);
	    } 
	}
  
	
	/**
	 * Starts a fade animation on every call, hiding the area when the compass is unavailable or
	 * the MapShowCompass preference (default true) is off, and showing it otherwise.
	 */
	public void updateVisibility() {
		Context context = this.context;
		if (!this.available || !AppPrefs.prefs(context).getBoolean("MapShowCompass", true)) {
	         Animation an = AnimationUtils.loadAnimation(context, R.anim.fade_out);
	         compassArea.startAnimation(an);
	         compassArea.setVisibility(View.GONE);
	         return;
		}
		
		Animation an = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        compassArea.startAnimation(an);
        compassArea.setVisibility(View.VISIBLE);
	}

	public void updateDeclination() {
  		// Computes the field at sea level and the current time for the settings location; the
  		// result here feeds only the info text, while onSensorChanged adds filter.declination
  		// instead.
  		GeomagneticField f = new GeomagneticField((float) this.settings.latitude, (float) this.settings.longitude, 0, System.currentTimeMillis());
  		this.declination = f.getDeclination();
		String info;
		if (this.showTrueNorth) {
			info = this.context.getString(R.string.Compass_North_True)
					+ "\n" + this.context.getString(R.string.Declination) + " : " + AppUtils.formatDegrees(this.declination, 2) + "\u00B0";
            
            info = this.settings.applyDirectionMark(info);
		} else
			info = this.context.getString(R.string.Compass_North_Magnetic) + "\n-";

		this.trueNorthInfo.setText(info);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	  this.filter.setSensorAccuracy(sensor, accuracy);
	}

	/**
	 * Each accelerometer or magnetic event can produce a new dial rotation once both readings
	 * exist; events from any other sensor return before touching accuracy or state.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            this.gravity = event.values;
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
        	this.geomagnetic = event.values;
          this.filter.updateMagneticReading(this.geomagnetic);
        } else
          return;
        
        this.filter.setSensorAccuracy(event.sensor, event.accuracy);

		
        if (this.gravity == null || this.geomagnetic == null)
            return;
        
        // Get rotation matrix given the gravity and geomagnetic matrices
        float[] rotationMatrix = new float[9];
        // Gives up on this event when no rotation matrix can be formed; the inclination output is
        // not kept.
        if (!SensorManager.getRotationMatrix(rotationMatrix, new float[9], this.gravity, this.geomagnetic))
        	return;
        
        // Get the orientation of the device (azimuth, pitch, roll) based on the rotation matrix
        float[] orientation = new float[3];
        // All three angles are in radians; roll is negated and azimuth is the only one later
        // turned into the heading.
        SensorManager.getOrientation(rotationMatrix, orientation);
        float azimuth = orientation[0];
        float pitch = orientation[1];
        float roll = -orientation[2];
        
        // Keep the last SAMPLESIZE samples of azimuth, pitch and roll as unit vectors and their running sum
        if (this.sampleCount == this.SAMPLESIZE) {
        	this.sum[0][0] -= this.history[this.sampleIndex][0][0];
        	this.sum[0][1] -= this.history[this.sampleIndex][0][1];
        	
        	this.sum[1][0] -= this.history[this.sampleIndex][1][0];
        	this.sum[1][1] -= this.history[this.sampleIndex][1][1];
        	
        	this.sum[2][0] -= this.history[this.sampleIndex][2][0];
        	this.sum[2][1] -= this.history[this.sampleIndex][2][1];
        } else
        	++this.sampleCount;
        
    	this.history[this.sampleIndex][0][0] = (float) Math.cos(azimuth);
        this.history[this.sampleIndex][0][1] = (float) Math.sin(azimuth);

        this.history[this.sampleIndex][1][0] = (float) Math.cos(pitch);
        this.history[this.sampleIndex][1][1] = (float) Math.sin(pitch);
        
        this.history[this.sampleIndex][2][0] = (float) Math.cos(roll);
        this.history[this.sampleIndex][2][1] = (float) Math.sin(roll);

        this.sum[0][0] += this.history[this.sampleIndex][0][0];
    	this.sum[0][1] += this.history[this.sampleIndex][0][1];
    	
    	this.sum[1][0] += this.history[this.sampleIndex][1][0];
    	this.sum[1][1] += this.history[this.sampleIndex][1][1];
    	
    	this.sum[2][0] += this.history[this.sampleIndex][2][0];
    	this.sum[2][1] += this.history[this.sampleIndex][2][1];
        
    	this.sampleIndex++;
        if (this.sampleIndex == this.SAMPLESIZE) {
        	this.sampleIndex = 0;
        }
        
        
    	// atan2 of the summed vector gives the mean direction in degrees from -180 to 180; the
    	// length of the sum does not matter.
    	azimuth = (float) Math.toDegrees(Math.atan2(this.sum[0][1], this.sum[0][0]));
    	
        // Adds an offset per display rotation so the heading follows the screen's top rather than
        // the device's natural top.
        int screenRotation = this.display.getRotation();
        switch (screenRotation) {
    		case Surface.ROTATION_0:
    			break;

    		case Surface.ROTATION_90:
                azimuth += 90;
    			break;

    		case Surface.ROTATION_180:
                azimuth += 180;
    			break;

    		case Surface.ROTATION_270:
                azimuth -= 90;
    			break;
    	}
        
        // Brings the heading into 0 to 360, so -30 becomes 330 and 400 becomes 40; a result of
        // exactly 360 is turned into 0.
        azimuth = (azimuth + 360) % 360;
        if (azimuth == 360)
        	azimuth = 0;


        // Uses the declination held by the filter, not this.declination, and normalises again
        // since the sum can pass 360.
        if (this.showTrueNorth)
        	azimuth += this.filter.declination;

        azimuth = (azimuth + 360) % 360;
        if (azimuth == 360)
        	azimuth = 0;

        // Negated so the dial turns against the device: facing 30 degrees, the dial turns -30 and
        // its north stays pointing north.
        azimuth = -azimuth;
        
    	Matrix mtx = new Matrix();
        // The image matrix only takes effect with the MATRIX scale type.
        this.compassImage.setScaleType(ImageView.ScaleType.MATRIX);
        mtx.postRotate(azimuth, this.compassImage.getPivotX(), this.compassImage.getPivotY());
        this.compassImage.setImageMatrix(mtx);

        if (this.callback != null) {
          // Uses the callback's own location, not the settings one; with heading 30 (negated to
          // -30) and qibla 100, setBearing receives 70.
          double qibla = AppUtils.qiblaAzimuth(this.callback.getLocation().latitude, this.callback.getLocation().longitude, 5);
          // The callback gets the negated heading plus the qibla bearing of its own location.
          this.callback.setBearing(azimuth + (float) qibla);
        }
        
	}
	
  
}
