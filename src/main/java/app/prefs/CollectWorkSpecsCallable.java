/*
 * Looks up a work spec's tags and the spec itself through the owner's work database. The tags are
 * appended to a list the caller supplies, and the spec is returned as the Callable result.
 */
package app.prefs;

import app.work.data.WorkTagQueries;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CollectWorkSpecsCallable implements Callable {

    public final WorkProcessor owner;
    public final ArrayList specs;
    public final String workSpecId;

    public CollectWorkSpecsCallable(WorkProcessor scheduler, ArrayList specs, String workSpecId)
    {
        this.owner = scheduler;
        this.specs = specs;
        this.workSpecId = workSpecId;
    }
    @Override // java.util.concurrent.Callable
    public final Object call() {
        WorkTagQueries tagQueries = this.owner.workDatabase.v();
        String workSpecId = this.workSpecId;
        ArrayList specs = tagQueries.getTagsFor(workSpecId);
        // The caller's list is added to, not replaced, so it keeps anything it already held.
        this.specs.addAll(specs);
        return this.owner.workDatabase.u().getWorkSpec(workSpecId);
    }
}
