package tv.accedo.one.core.resource

/**
 * An action that does nothing
 */
object EmptyActionFour : () -> Unit {
    /**
     * Shared no-op default for callbacks that need no action.
     */
    override fun invoke() = noop()
    private fun noop() {}
}
