/*
 * Shows a link as text and as a QR image inside a cancelable dialog. newInstance puts the link and
 * an optional image URL into the arguments, and onViewCreated reads them back, styles the title,
 * message and close button, and picks where the image comes from. The binding exists only between
 * onCreateView and onDestroyView. onCreateDialog makes the window bars opaque.
 */
package app.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.databinding.QrCodeItemBinding
import app.extensions.ViewUtils
import app.extensions.getTextStyleRes
import app.ui.extensions.BitmapUtils
import app.ui.extensions.WindowBarColors
import app.ui.style.ButtonTextStyles
import app.ui.style.applyDesign
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.resource.ResourceLoader

class QrCodeDialogFragment : BaseComponentFragmentR() {

    companion object {

        fun newInstance(
            link: String,
            qrCodeUrl: String?
        ): QrCodeDialogFragment {
            // qrCodeUrl may be null; onViewCreated then builds the image from the link itself.
            val bundle = bundleOf("link" to link, "qrCodeUrl" to qrCodeUrl)

            return QrCodeDialogFragment().apply {
                arguments = bundle
            }
        }

        /**
         * Uses cancel() rather than dismiss(), so closing goes through the same cancel path as a
         * back press, which isCancelable = true allows.
         */
        fun onCloseClick(fragment: QrCodeDialogFragment, v: View) {
            fragment.dialog?.cancel()
        }

    }

    private var binding: QrCodeItemBinding? = null

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = QrCodeItemBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the fragment can outlive its view, and holding the binding would keep
        // the old view hierarchy alive.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding ?: return

        val url = arguments?.getString("link") ?: ""
        val qrCodeUrl = arguments?.getString("qrCodeUrl")
        binding.root.apply {
            background =
                ColorDrawable(ViewUtils.getViewColorWithOpacity(this, R.color.pageBackground, 0.9f))
        }

        binding.titleView.apply {
            // Strips either scheme prefix, then blanks the title if 52 or more characters remain;
            // for example, 40 characters after the scheme are shown, while 60 give an empty title.
            text = url.replace("http://", "").replace(
                "https://",
                ""
            ).takeIf { it.length < 52 } ?: ""
            ButtonTextStyles.applyTextAppearance(
                this, TextClass.TITLE_2.getTextStyleRes()
            )
            setTextColor(ViewUtils.getViewColor(this, R.color.pageHighlightForeground))
        }

        binding.textView.apply {
            text =
                DefaultBindingElement.translate("qrPage.externalLink.message")
            ButtonTextStyles.applyTextAppearance(
                this, TextClass.TITLE_2.getTextStyleRes()
            )
            setTextColor(ViewUtils.getViewColor(this, R.color.pageHeadingForeground))

        }
        binding.qrCodeView.apply {
            // A supplied image URL is loaded through ResourceLoader; otherwise BitmapUtils
            // produces the bitmap from the link.
            if (qrCodeUrl != null) ResourceLoader.loadImage(this, qrCodeUrl
            ) else
                setImageBitmap(with(BitmapUtils) { context.loadRecoloredBitmap(url) })
        }
        isCancelable = true
        // The button is nullable in the binding, so its wiring is skipped when the layout has
        // none.
        binding.button?.apply {
            setOnClickListener { onCloseClick(this@QrCodeDialogFragment,it) }
            applyDesign(ButtonComponent.Design.SECONDARY)
            text = DefaultBindingElement.translate("button.close")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.let {
            with(WindowBarColors) { it.applyOpaqueBarColors() }
        }

        return dialog
    }
}
