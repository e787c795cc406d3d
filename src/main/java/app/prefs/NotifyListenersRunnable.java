/*
 * Passes one work id to each ExecutionCallback in the owner's listener list, with forced always
 * false. It holds the owner's lock throughout, so code that also synchronizes on that lock cannot
 * change the list mid-iteration.
 */
package app.prefs;

import app.work.data.WorkGenerationalId;

import java.util.ArrayList;
import java.util.Iterator;

public final class NotifyListenersRunnable implements Runnable {

    public final WorkProcessor owner;
    public final WorkGenerationalId update;
    public final boolean forced;

    public NotifyListenersRunnable(WorkProcessor scheduler, WorkGenerationalId id) {
        this.owner = scheduler;
        this.update = id;
        this.forced = false;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            Iterator<ExecutionCallback> iterator = ((ArrayList<ExecutionCallback>) owner.listeners).iterator();
            while (iterator.hasNext()) {
                // Callbacks run on this thread while the lock is still held.
                iterator.next().onExecuted(this.update, this.forced);
            }
        }
    }
}
