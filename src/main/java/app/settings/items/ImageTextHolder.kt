/*
 * Shows a styled title, a text line and a recoloured bitmap loaded from the item's `link`. The
 * holder remembers the last link and bitmap so that rebinding the same item reuses the image
 * instead of loading it again.
 */
package app.settings.items

import android.graphics.Bitmap
import android.view.ViewGroup
import com.farmjournalradio.my.farm.radio.R
import app.databinding.QrCodeItemBinding
import app.extensions.ViewUtils.getLayoutInflater
import app.extensions.getTextStyleRes
import app.extensions.getColor as getViewColor
import app.ui.extensions.BitmapUtils.loadRecoloredBitmap
import moreitems.MoreItemViewHolder
import app.ui.style.applyTextAppearance
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.config.MoreItem

class ImageTextHolder(
    parent: ViewGroup,
    private val binding: QrCodeItemBinding =
        QrCodeItemBinding.inflate(getLayoutInflater(parent.context), parent, false)
) : MoreItemViewHolder(parent, binding.root) {

    /**
     * Cached across rebinds of this recycled holder; the bitmap belongs to the link stored in
     * `link`.
     */
    private var bitmap: Bitmap? = null
    private var link: String? = null

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        binding.titleView.run {
            // Title and text are set raw, not translated or evaluated. Both use the `TITLE_2`
            // style but different colours.
            text = item.title
            applyTextAppearance(
                TextClass.TITLE_2.getTextStyleRes()
            )
            setTextColor(
                getViewColor(
                    R.color.pageHighlightForeground
                )
            )
        }

        binding.textView.run {
            text = item.text
            applyTextAppearance(
                TextClass.TITLE_2.getTextStyleRes()
            )
            setTextColor(
                getViewColor(
                    R.color.pageHeadingForeground
                )
            )
        }

        // A reload happens when the link changes or when the last load left `bitmap` null, so a
        // null result is retried on every bind.
        if (item.link != link || bitmap == null) {
            link = item.link
            bitmap = parent.context.loadRecoloredBitmap(item.link)
        }

        // A null bitmap clears the image view.
        binding.qrCodeView.setImageBitmap(bitmap)
    }
}
