package work.constraints;

import app.work.data.AppUtils;

/**
 * Listener interface to be implemented for observing when there is a change in work constraint
 * states.
 */
// A one-method callback invoked by ConstraintsEmitter whenever the constraints state changes.
public interface ConstraintsCallback {
    /**
     * Called back when the constraints state of the given item changes.
     *
     * @param controller The item affected
     * @param state      The new constraints state
     */
    void onConstraintsChanged(AppUtils controller, ConstraintsState state);
}
