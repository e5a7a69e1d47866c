/*
 * Exposes BaseDialogFragment under this package, adding no members of its own.
 */
package tv.accedo.one.app.diagnostic

import app.diagnostics.BaseDialogFragment

class DiagnosticDialogFragment : BaseDialogFragment()
