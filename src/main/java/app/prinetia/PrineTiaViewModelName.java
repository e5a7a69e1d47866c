package app.prinetia;

/**
 * Holds the class name of the second screen login view model.
 */
public final class PrineTiaViewModelName {

    public static String viewModelClassName() {
        // A literal string, so renaming the view model class does not change it.
        return "tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel";
    }

}
