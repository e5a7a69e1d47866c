/*
 * Declares the injection entry point for the delete-user fragment's members.
 */
package deleteuser;

import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserFragment;

public interface DeleteUserComponent {

    void inject(DeleteUserFragment deleteUserFragment);
}
