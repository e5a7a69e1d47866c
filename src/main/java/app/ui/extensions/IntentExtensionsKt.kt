/*
 * Wraps an intent in a system chooser with the given title.
 */
package app.ui.extensions

import android.content.Intent

fun Intent.createChooserIntent(title: String): Intent {
    return Intent.createChooser(this, title)
}
