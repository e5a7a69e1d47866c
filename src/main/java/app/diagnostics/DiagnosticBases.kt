package app.diagnostics

import base.BaseFragment
import base.BaseSupportFragment

/** Base of the diagnostic dialog; the diagnostic screens have no members of their own. */
abstract class BaseDialogFragment : BaseSupportFragment()

/** Base of the platform-details diagnostic screen. */
abstract class BaseDetailsFragment : BaseFragment()

/** Base of the UI-test diagnostic screen. */
abstract class BaseTestFragment : BaseFragment()
