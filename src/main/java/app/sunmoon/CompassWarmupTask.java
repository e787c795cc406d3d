/*
 * A TimerTask that marks its CompassHelper as warmed up, so warning button updates take effect
 * from then on. CompassHelper schedules it one second after it is created.
 */
package app.sunmoon;

import java.util.TimerTask;

public final class CompassWarmupTask extends TimerTask {
    public final CompassHelper compass;

    public CompassWarmupTask(CompassHelper compass) {
        this.compass = compass;
    }

    @Override
    public void run() {
        compass.warmedUp = true;
    }
}
