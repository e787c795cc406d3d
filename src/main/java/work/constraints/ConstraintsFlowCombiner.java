/*
 * Combines several constraint state flows into one stream of reduced states. collect builds a
 * CombineBlock from four inputs: the flows, an h0_2 created with 3 and those flows, a
 * ConstraintsStateReducer, and the downstream collector. It then starts the block in a
 * ScopeCoroutine tied to the caller's continuation and context.
 */
package work.constraints;

import androidx.lifecycle.h0_2;

import continuations.Continuation;
import core.Unit;
import dispatch.Flows;
import flow.Flow;
import flow.FlowCollector;
import flowimpl.CombineBlock;
import flowimpl.ScopeCoroutine;
import suspension.CoroutineSingletons;

// Flow whose collect runs a combine block over the given constraint state flows
// and passes the results to the collector.
public final class ConstraintsFlowCombiner implements Flow {
    public final Flow[] flows;

    public ConstraintsFlowCombiner(Flow[] flows) {
        this.flows = flows;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Flow[] flows = this.flows;
        h0_2 arrayFactory = new h0_2(3, flows);
        ConstraintsStateReducer transform = new ConstraintsStateReducer(null);
        CombineBlock block = new CombineBlock(null, arrayFactory, transform, collector, flows);
        ScopeCoroutine coroutine = new ScopeCoroutine(continuation, continuation.getContext());
        Object result = Flows.startUndispatched(coroutine, coroutine, block);
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        Unit unit = Unit.INSTANCE;
        // The result collapses to two outcomes. COROUTINE_SUSPENDED is returned as is, so the
        // caller suspends; any other value becomes Unit. For example, a block that finishes
        // without suspending yields Unit here, not its own return value.
        if (result != suspended) {
            result = unit;
        }
        if (result == suspended) {
            return result;
        }
        return unit;
    }
}
