/*
 * Drives the sign-in screens' view models through whole flows against a local backend: a login
 * form, registration, password reset, account deletion, a second-screen code, and a TV provider's
 * web sign-in. Each test builds a view model, sends it an action, then pumps the main looper with
 * await until a new result shows up, and checks that result and the shared user store. The graph
 * is built for each test and stopped after it. approve posts an approval to the backend over HTTP,
 * standing in for the other device or the provider's page.
 */
package tv.accedo.one.app.authentication

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.AuthService
import app.api.NetworkResponseHandler
import app.repository.AuthTveRepository
import app.repository.AuthUiRepository
import app.repository.AuthenticationException
import app.repository.BackendGraph
import app.result.Result
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserAccountViewModel
import tv.accedo.one.app.authentication.pages.forgotpassword.ForgotPasswordViewModel
import tv.accedo.one.app.authentication.pages.login.LoginViewModel
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersViewModel
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginViewModel.LoginState
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginWebViewViewModel
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel
import tv.accedo.one.app.authentication.pages.register.RegistrationViewModel
import java.time.Duration
import javax.inject.Provider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The sign-in screens' view models, joined as the app's component builds them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationViewModelsTest {
    private val graph = BackendGraph()
    private val authUi = AuthUiRepository(
        NetworkResponseHandler(graph.app, Provider { graph.userRepository }, Provider { graph.authRepository }),
        graph.authService,
    )

    /**
     * Built on first use, so only the TV provider test constructs it. It takes its own response
     * handler, wired to the same graph as the one in authUi.
     */
    private val authTve by lazy {
        AuthTveRepository(
            graph.app, "", graph.authService, graph.userDataStore, Provider { graph.userRepository },
            NetworkResponseHandler(graph.app, Provider { graph.userRepository }, Provider { graph.authRepository }),
        )
    }

    @After
    fun tearDown() = graph.stop()

    /**
     * Posts the code with an account's credentials as JSON and waits for the reply. The reply's
     * status is never read, so a refused approval only shows up later as the flow's Error state or
     * a timeout. close releases the response.
     */
    private fun approve(url: String, code: String) {
        val approval = """{"code":"$code","email":"alice@example.com","password":"farm-alice-1"}"""
        OkHttpClient().newCall(
            Request.Builder().url(url).post(approval.toRequestBody("application/json".toMediaType())).build()
        ).execute().close()
    }

    /**
     * Wraps each value as a JsonPrimitive in the map the actions take. With associate, a repeated
     * key keeps its last value, and the map plus used in the registration test replaces a key the
     * same way.
     */
    private fun values(vararg pairs: Pair<String, String>) = pairs.associate { it.first to JsonPrimitive(it.second) }

    /**
     * Runs the main looper (its clock moving on, so delays elapse) until the observed value is a new
     * finished result (not Idle).
     */
    private fun <T> LiveData<T>.await(done: (T) -> Boolean = { it != Result.Idle }): T {
        // Taken before observing, so a value that was already there, such as the previous action's
        // result, is never returned. The check is by identity (!==), so an equal but newly emitted
        // object still counts as new.
        val stale = value
        var last: T? = null
        val observer = Observer<T> { last = it }
        observeForever(observer)
        // Fifteen seconds of wall time. Each pass moves the looper's clock 100 ms, so posted
        // delays fire, and sleeps 10 ms so background threads can deliver.
        val end = System.currentTimeMillis() + 15_000
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                last?.let { if (it !== stale && done(it)) return it }
                Thread.sleep(10)
            }
            // Reports the last value seen, or null if nothing new arrived, so a timeout shows
            // where the flow stopped.
            throw AssertionError("no result, last: $last")
        } finally {
            removeObserver(observer)
        }
    }

    /**
     * Throws a ClassCastException when the result is not a Failure or its reason is not an
     * AuthenticationException, and the test fails there.
     */
    private fun authError(result: Result) =
        ((result as Result.Failure).error.reason as AuthenticationException).metadata

    @Test
    fun loginShowsTheFormThenSignsInAndAWrongPasswordComesBackAsTheFormMessage() {
        val viewModel = LoginViewModel(graph.authRepository, authUi, graph.userDataStore)
        val state = viewModel.uiState
        // The first finished value is the form itself, a Success listing the fields to show.
        val form = state.await() as Result.Success
        assertEquals(listOf("email", "password"), form.data.display.map { it.key })

        viewModel.dispatch(LoginViewModel.LoginAction.RequestLogin(values("email" to "alice@example.com", "password" to "wrong")))
        // Each await needs a value other than the one before it, so every dispatch must emit at
        // least one new result or await times out.
        val wrong = authError(state.await())
        assertEquals("The e-mail address or password is incorrect.", wrong.message)
        assertFalse(graph.userDataStore.isLoggedIn)

        viewModel.dispatch(LoginViewModel.LoginAction.RequestLogin(values("email" to "alice@example.com", "password" to "farm-alice-1")))
        assertEquals("success", (state.await() as Result.Success).data.metadata.type)
        assertTrue(graph.userDataStore.isLoggedIn)
    }

    @Test
    fun registrationSignsTheNewUserInAndServerFieldErrorsReachTheirFields() {
        val viewModel = RegistrationViewModel(graph.authRepository, authUi, graph.userDataStore)
        val state = viewModel.uiState
        // Waits for the form to load before dispatching, so the next await takes the
        // registration's result and not the form.
        state.await()
        val form = values("email" to "carol@example.com", "password" to "harvest42", "confirmPassword" to "harvest42", "terms" to "true")

        viewModel.dispatch(RegistrationViewModel.Action.RequestRegister(form))
        assertEquals("success", (state.await() as Result.Success).data.metadata.type)
        assertTrue(viewModel.isSignedIn())
        // The screen built anew after a rotation reads uiState again: it gets this result and sends
        // no second registration.
        val again = viewModel.uiState
        // Observing keeps the LiveData active. Twenty rounds of about 100 ms of looper time give a
        // second registration room to run if one were sent. The user store still holding the new
        // address shows it was not replaced.
        again.observeForever { }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertEquals("success", ((again.value as? Result.Success)?.data?.metadata?.type))
        assertEquals("carol@example.com", graph.userDataStore.user.email)

        // The plus replaces only confirmPassword with a mismatch, so the field's validation error
        // has to come from the backend.
        viewModel.dispatch(RegistrationViewModel.Action.RequestRegister(form + values("confirmPassword" to "other")))
        assertEquals(listOf("The passwords do not match."), authError(state.await()).error.validation["confirmPassword"])
    }

    @Test
    fun forgotPasswordServerErrorsReachTheField() {
        val viewModel = ForgotPasswordViewModel(graph.authRepository, authUi)
        val state = viewModel.uiState()
        // Waits for the initial state, so the first awaited result belongs to the malformed
        // address.
        state.await()

        viewModel.dispatch(ForgotPasswordViewModel.Action.RequestResetPassword(values("email" to "not-an-address")))
        assertEquals(listOf("Enter a valid e-mail address."), authError(state.await()).error.validation["email"])

        viewModel.dispatch(ForgotPasswordViewModel.Action.RequestResetPassword(values("email" to "alice@example.com")))
        assertTrue(state.await() is Result.Success)
    }

    @Test
    fun deletingAnAccountEndsTheSessionUnlessASubscriptionIsActive() {
        val login = LoginViewModel(graph.authRepository, authUi, graph.userDataStore)
        val loginState = login.uiState
        loginState.await()
        // This first account gets PRECONDITIONS_FAILED below and stays signed in. The second is
        // deleted and can no longer sign in afterwards.
        login.dispatch(LoginViewModel.LoginAction.RequestLogin(values("email" to "bob@example.com", "password" to "farm-bob-1")))
        loginState.await()

        val viewModel = DeleteUserAccountViewModel(graph.app, graph.userRepository, graph.authRepository)
        viewModel.deleteAccount()
        // The predicate skips LOADING, so await returns the first settled state.
        assertEquals(DeleteUserAccountViewModel.State.PRECONDITIONS_FAILED, viewModel.state.await { it != DeleteUserAccountViewModel.State.LOADING })
        assertTrue(graph.userDataStore.isLoggedIn)

        login.dispatch(LoginViewModel.LoginAction.RequestLogin(values("email" to "alice@example.com", "password" to "farm-alice-1")))
        loginState.await()
        viewModel.deleteAccount()
        assertEquals(DeleteUserAccountViewModel.State.FINISHED, viewModel.state.await { it != DeleteUserAccountViewModel.State.LOADING })
        assertFalse(graph.userDataStore.isLoggedIn)
        login.dispatch(LoginViewModel.LoginAction.RequestLogin(values("email" to "alice@example.com", "password" to "farm-alice-1")))
        assertTrue(loginState.await() is Result.Failure)
    }

    @Test
    fun secondScreenCodeSignsInOnceAnotherDeviceApprovesIt() {
        // The clock is the wall clock, so the code's timing follows real time while the looper is
        // pumped.
        val viewModel = PrineTiaViewModel(graph.authRepository, graph.userDataStore, Provider { System.currentTimeMillis() })
        val entry = (viewModel.state.await { it is PrineTiaViewModel.ViewState.EntryCodeArrived } as PrineTiaViewModel.ViewState.EntryCodeArrived).data
        assertFalse(viewModel.isLoggedIn())

        // The other device signs in at the shown address with the shown code.
        approve(entry.secondScreen.url, entry.codeEntry.code)

        // Error also ends the wait, so a refused code fails at assertEquals at once instead of
        // after the timeout.
        val done = viewModel.state.await { it == PrineTiaViewModel.ViewState.LoggedIn || it is PrineTiaViewModel.ViewState.Error }
        assertEquals(PrineTiaViewModel.ViewState.LoggedIn, done)
        assertTrue(viewModel.isLoggedIn())
    }

    @Test
    fun tvProviderPickedFromThePromotedListSignsInThroughItsWebPage() {
        val providers = TveIntegratedLoginProvidersViewModel(authTve, graph.userDataStore)
        providers.loadProviders()
        // The wait also ends on Failed, and the cast then throws, so a failed load fails quickly.
        val list = (providers.state.await { it is TveIntegratedLoginProvidersViewModel.State.Loaded || it is TveIntegratedLoginProvidersViewModel.State.Failed }
            as TveIntegratedLoginProvidersViewModel.State.Loaded).providers
        val promoted = list.filter { it.promoted }
        assertEquals(listOf("prairie-cable"), promoted.map { it.id })
        // Switching modes after loading must leave the mode reading ALL.
        providers.selectMode(TveIntegratedLoginProvidersViewModel.Mode.PROMOTED)
        assertEquals(TveIntegratedLoginProvidersViewModel.Mode.ALL, providers.modeLiveData.value)

        val web = TveIntegratedLoginWebViewViewModel(authTve, graph.userDataStore)
        web.fetchRedirect(promoted.single().id)
        val redirect = (web.state.await { it is LoginState.RedirectReady || it is LoginState.Error } as LoginState.RedirectReady).redirect
        // Pages on the way that are not the provider's success page change nothing.
        web.urlLoaded(redirect.targetUrl)
        assertTrue(web.state.value is LoginState.RedirectReady)

        // Approves at the target address without its query string, using the authorization code
        // from the redirect. Only after that does a success URL lead to Authenticated.
        approve(redirect.targetUrl.substringBefore("?"), redirect.authorizationCode)
        // Appending with & relies on targetUrl already having a query.
        web.urlLoaded(redirect.targetUrl + "&one_status=success")
        assertEquals(LoginState.Authenticated, web.state.await { it == LoginState.Authenticated || it is LoginState.Error })
        assertTrue(web.isLoggedIn)
    }
}
