package user;

/**
 * Name of the view model class the component keys its provider map with.
 */
public final class UserAssetsViewModelClassNameProvider {
  public static String provide() {
    return "tv.accedo.one.app.user.UserAssetsViewModel";
  }
}
