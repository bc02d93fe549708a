package app.coroutines;

import app.coroutine.CoroutineUtils;

import kotlin.coroutines.Continuation;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import app.dialog.contract.Combiner;
import app.dialog.contract.Transformer;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

/**
 * Helpers that start a coroutine through its interceptor and route start-up failures to the
 * completion.
 */
public abstract class CoroutineStarter {
    /**
     * Reports the failure to the completion and then still rethrows it, so the caller sees the
     * exception as well.
     */
    private static final void resumeWithException(Continuation completion, Throwable exception) {
        completion.resumeWith(Result.of(ResultKt.createFailure(exception)));
        throw sneakyThrow(exception);
    }

    /**
     * Any throwable from intercepting or the first resume is delivered to completion as a failed
     * result and then rethrown.
     */
    public static final void startCoroutine(Continuation block, Continuation completion) {
        try {
            Continuation intercepted = CoroutineUtils.intercepted(block);
            DispatchedContinuationKt.c(intercepted, Result.of(Unit.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Builds the coroutine with receiver bound, intercepts it and resumes it with Unit, passing
     * onCancellation through.
     */
    public static final void startCoroutineWithReceiver(Combiner block,
                                                        Object receiver,
                                                        Continuation completion,
                                                        Transformer onCancellation) {
        try {
            Continuation coroutine = CoroutineUtils.intercepted(
                    CoroutineUtils.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.b(coroutine, Result.of(Unit.INSTANCE), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Bit 4 in mask means onCancellation was omitted and is replaced by null; the trailing Object
     * parameter is ignored.
     */
    public static void startCoroutineWithReceiverDefault(Combiner combiner, Object obj, Continuation continuation, Transformer transformer, int mask, Object obj2) {
        if ((mask & 4) != 0) {
            transformer = null;
        }
        startCoroutineWithReceiver(combiner, obj, continuation, transformer);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
