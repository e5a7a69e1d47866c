/*
 * Supplies the restore-purchase ViewModel class name as a Dagger Factory.
 * Preconditions.checkNotNullFromProvides throws if the value is null.
 */
package restorepurchase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RestorePurchaseViewModelClassNameProvider implements Factory<String> {

    public static String provideViewModelClassName() {

        return Preconditions.checkNotNullFromProvides(
                RestorePurchaseViewModelClassName.viewModelClassName());

    }

    @Override
    public String get() {
        return provideViewModelClassName();
    }
}
