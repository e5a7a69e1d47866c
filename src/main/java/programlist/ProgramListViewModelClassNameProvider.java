package programlist;

/**
 * Name of the view model class the component keys its provider map with.
 */
public final class ProgramListViewModelClassNameProvider {
  public static String provide() {
    return "tv.accedo.one.app.programlist.ProgramListViewModel";
  }
}
