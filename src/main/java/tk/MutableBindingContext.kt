/*
 * A BindingContext that can take in more dictionary elements or whole contexts after construction.
 * Each non-null addition is merged through the BindingLookups extensions. Then updateLiveData
 * posts this same context to liveData from a coroutine on the main dispatcher, so observers are
 * notified asynchronously. Null additions are ignored and post nothing. Both LiveData fields are
 * marked transient.
 */
package tk

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.accedo.one.core.databinding.BindingContext
import app.extensions.BindingLookups.mergeContext
import app.extensions.BindingLookups.mergeDictionaryElement

open class MutableBindingContext(vararg elements: DictionaryElement) : BindingContext(*elements) {

    @Transient
    private val mutableLiveData = MutableLiveData<BindingContext>()

    @Transient
    val liveData: LiveData<BindingContext> = mutableLiveData

    fun <T : DictionaryElement?> addElement(element: T?) {
        element?.let {
            mergeDictionaryElement(it)
            updateLiveData()
        }
    }

    fun <T : BindingContext?> addBindingContext(bindingContext: T?) {
        bindingContext?.let {
            mergeContext(it)
            updateLiveData()
        }
    }

    fun updateLiveData() = GlobalScope.launch(Dispatchers.Main) {
        mutableLiveData.value = this@MutableBindingContext
    }
}
