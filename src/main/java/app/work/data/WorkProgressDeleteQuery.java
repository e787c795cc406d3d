package app.work.data;

import database.AppDatabase;

import statement.SharedStatement;

/**
 * Deletes WorkProgress rows, either for a single work spec (mode 0) or all of them.
 */
public final class WorkProgressDeleteQuery extends SharedStatement {

    public final int mode;

    public WorkProgressDeleteQuery(AppDatabase workDatabase, int mode) {
        super(workDatabase);
        this.mode = mode;
    }

    @Override
    public final String createQuery() {
        // Any mode other than 0 runs the unfiltered delete, whose statement takes no bound
        // argument.
        switch (mode) {
            case 0:
                return "DELETE from WorkProgress where work_spec_id=?";
            default:
                return "DELETE FROM WorkProgress";
        }
    }
}
