package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

/**
 * Creates a ViewModel by finding the entry whose model class equals the requested class exactly. A
 * subclass or superclass never matches.
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    private final InitializerEntry[] initializers;

    public InitializerViewModelFactory(InitializerEntry... initializerEntries) {
        Intrinsics.checkNotNullParameter(initializerEntries, "initializers");
        this.initializers = initializerEntries;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel = null;
        // The loop does not break, so if several entries share a class, the last matching entry
        // decides. If that last initializer returns something that is not a ViewModel, the result
        // is null even when an earlier entry succeeded.
        for (InitializerEntry initializerEntry : this.initializers) {
            if (Intrinsics.areEqual(initializerEntry.getModelClass(), modelClass)) {
                Object transform = initializerEntry.getInitializer().invoke(extras);
                if (transform instanceof ViewModel) {
                    viewModel = (ViewModel) transform;
                } else {
                    viewModel = null;
                }
            }
        }
        // Covers both a class with no entry and an initializer that returned a non-ViewModel
        // value.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }
        return viewModel;
    }
}
