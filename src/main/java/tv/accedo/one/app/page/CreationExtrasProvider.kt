/*
 * Supplies CreationExtras on demand, using the function e when it is set and otherwise the owner's
 * default extras; the lazy owner is resolved only in that fallback.
 */
package tv.accedo.one.app.page

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    val e: (() -> CreationExtras)?,
    val owner: Lazy<ViewModelStoreOwner>
) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return e?.invoke() ?: owner.value.owner
    }

    /**
     * Owners without default extras yield CreationExtras.Empty instead of failing.
     */
    private val ViewModelStoreOwner.owner
        get() = when (this) {
            is HasDefaultViewModelProviderFactory -> defaultViewModelCreationExtras
            else -> CreationExtras.Empty
        }
}
