/*
 * Attaches one Throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, looking the method up once and caching it. MethodCache scans Throwable's public
 * methods for addSuppressed taking exactly one Throwable and for getSuppressed by name, leaving
 * null for any method not found. addSuppressedSafely does nothing when the lookup failed, and
 * rethrows a reflection failure unchecked through sneakyThrow. defaultPlatformRandom returns a new
 * StorageRandomProvider on each call.
 */
package exceptions;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import random.RandomNumbers;
import random.StorageRandomProvider;
import kotlin.jvm.internal.Intrinsics;

/**
 * Throwable を抑制します。<br>
 * リフレクションで取得した Throwable#addSuppressed を呼び出します。
 */
public abstract class ThrowableSuppressor {

    /**
     * Throwable#getSuppressed, Throwable#addSuppressed を保持します。
     */
    private static final class MethodCache {
        /**
         * The scans run when MethodCache is first initialized, on first use of INSTANCE, and the
         * JVM does that once per class loader.
         */
        static final MethodCache INSTANCE = new MethodCache();

        private final Method addSuppressedMethod;
        private final Method getSuppressedMethod;

        private MethodCache() {
            Method [] throwableMethods = Throwable.class.getMethods();
            Method addSuppressed = null;
            for (Method method : throwableMethods) {
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class<?> [] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // singleOrNull yields null unless there is exactly one parameter, so only the
                    // single-Throwable form matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = method;
                        break;
                    }
                }
            }
            this.addSuppressedMethod = addSuppressed;

            Method getSuppressed = null;
            for (Method method : throwableMethods) {
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            this.getSuppressedMethod = getSuppressed;
        }
    }

    /**
     * Throwable#addSuppressed を呼び出します。<br>
     * メソッドが見つからないときは何もしません。
     *
     * @param cause メインの Throwable
     * @param exception 抑制する Throwable
     */
    public void addSuppressedSafely(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");

        Method method = MethodCache.INSTANCE.addSuppressedMethod;
        if (method != null) {
            try {
                // An exception thrown by addSuppressed itself, such as IllegalArgumentException
                // when both arguments are the same object, arrives wrapped in
                // InvocationTargetException and is rethrown still wrapped.
                method.invoke(cause, exception);
            } catch (ReflectiveOperationException e) {
                // 検査例外をそのまま呼び出し元へ伝える
                throw sneakyThrow(e);
            }
        }
    }

    public RandomNumbers defaultPlatformRandom() {
        return new StorageRandomProvider();
    }

    /**
     * The cast to T is erased at run time, so the checked exception leaves undeclared; the
     * RuntimeException return type only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
