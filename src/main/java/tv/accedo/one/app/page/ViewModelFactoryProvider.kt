/*
 * Picks the ViewModel factory: the owner's default factory when the lazily resolved owner offers
 * one, and otherwise the fragment's own default factory.
 */
package tv.accedo.one.app.page

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider(val fragment: Fragment, val owner: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val ownerFactory = run {
            // Reading owner.value here resolves the lazy owner on the first call.
            when (val it = owner.value) {
                is HasDefaultViewModelProviderFactory -> {
                    it.defaultViewModelProviderFactory
                }

                else -> {
                    null
                }
            }
        }
        return ownerFactory ?: fragment.defaultViewModelProviderFactory
    }
}
