/*
 * Runs a TV-provider login inside a WebView hosted by this fragment. onViewCreated sets up the
 * WebView, observes the view model's login state and then asks it for a redirect for the
 * navigation argument providerId. Loading shows the spinner; RedirectReady restores a saved page
 * once or loads the target URL; Authenticated may show personalisation before finishing the
 * activity; Error hides the views and shows an error. Each finished page URL goes back to the view
 * model through urlLoaded. The binding is shared by all callbacks and is null outside the view's
 * lifetime, so each use checks it first.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import app.ui.style.fadeIn
import dagger.hilt.android.AndroidEntryPoint
import app.databinding.AuthWebViewFragmentBinding
import tv.accedo.one.app.dialogs.OneDialogFragment
import app.ui.extensions.finishFragmentActivity
import app.ui.extensions.showChildResourceError
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import garvetec.TveIntegratedLoginWebViewFragmentArgs
import garvetec.TveIntegratedLoginWebViewFragmentBase
import app.repository.ConfigRepository
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.DefaultBindingElement

/**
 * Hilt injects configRepository when the fragment attaches, so it is set before the Error branch
 * passes it to showChildResourceError.
 */
@AndroidEntryPoint
class TveIntegratedLoginWebViewFragment : TveIntegratedLoginWebViewFragmentBase() {
  @Inject
  lateinit var configRepository: ConfigRepository

  /**
   * Set in onCreateView and cleared in onDestroyView. Web view callbacks can arrive after the view
   * is gone, so they reach views only through safe calls.
   */
  private var binding: AuthWebViewFragmentBinding? = null

  private val viewModel: TveIntegratedLoginWebViewViewModel by viewModels()

  /**
   * Supplies providerId, which is sent to fetchRedirect each time the view is created.
   */
  private val args: TveIntegratedLoginWebViewFragmentArgs by navArgs()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Registered in onCreate so any OneDialogFragment attached as a child, including one
    // restored after recreation, gets the dismiss listener that closes the activity.
    childFragmentManager.addFragmentOnAttachListener(::onFragmentAttached)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = AuthWebViewFragmentBinding.inflate(inflater, container, false)
    // The !! cannot fail here because binding was assigned on the line before.
    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding stops the fragment from holding the destroyed view hierarchy while it
    // stays on the back stack.
    binding = null
  }

  /**
   * The web view's history and page are stored under "webViewState" and read back in
   * onViewCreated; binding is null once the view is destroyed, so then nothing is saved.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    val webView = binding?.webView ?: return
    val webViewState = Bundle()
    webView.saveState(webViewState)
    outState.putBundle("webViewState", webViewState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding?.navigationBar?.setTitle(
      viewLifecycleOwner,
      DefaultBindingElement.translate("login.tve.loginWithProvider")
    )
    binding?.loadingSpinner?.applyColors(false)
    binding?.webView?.apply {
      // Starts at 100% scale; with overview mode and a wide viewport, pages are laid out to their
      // own viewport width and fitted to the screen.
      setInitialScale(100)
      settings.loadWithOverviewMode = true
      settings.useWideViewPort = true
      settings.javaScriptEnabled = true
      webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
          // Only touch the views while the fragment is still attached
          if (!isRemoving && !isDetached) {
            binding?.webView?.let { it.fadeIn() }
            binding?.loadingSpinner?.isVisible = false
          }
          // Runs even when the fragment is removing or detached, so the view model sees every URL
          // of the redirect chain.
          viewModel.urlLoaded(url)
        }

        override fun onReceivedError(
          view: WebView?,
          request: WebResourceRequest?,
          error: WebResourceError?
        ) {
          // Only the spinner is hidden. The view model is not told, so the login state does not
          // change.
          binding?.loadingSpinner?.isVisible = false
        }
      }
    }

    // Kept as a local var so the observer can clear it; without clearing, each later
    // RedirectReady state would restore the old page again instead of loading its URL.
    var webViewState: Bundle? = savedInstanceState?.getBundle("webViewState")

    viewModel.state.observe(viewLifecycleOwner) { state ->
      val binding = binding ?: return@observe
      when (state) {
        is TveIntegratedLoginViewModel.LoginState.Loading -> {
          binding.loadingSpinner.isVisible = true
          binding.webView.isVisible = false
        }

        is TveIntegratedLoginViewModel.LoginState.RedirectReady -> {
          if (webViewState != null) {
            // Restore the saved web view state
            binding.loadingSpinner.isVisible = false
            // Shown at once because the restored page is not faded in by onPageFinished.
            binding.webView.isVisible = true
            webViewState?.let { binding.webView.restoreState(it) }
            // Use the state only once
            webViewState = null
          } else {
            // The web view stays hidden until onPageFinished fades it in for the new URL.
            binding.loadingSpinner.isVisible = true
            binding.webView.isVisible = false
            binding.webView.loadUrl(state.redirect.targetUrl)
          }
        }

        is TveIntegratedLoginViewModel.LoginState.Authenticated -> {
          // Finish after the optional personalisation flow
          lifecycleScope.launch(Dispatchers.Main) {
            // When isLoggedIn is false, the personalisation dialog is skipped and the activity
            // finishes straight away.
            if (viewModel.isLoggedIn) {
              PersonalisationDialogFragment.show(
                childFragmentManager,
                PersonalisationDialogFragment.UiMode.SEQUENCE
              )
            }
            finishFragmentActivity()
          }
        }

        is TveIntegratedLoginViewModel.LoginState.Error -> {
          // All three views are hidden so only the error content from showChildResourceError stays
          // visible.
          binding.navigationBar.isVisible = false
          binding.loadingSpinner.isVisible = false
          binding.webView.isVisible = false
          showChildResourceError(configRepository, state.error)
        }
      }
    }

    // Called after the observer is registered, so the observer already exists when the resulting
    // state is emitted.
    viewModel.fetchRedirect(args.providerId)
  }

  private fun onFragmentAttached(fragmentManager: FragmentManager, fragment: Fragment) {
    // Other child fragments are ignored; only OneDialogFragment instances finish the activity when
    // dismissed.
    if (fragment is OneDialogFragment) {
      fragment.setDismissListener { finishFragmentActivity() }
    }
  }

  companion object
}
