package app.viewmodel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable pairing of a model class with the function that builds it from creation extras. Both
 * parts are required to be non-null.
 */
public final class InitializerEntry {
    private final Function1 initializer;
    private final Class<?> modelClass;

    public InitializerEntry(Class<?> cls, Function1 transformer) {
        Intrinsics.checkNotNullParameter(cls, "clazz");
        Intrinsics.checkNotNullParameter(transformer, "initializer");
        this.modelClass = cls;
        this.initializer = transformer;
    }

    public final Class<?> getModelClass() {
        return this.modelClass;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
