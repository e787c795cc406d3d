package com.DaltaRo.SunMoonCal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens that a test sets up whose timers tick until the screen is paused or stopped
 * (Calndr, Comp2D, Map). After the test each one is paused, stopped and destroyed, so that no
 * timer outlives its test and ticks into the set-up of the next one.
 */
final class RunningScreens extends ExternalResource {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    <T extends Activity> T setup(ActivityController<T> screen) {
        screens.add(screen.setup());
        return screen.get();
    }

    @Override
    protected void after() {
        for (ActivityController<? extends Activity> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }
}
