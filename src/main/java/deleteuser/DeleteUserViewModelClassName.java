/*
 * Returns the fully qualified class name of the delete-user ViewModel.
 */
package deleteuser;

public final class DeleteUserViewModelClassName {

  public static String viewModelClassName() {
    return "tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserAccountViewModel";
  }
}
