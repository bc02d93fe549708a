package app.dialog.contract;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a value on demand, such as a log message that is built only when its level is enabled.
 * Java and Kotlin lambdas both fit it.
 */
public interface ValueProvider<T> extends Function0<T> {
    /**
     * The only abstract method, so it stays a functional interface.
     */
    @Override
    T invoke();
}
