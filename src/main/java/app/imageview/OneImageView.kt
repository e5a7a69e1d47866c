/*
 * Shows one image component, taking its URL and blurhash placeholder from a binding context and
 * loading the image only once the view has a non-zero measured size. setBindingContext stores the
 * URL and placeholder and clears gradientsApplied. If the view is already measured, it loads the
 * image at once; otherwise the first onMeasure with positive dimensions does the load. The
 * gradientsApplied flag limits this to one load per binding context. Corner radius and the binding
 * delegate are updated on every context change, and refresh passes visibility updates to the
 * delegate.
 */
package app.imageview

import actions.ButtonActions
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.BindingDelegate
import app.extensions.BindingLookups.getBlurhash
import app.extensions.BindingLookups.getUrlOrText
import app.extensions.getPlaceholderDrawable
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.isAspectRatioRequired
import tv.accedo.one.core.model.components.isExplicitlySized
import tv.accedo.one.core.resource.ResourceLoader
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils
import app.ui.style.applyCornerRadius

class OneImageView(
  context: Context,
  oneImage: ImageComponent,
  pageProperties: Map<String, Any>,
  containerProperties: Map<String, Any>,
  itemTemplateRuleProperties: Map<String, Any>,
) : AppCompatImageView(context), ButtonActions.ActionBindable {
  private val component = oneImage
  private val pageProperties = pageProperties
  private val containerProperties = containerProperties
  private val itemTemplateRuleProperties = itemTemplateRuleProperties
  /**
   * setBindingContext fills this in, and both load paths read it.
   */
  private var resourceUrl: String = ""
  private val imageLoader = BindingDelegate(this, oneImage)
  /**
   * This is true once a load has been issued for the current binding context; it stops onMeasure
   * from reloading on every layout pass.
   */
  private var gradientsApplied = false
  /**
   * The placeholder is kept here so a deferred load in onMeasure uses the same placeholder as an
   * immediate one.
   */
  private var drawable: Drawable? = null

  init {
    id = View.generateViewId()
    tag = oneImage.id
    // The branches are tried in order, so explicit sizes take priority over an aspect ratio even
    // when both are present.
    layoutParams = if (oneImage.isExplicitlySized()) {
      ViewFactoryUtils.createSizedLayoutParams(
        context,
        oneImage.relativeSizes,
        oneImage.contentWidth,
        oneImage.contentHeight,
        oneImage.aspectRatios,
        oneImage.margins,
        oneImage.weight
      )
    } else if (oneImage.isAspectRatioRequired()) {
      // zero size; the parent sizes the view through constraints and the aspect ratio
      ConstraintLayout.LayoutParams(0, 0)
    } else {
      // no aspect ratio and no explicit sizes
      ViewFactoryUtils.createLayoutParams(context, oneImage.relativeSizes, oneImage.margins, oneImage.weight)
    }
    scaleType = ViewFactoryUtils.getScaleType(oneImage.contentMode)
  }

  override fun refresh() {
    imageLoader.updateVisibility()
  }

  override suspend fun setBindingContext(bindingContext: BindingContext) {
    // Clearing the flag lets a new context trigger a new load, even if the previous context's load
    // has already been issued.
    gradientsApplied = false
    resourceUrl = bindingContext.getUrlOrText(component.value)
    val blurhash = bindingContext.getBlurhash(component.value)
    drawable = getPlaceholderDrawable(blurhash)

    // Before layout the measured sizes are 0. In that case the load waits for onMeasure, which
    // matters most for views with 0×0 params whose size comes only from the parent's constraints.
    if (measuredWidth > 0 && measuredHeight > 0) {
      ResourceLoader.loadImage(
        this, resourceUrl,
        gradients = component.gradients,
        removeTransitionEffect = false,
        placeHolder = drawable,
        calculateSizeWithAspectRatio = false
      )
      gradientsApplied = true
    }
    // The radius is computed from the container and item-template properties and is applied again
    // on each binding.
    if (component.applyCornerRadius) {
      applyCornerRadius(
        ViewFactoryUtils.getCornerRadius(
          context,
          containerProperties,
          itemTemplateRuleProperties,
          component.applyCornerRadius
        )

      )
    }

    // The delegate is bound last, after the URL and placeholder are already in place.
    imageLoader.setBindingContext(bindingContext)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // The first pass with positive dimensions after a binding performs the load that
    // setBindingContext put off.
    if (!gradientsApplied && measuredWidth > 0 && measuredHeight > 0) {
      ResourceLoader.loadImage(
        this, resourceUrl, gradients = component.gradients,
        removeTransitionEffect = false, placeHolder = drawable,
        calculateSizeWithAspectRatio = false
      )
      gradientsApplied = true
    }
  }
}
