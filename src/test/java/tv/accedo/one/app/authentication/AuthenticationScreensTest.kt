/*
 * Opens AuthenticationActivity at a named destination against a local backend served from a
 * temporary copy of its data, and drives each sign-in path to its end. setUp points the app at
 * this test's server, marks the network online and loads the config; tearDown stops the server and
 * deletes the copy. Helpers wait in real time while running the main looper, fill the server's
 * form by field key and answer the topics dialog that follows sign-in. Other helpers sign in over
 * HTTP as a browser or another device would. The TV provider tests first rewrite the copied config
 * and reload it.
 */
package tv.accedo.one.app.authentication

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import api.ApiConfig
import app.injection.AppComponent
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import io.noties.markwon.core.spans.LinkSpan
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.customview.textinput.OneInputCheckBox
import tv.accedo.one.app.customview.textinput.OneTextInputView
import tv.accedo.one.app.dialogs.OneLegalDialogFragment
import tv.accedo.one.app.iap.ShadowGoogleApiAvailability

/**
 * The sign-in screens as the app opens them (AuthenticationActivity, its graph and the app's
 * component), each doing its job against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class], instrumentedPackages = ["com.google.android.gms.common"])
class AuthenticationScreensTest {
    /** A copy of the stand-in's data, so a test may change its config. */
    private val data = Files.createTempDirectory("auth").also { File("stubs/backend/data").copyRecursively(it.toFile()) }
    /**
     * Port 0 picks a free port, and JUnit makes a new instance per test, so each test has its own
     * data copy and server.
     */
    private val server = BackendServer.start(data, 0)
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The generated component is cast to its implementation so the tests can reach its providers
     * directly.
     */
    private val component by lazy { (app as OneApplication).generatedComponent() as AppComponent.AppComponentImpl }
    /**
     * Read through the same component the app was started with.
     */
    private val userDataStore by lazy { component.provideUserDataStoreProvider.get() }

    @Before
    fun setUp() {
        // Set before refreshConfig, so the config comes from this test's server.
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // The config is loaded before any screen opens, and runBlocking holds the test until it
        // is.
        runBlocking { component.providesProvider.get().refreshConfig() }
    }

    @After
    fun tearDown() {
        server.stop()
        // Removes the copy, including any config change a test made.
        data.toFile().deleteRecursively()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // A real-time limit: each pass moves the looper 100 ms, then checks, then sleeps 10 ms, so
        // even a condition that already holds costs one pass.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * setup() creates, starts and resumes the activity for the given destination name.
     */
    private fun open(destination: String) = Robolectric.buildActivity(
        AuthenticationActivity::class.java, AuthenticationActivity.createIntent(app, destination)
    ).setup().get()

    /**
     * Found by the tag the activity gives its NavHostFragment.
     */
    private fun AuthenticationActivity.navController() =
        (supportFragmentManager.findFragmentByTag("NavHostFragment") as NavHostFragment).navController

    /** Waits for the server's form in the shown screen and fills its text fields by key. */
    private fun AuthenticationActivity.fill(vararg values: Pair<String, String>): ViewGroup {
        // A lambda, so each call finds the container again, since it may not exist yet.
        val form = { findViewById<ViewGroup>(R.id.input_display_container) }
        waitFor("the form") { form()?.isShown == true && form().childCount > 0 }
        // Only OneTextInputView rows are filled, matched by their key, and rows without a value
        // are left as they are; with no values the call only waits for the form.
        form().children.filterIsInstance<OneTextInputView>().forEach { input ->
            values.toMap()[input.getKey()]?.let { input.findViewById<EditText>(R.id.input_text).setText(it) }
        }
        // Runs the work the text changes posted, so the form's state is current on return.
        shadowOf(Looper.getMainLooper()).idle()
        return form()
    }

    private fun AuthenticationActivity.submit(buttonId: Int) {
        val button = findViewById<View>(buttonId)
        // The filled form must have enabled the button before it is clicked.
        assertTrue("submit enabled once the form is valid", button.isEnabled)
        button.performClick()
    }

    /**
     * Only leaf TextViews give texts, and hidden subtrees give none.
     */
    private fun View.shownTexts(): List<String> = when {
        !isShown -> emptyList()
        this is ViewGroup -> children.flatMap { it.shownTexts() }.toList()
        else -> listOfNotNull((this as? TextView)?.text?.toString())
    }

    /** Waits for "Your topics" over the sign-in, which waits for the answer; ticks the [topics] and saves them, or with none skips. */
    private fun AuthenticationActivity.answerTopics(vararg topics: String) {
        // The latest dialog is found through Robolectric, not through the activity, and counts
        // only while it shows.
        val screen = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView }
        val list = { screen()?.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("Your topics") { list()?.let { it.isShown && it.childCount > 0 } == true }
        // The sign-in screen must still be open while the topics are asked.
        assertFalse(isFinishing)
        // Rows whose title is one of the topics are ticked by clicking them.
        list()!!.children.filter { it.findViewById<TextView>(R.id.text_title).text.toString() in topics }.forEach { it.performClick() }
        // Found by text containment, ignoring case.
        val skip = ArrayList<View>().also { screen()!!.findViewsWithText(it, "Skip", View.FIND_VIEWS_WITH_TEXT) }
        (if (topics.isEmpty()) skip.single() else screen()!!.findViewById<View>(R.id.button_save)).performClick()
        // The dialog counts as closed once the latest dialog no longer shows.
        waitFor("Your topics closing") { screen() == null }
    }

    @Test
    fun loginSignsInAndGoesOnToThePurchaseScreenShowingTheStoresPlans() {
        val activity = open("LOGIN")
        activity.fill("email" to "alice@example.com", "password" to "farm-alice-1")
        activity.submit(R.id.loginButton)
        // Sign-in is followed by the topics dialog, answered with Skip, before the purchase screen
        // is reached.
        activity.answerTopics()

        // Done once the store is signed in and the nav controller has reached the purchase screen.
        waitFor("sign-in") { userDataStore.isLoggedIn && activity.navController().currentDestination?.id == R.id.IAPFragment }
        // The plans come from the store, so their name and price are awaited as shown text.
        waitFor("the store's plans") { activity.window.decorView.shownTexts().containsAll(listOf("Premium monthly", "$4.99")) }
        // Back leaves the finished sign-in for the launcher, signed in.
        activity.onBackPressed()
        assertTrue(activity.isFinishing && userDataStore.isLoggedIn)
    }

    @Test
    fun backFromCreateAccountAfterAWrongPasswordShowsTheSignInForm() {
        val activity = open("LOGIN")
        activity.fill("email" to "alice@example.com", "password" to "wrong-1")
        activity.submit(R.id.loginButton)
        // The refusal is shown on the sign-in screen, which stays open.
        waitFor("the refusal") { activity.window.decorView.shownTexts().contains("The e-mail address or password is incorrect.") }
        activity.findViewById<View>(R.id.navigateToRegisterButton).performClick()
        // Create account moves the graph to registration.
        waitFor("registration") { activity.navController().currentDestination?.id == R.id.registrationFragment }
        // Back from registration must bring the sign-in form back, ready to take a correct
        // password and go on to the topics dialog.
        activity.onBackPressed()
        activity.fill("email" to "alice@example.com", "password" to "farm-alice-1")
        activity.submit(R.id.loginButton)
        activity.answerTopics()
    }

    @Test
    fun registrationWithTheTermsTickedSignsTheNewUserIn() {
        val activity = open("REGISTER")
        val form = activity.fill(
            "email" to "dora@example.com", "password" to "harvest42", "confirmPassword" to "harvest42"
        )
        // Filled fields alone leave the button disabled until the terms box is ticked.
        assertFalse(activity.findViewById<View>(R.id.registerButton).isEnabled)
        (form.children.filterIsInstance<OneInputCheckBox>().single().getChildAt(0) as CheckBox).isChecked = true
        activity.submit(R.id.registerButton)
        activity.answerTopics()
        assertFalse("Skip answers the new user's prompt, so the next start does not ask", userDataStore.user.preferencesPrompt)

        // Registration also lands on the purchase screen, signed in with the new address.
        waitFor("registration") { activity.navController().currentDestination?.id == R.id.IAPFragment }
        assertTrue(userDataStore.isLoggedIn)
        assertEquals("dora@example.com", userDataStore.user.email)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forgotPasswordShowsTheConfirmation() {
        val activity = open("LOGIN")
        // With no values, fill only waits for the sign-in form, so the button below exists.
        activity.fill()
        activity.findViewById<View>(R.id.forgotPasswordButton).performClick()
        waitFor("the reset screen") { activity.navController().currentDestination?.id == R.id.forgotPasswordFragment }

        activity.fill("email" to "alice@example.com")
        activity.submit(R.id.submit_button)
        // Looked up once after submit; the lambda below reads its single row on each pass, so it
        // throws unless the form holds exactly one row.
        val form = activity.findViewById<ViewGroup>(R.id.input_display_container)
        // The confirmation is the e-mail field's label, drawn as text (the form's only row).
        val line = { form.children.single().findViewById<TextView>(R.id.hint_text_view) }
        waitFor("the confirmation") { line()?.text?.toString() == "If an account exists for this address, a reset link has been sent." }
        assertTrue(line().isShown)
        // The confirmation shows in the form, not in a dialog, and the reset screen stays current.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertEquals(R.id.forgotPasswordFragment, activity.navController().currentDestination?.id)
    }

    private fun enableTvProviders() {
        val config = data.resolve("config.json")
        // Inserts an enabled account with key tve at the front of the accounts array; the text
        // must match exactly, or replace leaves the file as it was.
        Files.writeString(config, Files.readString(config).replace("\"accounts\": [", "\"accounts\": [{\"enabled\": true, \"key\": \"tve\"}, "))
        // Reloads so the app sees the changed config.
        runBlocking { component.providesProvider.get().refreshConfig() }
    }

    /** Opens sign-in with TV providers on and taps the first (promoted) provider. */
    private fun pickTvProvider(): AuthenticationActivity {
        enableTvProviders()
        val activity = open("LOGIN")
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerview) }
        // Waits for the provider rows to exist, then clicks the first.
        waitFor("the providers") { list().childCount > 0 }
        list().getChildAt(0).performClick()
        return activity
    }

    /** The [user] signs in at the provider's portal [url] in a browser; answers the address it ends on. */
    private fun approveAtPortal(url: String, user: String = "alice"): String = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(
        HttpRequest.newBuilder(URI(url)).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("code=${url.substringAfter("code=")}&email=$user%40example.com&password=farm-$user-1")).build(),
        HttpResponse.BodyHandlers.discarding(),
    ).uri().toString()

    @Test
    fun phoneSignInWithATvProviderInTheWebViewEndsSignedIn() {
        val activity = pickTvProvider()
        // The web view has been asked to load the portal once it reports a last loaded address.
        waitFor("the provider's portal") { activity.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl } != null }
        val web = activity.findViewById<WebView>(R.id.webview)
        // Robolectric's web view loads nothing: the address the portal ends on is reported loaded.
        // bob has no topics yet, so his sign-in leaves the prompt open: one Skip answers it, and the providers screen does not ask again.
        shadowOf(web).webViewClient.onPageFinished(web, approveAtPortal(shadowOf(web).lastLoadedUrl, "bob"))
        // Answered with Skip.
        activity.answerTopics()
        // A finished sign-in closes the activity itself.
        waitFor("sign-in closing the screen") { userDataStore.isLoggedIn && activity.isFinishing }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    @Config(qualifiers = "sw720dp")
    fun tabletSignInWithATvProviderInABrowserTabEndsSignedIn() {
        // On the wide screen set by sw720dp the portal opens through a started activity, read here
        // from the shadow.
        val activity = pickTvProvider()
        waitFor("the provider's tab") { shadowOf(activity).peekNextStartedActivity() != null }
        // Consumes the started intent, whose data is the portal address.
        approveAtPortal(shadowOf(activity).nextStartedActivity.dataString!!)
        // Polling finds the sign-in and brings the sign-in screen back over the tab (CLEAR_TOP): a device makes it anew.
        var back: Intent? = null
        // Each pass consumes the next started activity, so the loop ends on the first one after
        // the portal's.
        waitFor("the sign-in screen again") { back = shadowOf(activity).nextStartedActivity; back != null }
        // Built from that intent, as a device would build the activity anew.
        val again = Robolectric.buildActivity(AuthenticationActivity::class.java, back).setup().get()
        // The topics dialog is found through Robolectric, so calling on the first activity only
        // adds its not-finishing check.
        activity.answerTopics()
        waitFor("sign-in closing the screen") { userDataStore.isLoggedIn && again.isFinishing }
    }

    @Test
    fun tvSignInWithATvProviderShowsTheCodeTheActivatePortalApproves() {
        enableTvProviders()
        // Television mode is set before the activity opens, so it shows a code instead of the
        // form.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

        val activity = open("LOGIN")
        val code = { activity.findViewById<TextView>(R.id.text_code).text.toString() }
        // Word characters separated by single spaces, at least two of them, such as A B C D.
        waitFor("the code") { code().matches(Regex("\\w( \\w)+")) }
        assertEquals(server.baseUrl() + "activate", activity.findViewById<TextView>(R.id.text_url).text.toString())

        // The code is sent without its spaces, so A B C D becomes ABCD.
        approveOnOtherDevice(server.baseUrl() + "activate", code().replace(" ", ""))
        activity.answerTopics()
        waitFor("sign-in closing the screen") { userDataStore.isLoggedIn && activity.isFinishing }
    }

    /** The other device signs in as alice at the shown address with the shown code. */
    private fun approveOnOtherDevice(url: String, code: String) = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI(url))
            .POST(HttpRequest.BodyPublishers.ofString("""{"code":"$code","email":"alice@example.com","password":"farm-alice-1"}""")).build(),
        HttpResponse.BodyHandlers.discarding(),
    )

    @Test
    fun otherDeviceSignInAsksForTopicsThenClosesOnceTheyAreSaved() {
        // The address and code shown on screen are used as the other device would use them.
        val activity = open("SECOND_SCREEN_LOGIN")
        val code = { activity.findViewById<TextView>(R.id.codeText).text.toString() }
        waitFor("the code") { code().isNotEmpty() }
        approveOnOtherDevice(activity.findViewById<TextView>(R.id.linkText).text.toString(), code())

        // Markets is ticked and saved instead of skipped.
        activity.answerTopics("Markets")
        waitFor("the sign-in screen closing") { activity.isFinishing }
        // The profile is read with the access token the store now holds.
        val profile = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI(server.baseUrl() + "user/profile")).header("Authorization", "Bearer " + userDataStore.user.accessToken).build(),
            HttpResponse.BodyHandlers.ofString(),
        ).body()
        // The saved topics must hold crops and markets in that order, and the body is the failure
        // message.
        assertTrue(profile, profile.contains(""""topics":["crops","markets"]"""))
    }

    @Test
    fun termsLinkOfTheRegistrationFormShowsTheTermsMarkdown() {
        val activity = open("REGISTER")
        val form = activity.fill()
        // The terms label is the second child of the check box row, and its text holds exactly one
        // link span, clicked directly.
        val label = form.children.filterIsInstance<OneInputCheckBox>().single().getChildAt(1) as TextView
        (label.text as Spanned).getSpans(0, label.text.length, LinkSpan::class.java).single().onClick(label)

        // The dialog is a child fragment of the NavHostFragment.
        val host = activity.supportFragmentManager.findFragmentByTag("NavHostFragment")!!
        // Waits until the dialog's view exists.
        waitFor("the terms dialog") { host.childFragmentManager.fragments.any { it is OneLegalDialogFragment && it.view != null } }
        val dialog = host.childFragmentManager.fragments.filterIsInstance<OneLegalDialogFragment>().single() as DialogFragment
        val text = dialog.requireView().findViewById<TextView>(R.id.content_text)
        assertTrue(text.isShown)
        // Trimmed, so blank space around the rendered text does not count.
        assertEquals("By using this service you agree to its terms of use and privacy policy.", text.text.toString().trim())
    }
}
