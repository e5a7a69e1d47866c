/*
 * Holds the current page arguments and exposes the page load for them. Each new args value set
 * through requestPage makes switchMap start a fresh load from PageLiveDataFactory.
 */
package tv.accedo.one.app.page

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import logging.Logger
import app.pageargs.PageFragmentArgs
import app.repository.ContentRepository
import app.repository.DynamicUiRepository

class PageViewModel(
    application: Application,
    val dynamicUiRepository: DynamicUiRepository,
    val contentRepository: ContentRepository
) : AndroidViewModel(application) {

    private val pageArgs = MutableLiveData<PageFragmentArgs>()
    val pageLiveData = pageArgs.switchMap(PageLiveDataFactory(application, this))

    fun requestPage(args: PageFragmentArgs, forceNavigate: Boolean) {
        if (args.pageId.isBlank()) {
            Logger.warn("The pageId is empty.")
            return
        }
        // Equal args are ignored, so re-requesting the shown page does not reload it unless
        // forceNavigate sets them again.
        if (forceNavigate || (pageArgs.value == null || pageArgs.value != args)) {
            pageArgs.value = args
        }
    }

}
