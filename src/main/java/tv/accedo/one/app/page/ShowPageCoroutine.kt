/*
 * Shows a loaded page in its view by setting its content, actions, navigation and binding context.
 * It then marks the fragment READY and, on tablets, notifies it. Restoring the scroll position and
 * styling the navigation bar are queued to run afterwards.
 */
package tv.accedo.one.app.page

import app.extensions.ViewUtils
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.dynamicui.components.page.OnePageView

class ShowPageCoroutine(
    val view: OnePageView,
    val response: PageResponse,
    val fragment: PageFragment,
    val style: NavBar.NavBarStyle
) {
    suspend operator fun invoke() {
        view.setPage(response, fragment.buttonActions(), fragment.navigationListener())
        view.setBindingContext(fragment.bindingContext())
        fragment.pageStatus.value = PageFragment.Companion.PageStatus.READY
        if (ViewUtils.isTablet(view.context)) {
            fragment.onPageReady()
        }
        // Queued with post so it runs on a later main-thread pass, after the page content has been
        // set.
        view.post { scrollAndStyleNavBar(view, fragment, style) }
    }

    private fun scrollAndStyleNavBar(
        view: OnePageView,
        fragment: PageFragment,
        style: NavBar.NavBarStyle
    ) {
        view.scrollY = fragment.savedScrollY()
        // A page without scrollable content gets the navigation bar style right away
        if (view.computeVerticalScrollRange() <= 0) {
            fragment.binding?.navigationBar?.applyStyle(style)
        }
    }
}
