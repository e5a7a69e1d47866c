package tv.accedo.one.core.resource

import android.graphics.drawable.ColorDrawable
import app.extensions.BindingLookups.getColorValue
import tv.accedo.one.core.databinding.DefaultBindingElement

/**
 * Used to obtain the page secondary background as a [ColorDrawable]
 */
object PageSecondaryBackground : () -> ColorDrawable {

    /**
     * A new drawable is built on each call, so the current theme color is read every time.
     */
    override fun invoke() = ColorDrawable(DefaultBindingElement.getColorValue("theme.color.pageSecondaryBackground"))
}
