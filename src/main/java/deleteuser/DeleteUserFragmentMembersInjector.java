package deleteuser;

import app.repository.ConfigRepository;
import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserFragment;

public final class DeleteUserFragmentMembersInjector {

  /**
   * Stores the given repository in the fragment's configRepository field; called by injection, not by
   * app code.
   */
  public static void injectViewModelFactory(DeleteUserFragment instance, ConfigRepository viewModelFactory) {
    instance.configRepository = viewModelFactory;
  }
}
