package search;

/**
 * Name of the view model class the component keys its provider map with.
 */
public final class SearchViewModelClassNameProvider {
  public static String provide() {
    return "tv.accedo.one.app.search.SearchViewModel";
  }
}
