/*
 * Shows the app's message and error dialogs through OneDialogFragment, with titles, messages and
 * button labels given as translation keys. Public helpers pick either the fragment's child manager
 * or the activity's support manager and lead into buildErrorDialog or showDialog. buildErrorDialog
 * maps a network error code to keys, an icon and buttons, then hands them to showDialog, which
 * creates the dialog, wires its listeners and shows it. awaitResourceError runs the same path
 * inside a coroutine that resumes with the chosen action's result, or null on dismissal.
 */
package app.ui.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.findNavController
import app.dialogs.QrCodeDialogFragment
import tv.accedo.one.app.dialogs.OneDialogFragment
import app.api.NetworkResult
import app.extensions.ResumeOnceContinuation
import app.extensions.hasEnabledIap
import app.extensions.iconNameWithStyle
import app.repository.ConfigRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserFragment
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.network.NetworkErrorCodes

/**
 * Pops this fragment's navigation back stack. The host activity is finished only when nothing
 * could be popped, and nothing happens if the fragment has no activity.
 */
fun Fragment.finishFragmentActivity() {
    if (!findNavController().popBackStack()) {
        activity?.finish()
    }
}

fun FragmentActivity.showDeleteUserDialog() {
    DeleteUserFragment().show(supportFragmentManager, null)
}

/**
 * resource may be null, in which case buildErrorDialog keeps the generic title, message, icon and
 * dismiss button.
 */
fun Fragment.showChildResourceError(
    configRepository: ConfigRepository,
    resource: NetworkResult.Error<*>?,
    tag: String? = null,
    extras: Bundle = Bundle()
): Unit = buildErrorDialog(childFragmentManager, configRepository, resource, tag, extras)

/**
 * The button label is translated here, while the title and message keys are translated later in
 * showDialog.
 */
fun Fragment.showChildMessageDialog(
    titleKey: String = "error.generic.title",
    messageKey: String = "error.generic.message",
    buttonKey: String = "button.dismiss",
    iconName: String = "generic_error",
    tag: String? = null,
    extras: Bundle = Bundle(),
    onDismiss: (() -> Unit)? = null
): Unit = childFragmentManager.showDialog(
    titleKey = titleKey,
    messageKey = messageKey,
    primary = OneDialogFragment.Action(DefaultBindingElement.translate(buttonKey)),
    iconName = iconName,
    tag = tag,
    extras = extras,
    onDismiss = onDismiss
)

fun FragmentActivity.showResourceDialog(
    configRepository: ConfigRepository,
    resource: NetworkResult.Error<*>,
    tag: String? = null,
    extras: Bundle = Bundle()
): Unit = buildErrorDialog(supportFragmentManager, configRepository, resource, tag, extras)

fun FragmentActivity.showMessageDialog(
    titleKey: String = "error.generic.title",
    messageKey: String = "error.generic.message",
    buttonKey: String = "button.dismiss",
    iconName: String = "generic_error",
    tag: String? = null,
    extras: Bundle = Bundle()
) {
    // Skips the dialog once the activity is destroyed. showChildMessageDialog has no such guard.
    if (!isDestroyed) {
        supportFragmentManager.showDialog(
            titleKey = titleKey,
            messageKey = messageKey,
            primary = OneDialogFragment.Action(DefaultBindingElement.translate(buttonKey)),
            iconName = iconName,
            tag = tag,
            extras = extras
        )
    }
}

private fun buildErrorDialog(
    fragmentManager: FragmentManager,
    configRepository: ConfigRepository,
    resource: NetworkResult.Error<*>?,
    tag: String? = null,
    extras: Bundle = Bundle(),
    onDismiss: (() -> Unit)? = null,
    onAction: ((OneDialogFragment.Action, OneDialogFragment.ActionResult) -> Unit)? = null,
) {
    // Generic defaults. Each error-code branch below overwrites only what it changes; for example,
    // NO_CONNECTION keeps the dismiss button and the generic icon.
    var primaryAction = OneDialogFragment.Action(DefaultBindingElement.translate("button.dismiss"))
    var secondaryAction: OneDialogFragment.Action? = null
    var titleKey = "error.generic.title"
    var messageKey = "error.generic.message"
    // Icon names built here go through iconNameWithStyle, while the message-dialog helpers pass
    // their icon names unchanged.
    var iconName = "generic_error".iconNameWithStyle()

    // Unknown codes and a null resource keep all the generic defaults.
    when (resource?.code) {
        NetworkErrorCodes.NO_CONNECTION -> {
            titleKey = "error.networkConnection.title"
            messageKey = "error.networkConnection.message"
        }
        NetworkErrorCodes.AUTHENTICATION_REQUIRED -> {
            titleKey = "error.authenticationRequired.title"
            messageKey = "error.authenticationRequired.message"
            primaryAction = OneDialogFragment.Action(DefaultBindingElement.translate("button.login"), "login")
            secondaryAction = OneDialogFragment.Action(DefaultBindingElement.translate("button.backToBrowse"))
        }
        NetworkErrorCodes.ENTITLEMENT_REQUIRED -> {
            titleKey = "error.entitlementRequired.title"
            messageKey = "error.entitlementRequired.message"
            // When hasEnabledIap is true for the config, the user gets a subscribe button plus
            // back-to-browse. Otherwise back-to-browse becomes the only button.
            if (configRepository.getS3ConfigOrDefault().hasEnabledIap()) {
                primaryAction = OneDialogFragment.Action(DefaultBindingElement.translate("error.entitlementRequired.button"), "subscribe")
                secondaryAction = OneDialogFragment.Action(DefaultBindingElement.translate("button.backToBrowse"))
            } else {
                primaryAction = OneDialogFragment.Action(DefaultBindingElement.translate("button.backToBrowse"))
            }
        }
        NetworkErrorCodes.GEO_BLOCKED -> {
            titleKey = "app.geoRestriction.title"
            messageKey = "app.geoRestriction.message"
            iconName = "geo_restriction".iconNameWithStyle()
        }
        NetworkErrorCodes.DEVICE_CONCURRENCY -> {
            titleKey = "error.playbackConcurrency.title"
            messageKey = "error.playbackConcurrency.message"
        }
        else -> Unit
    }

    fragmentManager.showDialog(
        titleKey = titleKey,
        messageKey = messageKey,
        primary = primaryAction,
        secondary = secondaryAction,
        iconName = iconName,
        tag = tag,
        extras = extras,
        onDismiss = onDismiss,
        onAction = onAction
    )
}

/**
 * Title and message are translated at show time. primary is required, and a null secondary gives a
 * single-button dialog.
 */
private fun FragmentManager.showDialog(
    titleKey: String,
    messageKey: String,
    primary: OneDialogFragment.Action,
    secondary: OneDialogFragment.Action? = null,
    iconName: String = "generic_error",
    tag: String? = null,
    extras: Bundle = Bundle(),
    onDismiss: (() -> Unit)? = null,
    onAction : ((OneDialogFragment.Action, OneDialogFragment.ActionResult) -> Unit)? = null
) {
    val actionDialog = OneDialogFragment.create(
        title = DefaultBindingElement.translate(titleKey),
        message = DefaultBindingElement.translate(messageKey),
        actionPositive = primary,
        actionNegative = secondary,
        iconName = iconName,
        extras = extras
    ).apply {
        // Both callbacks are optional. With neither given, dismissals and button presses reach no
        // caller code.
        setDismissListener { onDismiss?.invoke() }
        actionHandler = { _, action, result -> onAction?.invoke(action, result) }
    }

    actionDialog.show(this, tag)
}

/**
 * The tag goes into the QR dialog itself, while the fragment is shown with no tag.
 */
fun FragmentActivity.showLinkDialog(
    link: String,
    tag: String?
): Unit = QrCodeDialogFragment.newInstance(link, tag).show(supportFragmentManager, null)

fun FragmentActivity.showMissingPageError() = showMessageDialog(
    titleKey = "error.missingPage.title",
    messageKey = "error.missingPage.message",
    buttonKey = "button.goBack",
    iconName = "configuration_error"
)

fun FragmentActivity.showPersonalisationDialog(uiMode: PersonalisationDialogFragment.UiMode): Unit = PersonalisationDialogFragment.create(uiMode).show(supportFragmentManager, null)

suspend fun Fragment.awaitResourceError(
    configRepository: ConfigRepository,
    resource: NetworkResult.Error<*>?,
    tag: String? = null,
    extras: Bundle = Bundle()
): OneDialogFragment.ActionResult? = suspendCancellableCoroutine { continuation ->
    val onceContinuation = ResumeOnceContinuation(continuation)
    // The dismiss listener resumes with null and the action handler with the chosen result. Both
    // feed the same continuation, which is why it is wrapped in ResumeOnceContinuation.
    buildErrorDialog(childFragmentManager, configRepository, resource, tag, extras, { onceContinuation.resume(null) }) { _, result ->
        onceContinuation.resume(result)
    }
}
