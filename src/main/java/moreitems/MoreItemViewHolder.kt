/*
 * Base holder for rows in a MoreItemsAdapter list. Subclasses implement bind, and the adapter sets
 * clickListener, authState and isRoot on the holder before each bind call. The two protected
 * helpers turn those fields into state-dependent colors: a tinted background drawable and a
 * foreground ColorStateList, both keyed on the focused and checked view states. isRoot and
 * isClickable choose which colors are used.
 */
package moreitems

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getColorCompat
import app.extensions.getColorWithOpacity as getColorWithAlpha
import app.extensions.ViewUtils.isTablet
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.config.MoreItem

abstract class MoreItemViewHolder(protected val parent: ViewGroup, itemView: View) :
  RecyclerView.ViewHolder(itemView) {

  /**
   * Null when the holder is bound to some other adapter type or to none.
   */
  val moreItemsAdapter: MoreItemsAdapter?
    get() = when(val adapter = bindingAdapter) {
      is MoreItemsAdapter -> adapter
      else -> null
    }

  var clickListener: ((MoreItemsAdapter, MoreItem) -> Unit)? = null

  var authState: AuthState = AuthState.LOGGED_OUT

  /**
   *  Sub-items of root menu items will have highlight background
   */
  var isRoot: Boolean = false

  abstract fun bind(item: MoreItem, bindingContext: BindingContext)

  /**
   * For root rows the unselected background is the color int 0, which is fully transparent, so
   * only non-root rows get the secondary page background when idle. Non-clickable rows get the
   * primary button color at 40% opacity when focused.
   */
  protected fun createBackgroundDrawable(context: Context, isClickable: Boolean): Drawable {
    val unselectedBackground = when {
      isRoot -> 0
      else -> context.getColorCompat(R.color.pageSecondaryBackground)
    }

    val primaryBackground = if (isClickable) {
      context.getColorCompat(R.color.buttonPrimaryBackground)
    } else {
      context.getColorWithAlpha(
        R.color.buttonPrimaryBackground,
        0.4f
      )
    }

    val secondaryBackground = context.getColorWithAlpha(
      R.color.pageParagraphForeground,
      0.2f
    )

    // The base color is white, and the tint list set below supplies the color shown in each state.
    val drawable = ColorDrawable(Color.WHITE)

    val colors = intArrayOf(
      secondaryBackground, // checked
      primaryBackground, // focus
      unselectedBackground // no selection
    )

    // ColorStateList picks the first row that matches, so the order matters. A view counts as
    // checked only while it is unfocused. A focused view takes the focus color even when it is
    // checked. StateSet.NOTHING matches every other case.
    val states = arrayOf(
      intArrayOf(android.R.attr.state_checked, -android.R.attr.state_focused),
      intArrayOf(android.R.attr.state_focused),
      StateSet.NOTHING
    )

    val colorStateList = ColorStateList(states, colors)

    drawable.setTintList(colorStateList)

    return drawable
  }

  protected fun getForegroundSelector(
    context: Context,
    isClickable: Boolean,
    rootLevelUnselectedAlpha: Float = 0.8f
  ): ColorStateList {

    // Only on tablet layout, root level item has different alpha for unselected state
    val rootLevelUnselectedColor = when {
      // The reduced alpha applies only to root rows on tablets. With the default 0.8, such a row
      // is drawn in the paragraph color at 80% opacity while it is unfocused.
      isTablet(parent.context) -> when {
        isRoot -> context.getColorWithAlpha(
          R.color.pageParagraphForeground,
          rootLevelUnselectedAlpha
        )
        else -> context.getColorCompat(R.color.pageParagraphForeground)
      }
      else -> context.getColorCompat(R.color.pageParagraphForeground)
    }

    val focusColor =
      when {
        isClickable -> context.getColorCompat(R.color.buttonPrimaryForeground)
        else -> context.getColorCompat(R.color.pageParagraphForeground)
      }

    // The empty state set matches any state, so it must stay last or it would shadow the focused
    // entry.
    val states = arrayOf(
      intArrayOf(android.R.attr.state_focused),
      intArrayOf()
    )

    val colors = intArrayOf(
      focusColor,
      rootLevelUnselectedColor
    )

    return ColorStateList(states, colors)
  }
}
