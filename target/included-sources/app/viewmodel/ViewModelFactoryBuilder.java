package app.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

/**
 * Collects class-to-initializer pairs in insertion order. Duplicates are kept, and the factory
 * resolves them to the last one added.
 */
public final class ViewModelFactoryBuilder {
    private final List<InitializerEntry> initializers = new ArrayList();

    public final void addInitializer(KClass kClass, Function1 transformer) {
        Intrinsics.checkNotNullParameter(kClass, "clazz");
        Intrinsics.checkNotNullParameter(transformer, "initializer");
        this.initializers.add(new InitializerEntry(JvmClassMappingKt.getJavaClass(kClass), transformer));
    }

    public final ViewModelProvider.Factory build() {
        InitializerEntry[] entries = this.initializers.toArray(new InitializerEntry[0]);
        // The factory gets its own array. Initializers added to this builder after build() do not
        // affect a factory that was already returned.
        return new InitializerViewModelFactory(Arrays.copyOf(entries, entries.length));
    }
}
