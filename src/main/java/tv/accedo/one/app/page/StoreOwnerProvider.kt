package tv.accedo.one.app.page

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Calls p again on every invoke, so no owner is cached here.
 */
class StoreOwnerProvider(val p: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return p()
    }
}
