/*
 * Lets the user turn the 3D globe by dragging. A touch-down remembers the point, hides the sensor
 * readouts and stops sensor input. Each move then turns the renderer's eye by the finger's travel
 * divided by 3, as long as the sensors stay off. Every event is consumed.
 */
package app.sunmoon;

import android.view.MotionEvent;
import android.view.View;

import com.DaltaRo.SunMoonCal.Comp3D;

public final class GlobeTouchListener implements View.OnTouchListener {
    /**
     * Both hold -1 until the first touch-down.
     */
    public float lastX;
    public float lastY;
    public final Comp3D globe;

    public GlobeTouchListener(Comp3D globe) {
        this.globe = globe;
        lastX = -1.0f;
        lastY = -1.0f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        globe.updateActionBar();
        // Action codes 0, 1, 2 and 3 are DOWN, UP, MOVE and CANCEL. Multi-touch pointer actions
        // carry extra bits, so they fall to the default branch.
        switch (event.getAction()) {
        case 0:
            lastX = event.getX();
            lastY = event.getY();
            // With needsRedraw false, updateWarningButton hides the warning button once the
            // compass has warmed up.
            globe.needsRedraw = false;
            // 8 is View.GONE.
            globe.headingText.setVisibility(8);
            globe.directionText.setVisibility(8);
            globe.statusText.setVisibility(8);
            globe.accuracyText.setVisibility(8);
            globe.declinationText.setVisibility(8);
            // manual rotation takes over from the sensors
            if (globe.sensorsRegistered) {
                globe.sensorManager.unregisterListener(globe);
                globe.sensorsRegistered = false;
            }
            if (globe.accelerometerReady && globe.magnetometerReady) {
                globe.sensorController.updateWarningButton(globe.warningButton, globe.needsRedraw);
            } else {
                globe.warningButton.setVisibility(View.GONE);
            }
            break;
        case 2:
            if (!globe.sensorsRegistered) {
                // lastX only moves when the finger moved, so travel is always measured from the
                // last point that caused a rotation.
                if (Math.abs(event.getX() - lastX) > 0.0f) {
                    // A horizontal drag turns the second angle. Example: moving 30 px left gives
                    // (lastX - x) / 3 = 10.
                    globe.renderer.rotateEye(0.0f, (lastX - event.getX()) / 3.0f);
                    lastX = event.getX();
                }
                if (Math.abs(event.getY() - lastY) > 0.0f) {
                    // A vertical drag turns the first angle. Example: moving 30 px down gives 10.
                    globe.renderer.rotateEye((event.getY() - lastY) / 3.0f, 0.0f);
                    lastY = event.getY();
                    break;
                }
            }
            break;
        case 1:
        case 3:
        default:
            return true;
        }
        return true;
    }
}
