package app.pageargs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the class name of the page view model.
 */
public final class PageViewModelNameProvider implements Factory<String> {

    public static String viewModelKey() {
        // The key is this class name passed through d_2.d.
        return Preconditions.checkNotNullFromProvides(PageViewModelName.viewModelClassName());
    }

    @Override
    public String get() {
        return viewModelKey();
    }

}
