/*
 * Exposes BaseTestFragment under this package, adding no members of its own.
 */
package tv.accedo.one.app.diagnostic

import app.diagnostics.BaseTestFragment

class UiTestFragment : BaseTestFragment()
