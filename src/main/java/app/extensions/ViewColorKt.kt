package app.extensions

import android.view.View
import androidx.annotation.ColorRes

/** The colour int of a colour resource, resolved against the view's context (theme). */
fun View.getColorInt(@ColorRes colorRes: Int): Int = context.getColorCompat(colorRes)
