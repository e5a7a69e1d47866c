/*
 * Dialog fragment base that gives each instance its own suspending activity-result requester.
 */
package base

import androidx.fragment.app.DialogFragment

abstract class BaseSupportFragment : DialogFragment(),
    RequestActivityResultOwner {
    override val requestActivityForResult: ActivityResultRequester = ActivityResultRequester(this)
}
