/*
 * Starts coroutines by intercepting a continuation and resuming it with Unit through cancellable
 * resumption, so the body runs on the dispatcher its context names. If starting throws, the
 * completion continuation is resumed with that failure, and the same throwable is then rethrown to
 * the caller.
 */
package app.coroutines;

import app.coroutine.CoroutineUtils;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    /**
     * Completes the caller's continuation first, so anything waiting on it sees the failure, then
     * rethrows the original throwable unchanged, checked or not.
     */
    private static final void resumeWithException(Continuation completion, Throwable exception) {
        completion.resumeWith(ResultKt.createFailure(exception));
        throw sneakyThrow(exception);
    }

    public static final void startCoroutine(Continuation block, Continuation completion) {
        try {
            Continuation intercepted = CoroutineUtils.intercepted(block);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Builds a fresh coroutine from the two-argument block with its receiver and completion;
     * onCancellation, when non-null, is handed on to resumeCancellableWith.
     */
    public static final void startCoroutineWithReceiver(Function2 block,
                                                        Object receiver,
                                                        Continuation completion,
                                                        Function1 onCancellation) {
        try {
            Continuation coroutine = CoroutineUtils.intercepted(
                    CoroutineUtils.createCoroutine(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(coroutine, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Bit 4 of mask marks onCancellation as defaulted: mask 4 starts with null, while mask 0
     * forwards transformer as given.
     */
    public static void startCoroutineWithReceiverDefault(Function2 combiner, Object obj, Continuation continuation, Function1 transformer, int mask, Object obj2) {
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
