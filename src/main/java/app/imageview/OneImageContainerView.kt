/*
 * Wraps a single OneImageView in a ConstraintLayout, pinning it to all four edges and holding it
 * to an aspect ratio taken from the component. The container sizes itself from the component's
 * relative sizes, margins and weight. It forwards refresh and binding-context calls to the inner
 * view and copies the inner view's visibility after each refresh.
 */
package app.imageview

import actions.ButtonActions
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneImageContainerView(
  context: Context,
  oneImage: ImageComponent,
  pageProperties: Map<String, Any>,
  containerProperties: Map<String, Any>,
  itemTemplateRuleProperties: Map<String, Any>,
) : ConstraintLayout(context), ButtonActions.ActionBindable {

    val image = oneImage

  private val imageView = OneImageView(
    context,
    oneImage,
    pageProperties,
    containerProperties,
    itemTemplateRuleProperties
  )

  init {
    // The id must be set before the ConstraintSet is built, because connect() uses this id as the
    // parent anchor.
    id = View.generateViewId()
    tag = oneImage.id
    layoutParams = ViewFactoryUtils.createLayoutParams(
      context,
      oneImage.relativeSizes,
      oneImage.margins,
      oneImage.weight
    )
    // The child must be added before applyTo(), which only constrains views that are already
    // children.
    addView(imageView)

    val constraintSet = ConstraintSet()
    constraintSet.connect(imageView.id, ConstraintSet.START, id, ConstraintSet.START)
    constraintSet.connect(imageView.id, ConstraintSet.END, id, ConstraintSet.END)
    constraintSet.connect(imageView.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
    constraintSet.connect(imageView.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
    // With all four edges connected, this ratio decides the inner view's size whenever that view
    // uses zero-size layout params.
    val dimensionRatio = ViewFactoryUtils.getDimensionRatio(context, oneImage.aspectRatios)
    constraintSet.setDimensionRatio(imageView.id, dimensionRatio)
    constraintSet.applyTo(this)
  }

  override fun refresh() {
    imageView.refresh()
    // Copying visibility makes a hidden image hide the whole container, including its margins.
    visibility = imageView.visibility
  }

  override suspend fun setBindingContext(bindingContext: BindingContext) {
    imageView.setBindingContext(bindingContext)
  }
}
