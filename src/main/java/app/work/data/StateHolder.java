/*
 * Holds two untyped slots, primary and secondary, whose roles depend on which constructor ran,
 * recorded in type. Type 0 pairs a database with an EntityAdapter, 1 holds int colors with float
 * positions, 2 holds a CopyOnWriteArrayList plus an f0_2 manager used by the dispatch methods, 3
 * holds a y_2 and a SettableResult updated by setState, 4 links a TaskRegistry to a TaskSource for
 * onComplete, and 5 collects name=value strings for toString. Each method casts the slots to one
 * role's types. Calling it on a holder built for another role fails with ClassCastException.
 */
package app.work.data;

import android.content.Context;

import androidx.fragment.app.f0_2;
import androidx.lifecycle.y_2;

import common.Guard;

import database.AppDatabase;

import executor.MainThreadExecutor;

import future.SettableResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import operation.ComponentHolder;
import operation.OperationStatus;
import operation.SucceededState;

import state.OperationState;

import tasks.CompletionListener;
import tasks.PendingTask;
import tasks.TaskSource;

/**
 * Multipurpose holder; {@code type} tells which role the two slots play.
 */
public final class StateHolder implements OperationStatus, CompletionListener {
    /**
     * Set once by each constructor; within this class only toString reads it, and only type 5
     * changes its output.
     */
    public final int type;
    public final Object primary;
    public final Object secondary;

    /**
     * Type 3. Both slots must be assigned before the setState call, because setState casts and
     * uses each of them.
     */
    public StateHolder() {
        type = 3;
        primary = new y_2();
        secondary = new SettableResult();
        setState(OperationStatus.RUNNING);
    }

    /**
     * The task argument is ignored; the stored source is removed as a key from the registry's
     * sources map, and Map.remove does nothing if it is already gone.
     */
    @Override
    public final void onComplete(PendingTask task) {
        ((Map) ((TaskRegistry) secondary).sources).remove((TaskSource) primary);
    }

    /**
     * Only valid for type 5, whose primary is a List. For example, add(3, "count") appends
     * "count=3", and a null value appends "name=null" through String.valueOf, but a null name
     * throws at name.length().
     */
    public final void add(Object value, String name) {
        List parts = (List) this.primary;
        String text = String.valueOf(value);
        int length = text.length();
        // The capacity is the exact final length: name, one '=', then the value text.
        parts.add(new StringBuilder(name.length() + 1 + length).append(name).append("=").append(text).toString());
    }

    /**
     * Like every dispatch method below, this first forwards the same callback with true through
     * the parent's k().l when secondary's q is non-null, and only then looks at this holder's
     * list. With an empty list it returns right after forwarding.
     */
    public final void dispatchOnFragmentActivityCreated(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentActivityCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    /**
     * Same forwarding order as above; the context read from manager.o.d is not passed anywhere.
     */
    public final void dispatchOnFragmentAttached(boolean recursive) {
        f0_2 manager = (f0_2) this.secondary;
        Context context = manager.o.d;
        androidx.fragment.app.o_2 parent = manager.q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentAttached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentCreated(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentDestroyed(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentDestroyed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentDetached(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentDetached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentPaused(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentPaused(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentPreAttached(boolean recursive) {
        f0_2 manager = (f0_2) this.secondary;
        Context context = manager.o.d;
        androidx.fragment.app.o_2 parent = manager.q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentPreAttached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentPreCreated(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentPreCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentResumed(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentResumed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentSaveInstanceState(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentSaveInstanceState(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentStarted(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentStarted(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentStopped(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentStopped(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void dispatchOnFragmentViewCreated(boolean recursive) {
        androidx.fragment.app.o_2 parent = ((f0_2) secondary).q;
        if (parent != null) {
            parent.k().l.dispatchOnFragmentViewCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) primary).iterator();
        if (iterator.hasNext()) {
            androidx.activity.e_2.m(iterator.next());
            throw null;
        }
    }

    public final void setState(OperationState state) {
        y_2 liveData = (y_2) this.primary;
        int wasUnset;
        // The comparison of f against y_2.k and the store of the new state share one lock on a, so
        // of two overlapping calls only one can see the marker and post.
        synchronized (liveData.a) {
            wasUnset = liveData.f == y_2.k ? 1 : 0;
            liveData.f = state;
        }
        // Only the first pending value schedules a post to the main thread.
        if (wasUnset != 0) {
            MainThreadExecutor.getInstance().postToMainThread(liveData.j);
        }
        // Terminal states also complete the SettableResult. A SucceededState becomes its value, a
        // ComponentHolder supplies its cause as the exception, and any other state only updates
        // primary.
        if (state instanceof SucceededState) {
            ((SettableResult) secondary).set((SucceededState) state);
        } else if (state instanceof ComponentHolder) {
            ComponentHolder failure = (ComponentHolder) state;
            ((SettableResult) secondary).setException(failure.cause);
        }
    }

    @Override
    public final String toString() {
        // For type 5 the output is the target's simple class name, then the parts joined by ", "
        // in braces. For example, a target of class Foo with parts "a=1" and "b=2" gives "Foo{a=1,
        // b=2}", and no parts gives "Foo{}".
        switch (type) {
            case 5:
                {
                    StringBuilder builder = new StringBuilder(100);
                    builder.append(secondary.getClass().getSimpleName());
                    builder.append('{');
                    List parts = (List) this.primary;
                    int size = parts.size();
                    for (int i = 0; i < size; i++) {
                        builder.append((String) parts.get(i));
                        if (i < size - 1) {
                            builder.append(", ");
                        }
                    }
                    return builder.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Two colors get positions 0 and 1, the two ends.
     */
    public StateHolder(int startColor, int endColor) {
        type = 1;
        primary = new int[]{startColor, endColor};
        secondary = new float[]{0.0F, 1.0F};
    }

    /**
     * Three colors get positions 0, 0.5 and 1, so the centre color sits exactly halfway.
     */
    public StateHolder(int startColor, int centerColor, int endColor) {
        type = 1;
        primary = new int[]{startColor, centerColor, endColor};
        secondary = new float[]{0.0F, 0.5F, 1.0F};
    }

    public StateHolder(f0_2 manager) {
        type = 2;
        primary = new CopyOnWriteArrayList<>();
        this.secondary = manager;
    }

    /**
     * The target stays in secondary only so that toString can print its class name; the parts list
     * starts empty.
     */
    public StateHolder(Object target) {
        type = 5;
        Guard.checkNotNull(target);
        this.secondary = target;
        primary = new ArrayList<>();
    }

    /**
     * Both arrays take their size from colors. offsets needs at least that many elements, and
     * extras are ignored: three colors with two offsets throw IndexOutOfBoundsException at i=2. A
     * null element throws on unboxing, and a non-Integer or non-Float element throws
     * ClassCastException.
     */
    public StateHolder(ArrayList colors, ArrayList offsets) {
        type = 1;
        int size = colors.size();
        primary = new int[size];
        secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) primary)[i] = (Integer) colors.get(i);
            ((float[]) secondary)[i] = (Float) offsets.get(i);
        }
    }

    /**
     * Type 4. The source is the key that onComplete later removes from this registry.
     */
    public StateHolder(TaskRegistry registry, TaskSource source) {
        type = 4;
        secondary = registry;
        primary = source;
    }

    /**
     * primary is assigned first because the adapter receives this while it is still being
     * constructed.
     */
    public StateHolder(AppDatabase database) {
        type = 0;
        this.primary = database;
        secondary = new EntityAdapter(this, database, 3);
    }
}
