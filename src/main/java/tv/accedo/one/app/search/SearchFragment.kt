/*
 * Implements a search screen that trims and debounces typed text by 500 ms and then passes it to
 * SearchViewModel. The view model's result LiveData pairs each page response with the query it
 * answers. The observer renders that page into the results container, tags the container with that
 * query and sends analytics. A hierarchy listener on the results container finds the grid whose
 * feed info contains "/search" and shows a translated result-count title. The binding outlives
 * view destruction and is dropped only in onDetach, so returning to the screen reuses the same
 * views and the rendered results.
 */
package tv.accedo.one.app.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.api.NetworkResult
import search.SearchBaseFragment
import search.SearchFragmentArgs
import com.farmjournalradio.my.farm.radio.R
import app.databinding.SearchFragmentBinding
import tk.ElementFactory
import app.ui.extensions.showChildResourceError as showResourceError
import app.extensions.ViewUtils
import app.extensions.findFirstView as findView
import app.extensions.getTextStyleRes
import app.extensions.hasEnabledVoiceCommand
import app.extensions.isAmazonInputMethodActive
import app.extensions.whenKeyboardEnterFullscreen as whenKeyboardEntersFullscreen
import app.extensions.whenKeyboardExitFullscreen as whenKeyboardExitsFullscreen
import app.gridview.ui.OneGridView
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.navigation.NavigationListener
import app.repository.ConfigRepository
import app.repository.ContentRepository
import app.ui.style.ButtonTextStyles
import app.ui.style.SearchFieldHelper
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.complex.PageResponse
import actions.ButtonActions

class SearchFragment : SearchBaseFragment() {
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var adapterFactory: ContentRepository

    @Inject
    lateinit var analytics: OneAnalytics

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    @Inject
    lateinit var viewFactory: ButtonActions

    /**
     * Navigation arguments; only args.query is read, to prefill the search field.
     */
    private val args: SearchFragmentArgs by navArgs()

    /**
     * Created on first use inside the result coroutine, so requireContext and findNavController
     * run only while the fragment is attached.
     */
    private val navigator: NavigationListener by lazy {
        navigationListenerFactory.create(requireContext(), findNavController(), requestActivityForResult)
    }

    private val viewModel: SearchViewModel by viewModels()

    /**
     * Nullable because the delayed runnable and the hierarchy listener may fire after onDetach has
     * cleared it, which is why they use safe calls.
     */
    var binding: SearchFragmentBinding? = null

    /**
     * Holds the last trimmed query that was scheduled, and it outlives view recreation. It decides
     * duplicate scheduling, whether the argument query is applied and which view gets the initial
     * focus.
     */
    private var currentQuery: String = ""

    /**
     * Job that renders the latest page; it is cancelled before a new one starts so an older page
     * cannot finish after a newer one.
     */
    private var pageHolder: Job? = null

    /**
     * Runs once the 500 ms debounce expires. Clearing the tag makes the next result render even if
     * its query matches the old one. For a non-empty query the title is shown empty until the
     * hierarchy listener fills it in.
     */
    private val searchRunnable =
        Runnable {
            binding?.searchResultTitle?.visibility =
                if (currentQuery.isEmpty()) View.GONE else View.VISIBLE
            binding?.searchResultTitle?.text = ""
            binding?.searchResult?.removeAllViews()
            binding?.searchResult?.tag = null
            viewModel.setQuery(currentQuery)
        }

    /**
     * Inflates only when no binding is kept, i.e. on first creation or after onDetach; otherwise
     * the existing view tree is returned again.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = (binding ?: SearchFragmentBinding.inflate(inflater, container, false).also { binding = it }).root

    /**
     * Analytics tracking related function
     */
    override fun onResume() {
        super.onResume()
        // Built without a query, so the context carries only the screen and count elements.
        analytics.track("screen.view", buildContext())
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding ?: return
        val context = buildContext()

        // Makes the keyboard offer a search action, which the editor action listener below turns
        // into a search.
        binding.searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Set hint
        binding.searchEditText.hint = context.translate("search.hint")

        // Apply styling via SearchFieldHelper
        val hasVoiceAssistant = configRepository.getS3ConfigOrDefault().hasEnabledVoiceCommand()
        SearchFieldHelper.styleSearchField(binding.searchEditText, hasVoiceAssistant)

        // Set up clear button
        if (!ViewUtils.isTv(binding.searchEditText.context)) {
            SearchFieldHelper.setupClearButton(binding.searchEditText)
        }

        // Every edit, including the programmatic setText and clear calls below, goes through
        // scheduleSearch.
        binding.searchEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    scheduleSearch(binding.searchEditText, s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            },
        )

        // The argument query is applied only while nothing has been scheduled, so recreating the
        // view does not overwrite what the user typed. setText triggers the watcher, which
        // schedules the search, and the selection moves the cursor to the end.
        when (args.query.length > 0 && currentQuery.isEmpty()) {
            true -> {
                binding.searchEditText.setText(args.query)
                binding.searchEditText.setSelection(args.query.length)
            }
            false -> {}
        }
        // On TV a click opens the keyboard; rescheduling the same text does nothing because
        // scheduleSearch ignores unchanged queries.
        binding.searchEditText.setOnClickListener {
            if (ViewUtils.isTv(binding.searchEditText.context)) {
                ButtonTextStyles.showKeyboard(binding.searchEditText)
            }
            scheduleSearch(binding.searchEditText, binding.searchEditText.text.toString())
        }

        // Consumes every IME action whatever the actionId is.
        binding.searchEditText.setOnEditorActionListener { _, actionId, _ ->
            scheduleSearch(binding.searchEditText, binding.searchEditText.text.toString())
            true
        }

        if (ViewUtils.isAmazonDevice(binding.searchEditText.context)) {
            val imm = binding.searchEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

            if (imm != null) {
                // With the Amazon input method, both listeners above are replaced; searches still
                // start from the text watcher.
                if (imm.isAmazonInputMethodActive(binding.searchEditText.context)) {
                    binding.searchEditText.setOnClickListener(null)

                    // Returns false so the action is not consumed. Once the fullscreen keyboard
                    // closes, focus returns to the field and the cursor goes to the end.
                    binding.searchEditText
                        .setOnEditorActionListener { _, _, _ ->
                            imm.whenKeyboardExitsFullscreen(lifecycleScope) {
                                binding.searchEditText.requestFocus()
                                binding.searchEditText.setSelection(binding.searchEditText.length())
                            }
                            false
                        }

                    // Reacts only to the key release of center or enter from a non-virtual device.
                    // It waits for the keyboard to enter fullscreen and then to leave it before
                    // restoring focus, and returns false so default key handling still runs.
                    binding.searchEditText.setOnKeyListener { _, keyCode, event ->
                        if (event.action == KeyEvent.ACTION_UP &&
                            listOf(
                                KeyEvent.KEYCODE_DPAD_CENTER,
                                KeyEvent.KEYCODE_ENTER,
                                KeyEvent.KEYCODE_NUMPAD_ENTER,
                            ).contains(keyCode) &&
                            event.device != null &&
                            event.device.isVirtual.not()
                        ) {
                            imm.whenKeyboardEntersFullscreen(lifecycleScope) {
                                imm.whenKeyboardExitsFullscreen(lifecycleScope) {
                                    binding.searchEditText.requestFocus()
                                    binding.searchEditText.setSelection(binding.searchEditText.length())
                                }
                            }
                        }
                        false
                    }
                }
            }
        }

        // The navigation bar is set up only when the layout provides it.
        if (binding.searchNavigationBar != null) {
            binding.searchNavigationBar
                .setup(
                    viewLifecycleOwner,
                    context.translate("button.search"),
                )
        }

        ButtonTextStyles.applyTextStyle(
            binding.searchResultTitle,
            TextClass.TITLE_2.getTextStyleRes(),
        )
        binding.searchResultTitle.setTextColor(
            ViewUtils.resolveColor(
                binding.searchResultTitle.context,
                R.color.pageParagraphForeground,
            ),
        )
        /**
         * data.first => search result
         * data.second => query the result belongs to
         */
        viewModel.result.observe(viewLifecycleOwner) { data ->
            val result = data.first
            val query = data.second

            if (result is NetworkResult.Success<PageResponse>) {
                val context = buildContext(query)
                // Skips rendering when the container already shows this query's page, for example
                // when LiveData delivers its current value again to the observer of a recreated
                // view.
                if (binding.searchResult.tag != query) {
                    binding.searchResult.isFocusable = false
                    pageHolder?.cancel()
                    pageHolder =
                        lifecycleScope.launch(Dispatchers.Main) {
                            binding.searchResult.setPage(
                                result.data,
                                viewFactory,
                                navigator,
                            )
                            binding.searchResult.setBindingContext(context)
                            binding.searchResult.tag = query
                        }
                }
                // Results for the empty query are not tracked as searches.
                if (query.length > 0) {
                    analytics.track("action.search", context)
                }
            } else if (result is NetworkResult.Error<*>) {
                // Clearing the text fires the watcher, which schedules an empty-query search if a
                // query was active.
                showResourceError(configRepository, result)
                binding.searchEditText.text?.clear()
            }
        }

        // Detached again in onDestroyView.
        binding.searchResult.setOnHierarchyChangeListener(hierarchyListener)
        // Focus the search field or the results once the view is laid out
        if (ViewUtils.isTv(this.context)) {
            // Posted so that focus is requested after layout. Focus goes to the field when no
            // query is set, otherwise to the results.
            binding.searchResult.post {
                (
                    if (currentQuery.isEmpty()) {
                        binding.searchEditText
                    } else {
                        binding.searchResult
                    }
                ).requestFocus()
            }
        }
    }

    /**
     * This listener changes the visibility of result text based on hierarchy view change
     */
    private val hierarchyListener =
        object : ViewGroup.OnHierarchyChangeListener {
            // Last grid that set the title; further child additions with the same grid leave the
            // title untouched.
            private var lastGridView: OneGridView? = null
            override fun onChildViewAdded(
                parent: View?,
                child: View?,
            ) {
                // Find the search results OneGridView by its feed.info URL
                val gridView =
                    (parent?.let { it.findView { v -> v is OneGridView && v.getFeedContext().resolveValue<Any>("feed.info").let { i -> (i as? String ?: "").contains("/search") } } } as? OneGridView) ?: return
                if (gridView == lastGridView) return
                lastGridView = gridView
                // A missing or non-Int count becomes 0 and hides the title; a count of 12, for
                // example, shows the translated "search.results" text with count 12.
                val count = gridView.getFeedContext().resolveValue<Any>("searchResults.count") as? Int ?: 0
                binding?.searchResultTitle?.apply {
                    if (count > 0) {
                        text = gridView.getFeedContext().translate("search.results", count = count)
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                        text = ""
                    }
                }
            }

            override fun onChildViewRemoved(
                parent: View?,
                child: View?,
            ) {
            }
        }

    /**
     * Debounces searches. Each distinct trimmed query cancels the pending runnable and posts it
     * again, so typing "a", "ab" and "abc" less than 500 ms apart runs one search, for "abc".
     * Trailing spaces do not reschedule: "cat " trims to "cat".
     */
    private fun scheduleSearch(
        searchEditText: AppCompatEditText,
        query: String,
    ) {
        val trimmedQuery = query.trim()
        if (trimmedQuery != currentQuery) {
            currentQuery = trimmedQuery
            searchEditText.removeCallbacks(searchRunnable)
            searchEditText.postDelayed(searchRunnable, 500)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the binding here means the next attach inflates a fresh layout.
        binding = null
    }

    override fun onDestroyView() {
        // Only the listener is removed, because the binding itself is kept until onDetach.
        binding?.searchResult?.setOnHierarchyChangeListener(null)
        super.onDestroyView()
    }

    /**
     * Every context has a "screen" element with type "search" and the translated title, plus
     * "count" set to 1. A non-empty query, e.g. "jazz", also adds search.query "jazz" and
     * searchResults.searchQuery.text "jazz"; an empty query adds nothing through plus(null).
     */
    private fun buildContext(query: String = ""): BindingContext =
        DefaultBindingElement
            .plus(
                when (query.isNotEmpty()) {
                    true ->
                        ElementFactory.createContext(
                            ElementFactory.create(
                                "search",
                                mapOf("query" to query),
                            ),
                            ElementFactory.create(
                                "searchResults",
                                mapOf("searchQuery" to mapOf("text" to query)),
                            ),
                        )
                    false -> null
                },
            ).plusElement(
                ElementFactory.create(
                    "screen",
                    mapOf(
                        "type" to "search",
                        "title" to DefaultBindingElement.translate("button.search"),
                    ),
                ),
            ).plusElement(
                ElementFactory.create("count", 1),
            )
}
