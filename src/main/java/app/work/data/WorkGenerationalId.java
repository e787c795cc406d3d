/*
 * Immutable key combining a work spec id with a generation number. Both fields take part in
 * equality and hashing, so one spec at different generations gives distinct keys.
 */
package app.work.data;

import checks.Checks;

/**
 * Identifies a work spec together with its generation.
 */
public final class WorkGenerationalId {

    public final String workSpecId;
    public final int generation;

    public WorkGenerationalId(String workSpecId, int generation) {
        Checks.checkParameter(workSpecId, "workSpecId");
        this.workSpecId = workSpecId;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkGenerationalId)) {
            return false;
        }
        WorkGenerationalId that = (WorkGenerationalId) obj;
        if (!Checks.areEqual(this.workSpecId, that.workSpecId)) {
            return false;
        }
        return this.generation == that.generation;
    }

    @Override
    public final int hashCode() {
        // For example, generations 0 and 1 of the same id hash one apart.
        return workSpecId.hashCode() * 31 + generation;
    }

    @Override
    public final String toString() {
        return "WorkGenerationalId(workSpecId=" + workSpecId + ", generation=" + generation + ")";
    }
}
