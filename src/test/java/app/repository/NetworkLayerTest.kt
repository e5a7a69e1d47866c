package app.repository

import app.api.ConfigService
import app.api.NetworkResult
import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.network.NetworkErrorCodes

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    private suspend fun login(email: String, password: String) = graph.authRepository.login(
        mapOf("email" to JsonPrimitive(email), "password" to JsonPrimitive(password))
    )

    /**
     * Casts to Error, so a Success here fails the test with a ClassCastException instead of
     * returning a code.
     */
    private fun code(result: NetworkResult<*>) = (result as NetworkResult.Error).code

    @Test
    fun configIsFetchedCachedAndKeptWhenTheServerIsGone() = runBlocking {
        // Waits for the job getJob returns, if there is one, before refreshing.
        graph.configRepository.getJob()?.join()
        val fetched = graph.configRepository.refreshConfig() as NetworkResult.Success
        assertEquals("home", fetched.data.pages["HOME"])

        // With the server stopped but the device still online, the failure carries NO_CODE. After
        // going offline it becomes NO_CONNECTION, and in both cases the new repository still
        // returns the config stored by the earlier fetch.
        graph.stop()
        val restarted = graph.newConfigRepository()
        restarted.getJob()?.join()
        assertEquals(NetworkErrorCodes.NO_CODE, code(restarted.refreshConfig()))
        graph.setOnline(graph.app, false)
        assertEquals(NetworkErrorCodes.NO_CONNECTION, code(restarted.refreshConfig()))
        assertEquals("home", restarted.getConfigOrDefault().pages["HOME"])
    }

    @Test
    fun aMenuRequestThatTimesOutIsTriedAgain() = runBlocking {
        var calls = 0
        // Delegation forwards every ConfigService method except getMenu. calls++ == 0 is true only
        // on the first call, which throws, so a count of 2 means exactly one retry reached the
        // real service.
        val timesOutOnce = object : ConfigService by graph.configService {
            override suspend fun getMenu(formFactors: String) =
                if (calls++ == 0) throw SocketTimeoutException() else graph.configService.getMenu(formFactors)
        }
        assertTrue(graph.newConfigRepository(timesOutOnce).refreshMenuWithRetry() is NetworkResult.Success)
        assertEquals(2, calls)
    }

    @Test
    fun anonymousTokenThenLoginTokenThenRefresh() = runBlocking {
        val anonymous = graph.authRepository.getAccessToken()
        assertTrue(anonymous.isNotEmpty())
        assertEquals(AuthState.LOGGED_OUT, graph.userDataStore.authState)

        assertTrue(login("alice@example.com", "farm-alice-1") is NetworkResult.Success)
        assertEquals(AuthState.LOGGED_IN, graph.userDataStore.authState)
        val token = graph.authRepository.getAccessToken()
        assertNotEquals(anonymous, token)

        // The refresh returns a token different from the login one and writes it to the stored
        // user.
        val refreshed = graph.authRepository.refreshToken() as NetworkResult.Success
        assertNotEquals(token, refreshed.data)
        assertEquals(refreshed.data, graph.userDataStore.user.accessToken)
    }

    @Test
    fun favouriteAddedIsListedBackFromTheServer() = runBlocking {
        login("alice@example.com", "farm-alice-1")
        assertTrue(graph.userRepository.addFavorite("v-corn-harvest", "ITEM") is NetworkResult.Success)
        // Clearing the local list means the check below passes only if refreshFavorites brought
        // the id back from the server.
        graph.userDataStore.setFavoriteItemIds(emptyList())

        graph.userRepository.refreshFavorites()
        assertEquals(listOf("v-corn-harvest"), graph.userDataStore.user.favoriteItemIds)
    }

    @Test
    fun feedPageComesThroughTheContentRepository() = runBlocking {
        val page = graph.contentRepository.getFeedPage("c-featured", 1, 2) as NetworkResult.Success
        assertEquals(listOf("v-corn-harvest", "s-harvest-diaries"), page.data.data.map { it.id })
        assertTrue(page.data.pageInfo.hasMore)
    }

    @Test
    fun httpErrorsAreMappedAndARejectedSessionIsDropped() = runBlocking {
        assertEquals(NetworkErrorCodes.NOT_FOUND, code(graph.contentRepository.getItemById("no-such-item", "ITEM")))

        login("bob@example.com", "farm-bob-1")
        // Against the stub data, deleting Bob's account is refused with PRECONDITION_FAILED.
        assertEquals(NetworkErrorCodes.PRECONDITION_FAILED, code(graph.userRepository.deleteUser()))

        login("alice@example.com", "farm-alice-1")
        val premium = graph.playbackRepository.getPlaybackDescriptor(graph.server.baseUrl() + "playback/v-cattle-market")
        // A missing entitlement comes back as an error but leaves Alice signed in, unlike the
        // rejected token below.
        assertEquals(NetworkErrorCodes.ENTITLEMENT_REQUIRED, code(premium))
        assertEquals("alice@example.com", graph.userDataStore.user.email)

        // Logging out straight through the service invalidates the token on the server while the
        // store still holds it. The next call is then refused, and the stored auth state turns
        // LOGGED_OUT.
        graph.authService.logout("Bearer ${graph.userDataStore.user.accessToken}")
        assertEquals(NetworkErrorCodes.AUTHENTICATION_REQUIRED, code(graph.userRepository.getProfile()))
        assertEquals(AuthState.LOGGED_OUT, graph.userDataStore.authState)
    }
}
