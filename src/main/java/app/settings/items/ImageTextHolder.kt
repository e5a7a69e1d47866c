package app.settings.items

import android.graphics.Bitmap
import android.view.ViewGroup
import com.farmjournalradio.my.farm.radio.R
import app.databinding.QrCodeItemBinding
import extensions.getLayoutInflater
import extensions.getTextStyleRes
import extensions.getViewColor
import graphics.loadRecoloredBitmap
import moreitems.MoreItemViewHolder
import style.applyTextAppearance
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.config.MoreItem

class ImageTextHolder(
    parent: ViewGroup,
    private val binding: QrCodeItemBinding =
        QrCodeItemBinding.inflate(getLayoutInflater(parent.context), parent, false)
) : MoreItemViewHolder(parent, binding.root) {

    private var bitmap: Bitmap? = null
    private var link: String? = null

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        binding.titleView.run {
            text = item.title
            applyTextAppearance(
                getTextStyleRes(TextClass.TITLE_2)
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
                getTextStyleRes(TextClass.TITLE_2)
            )
            setTextColor(
                getViewColor(
                    R.color.pageHeadingForeground
                )
            )
        }

        // The bitmap is reloaded only when the link changes or none is loaded yet. Rebinding with
        // the same link reuses the cached bitmap.
        if (item.link != link || bitmap == null) {
            link = item.link
            bitmap = parent.context.loadRecoloredBitmap(item.link)
        }

        // A null bitmap clears the image view.
        binding.qrCodeView.setImageBitmap(bitmap)
    }
}
