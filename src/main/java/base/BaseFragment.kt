/*
 * Fragment base that gives each instance its own suspending activity-result requester.
 */
package base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(),
    RequestActivityResultOwner {
    override val requestActivityForResult: ActivityResultRequester = ActivityResultRequester(this)
}
