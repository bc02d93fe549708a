/*
 * Static wrappers that pass straight through to Kotlin's coroutine intrinsics, so Java code can
 * use them.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points to the coroutine helpers.
 */
public abstract class CoroutineUtils
{
    /**
     * Returns the marker that a suspending call returns in place of a result.
     */
    public static Object coroutineSuspended()
    {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
    /**
     * Builds a coroutine from the function, with argument as its receiver, and skips dispatcher
     * interception.
     */
    public static Continuation createCoroutine(
            Function2 combiner,
            Object argument,
            Continuation completion)
    {
        return IntrinsicsKt.createCoroutineUnintercepted(
                combiner,
                argument,
                completion);
    }
    /**
     * Wraps the continuation so that resuming it goes through its context's dispatcher.
     */
    public static Continuation intercepted(Continuation continuation)
    {
        return IntrinsicsKt.intercepted(continuation);
    }
}
