/*
 * Wraps a continuation and keeps a per-thread pair of context and state. The constructor adds
 * DispatchMarker to the context when it is absent. If the continuation's interceptor is not a
 * Dispatcher, it also takes a state from osn_2, applies it and saves it. hzz applies and clears
 * any saved pair before resuming the continuation.
 */
package app.coroutine;

import continuation.Continuation;
import continuation.ContinuationInterceptor;
import continuation.CoroutineContext;

import kotlinx.coroutines.internal.osn_2;

import lang.ClickEvent;
import lang.Pair;
import lang.Tuples;

public final class UndispatchedCoroutine extends kotlinx.coroutines.internal.rbc_2 {
    /**
     * Holds a Pair of context and state for each thread, and null means nothing is saved, which
     * consumeState reports as false.
     */
    private ThreadLocal threadLocalState;

    public UndispatchedCoroutine(CoroutineContext context, Continuation uCont) {
        super(context.get(DispatchMarker.INSTANCE) == null ? context.plus(DispatchMarker.INSTANCE) : context, uCont);
        this.threadLocalState = new ThreadLocal();
        // Without a Dispatcher as interceptor the thread context state is taken and saved right away
        if (!(uCont.getContext().get(ContinuationInterceptor.Key) instanceof Dispatcher)) {
            Object state = osn_2.rlz(context, null);
            osn_2.yip(context, state);
            saveState(context, state);
        }
    }

    public final boolean consumeState() {
        if (threadLocalState.get() == null) {
            return false;
        }
        threadLocalState.set(null);
        return true;
    }

    @Override
    protected void hzz(Object state) {
        Pair pair = (Pair) threadLocalState.get();
        if (pair != null) {
            osn_2.yip((CoroutineContext) pair.getFirst(), pair.getSecond());
            threadLocalState.set(null);
        }
        Object result = ResultHelper.recoverResult(state, ose);
        Continuation shifted = ose;
        CoroutineContext ctx = shifted.getContext();
        Object oldValue = osn_2.rlz(ctx, null);
        // Another UndispatchedCoroutine is looked up only when rlz returned something other than
        // osn_2.yip_5.
        UndispatchedCoroutine next2 = oldValue != osn_2.yip_5 ? UndispatchedLookup.find(shifted, ctx, oldValue) : null;
        try {
            ose.resumeWith(result);
            ClickEvent clickEvent = ClickEvent.INSTANCE;
        } finally {
            // The finally block passes oldValue to yip even when resumeWith throws, but skips it
            // when the coroutine found for this continuation had no saved state.
            if (next2 == null || next2.consumeState()) {
                osn_2.yip(ctx, oldValue);
            }
        }
    }

    public final void saveState(CoroutineContext context, Object value) {
        threadLocalState.set(Tuples.pairOf(context, value));
    }
}
