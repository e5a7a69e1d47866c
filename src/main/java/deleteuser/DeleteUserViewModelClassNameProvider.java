/*
 * Supplies the delete-user ViewModel class name as a Dagger Factory.
 * Preconditions.checkNotNullFromProvides throws if the value is null.
 */
package deleteuser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeleteUserViewModelClassNameProvider implements Factory<String> {

    public static String provideViewModelClassName() {

        return Preconditions.checkNotNullFromProvides(
                DeleteUserViewModelClassName.viewModelClassName());

    }

    @Override
    public String get() {
        return provideViewModelClassName();
    }
}
