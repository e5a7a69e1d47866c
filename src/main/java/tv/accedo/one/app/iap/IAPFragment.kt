/*
 * Shows the subscription offers loaded by BillingViewModel in a horizontal list and runs the
 * purchase flow from that view model's LiveData. onViewCreated starts the offer load and sets up
 * the list. On television it wires focus and click listeners; on other devices it attaches a snap
 * helper. The state observer then switches between loading, error, empty, package list and the
 * purchase dialog. Focusing, clicking or snapping to an item calls updateButton, which rewrites
 * the subscribe button and description for that SKU; the dialog reports back through a listener
 * attached in onAttachFragment, and a second observer leaves for login whenever the user is not
 * logged in.
 */
package tv.accedo.one.app.iap

import actions.ButtonActions
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.farmjournalradio.my.farm.radio.R
import app.repository.ConfigRepository
import decoration.SpacingItemDecoration
import tk.ElementFactory
import app.extensions.dpToPxInt
import app.extensions.getDrawableByName
import app.extensions.isTelevision
import javax.inject.Inject
import logging.Logger
import app.iap.ui.HeaderItem
import app.iap.ui.ProductAdapter
import app.iap.ui.ProductItem
import app.iap.ui.SkuItem
import app.binding.PageChangeListener
import app.navigation.NavigationListener
import screens.BaseFragment
import app.iap.IapDialogFragment
import app.iap.IapFragmentArgs
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.iap.billing.BillingViewModel
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.resource.ResourceLoader
import tv.accedo.one.dynamicui.utils.SnapPositionHelper
import viewbinding.FragmentIapBinding
import app.ui.style.applyDesign
import viewutils.getItemBounds

/**
 * Subscription screen, where the user can choose one of the offered packages.
 */
class IAPFragment : BaseFragment(), PageChangeListener {
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory
    @Inject
    lateinit var analytics: OneAnalytics

    /**
     * A "screen" element of type "buy" that supplies the translations used here and is the
     * analytics payload in onResume. Being lazy, it is built once per fragment instance.
     */
    private val bindingContext: BindingContext by lazy {
        DefaultBindingElement.plusElement(ElementFactory.create("screen",
            mapOf("type" to "buy", "title" to DefaultBindingElement.translate("iap.title"))))
    }
    /**
     * Set in onCreateView and cleared in onDestroy. The helpers reach views through binding?., so
     * a call made after clearing changes nothing.
     */
    private var binding: FragmentIapBinding? = null
    private var adapter: ProductAdapter? = null
    /**
     * Created only on non-television devices. Its snap position is what onSaveInstanceState
     * stores; without it 0 is stored.
     */
    private var carouselHelper: SnapPositionHelper? = null
    /**
     * Read once in onViewCreated. It picks the screen title and is passed with every purchase
     * dialog state update.
     */
    private var isUpdatingSubscription: Boolean = false
    /**
     * Reuses a dialog the child fragment manager already holds under this tag, for example one
     * restored after recreation, so a second instance is not made; the same tag is used when
     * showing it.
     */
    private val purchaseDialog: IapDialogFragment by lazy {
        childFragmentManager.findFragmentByTag("IAPDialogFragment") as? IapDialogFragment
            ?: IapDialogFragment()
    }

    private val billingViewModel: BillingViewModel by viewModels()

    private val args: IapFragmentArgs by navArgs()

    /**
     * Lazy because requireContext and findNavController only work once the fragment is attached.
     * It is used only for actions from a successful purchase dialog.
     */
    private val navigator by lazy { navigationListenerFactory.create(requireContext(), findNavController(), requestActivityForResult) }

    /**
     * Television focus handler: gaining focus refreshes the button for that item and moves it
     * under the item. Losing focus hides it with INVISIBLE, which keeps its layout space. The
     * trailing Unit makes the lambda return Unit.
     */
    private fun createItemFocusListener() = { position: Int, anchor: View, hasFocus: Boolean ->
        if (hasFocus)
        {
            updateButton(position)
            positionSubscribeButton(anchor)
        } else {
            binding?.subscribeButton?.visibility = View.INVISIBLE
        }
        Unit
    }

    /**
     * Television click handler: refreshes the button for the clicked item, then fires the button's
     * own click listener, which purchases that SKU. Nothing is bought when updateButton hid the
     * button because the SKU is the current subscription.
     */
    private fun createItemSelectListener() = { position: Int, _: View ->
        updateButton(position)
        binding?.apply {
            if (subscribeButton.isVisible) {
                subscribeButton.performClick()
            }
        }
        Unit
    }

    /**
     * Uses the "unavailable item" texts when the screen was opened for specific entitlement tags,
     * and the generic empty-state texts otherwise.
     */
    private fun showEmptyState() {

        val title : String
        val body : String
        if(!args.entitlementTags.isNullOrEmpty())
        {
            title = bindingContext.translate("iap.unavailableItem.title")
            body = bindingContext.translate("iap.unavailableItem.message")
        } else {
            title = bindingContext.translate("iap.emptyState.title")
            body = bindingContext.translate("iap.emptyState.message")
        }
        showError(title, body)
    }

    private fun showLoading() = binding?.apply {
        loadingSpinner.visibility = View.VISIBLE
        subscribeButton.visibility = View.INVISIBLE
        description.visibility = View.GONE
        recyclerview.visibility = View.GONE
        divider?.visibility = View.GONE
        noResultView.visibility = View.GONE
    }

    private fun showError(title: String, message: String) {
        // Ignores updates that arrive while the fragment is not attached or is being removed.
        if (!isAdded || isRemoving || isDetached) return
        binding?.apply {
            loadingSpinner.visibility = View.GONE
            subscribeButton.visibility = View.INVISIBLE
            description.visibility = View.GONE
            recyclerview.visibility = View.GONE
            divider?.visibility = View.GONE
            // Appends the view model's error description on a new line when one exists. Message
            // "Try later" with description "Store down" shows "Try later\nStore down".
            val reason = billingViewModel.errorReason?.reason?.description?.let { "\n$it" } ?: ""
            noResultView.visibility = View.VISIBLE
            noResultView.setTitle(title)
            noResultView.setDescription("$message$reason")
            noResultView.setIconDrawable(noResultView.context.getDrawableByName("generic_error"))
        }
    }

    /**
     * Builds adapter items in the offers' given order. On television a HeaderItem goes in each
     * time the group id differs from the previous offer's, so groups A, A, B become Sku, Sku,
     * Header, Sku. Other devices get SKU items only.
     */
    private fun showPackages(packages: ArrayList<IapPlugin.Offer>, selectedPosition: Int) {
        if (!isAdded || isRemoving || isDetached) return
        binding?.apply {
            val group = arrayListOf<ProductItem>()
            val list = arrayListOf<String>()
            val isNotEmpty = packages.isNotEmpty()

            if (isNotEmpty) {
                var groupId = packages[0].group.id

                packages.forEach {
                    if (groupId != it.group.id && context.isTelevision()) {
                        group.add(HeaderItem())
                        groupId = it.group.id
                    }

                    group.add(SkuItem(it.skuDetails))
                    list.add(it.skuDetails.id)
                }
            }

            loadingSpinner.visibility = View.GONE
            when {
                group.isNotEmpty() -> {
                    noResultView.visibility = View.GONE
                    divider?.visibility = View.VISIBLE
                    description.visibility = View.VISIBLE
                    recyclerview.visibility = View.VISIBLE
                    adapter?.setItems(group)

                    val currentSubscriptionSku = billingViewModel.currentSubscriptionSku
                    // Prefers the index of the user's current subscription SKU and falls back to
                    // the restored position. Headers count toward the index, so in Sku, Sku,
                    // Header, Sku the last SKU is index 3.
                    val selectedItemIndex = group.indexOfFirst { it is SkuItem && it.getSkuDetails().id == currentSubscriptionSku }.takeIf { it != -1 } ?: selectedPosition

                    recyclerview.post {
                        // Let everything bind & layout before we focus a subscription package.
                        selectPositionAndFocus(this, selectedItemIndex)
                    }
                }
                else -> {
                    showEmptyState()
                }
            }
        }
    }

    /**
     * Scrolls first so the target can be laid out, then refreshes the button. In non-touch mode
     * (D-pad or keyboard) the item takes focus, which runs the focus listener. In touch mode the
     * button is placed directly, because focus is not taken.
     */
    private fun selectPositionAndFocus(binding: FragmentIapBinding, position: Int) {
        binding.apply {
            recyclerview.scrollToPosition(position)
            updateButton(position)

            val newPositionAnchor = recyclerview.getChildAt(position)
            if (newPositionAnchor != null) {
                if (!recyclerview.isInTouchMode) {
                    newPositionAnchor.requestFocus()
                } else {
                    positionSubscribeButton(newPositionAnchor)
                }
            }
        }
    }

    /**
     * Acts only when the position holds a SkuItem; headers and out-of-range positions log a
     * warning instead. The button text is the translated label followed by the price, for example
     * "Subscribe $4.99".
     */
    private fun updateButton(position: Int) {
        (adapter?.getItem(position) as? SkuItem)?.let {
            val sku = it.getSkuDetails()
            // True when this SKU is the subscription the user already has. The button is then
            // hidden and the description says the plan is already active.
            val isUpdatingSubscription = billingViewModel.currentSubscriptionSku == sku.id
            // Evaluation yields a string, so only the exact text "true" counts as acknowledged.
            val isAcknowledged = DefaultBindingElement.evaluate("{{user.subscription.isAcknowledged}}") == "true"

            binding?.apply {
                subscribeButton.text = "${DefaultBindingElement.translate("iap.subscribe.button")} ${sku.price}"
                subscribeButton.isVisible = !isUpdatingSubscription
                subscribeButton.setOnClickListener {
                    onSubscribeClicked(sku)
                }
            }
            binding?.description?.text = when {
                isUpdatingSubscription -> {
                    // Binds the current subscription name as the purchase title. It shows the
                    // update message when the subscription is acknowledged and the validation
                    // error message otherwise.
                    DefaultBindingElement.plusElement(ElementFactory.create("purchase", mapOf("title" to DefaultBindingElement.evaluate("{{user.subscription.name}}"))))
                        .translate(if(isAcknowledged) "iap.subscription.update.message" else "iap.validationError.message")
                }
                else -> DefaultBindingElement.translate("iap.description")
            }
        } ?: Logger.warning("Invalid position ($position) to update the button.")
    }

    /**
     * Called by SnapPositionHelper on non-television devices whenever the snapped item changes.
     */
    override fun onPageChanged(position: Int) {
        updateButton(position)
    }

    private fun onSubscribeClicked(sku: IapPlugin.SkuDetails) {
        // The activity must be non-null here, since the cast fails on null.
        billingViewModel.purchase(activity as Activity, sku)
    }

    /**
     * Clamps the anchor's left edge to the list's padded content area, then on television centres
     * the button under the item plus an 8dp offset. With padding 40/40, width 1000 and an anchor
     * 200 wide, maxX is 760, so a left edge of 900 becomes 760. A 120-wide button then sits at 760
     * + 40 + 8dp. On other devices nothing moves.
     */
    private fun positionSubscribeButton(anchor: View) {
        binding?.apply {
            val subscribeButton = subscribeButton
            val recyclerView = recyclerview
            val context = subscribeButton.context

            // Getting starting x
            val anchorRect = anchor.getItemBounds()
            val minX = recyclerView.paddingLeft
            val maxX = recyclerView.width - recyclerView.paddingRight - anchor.measuredWidth
            val startingX = maxOf(minX, minOf(maxX, anchorRect.left))
            if (context.isTelevision()) {
                subscribeButton.visibility = View.VISIBLE
                subscribeButton.translationX =
                    startingX + (anchor.measuredWidth - subscribeButton.measuredWidth) / 2f + context.dpToPxInt(
                        8
                    )
            }
        }
    }

    /**
     * A success with an action runs that action through the navigator. Any other close that is not
     * loading leaves the screen: an error, or a success with no action. Taps while loading are
     * ignored.
     */
    private fun onAttachIapDialogListener(dialog: IapDialogFragment) {
        dialog.setOnActionListener { action ->
            when {
                dialog.state == State.SUCCESS && action != null ->
                    ButtonActions.ActionListener.handleAction(navigator, action)
                dialog.state != State.LOADING -> {
                    // Check if current context is Authentication
                    if (requireActivity()::class.java.simpleName == AuthenticationActivity::class.java.simpleName) {
                        // Finish authentication flow if in authentication
                        requireActivity().finish()
                    } else {
                        // Outside authentication, leaving means a normal back navigation from this
                        // screen.
                        requireActivity().onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * This also runs for a dialog the fragment manager restores, so the action listener is
     * attached again after recreation.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        if (childFragment is IapDialogFragment) onAttachIapDialogListener(childFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentIapBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        analytics.track("screen.view", bindingContext)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved Selected Position
        super.onSaveInstanceState(outState)
        // Read back by the OFFERS_LOADED branch as the fallback selection after recreation.
        outState.putInt(WITH_CAROUSEL_STATE_SELECTED_POSITION, carouselHelper?.getSnapPosition() ?: 0)
    }

    override fun onStart() {
        super.onStart()
        // On television this slides the menu view up by its own height and fades it out; onStop
        // slides it back and restores its opacity.
        if (context.isTelevision()) activity?.findViewById<View>(R.id.menu_view)?.let { it.animate().translationY(-it.height.toFloat()).alpha(0f) }
    }

    override fun onStop() {
        if (context.isTelevision()) activity?.findViewById<View>(R.id.menu_view)?.animate()?.translationY(0f)?.alpha(1f)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return

        // Joins the entitlement tags with commas for the log line.
        Logger.debug("IapFragment created() with args: entitlementTags = ${args.entitlementTags?.reduce { t1, t2 -> "$t1,$t2" }} ; itemId = ${args.itemId}")

        // Must run before the title is chosen below and before any purchase dialog state is set.
        isUpdatingSubscription = billingViewModel.isUpdatingSubscription()

        // Only starts the load; the offers arrive through the state observer below.
        billingViewModel.loadOffers(args.entitlementTags?.toList())

        val title: String =
            when {
                isUpdatingSubscription -> bindingContext.translate("iap.subscription.update.title")
                else -> bindingContext.translate("iap.selectPlanDialogue.title")
            }

        val subtitle = bindingContext.translate("iap.selectPlanDialogue.subtitle")
        binding.title?.text = title
        // A blank subtitle translation hides the subtitle view entirely.
        if (subtitle.isNotBlank()) {
            binding.subtitle?.text = subtitle
            binding.subtitle?.visibility = View.VISIBLE
        } else
            binding.subtitle?.visibility = View.GONE

        binding.navigationBar?.apply {
            setup(this@IAPFragment)
            update(title, subtitle, bindingContext)
        }

        adapter = ProductAdapter(binding.recyclerview)

        binding.loadingSpinner.applyColors(false)
        // The spinner stays visible until the state observer replaces it with packages, an error
        // or the empty state.
        binding.loadingSpinner.visibility = View.VISIBLE

        binding.logo?.let { ResourceLoader.loadImage(it, ResourceLoader.AppImage.APP_LOGO) }
        binding.subscribeButton.applyDesign(ButtonComponent.Design.PRIMARY)
        binding.description.text = bindingContext.translate("iap.description")

        binding.recyclerview.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The decoration's horizontal flag is true only on non-television devices.
            addItemDecoration(
                SpacingItemDecoration(
                    context,
                    isHorizontal = !context.isTelevision(),
                    spaceResId = R.dimen.iap_recyclerview_item_horizontal_space,
                    maxWidthResId = R.dimen.iap_recyclerview_item_max_width
                )
            )
            adapter = this@IAPFragment.adapter
        }

        if (context.isTelevision()) {
            adapter?.setOnItemFocusListener(createItemFocusListener())
            adapter?.setOnItemClickListener(createItemSelectListener())
        } else {
            carouselHelper = SnapPositionHelper().also {
                it.attachToRecyclerView(binding.recyclerview)
                it.setOnSnapPositionChangeListener(this@IAPFragment)
            }
        }

        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed and resume
        // for a new view.
        billingViewModel.state.observe(viewLifecycleOwner) {
            Logger.debug("billingViewModel.state.observe ${it}")
            when (it) {
                BillingViewModel.State.OFFERS_LOADING -> {
                    showLoading()
                }
                BillingViewModel.State.UNKNOWN_EXISTING_SUBSCRIPTION -> {
                    showError(
                        title = bindingContext.translate("iap.unknownSubscription.title"),
                        message = bindingContext.translate("iap.unknownSubscription.message")
                    )
                }
                BillingViewModel.State.OFFERS_LOADED -> {
                    // savedInstanceState is the bundle passed to onViewCreated. It is null on
                    // first creation, which gives position 0.
                    val selectedPosition: Int =
                        savedInstanceState?.getInt(WITH_CAROUSEL_STATE_SELECTED_POSITION) ?: 0

                    showPackages(billingViewModel.packageList, selectedPosition)
                }
                BillingViewModel.State.PURCHASING -> {
                    // The dialog's state is set before it is shown, and it is shown only when not
                    // already added, so repeated PURCHASING updates reuse one dialog.
                    purchaseDialog.updateState(State.LOADING, isUpdatingSubscription)

                    if (!purchaseDialog.isAdded) {
                        purchaseDialog.show(childFragmentManager, "IAPDialogFragment")
                    }
                }
                BillingViewModel.State.PURCHASING_SUCCESS -> {
                    purchaseDialog.updateState(State.SUCCESS, isUpdatingSubscription)
                }
                BillingViewModel.State.PURCHASING_FAILED -> {
                    purchaseDialog.updateState(State.ERROR, isUpdatingSubscription, billingViewModel.errorReason)
                }
                else -> {
                    // Every other state falls back to the empty-state message.
                    showEmptyState()
                }
            }
        }

        // Navigate to login when the user is no longer logged in
        billingViewModel.authStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                // Any state other than LOGGED_IN counts as logged out.
                AuthState.LOGGED_IN -> {
                    // Do nothing
                }
                else -> {
                    Logger.info("AuthState updated: User is NOT logged in. Navigating to Login")

                    // The screen is popped before opening login so returning does not show the
                    // purchase screen to a logged-out user; as the sign-in flow's first screen its
                    // activity closes. Login gets the item and its tags, and goes on to purchase.
                    if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack() else requireActivity().finish()
                    // Passes the item id and entitlement tags, so the purchase can continue once
                    // login succeeds.
                    AuthenticationActivity.start(requireContext(), "LOGIN", args.itemId, args.entitlementTags)
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key for the selected carousel position, written in onSaveInstanceState and read
         * when offers load.
         */
        const val WITH_CAROUSEL_STATE_SELECTED_POSITION = "state-selected-position"
    }

}
