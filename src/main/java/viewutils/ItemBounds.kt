package viewutils

import android.graphics.Rect
import android.view.View

/** The view's bounds within its parent, e.g. a list item within its RecyclerView. */
fun View.getItemBounds(): Rect = Rect(left, top, right, bottom)
