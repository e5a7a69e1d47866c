package app.prinetia;

import dagger.internal.c_2;
import dagger.internal.d_2;

/**
 * Provides the class name of the second screen login view model.
 */
public final class PrineTiaViewModelNameProvider implements c_2<String> {

    public static String viewModelKey() {
        // The key is this class name passed through d_2.d.
        return d_2.d(PrineTiaViewModelName.viewModelClassName());
    }

}
