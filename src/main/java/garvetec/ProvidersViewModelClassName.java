package garvetec;

/**
 * Supplies the fully qualified class name of the integrated TVE login providers view model.
 */
public final class ProvidersViewModelClassName {
    /**
     * A string literal is not checked against the class, so renaming or moving the view model
     * means updating this name.
     */
    public static String viewModelClassName() {
        return "tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersViewModel";
    }
}
