/*
 * Callback contract for being told the current page index changed.
 */
package app.binding

interface PageChangeListener {
    fun onPageChanged(page: Int)
}
