/*
 * Starts constraint tracking for a WorkTask on a caller-chosen dispatcher and holds the log tag
 * for it. TAG is computed once, when the class loads. trackConstraints creates a fresh job, builds
 * a scope from the dispatcher plus that job, and launches TrackConstraintsBlock in it.
 */
package work.constraints;

import app.work.data.AppUtils;
import coroutines.CoroutineDispatcher;
import coroutines.Job;
import helpers.VersionUtils;
import logging.LogTags;
import maps.listeners.CoroutineScopes;
import support.Checks;
import tracker.WorkTask;

public abstract class ConstraintsTrackerSupport {
    public static final String TAG;

    static {
        String tag = LogTags.tagWithPrefix("WorkConstraintsTracker");
        Checks.checkExpressionNotNull(tag, "tagWithPrefix(\"WorkConstraintsTracker\")");
        TAG = tag;
    }

    /**
     * Launches the constraints tracking for the given item on [dispatcher] in a scope
     * with a new job, which is returned.
     */
    public static final Job trackConstraints(
            WorkTask task,
            AppUtils context,
            CoroutineDispatcher dispatcher,
            ConstraintsCallback listener
    ) {
        // Only task, dispatcher and listener are checked, before any job exists; context is passed
        // to the block unchecked.
        Checks.checkParameterNotNull(task, "<this>");
        Checks.checkParameterNotNull(dispatcher, "dispatcher");
        Checks.checkParameterNotNull(listener, "listener");
        Job job = VersionUtils.createJob();
        VersionUtils.launch(CoroutineScopes.createScope(CoroutineScopes.contextWith(dispatcher, job)),
                new TrackConstraintsBlock(task, context, listener, null));
        // Each call creates its own job, and the one returned is the job placed in the launched
        // scope's context, giving the caller a handle on this tracking run alone.
        return job;
    }
}
