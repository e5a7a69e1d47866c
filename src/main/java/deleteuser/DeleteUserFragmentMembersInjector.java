package deleteuser;

import app.repository.ConfigRepository;
import qb.MembersInjector;
import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserFragment;

public final class DeleteUserFragmentMembersInjector implements MembersInjector<DeleteUserFragment> {

  /**
   * Stores the given repository in the fragment's dialogBinding field; called by injection, not by
   * app code.
   */
  public static void injectViewModelFactory(DeleteUserFragment instance, ConfigRepository viewModelFactory) {
    instance.dialogBinding = viewModelFactory;
  }
}
