/*
 * Runs a suspending block at once on the calling thread instead of dispatching it.
 * startUndispatched installs the completion context's thread-context elements for the call and
 * restores them afterwards. It then hands a direct result, or a thrown failure, to the completion.
 * startUndispatchedOrReturn uses a scope coroutine as the continuation and returns the block's
 * outcome to the caller, or COROUTINE_SUSPENDED while the result is not final.
 */
package app.coroutines;

import app.coroutine.CoroutineUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.jvm.internal.TypeIntrinsics;

public abstract class UndispatchedCoroutine {
    public static final void startUndispatched(Function2 block,
                                               Object receiver, Continuation completion) {
        // The block gets the probed continuation and the final result goes to that same one, so
        // the debug probes see both start and end.
        Continuation probeCompletion = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probeCompletion);
                // A suspended block resumes the continuation itself later, so resuming here too
                // would complete it twice.
                if (result == CoroutineUtils.coroutineSuspended()) {
                    return;
                }
            } finally {
                // Runs even when the block throws, so the thread's previous context values are
                // back before the failure is reported.
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable exception) {
            result = ResultKt.createFailure(exception);
        }
        // A plain return value counts as a successful Result; a value made by createFailure is a
        // failed one.
        probeCompletion.resumeWith(result);
    }

    public static final Object startUndispatchedOrReturn(ScopeCoroutine scopeCoroutine,
                                                         Object receiver, Function2 block) {
        Object result;
        Object state;
        try {
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scopeCoroutine);
            } catch (Throwable error) {
                result = new CompletedExceptionally(error, false);
            }
            Object outcome = result;
            // state is assigned only when the block did not suspend; COMPLETING_WAITING_CHILDREN
            // also means suspension, because children still running keep the scope incomplete.
            if (outcome == CoroutineUtils.coroutineSuspended() || (state = scopeCoroutine.makeCompletingOnce$kotlinx_coroutines_core(outcome)) == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return CoroutineUtils.coroutineSuspended();
            }
            if (state instanceof CompletedExceptionally) {
                Throwable cause = ((CompletedExceptionally) state).cause;
                // This throw is caught just below and rethrown unchanged through sneakyThrow.
                throw cause;
            }
            return JobSupportKt.unboxState(state);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
