package app.prinetia;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the class name of the second screen login view model.
 */
public final class PrineTiaViewModelNameProvider implements Factory<String> {

    public static String viewModelKey() {
        // The key is this class name passed through Preconditions.checkNotNullFromProvides.
        return Preconditions.checkNotNullFromProvides(PrineTiaViewModelName.viewModelClassName());
    }

    @Override
    public String get() {
        return viewModelKey();
    }
}
