package work.constraints;

import app.work.data.AppUtils;
import continuations.Continuation;
import core.Unit;
import flow.FlowCollector;

/**
 * A [FlowCollector] that passes each emitted constraints state to the listener,
 * together with the source it was created for.
 */
public final class ConstraintsEmitter implements FlowCollector {
    public final ConstraintsCallback listener;
    public final AppUtils source;

    public ConstraintsEmitter(ConstraintsCallback listener, AppUtils source) {
        this.listener = listener;
        this.source = source;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // Every emitted value must be a ConstraintsState; the listener is called synchronously
        // inside emit.
        ConstraintsState state = (ConstraintsState) value;
        listener.onConstraintsChanged(source, state);
        // Never suspends, so the flow continues as soon as the listener returns.
        return Unit.INSTANCE;
    }
}
