/*
 * Runs a 3D compass and globe screen: a translucent GLSurfaceView drawn by SkyRenderer sits in a
 * FrameLayout, with text views added on top. Rotation-vector events write the renderer's model
 * matrix, remapped to the current display rotation. Accelerometer and magnetometer readings give a
 * heading that is smoothed over the last 80 readings and shown as text at most every 200 ms. Menu
 * items, the back key and taps change renderer fields directly (viewType, invertX, invertY,
 * useEyeView, elevation) and then refresh the tilt item, the action bar and the menu. Sensors are
 * registered in onResume and showTextViews, and unregistered in onPause.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.AppPrefs;

import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.CalendarModel;
import app.sunmoon.CompassHelper;
import app.sunmoon.GlobeTouchListener;
import app.sunmoon.SkyRenderer;

/*******************************************************************************
 * This class implements an activity for a 3D compass.
 ******************************************************************************/
public class Comp3D extends Activity implements SensorEventListener
{
  /**
   * Built in onCreate; supplies the observer latitude and longitude for the declination, and the
   * number formatting, font and language used by the texts.
   */
  public CalendarModel         observerData;
  public GLSurfaceView         glView;
  /**
   * This activity reads and writes many renderer fields directly, so changing one of them here
   * changes what the renderer draws.
   */
  public SkyRenderer           renderer;
  public FrameLayout           compassArea;
  /**
   * Stored by onPrepareOptionsMenu; while it is still null, updateGlobeTiltItem does nothing.
   */
  public Menu                  optionsMenu;
  public TextView              headingText,
                               statusText,
                               accuracyText,
                               directionText,
                               declinationText;
  public Button                warningButton;
  public TextView              sensorWarningText;
  /**
   * Result of registerListener for the magnetometer and accelerometer; the warning button is only
   * updated while both are true.
   */
  public boolean               accelerometerReady    = false;
  public boolean               magnetometerReady     = false;
  /**
   * True only when all three registrations succeeded; it keeps registerSensors from registering
   * again until onPause clears it.
   */
  public boolean               sensorsRegistered     = false;
  /**
   * Passed to updateWarningButton; in this class it is only ever set to true.
   */
  public boolean               needsRedraw           = true;
  /**
   * Time in milliseconds of the last text refresh, used for the 200 ms throttle in
   * onSensorChanged.
   */
  public long                  lastUpdateTime        = 0;
  public static final int      DEFAULT_FLAG          = 0;
  public Display               display;
  public CompassHelper         sensorController;
  public SensorManager         sensorManager;
  public Sensor                magnetometer,
                               accelerometer,
                               rotationVectorSensor;
  /**
   * Latest accelerometer and magnetometer values; both start null, and the heading is only
   * computed once each has arrived.
   */
  public float[]               accelValues;
  public float[]               magneticValues;
  /**
   * In degrees, computed once in onCreate for the observer position at altitude 0 and the current
   * time.
   */
  public float                 declination;
  /**
   * Saved under "Comp_TrueNorth3D"; it is read on every sensor event, so a toggle takes effect on
   * the next reading.
   */
  public boolean               trueNorth;
  /**
   * Ring buffer of 80 readings, each holding azimuth, pitch and roll as a cosine and sine pair.
   */
  public float[][][]           headingHistory;
  /**
   * Running sums of the cosine and sine pairs for each angle across the filled slots of
   * headingHistory.
   */
  public float[][]             headingSums;
  /**
   * historyCount grows up to 80 and then stays there; historyIndex is the next slot to write and
   * wraps from 79 back to 0.
   */
  public int                   historyCount, historyIndex;


 /**
  * Reads preferences and intent extras, builds the renderer, the GL surface and the overlay texts,
  * looks up the sensors and sets the starting identity orientation. Sensor registration waits for
  * onResume, except in bitmap mode, where showTextViews registers them here.
  */
 @Override
  public final void onCreate
    (Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);

  setContentView(R.layout.comp3d);

  compassArea       = (FrameLayout) findViewById(R.id.compass_area_ll);
  warningButton     = (Button)      findViewById(R.id.Warning_btn);
  sensorWarningText = (TextView)    findViewById(R.id.sensorAvailWarn_tv);

  observerData      = new CalendarModel(this);

  sensorController  = new CompassHelper(this);

  sensorController.updateDeclination(observerData);

  SharedPreferences spPrefs
                    = AppPrefs.getPreferences(this);

  // Defaults to true north when no preference is stored; nTheme defaults to theme 0.
  trueNorth         = spPrefs.getBoolean("Comp_TrueNorth3D",  true);

  int nTheme        = spPrefs.getInt("Comp_Theme3D",          0);

  // getExtras may be null; bUseBitmap is then false, and the image mode and Julian day fall back
  // to 0 without touching attrs.
  Bundle attrs      = getIntent().getExtras();

  boolean           bUseBitmap
                    = (attrs != null) && attrs.getBoolean("CUSTOM_BMP", false);

  int               nImageMode
                    = bUseBitmap ? attrs.getInt("IMAGE_MODE", 0) : 0;

  double            dJulianDay
                    = bUseBitmap ? attrs.getDouble("IMAGE_JD", 0.0) : 0.0;

  glView    = new GLSurfaceView(this);
  renderer  = new SkyRenderer(observerData,
                              nTheme,
                              nImageMode,
                              bUseBitmap,
                              dJulianDay);

  // Eight bits per RGBA channel, a 16-bit depth buffer and no stencil; the alpha channel is needed
  // for the translucent surface format below.
  glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // Config for texture with transparency.

  glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

  // Puts the GL surface above the window, so pixels with low alpha let the layout background show
  // through.
  glView.setZOrderOnTop(true);

  // GLSurfaceView needs the config chooser set before setRenderer, so this order must stay.
  glView.setRenderer(renderer);

  // The GL view is the first child, and createTextView adds each text view after it in the same
  // FrameLayout.
  compassArea.addView(glView);

  display           = getWindowManager().getDefaultDisplay();

  LinearLayout.LayoutParams
                    lpFillParent
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.MATCH_PARENT);

  LinearLayout.LayoutParams
                    lpWrapWrap
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);

  // Margins and padding here are in pixels, while text sizes are given in dip.
  lpFillParent.setMargins(20, 0, 20, 0);

  lpWrapWrap.setMargins(20, 0, 20, 0);

  headingText       = createTextView(lpWrapWrap,
                                     30,
                                     0xffffff00,
                                     Gravity.TOP | Gravity.LEFT);

  directionText     = createTextView(lpFillParent,
                                     20,
                                     0xff888800,
                                     Gravity.TOP | Gravity.RIGHT);

  statusText        = createTextView(lpFillParent,
                                     12,
                                     0xffffff00,
                                     Gravity.BOTTOM | Gravity.LEFT);

  accuracyText      = createTextView(lpFillParent,
                                     12,
                                     0xffffff00,
                                     Gravity.BOTTOM | Gravity.LEFT);

  declinationText   = createTextView(lpFillParent,
                                     12,
                                     0xffaaaaaa,
                                     Gravity.BOTTOM | Gravity.RIGHT);

  // getSystemService may return null, so every later sensor call checks sensorManager first.
  sensorManager     = (SensorManager) getSystemService(SENSOR_SERVICE);

  if (sensorManager != null)
  {
    // getDefaultSensor returns null when the device lacks that sensor, and registerListener then
    // reports false.
    magnetometer          = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

    accelerometer         = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    rotationVectorSensor  = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
  }

  // Bitmap mode uses a translucent background and a touch listener on the globe; it shows the
  // texts and registers the sensors right away.
  if (renderer.useBitmapMap == true)
  {
    findViewById(R.id.allArea_ll).
      setBackgroundColor(0x55000040);

    needsRedraw = true;

    compassArea.setOnTouchListener(new GlobeTouchListener(this));

    showTextViews();

    renderer.updateHeading();
  }

  // Calculate magnetic declination from the location.

  declination       = new GeomagneticField((float) observerData.latitude,
                                           (float) observerData.longitude,
                                           0.0F,
                                           System.currentTimeMillis()).
                        getDeclination();

  // Initialize orientation rolling average history.

  historyCount      = 0;
  // Buffer and sums are cleared so the rolling average starts empty; Java also zero-fills new
  // float arrays.
  historyIndex      = 0;
  headingHistory    = new float[80][3][2];
  headingSums       = new float[3][2];
  headingSums[0][0] = 0.0F;
  headingSums[0][1] = 0.0F;
  headingSums[1][0] = 0.0F;
  headingSums[1][1] = 0.0F;
  headingSums[2][0] = 0.0F;
  headingSums[2][1] = 0.0F;

  // Keep the warning button above the compass views.

  warningButton.bringToFront();

  // Unless the menu has already been prepared, optionsMenu is still null here and this call does
  // nothing; onPrepareOptionsMenu applies the item later.
  updateGlobeTiltItem();

  // A quaternion of all zeros gives a zero product in every term of the rotation matrix, so the
  // diagonal entries are 1 - 0 = 1 and the rest are 0: the identity.
  if (renderer.extraMatrix == null)
  {
    renderer.extraMatrix
      = new float[]
              {
                0.0F, 0.0F, 0.0F, 0.0F
              };
  }

  // The model matrix stays at identity until the first rotation-vector event replaces it.
  SensorManager.getRotationMatrixFromVector(renderer.modelMatrix,
                                            renderer.extraMatrix);

  // Initialize the action bar.

  updateActionBar();

  // Applies the font chosen by the observer settings to this activity.
  AppUtils.applyFont(this, AppUtils.fontFor(observerData.fontType));
}
  //============================================================================

  public final TextView
  createTextView
    (LinearLayout.LayoutParams lpLayoutInfo,
     float                     flTextSize,
     int                       nTextColor,
     int                       nGravity)
{
  // Every call adds a new view to compassArea above the earlier children; the same LayoutParams
  // object is shared by several text views.
  TextView tvText = new TextView(this);

  tvText.setLayoutParams(lpLayoutInfo);
  tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, flTextSize);
  tvText.setTextColor(nTextColor);
  tvText.setPadding(15, 15, 15, 15);
  tvText.setGravity(nGravity);
  compassArea.addView(tvText);

  return tvText;
}
  //============================================================================

  /******************************************************************************
   * Set actionbar properties (title, font ...)
   */
  public final void
  updateActionBar()
{
  // Set Action Bar Title.

  ActionBar actionBar = getActionBar();

  // getActionBar may return null, for example under a theme without an action bar; the menu is
  // invalidated in either case.
  if (actionBar != null)
  {
    actionBar.show();

    AppUtils.styleActionBar(this, actionBar);

    actionBar.setDisplayUseLogoEnabled(false);

    actionBar.setDisplayShowHomeEnabled(false);

    // Without a bitmap, viewType 3 is titled as the globe and every other theme as the compass;
    // with a bitmap, the title is empty unless the eye view is on.
    actionBar.setTitle(renderer.useBitmapMap == false
                        ? (renderer.viewType == 3
                              ? renderer.context.getString(R.string.Globe)
                              : renderer.context.getString(R.string.Compass))
                        : (renderer.useEyeView == false
                              ? ""
                              : renderer.context.getString(R.string.ManualRotation)));
  }

  // Makes the system call onPrepareOptionsMenu, which rebuilds the menu for the current renderer
  // state.
  invalidateOptionsMenu();
}
  //============================================================================

  public final void
  updateGlobeTiltItem()
{
  // Show or Hide the GlobeTilt menu item.

  if (optionsMenu != null)
  {
    // Only shown while invertX is set; the icon shows the straight globe when invertY is false and
    // the tilted one when it is true.
    MenuItem menuItem = optionsMenu.findItem(R.id.GlobeTilt);

    if (renderer.invertX == true)
    {
      menuItem.setVisible(true);
      menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

      menuItem.setIcon(!renderer.invertY
                        ? R.drawable.ic_globe_straight
                        : R.drawable.ic_globe_tilted);
    }
    else
    {
      menuItem.setVisible(false);
    }
  }
}
  //============================================================================

  public final void
  showTextViews()
  {
    // Also registers the sensors; registerSensors does nothing more while sensorsRegistered is
    // already true.
    needsRedraw = true;

    headingText.setVisibility(View.VISIBLE);

    directionText.setVisibility(View.VISIBLE);

    statusText.setVisibility(View.VISIBLE);

    accuracyText.setVisibility(View.VISIBLE);

    declinationText.setVisibility(View.VISIBLE);

    registerSensors();
  }
  //============================================================================

  @Override
  public final boolean
  onKeyDown
    (int       nKeyCode,
     KeyEvent  keyEvent)
{
  // Back leaves the eye view and restores the default face, the same steps as FaceReset; the key
  // is consumed so the activity does not close.
  if ((nKeyCode == KeyEvent.KEYCODE_BACK) && (renderer.useEyeView == true))
  {
    showTextViews();

    renderer.updateHeading();

    if (renderer.invertX == true)
    {
      renderer.invertY   = true;

      // invertY has just been set, so inside this branch the elevation is always -(90 - latitude);
      // at latitude 50 that is -40.
      renderer.elevation = renderer.invertY & renderer.invertX
                            ? (float) -(90.0 - renderer.latitude)
                            : 0.0F;
    }

    renderer.useEyeView = false;

    updateGlobeTiltItem();

    updateActionBar();

    return true;
  }

  // Any other key, or Back outside the eye view, keeps its normal handling.
  return super.onKeyDown(nKeyCode, keyEvent);
}
  //============================================================================

  @Override
  public final boolean
  onOptionsItemSelected
    (MenuItem menuItem)
{
  switch (menuItem.getItemId())
  {
    case R.id.ToggleTrueNorth:
      // Because the history buffer still holds readings taken under the old setting, the averaged
      // heading moves to the new north over up to 80 readings.
      trueNorth = !trueNorth;
      AppUtils.saveBoolean(this, "Comp_TrueNorth3D", trueNorth);
      // The toggle title is switched by onPrepareOptionsMenu.
      invalidateOptionsMenu();
      return true;
    case R.id.GlobeTilt:
      if (renderer.invertX == true)
      {
        // Tilting at latitude 50 sets the elevation to -40; going straight sets it to 0.
        renderer.invertY   = !renderer.invertY;

        renderer.elevation = renderer.invertY & renderer.invertX
                              ? (float) -(90.0 - renderer.latitude)
                              : 0.0F;
      }

      updateGlobeTiltItem();
      break;
    case R.id.ChangeTheme:
      // Cycle through the themes 0 to 3.

      if (++renderer.viewType > 3)
      {
        renderer.viewType = 0;
      }

      // Compass themes 0 to 2 without a bitmap use 90; the globe theme, or any bitmap view, uses
      // -90.
      renderer.rotationAngle = (renderer.useBitmapMap == false) && (renderer.viewType != 3)
                            ? 90
                            : -90;

      // Saved so that onCreate reads it back as nTheme the next time the screen opens.
      SharedPreferences.Editor editor = AppPrefs.getPreferences(renderer.context).edit();
      editor.putInt("Comp_Theme3D", renderer.viewType);
      editor.apply();

      renderer.firstFrame   = true;

      // Turning invertX on for the globe or a bitmap view makes the GlobeTilt item visible,
      // starting from the tilted state.
      if ((renderer.useBitmapMap == false) && (renderer.viewType != 3))
      {
        renderer.invertX = false;
        renderer.invertY = false;
      }
      else
      {
        renderer.invertX = true;
        renderer.invertY = true;
      }

      updateGlobeTiltItem();
      updateActionBar();
      break;
    case R.id.Calibration:
      CompassHelper.showCalibrationHelp(this);
      return true;
    case R.id.FaceReset:
      // Same steps as the back key in the eye view, except that it runs whether or not the eye
      // view is on.
      showTextViews();

      renderer.updateHeading();

      if (renderer.invertX == true)
      {
        renderer.invertY   = true;

        renderer.elevation = renderer.invertY & renderer.invertX
                              ? (float) -(90.0 - renderer.latitude)
                              : 0.0F;
      }

      renderer.useEyeView = false;

      updateGlobeTiltItem();
      updateActionBar();
      break;
    case R.id.FaceIsMapMiddle:
      showTextViews();

      // Each Face item shows the texts and passes a longitude and a latitude to the renderer; this
      // one passes 0 and 0.
      renderer.updateFromSensors(0.0, 0.0);
      break;
    case R.id.FaceIsMoon:
      showTextViews();

      renderer.updateFromSensors(renderer.skyModel.moon.longitude,
                                 renderer.skyModel.moon.latitude);
      break;
    case R.id.FaceIsSun:
      showTextViews();

      renderer.updateFromSensors(renderer.skyModel.sun.longitude,
                                 renderer.skyModel.sun.latitude);
      break;
    case R.id.FaceIsMyLocation:
      showTextViews();

      // Uses the settings longitude, with the latitude value taken from AstroCalc.locationAngle
      // for the renderer's Julian day and time zone.
      renderer.updateFromSensors(renderer.settings.longitude,
                                 AstroCalc.locationAngle(renderer.julianDay,
                                                         renderer.settings.longitude,
                                                         renderer.settings.timeZone));
      break;
  }

  // Items that leave the switch with break, and unknown ids, return false.
  return false;
}
  //============================================================================

  @Override
  public final void
  onPause()
{
  // Pauses the GL render thread; onResume resumes it.
  glView.onPause();

  if (sensorManager != null)
  {
    // All three sensors share this listener, so one call stops them all while paused, also those
    // registered when another one failed.
    sensorManager.unregisterListener(this);

    // Cleared so that registerSensors in onResume registers all three sensors again.
    sensorsRegistered = false;
  }

  super.onPause();
}
  //============================================================================

  @Override
  public final boolean
  onPrepareOptionsMenu
    (Menu menu)
{
  optionsMenu = menu;

  // The menu is cleared and inflated again on each prepare, so visibility set on an earlier pass
  // does not carry over.
  menu.clear();

  AppUtils.inflateMenu(this, menu, R.menu.compass3d);

  // Runs before the branches below, so in the eye view the later hide of GlobeTilt overrides any
  // visibility it sets.
  updateGlobeTiltItem();

  if (renderer.useBitmapMap == false)
  {
    // Globe Color Theme
    menu.findItem(R.id.ChangeTheme).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // Main menu button
    menu.findItem(R.id.menu_overflow).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // Magnetic or True North
    menu.findItem(R.id.ToggleTrueNorth).setTitle(trueNorth
                                                  ? R.string.Use_North_Magnetic
                                                  : R.string.Use_North_True);
    // Hide other menu items
    menu.findItem(R.id.FaceIsMapMiddle).setVisible(false);

    menu.findItem(R.id.FaceIsMyLocation).setVisible(false);

    menu.findItem(R.id.FaceIsSun).setVisible(false);

    menu.findItem(R.id.FaceIsMoon).setVisible(false);

    menu.findItem(R.id.FaceReset).setVisible(false);
  }
  else
  {
    // Globe Color Theme
    menu.findItem(R.id.ChangeTheme).setVisible(false);

    // Main menu button
    menu.findItem(R.id.menu_overflow).setVisible(false);

    // FaceReset in the menu action bar
    menu.findItem(R.id.FaceReset).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // Outside the eye view the four Face items go on the action bar; inside it they and the tilt
    // item are hidden, leaving FaceReset.
    if (renderer.useEyeView == false)
    {
      // Facing directions in the action bar.
      menu.findItem(R.id.FaceIsMapMiddle).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

      menu.findItem(R.id.FaceIsMyLocation).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

      menu.findItem(R.id.FaceIsSun).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

      menu.findItem(R.id.FaceIsMoon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    else
    {
      // Hide the rest.
      menu.findItem(R.id.GlobeTilt).setVisible(false);

      menu.findItem(R.id.FaceIsMapMiddle).setVisible(false);

      menu.findItem(R.id.FaceIsMyLocation).setVisible(false);

      menu.findItem(R.id.FaceIsSun).setVisible(false);

      menu.findItem(R.id.FaceIsMoon).setVisible(false);
    }
  }

  return true;
}
  //============================================================================

  @Override
  public final void
  onResume()
{
  // firstFrame is set after the GL view resumes, and sensors are registered before the warning
  // preference is loaded.
  super.onResume();

  glView.onResume();

  renderer.firstFrame   = true;

  registerSensors();

  sensorController.loadWarningPreference();
}
  //============================================================================

  public static boolean
  isNear
    (int nValue1,
     int nValue2)
{
  // The test is strict, so each target covers 23 whole degrees; for 22 that is 11 to 33.
  return (Math.abs(nValue2 - nValue1) < 12);
}
  //============================================================================

  public final String
  getCompassDirection
    (int nAngle)
{
  int nResourceId;

  // The checks run in order and the first match wins. Every whole angle falls in a window; 349 is
  // nearer North than north-northwest (337.5).
  if ((nAngle > 348) || (nAngle < 11))
  {
    // Example: 56 is within 12 of both 45 and 67, but the NE check comes first, so 56 reads as NE.
    nResourceId = R.string.CompDir_North;
  }
  else if (isNear(nAngle,  22))
  {
    nResourceId = R.string.CompDir_N_NE;
  }
  else if (isNear(nAngle,  45))
  {
    nResourceId = R.string.CompDir_NE;
  }
  else if (isNear(nAngle,  67))
  {
    nResourceId = R.string.CompDir_E_NE;
  }
  else if (isNear(nAngle,  90))
  {
    nResourceId = R.string.CompDir_East;
  }
  else if (isNear(nAngle, 112))
  {
    nResourceId = R.string.CompDir_E_SE;
  }
  else if (isNear(nAngle, 135))
  {
    nResourceId = R.string.CompDir_SE;
  }
  else if (isNear(nAngle, 157))
  {
    nResourceId = R.string.CompDir_S_SE;
  }
  else if (isNear(nAngle, 180))
  {
    nResourceId = R.string.CompDir_South;
  }
  else if (isNear(nAngle, 202))
  {
    nResourceId = R.string.CompDir_S_SW;
  }
  else if (isNear(nAngle, 225))
  {
    nResourceId = R.string.CompDir_SW;
  }
  else if (isNear(nAngle, 247))
  {
    nResourceId = R.string.CompDir_W_SW;
  }
  else if (isNear(nAngle, 270))
  {
    nResourceId = R.string.CompDir_West;
  }
  else if (isNear(nAngle, 292))
  {
    nResourceId = R.string.CompDir_W_NW;
  }
  else if (isNear(nAngle, 315))
  {
    nResourceId = R.string.CompDir_NW;
  }
  else if (isNear(nAngle, 337))
  {
    nResourceId = R.string.CompDir_N_NW;
  }
  else
  {
    return "";
  }

  return getString(nResourceId);
}
  //============================================================================

  public final void
  registerSensors()
{
  // All three sensors use this listener at game rate; a missing sensor makes its registerListener
  // return false.
  if ((sensorManager != null) && (sensorsRegistered == false))
  {
    magnetometerReady   = sensorManager.registerListener(this,
                                                         magnetometer,
                                                          SensorManager.SENSOR_DELAY_GAME);

    accelerometerReady  = sensorManager.registerListener(this,
                                                         accelerometer,
                                                          SensorManager.SENSOR_DELAY_GAME);

    boolean rotationVectorReady = sensorManager.registerListener(this,
                                               rotationVectorSensor,
                                               SensorManager.SENSOR_DELAY_GAME);

    // One failed sensor leaves sensorsRegistered false, so the next call tries all three again.
    sensorsRegistered   = accelerometerReady
                          && magnetometerReady
                            && rotationVectorReady;
  }

  if (sensorsRegistered == false)
  {
    // The warning stays visible until it is tapped; onClickHandler then hides it and retries
    // through showTextViews.
    sensorWarningText.setVisibility(View.VISIBLE);

    if (renderer.extraMatrix == null)
    {
      renderer.extraMatrix
        = new float[]
                {
                  0.0F, 0.0F, 0.0F, 0.0F
                };
    }

    // Without working sensors, the model is reset to the identity from a zero quaternion, as in
    // onCreate.
    SensorManager.getRotationMatrixFromVector(renderer.modelMatrix,
                                              renderer.extraMatrix);
  }
}
  //============================================================================

  @Override
  public final void
  onSensorChanged
    (SensorEvent event)
{
  switch (event.sensor.getType())
  {
    case Sensor.TYPE_MAGNETIC_FIELD:
      magneticValues = event.values;
      // Only the magnetometer and accelerometer go on to the accuracy and heading code below; the
      // rotation vector returns early.
      sensorController.updateMagneticReading(magneticValues);
      break;
    case Sensor.TYPE_ACCELEROMETER:
      accelValues = event.values;
      break;
    case Sensor.TYPE_ROTATION_VECTOR:
    {
      // The rotation vector only drives the renderer's model matrix; it does not touch the heading
      // average.
      int     nRotation      = display.getRotation();
      float[] rotationVector = event.values;
      float[] modelMatrix    = renderer.modelMatrix;

      // When more than four values arrive, only the first four quaternion parts are copied into
      // the reused extraMatrix buffer and converted.
      if (rotationVector.length > 4)
      {
        // Use only the first four values of the rotation vector.

        if (renderer.extraMatrix == null)
        {
          renderer.extraMatrix = new float[4];
        }

        System.arraycopy(rotationVector, 0, renderer.extraMatrix, 0, 4);

        SensorManager.getRotationMatrixFromVector(modelMatrix, renderer.extraMatrix);
      }
      else
      {
        SensorManager.getRotationMatrixFromVector(modelMatrix, rotationVector);
      }

      if (trueNorth == true)
      {
        // declination is in degrees; in magnetic mode the renderer gets no offset.
        renderer.declinationOffset = declination;
      }
      else
      {
        renderer.declinationOffset = 0.0F;
      }

      // Adjust for display orientation.

      switch (nRotation)
      {
        // Each case swaps or negates the X and Y axes to match the screen turned by 0, 90, 180 or
        // 270 degrees; ROTATION_0 keeps the axes as they are.
        case Surface.ROTATION_0:
          SensorManager.remapCoordinateSystem(modelMatrix,
                                              SensorManager.AXIS_X,
                                              SensorManager.AXIS_Y,
                                              modelMatrix);
          break;
        case Surface.ROTATION_90:
          SensorManager.remapCoordinateSystem(modelMatrix,
                                              SensorManager.AXIS_Y,
                                              SensorManager.AXIS_MINUS_X,
                                              modelMatrix);
          break;
        case Surface.ROTATION_180:
          SensorManager.remapCoordinateSystem(modelMatrix,
                                              SensorManager.AXIS_MINUS_X,
                                              SensorManager.AXIS_MINUS_Y,
                                              modelMatrix);
          break;
        case Surface.ROTATION_270:
          SensorManager.remapCoordinateSystem(modelMatrix,
                                              SensorManager.AXIS_MINUS_Y,
                                              SensorManager.AXIS_X,
                                              modelMatrix);
          break;
      }
      return;
    }
    default:
      return;
  }

  // Records the accuracy of the magnetometer or accelerometer that sent this event.
  sensorController.setSensorAccuracy(event.sensor, event.accuracy);

  // If we have required readings then calculate heading.

  if ((accelValues         != null)
          && (magneticValues != null))
  {
    // getRotationMatrix returns false when the readings cannot give a matrix, for example in free
    // fall; no text is updated then.
    float[] rotationMatrix = new float[9];

    if (SensorManager.getRotationMatrix(rotationMatrix,
                                        new float[9],
                                        accelValues,
                                        magneticValues))
    {
      float fAzimuth;
      float flPitch;
      float flRoll;

      {
        // The values are in radians: azimuth, pitch and roll, with roll negated before it is
        // averaged.
        float[] fOrientation
                = SensorManager.getOrientation(rotationMatrix,
                                               new float[3]);

        fAzimuth  = fOrientation[0];

        flPitch   =  fOrientation[1];
        flRoll    = -fOrientation[2];

        if (trueNorth == true)
        {
          // Correct for true north.

          fAzimuth += Math.toRadians(declination);
        }

        // Positioning with average of 80 readings.

        if (historyCount == 80)
        {
          // With the buffer full, the oldest slot, which is about to be overwritten, is first
          // taken out of the sums.
          headingSums[0][0] -= headingHistory[historyIndex][0][0];
          headingSums[0][1] -= headingHistory[historyIndex][0][1];

          headingSums[1][0] -= headingHistory[historyIndex][1][0];
          headingSums[1][1] -= headingHistory[historyIndex][1][1];

          headingSums[2][0] -= headingHistory[historyIndex][2][0];
          headingSums[2][1] -= headingHistory[historyIndex][2][1];
        }
        else // historyCount < 80
        {
          // Only grows while the buffer is filling, so the average covers fewer than 80 readings
          // at first.
          historyCount++;
        }

        // Angles are stored as cosine and sine pairs so the average works across the wrap: 359 and
        // 1 degrees average to 0, not 180.
        headingHistory[historyIndex][0][0] = (float) Math.cos(fAzimuth);
        headingHistory[historyIndex][0][1] = (float) Math.sin(fAzimuth);

        headingHistory[historyIndex][1][0] = (float) Math.cos(flPitch);
        headingHistory[historyIndex][1][1] = (float) Math.sin(flPitch);

        headingHistory[historyIndex][2][0] = (float) Math.cos(flRoll);
        headingHistory[historyIndex][2][1] = (float) Math.sin(flRoll);

        headingSums[0][0] += headingHistory[historyIndex][0][0];
        headingSums[0][1] += headingHistory[historyIndex][0][1];

        headingSums[1][0] += headingHistory[historyIndex][1][0];
        headingSums[1][1] += headingHistory[historyIndex][1][1];

        headingSums[2][0] += headingHistory[historyIndex][2][0];
        headingSums[2][1] += headingHistory[historyIndex][2][1];

        // Next index for history.

        historyIndex++;

        // Wraps the ring index after slot 79.
        if  (historyIndex == 80)
        {
          historyIndex = 0;
        }

        // Calculate average in -180 to +180 degree space.

        fAzimuth    = (float) Math.toDegrees(Math.atan2(headingSums[0][1],
                                                      headingSums[0][0]));

        // atan2 of the summed sines and cosines gives the mean angle in -180 to 180 degrees; the
        // sums need no division by historyCount, because atan2 depends only on their ratio.
        flPitch     = (float) Math.toDegrees(Math.atan2(headingSums[1][1],
                                                      headingSums[1][0]));

        flRoll      = (float) Math.toDegrees(Math.atan2(headingSums[2][1],
                                                      headingSums[2][0]));

        // Adjust for display orientation.

        float[] fOrientations;

        // Shifts the azimuth by the screen rotation and swaps or negates pitch and roll to match.
        switch (display.getRotation())
        {
          case Surface.ROTATION_90:
            fOrientations = new float[]
                            {
                              fAzimuth + 90.0F,
                              -flRoll,
                              flPitch
                            };
            break;
          case Surface.ROTATION_180:
            fOrientations = new float[]
                            {
                              fAzimuth + 180.0F,
                              -flPitch,
                              -flRoll
                            };
            break;
          case Surface.ROTATION_270:
            fOrientations = new float[]
                            {
                              fAzimuth - 90.0F,
                              flRoll,
                              -flPitch
                            };
            break;
          default:
            fOrientations = new float[]
                            {
                              fAzimuth,
                              flPitch,
                              flRoll
                            };
            break;
        }

        // After the shift the azimuth can lie from -270 up to 360 degrees.
        fAzimuth = fOrientations[0];

        // Put azimuth in 0 to 360 degrees space.

        if (fAzimuth < 0)
        {
          fAzimuth += 360;
        }

        // Example: 190 plus 180 gives 370, which becomes 10; -200 becomes 160 on the line above
        // and stays 160 here.
        fAzimuth = (fAzimuth + 360) % 360;
      }

      // Update the texts at most every 200 ms.

      if (System.currentTimeMillis() - lastUpdateTime >= 200L)
      {
        // Texts change at most about five times a second, although the average is updated on every
        // reading.
        lastUpdateTime = System.currentTimeMillis();

        // Any exception while building the texts is swallowed, and the texts keep their previous
        // values.
        try
        {
          // Update the warning button.

          if ((accelerometerReady == true)
              && (magnetometerReady == true))
          {
            // When either the accelerometer or the magnetometer failed to register, the warning
            // button is hidden.
            sensorController.updateWarningButton(warningButton, needsRedraw);
          }
          else
          {
            warningButton.setVisibility(View.GONE);
          }

          headingText.setTextColor(sensorController.accuracyColor);
          accuracyText.setTextColor(sensorController.accuracyColor);
          statusText.setTextColor(sensorController.color);

          // The cast truncates, so 359.7 shows as 359, and the direction name is looked up from
          // the same whole degree.
          headingText.setText(observerData.formatDigits((int) fAzimuth) + "\u00B0");

          directionText.setText("" + getCompassDirection((int) fAzimuth));

          statusText.setText(observerData.applyDirectionMark(sensorController.magneticText) + "\n");

          // Shows the magnetometer accuracy out of 3, using a backslash instead of a slash in
          // right-to-left layouts.
          accuracyText.setText(getString(R.string.CompDir_Accuracy)
                              + " : "
                              + observerData.applyDirectionMark(sensorController.magnetometerAccuracy
                                                                + (AppUtils.isRightToLeft() == true
                                                                    ? "\\3"
                                                                    : "/3")));


          // True-north mode shows its label, the declination with two decimals and the field
          // strength; magnetic mode shows its own label in another colour and only the field
          // strength.
          declinationText.setText(AppUtils.fromHtml(trueNorth == true
                                            ? (AppUtils.fontColorTag("#cccccc", "")
                                                + getString(R.string.Compass_North_True))
                                                + "</font><BR><small>"
                                                + observerData.applyDirectionMark(getString(R.string.MagneticDeclination)
                                                                                  + " : "
                                                                                  + observerData.formatNumberLocalized(declination, 2)
                                                                                  + "\u00B0")
                                                + "<BR>"
                                                + observerData.applyDirectionMark(sensorController.fieldStrengthText)
                                                + "</small>"
                                            : (AppUtils.fontColorTag("#44aaaa", "")
                                                + getString(R.string.Compass_North_Magnetic))
                                                + "</font><BR><small>"
                                                + observerData.applyDirectionMark(sensorController.fieldStrengthText)
                                                + "</small>"));
        }
        catch (Exception ex)
        {
          // Ignored.
        }
      }
    }
  }
}
  //============================================================================

  @Override
  public final void
  onAccuracyChanged
    (Sensor sensor,
     int    accuracy)
{
  // Forwards accuracy changes to the helper, the same call onSensorChanged makes for each
  // magnetometer and accelerometer event.
  sensorController.setSensorAccuracy(sensor, accuracy);
}
 //============================================================================

  public void
  onClickHandler
    (View v)
{
  // The warning button opens calibration help; tapping the sensor warning hides it and retries
  // registration through showTextViews.
  switch (v.getId())
  {
    case R.id.Warning_btn:
      CompassHelper.showCalibrationHelp(this);
      break;
    case R.id.sensorAvailWarn_tv:
      showTextViews();

      sensorWarningText.setVisibility(View.GONE);
      break;
  }
}
  //============================================================================

  @Override
  public final void
  onConfigurationChanged
    (Configuration newConfig)
{
  // Applies the observer's language again after the configuration change.
  super.onConfigurationChanged(newConfig);

  AppUtils.applyLanguage(this, observerData.language);
}
  //============================================================================

}
