package app.pageargs;

/**
 * Holds the class name of the page view model.
 */
public final class PageViewModelName {

    public static String viewModelClassName() {
        // A literal string, so it does not follow renames of the view model class.
        return "tv.accedo.one.app.page.PageViewModel";
    }

}
