/*
 * Shows the terms and conditions from the remote configuration in a dialog and, in confirm mode,
 * records that the user accepted them. onViewCreated reads the legal entry and picks the first
 * non-empty source in the order url, html, markdown. It hands that source to a web view through
 * setupContentWebView or to a markdown text view through setupContentTextView. If no source is
 * set, or the web view reports an error, showMissingPage replaces the content with an error view.
 * Each helper reads the nullable binding, which exists only between onCreateView and
 * onDestroyView, and returns early without it. Accepting stores the terms version, dismisses the
 * dialog and calls the accept listener, while any cancel of the dialog reaches the cancel listener
 * through onCancel.
 */
package tv.accedo.one.app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.BaseMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.navigation.fragment.navArgs

import tk.ElementFactory.createContext as createBindingContext
import app.databinding.DialogLegalBinding
import app.dialogs.BaseLegalDialogFragment
import app.dialogs.OneLegalDialogFragmentArgs
import app.extensions.getDrawableNormalized
import app.extensions.getTextStyleRes
import app.extensions.isTelevision
import app.extensions.getColor as resolveColor
import logging.Logger
import app.repository.ConfigRepository
import app.ui.extensions.WindowBarColors.applyOpaqueBarColors
import app.ui.style.applyDesign
import app.ui.style.applyTextAppearance
import app.ui.style.createRoundedSurfaceDimDrawable
import app.ui.style.createRoundedSurfaceDrawable
import app.ui.style.fadeIn
import app.ui.style.setBackgroundDrawables
import app.userdata.PreferencesDataStore

import com.farmjournalradio.my.farm.radio.R

import tv.accedo.one.app.customview.LoadingSpinner
import tv.accedo.one.app.customview.NoResultView
import tv.accedo.one.app.customview.textinput.OneMarkdownTextView
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.config.General

/**
 * configRepository and preferencesDataStore are lateinit and never assigned here, so callers must
 * set them before onViewCreated runs and before Accept is clicked, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class OneLegalDialogFragment : BaseLegalDialogFragment() {

    // configuration
    lateinit var configRepository: ConfigRepository

    // preferences storage
    lateinit var preferencesDataStore: PreferencesDataStore

    // binding context
    private var bindingContext: BindingContext = createBindingContext()

    // accept listener
    private var acceptListener: ((OneLegalDialogFragment) -> Unit)? = null

    // cancel listener
    private var cancelListener: ((OneLegalDialogFragment) -> Unit)? = null

    // binding
    private var binding: DialogLegalBinding? = null

    // navigation arguments
    private val viewModel: OneLegalDialogFragmentArgs by navArgs()

    /**
     * Set the listener invoked after the terms are accepted
     */
    fun setOnAcceptListener(listener: ((OneLegalDialogFragment) -> Unit)?) {
        // Replaces any earlier listener, and passing null removes it; the accept button calls it
        // after dismiss() has been requested.
        acceptListener = listener
    }

    /**
     * Set the listener invoked when the dialog is cancelled
     */
    fun setOnCancelListener(listener: ((OneLegalDialogFragment) -> Unit)?) {
        cancelListener = listener
    }

    /**
     * Inflate layout
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is cached in the field so onViewCreated and the content helpers can reach
        // the views.
        val binding = DialogLegalBinding.inflate(inflater, container, false).also {
            this.binding = it
        }
        return binding.root
    }

    /**
     * Clean up binding ref during view destruction
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy; showMissingPage and the setup helpers read this
        // field and return early once it is null.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns without any setup if no binding was inflated through onCreateView.
        val binding = binding ?: return
        // Lets the dialog be cancelled from outside the buttons, which reaches cancelListener
        // through onCancel.
        isCancelable = true

        // Bind title
        val legalData = configRepository.getS3ConfigOrDefault().general.legal.termsAndConditions
        binding.root.run {
            setBackgroundColor(resolveColor(R.color.pageBackground))
        }
        binding.title.run {
            applyTextAppearance(TextClass.TITLE_2.getTextStyleRes())
            setTextColor(
                ColorStateList.valueOf(resolveColor(R.color.pageHeadingForeground))
            )
            text = bindingContext.translate(legalData.title)
        }

        // Display corresponding content
        if (legalData.url.isNotEmpty()) {
            // Load from URL
            legalData.url.let { url ->
                setupContentWebView { it.loadUrl(url) }
            }
        } else if (legalData.html.isNotEmpty()) {
            // Load from HTML
            legalData.html.let { html ->
                setupContentWebView { it.loadData(html, "text/html", null) }
            }
        } else if (legalData.markdown.isNotEmpty()) {
            // Load from Markdown
            legalData.markdown.let { markdown ->
                setupContentTextView { it.setMarkdown(markdown) }
            }
        } else {
            // No content to load!
            showMissingPage()
        }

        // Cancel button (Dismiss the dialog)
        binding.backButton?.run {
            // backButton is nullable in the binding, and when it is absent no back button is
            // wired.
            setOnClickListener {
                // cancel() returns Unit, so the activity fallback runs only when the fragment has
                // no dialog; otherwise onCancel fires the cancel listener.
                dialog?.cancel() ?: activity?.onBackPressed()
            }
            visibility = View.VISIBLE
        }

        // Accept button (Confirm action)
        if (viewModel.mode == "CONFIRM") {
            // Only the mode "CONFIRM" wires the negative and positive buttons; any other mode
            // skips this block and leaves just the back button set up.
            binding.negativeButton?.run {
                applyDesign(ButtonComponent.Design.SECONDARY)
                text = bindingContext.translate("button.cancel")
                setOnClickListener {
                    // Uses cancel rather than dismiss so that onCancel notifies the cancel
                    // listener; with no dialog the click does nothing.
                    dialog?.cancel()
                }
                visibility = View.VISIBLE
            }
            binding.positiveButton.run {
                applyDesign(ButtonComponent.Design.PRIMARY)
                text = bindingContext.translate("button.accept")
                setOnClickListener {
                    // The shown version is stored before the dismiss and the listener call, so it
                    // is already saved when the listener runs.
                    preferencesDataStore.setLegalTermsVersion(legalData.version)
                    this@OneLegalDialogFragment.dismiss()
                    acceptListener?.invoke(this@OneLegalDialogFragment)
                }
                visibility = View.VISIBLE
                // Focus starts on Accept, so keyboard or remote navigation begins there.
                requestFocus()
            }
        }
    }

    /**
     * Setup content text view
     */
    private fun setupContentTextView(block: (OneMarkdownTextView) -> Unit) {
        // Does nothing once the view has been destroyed.
        val binding = binding ?: return

        // - Hide the error view
        // - Hide the loading view
        // - Hide the webview
        binding.noResult.visibility = View.GONE
        binding.loadingSpinner.visibility = View.GONE
        binding.contentWebView.visibility = View.GONE

        // - Show & setup TextView
        // - Show & setup the content container
        binding.contentText.run {
            applyTextAppearance(TextClass.BODY.getTextStyleRes())
            setTextColor(resolveColor(R.color.pageParagraphForeground))

            // disable hyperlink focus for television
            if (context.isTelevision()) {
                // On television, links keep the paragraph color and are neither clickable nor
                // auto-linked, and a plain BaseMovementMethod replaces any link movement method.
                setLinkTextColor(resolveColor(R.color.pageParagraphForeground))
                linksClickable = false
                autoLinkMask = 0
                movementMethod = BaseMovementMethod()
            }

            // Show the text view
            visibility = View.VISIBLE
        }

        // The text view and its container are configured and made visible before block loads the
        // markdown into the text view.
        binding.contentTextContainer.run {
            // The container gets two drawables, one for its inactive and one for its active state.
            setBackgroundDrawables(
                inactiveBackgroundDrawable = context.createRoundedSurfaceDimDrawable(),
                activeBackgroundDrawable = context.createRoundedSurfaceDrawable()
            )

            // Show the content container
            visibility = View.VISIBLE
        }

        // Invoke block to load content
        binding.contentText.apply(block)
    }

    /**
     * Setup content web view
     */
    private fun setupContentWebView(block: (WebView) -> Unit) {
        val binding = binding ?: return

        // Hide the error view
        binding.noResult.visibility = View.GONE

        // Hide the text view
        binding.contentText.visibility = View.GONE
        // The container is hidden along with the text view, so no empty rounded box stays on
        // screen.
        binding.contentTextContainer.visibility = View.GONE

        // - Set up the web view (transparent)
        // - Show the loading indicator
        binding.contentWebView.run {
            // The view starts fully transparent and is faded in only by onPageFinished when no
            // error was reported, so a failed load stays hidden.
            alpha = 0.0f
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            // Wide viewport together with overview mode scales a wide page to fit the view width.
            settings.useWideViewPort = true
            settings.javaScriptEnabled = true
            // A new client is installed on each setup, so hasError starts false for every load.
            webViewClient = object : WebViewClient() {

                // Error handling
                private var hasError: Boolean = false

                override fun onPageFinished(view: WebView?, url: String?) {
                    // The binding captured here is not cleared by onDestroyView, so these checks
                    // keep a finished load from touching a fragment that is leaving.
                    if (!hasError && !isRemoving && !isDetached) {
                        // Fade in web view
                        binding.contentWebView.fadeIn()
                        // Hide loading when webview loaded
                        binding.loadingSpinner.visibility = View.GONE
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    err: WebResourceError?
                ) {
                    // This overload is reported for subresource requests as well as the main page,
                    // so any failed request switches to the error view.
                    super.onReceivedError(view, request, err)
                    // The flag keeps a later onPageFinished from fading the failed page in.
                    hasError = true
                    showMissingPage()
                }
            }
        }

        binding.loadingSpinner.run {
            applyColors(true)
            // Show the loading indicator
            visibility = View.VISIBLE
        }

        // Invoke block to load content
        binding.contentWebView.apply(block)
    }

    /**
     * Show missing page
     */
    private fun showMissingPage() {
        val binding = binding ?: return

        // Hide the loading view
        binding.loadingSpinner.visibility = View.GONE

        // Hide the title
        binding.title.visibility = View.GONE

        // Hide the webview
        binding.contentWebView.visibility = View.GONE

        // Hide the text view
        binding.contentText.visibility = View.GONE
        // The title is hidden as well, so the content area shows only the error view.
        binding.contentTextContainer.visibility = View.GONE

        // Configure and show the error view
        binding.noResult.run {
            setIconDrawable(context.getDrawableNormalized("configuration_error"))
            // The title and message come from translation keys, just like the button labels.
            setTitle(bindingContext.translate("error.missingPage.title"))
            // The same error log line follows both for an empty configuration and for a web load
            // error.
            setDescription(bindingContext.translate("error.missingPage.message"))

            // - Show the error view
            visibility = View.VISIBLE
        }

        // - Log the error
        Logger.e("One of the follow values must be set: url, html, markdown")
    }

    /**
     * Apply bar colors to the dialog window
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Bar colors are applied to the window of the dialog built by the base class; if it has no
        // window, nothing changes.
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.window?.applyOpaqueBarColors()
        }
    }

    /**
     * Theme used
     */
    override fun getTheme(): Int = R.style.DialogTheme

    /**
     * Cancel Listener
     */
    override fun onCancel(dialog: DialogInterface) {
        // Runs when the dialog is cancelled, including through the Cancel and back buttons; the
        // dismiss from Accept does not reach here.
        super.onCancel(dialog)
        cancelListener?.invoke(this)
    }

    companion object {

        fun newInstance(mode: String): OneLegalDialogFragment {
            return OneLegalDialogFragment().apply {
                // Builds the arguments in the form navArgs reads, so an instance created outside
                // navigation still has a mode; pass "CONFIRM" to get the accept and cancel
                // buttons.
                arguments = OneLegalDialogFragmentArgs(mode).toBundle()
            }
        }
    }
}
