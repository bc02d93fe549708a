/*
 * CreationExtras whose entries can be written after construction. set and get go straight to the
 * underlying map, which starts as a copy of another CreationExtras' entries.
 */
package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // putAll copies the mappings, so later changes to initialExtras are not seen here, and set
        // calls here do not reach initialExtras.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    public MutableCreationExtras(CreationExtras creationExtras, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Default-argument bridge: when bit 1 of i is set, creationExtras is ignored and
        // CreationExtras.Empty.INSTANCE is used instead. This is how the no-argument constructor
        // starts out empty.
        this((i & 1) != 0 ? CreationExtras.Empty.INSTANCE : creationExtras);
    }

    public MutableCreationExtras() {
        this(null, 1, null);
    }

    public final <T> void set(CreationExtras.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        getMap$lifecycle_viewmodel_release().put(key, value);
    }

    @Override
    public <T> T get(CreationExtras.Key<T> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null for a key that has no entry.
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
