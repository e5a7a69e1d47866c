package base

import androidx.fragment.app.m_2

/**
 * Support fragment that can start activities for a result through a suspending call.
 */
abstract class BaseSupportFragment : m_2(),
    RequestActivityResultOwner {
    override val requestActivityForResult: ActivityResultRequester = ActivityResultRequester(this)
}
