package app.userdata

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.extensions.ViewUtils
import app.extensions.createIsoFormat
import parser.PageResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.serializer
import tk.ElementFactory
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.Entitlements
import tv.accedo.one.core.model.Profile
import tv.accedo.one.core.model.Subscription
import tv.accedo.one.core.model.components.AuthResponse
import tv.accedo.one.core.model.content.PlaybackDescriptor
import logging.Logger
import java.text.SimpleDateFormat
import java.util.UUID

/**
 * Repository for user data persistence.
 */
class UserDataStore(application: Application) {

    /** SharePreferences for user data. */
    private val userPrefs: SharedPreferences = application.getSharedPreferences("${application.packageName}:user", Context.MODE_PRIVATE)

    /** SharePreferences for progress data. */
    private val progressPrefs: SharedPreferences = application.getSharedPreferences("${application.packageName}:progress", Context.MODE_PRIVATE)

    /** Mutex to synchronize access to user data. */
    private val mutex = Mutex()

    /** App ID. */
    val appId: String by lazy {
        // Resolved once, on first use, and then reused by every sessionId.
        ViewUtils.getAppId(application)
    }

    /** ISO-8601 date format. */
    private val dateFormat: SimpleDateFormat = createIsoFormat()

    /** Current [UserData] state as a stateflow. */
    private val userState: MutableStateFlow<UserData> = MutableStateFlow(UserData())

    /** Current [AuthState] as a stateflow. */
    private val authStateMutable: MutableStateFlow<AuthState> = MutableStateFlow(AuthState.LOGGED_OUT)

    /** Current [UserData] state as a read-only stateflow. */
    val userFlow: StateFlow<UserData> = userState

    /** Current [AuthState] as a stateflow. */
    val authStateFlow: StateFlow<AuthState> = authStateMutable

    /** Current [AuthState]. */
    val authState: AuthState @JvmName("authState") get() = authStateFlow.value

    /**
     * Loads the stored state while holding the mutex, so it cannot interleave with a setter's own
     * readPreferences. Until it finishes, the flows hold an empty UserData and LOGGED_OUT.
     */
    init {
        GlobalScope.launch {
            mutex.withLock {
                readPreferences()
            }
        }
    }

    /**
     * Clears the user data from the repository.
     */
    suspend fun clearUserData() = mutex.withLock {
        val existingUserId: String = getUser().userId
        // The clear wipes every user key, so the outgoing ID is written back in the same edit. It
        // stays readable through previousUserId after a logout.
        userPrefs.edit().clear().putString("previousUserId", existingUserId).apply()
        progressPrefs.edit().clear().apply()
        readPreferences()
    }

    /**
     * Dismisses the preferences prompt taken on first login.
     */
    suspend fun dismissPreferencesPrompt() = mutex.withLock {
        userPrefs.edit().putBoolean("preferencesPrompt", false).apply()
        readPreferences()
    }

    /**
     * @return The session ID.
     */
    val sessionId: String
        get() = "$appId-${UUID.randomUUID()}"

    /**
     * @return The current [AuthState].
     */
    fun getAuthState(): AuthState {
        return authStateFlow.value
    }

    /**
     * @param key The content ID.
     * @return The playback progress.
     */
    suspend fun getPlaybackProgress(key: String): PlaybackDescriptor.Watched.Progress? {
        return progressPrefs.read<PlaybackDescriptor.Watched.Progress>(key)
    }

    /**
     * @return The ID of the user that was logged in before the last clear.
     */
    fun getPreviousUserId(): String? = userPrefs.getString("previousUserId", "")

    /**
     * @return The subscriptions that belong to the current user.
     */
    val subscriptions: List<Subscription>
        get() = getUser().entitlements.subscriptions

    /**
     * @return The current [UserData].
     */
    fun getUser(): UserData {
        return userState.value
    }

    val user: UserData @JvmName("user") get() = userState.value

    /**
     * @return TRUE if the current user is not anonymous, and is logged in.
     */
    val isLoggedIn: Boolean
        get() {
            return getAuthState() == AuthState.LOGGED_IN
        }

    /**
     * Reads the user data from the SharedPreferences.
     */
    suspend fun readPreferences() {

        // getString may return null for a stored null, so every read falls back to an empty
        // string.
        val userId: String = userPrefs.getString("userId", "") ?: ""
        val email: String = userPrefs.getString("userEmail", "") ?: ""
        val entitlements: Entitlements = userPrefs.read<Entitlements>("entitlements") ?: Entitlements()
        val profile: Profile = userPrefs.read<Profile>("profile") ?: Profile()
        val mvpdId: String = userPrefs.getString("mvpdId", "") ?: ""
        val mvpdName: String = userPrefs.getString("mvpdName", "") ?: ""
        val mvpdLogoUrl: String = userPrefs.getString("mvpdLogoUrl", "") ?: ""
        val authToken: String = userPrefs.getString("authToken", "") ?: ""
        val refreshToken: String = userPrefs.getString("refreshToken", "") ?: ""
        // 0 means no expiration is stored. setUser also writes 0 when the date cannot be parsed.
        val tokenExpiration: Long = userPrefs.getLong("expiration", 0)
        val favoriteItemIds: Set<String> = userPrefs.getStringSet("favoriteItemIds", emptySet()) ?: emptySet()

        val updatedUser = UserData(userId = userId,
                email = email,
                accessToken = authToken,
                refreshToken = refreshToken,
                tokenExpiration = tokenExpiration,
                favoriteItemIds = favoriteItemIds.toList(),
                entitlements = entitlements,
                preferencesPrompt = userPrefs.getBoolean("preferencesPrompt", false))

        // Logged in only when user ID, auth token and refresh token are all non-empty.
        // setAnonymousUser keeps a token but removes userId and refreshToken, so an anonymous
        // session reads as LOGGED_OUT.
        val state = if (updatedUser.userId.isNotEmpty() && updatedUser.refreshToken.isNotEmpty() && updatedUser.accessToken.isNotEmpty()) {
            AuthState.LOGGED_IN
        } else {
            AuthState.LOGGED_OUT
        }

        // Publishes user and MVPD values as binding contexts named "user" and "tve". It runs
        // before the flows update, so bindings never lag behind userFlow. The MVPD fields and
        // profile reach only these bindings, not UserData.
        DefaultBindingElement.addBindingContext(ElementFactory.createContext(ElementFactory.create("user", mapOf(
                "id" to userId,
                "email" to email,
                "isEntitled" to entitlements.grantedEntitlementTags.isNotEmpty(),
                "isLoggedIn" to (state == AuthState.LOGGED_IN),
                "favoriteItemIds" to updatedUser.favoriteItemIds,
                "sessionId" to sessionId,
                "entitlements" to mapOf("canDownloadVideos" to entitlements.canDownloadVideos,
                        "grantedEntitlementTags" to entitlements.grantedEntitlementTags),
                "profile" to profile,
        )), ElementFactory.create("tve", mapOf("mvpd" to mapOf(
                "id" to mvpdId,
                "name" to mvpdName,
                "logoUrl" to mvpdLogoUrl
        )))))

        // User data is set before auth state, so a collector reacting to a new AuthState already
        // sees the matching UserData.
        userState.value = updatedUser
        authStateMutable.value = state
    }

    /**
     * Clears the user data and sets an anonymous user.
     * @param token The auth token.
     */
    suspend fun setAnonymousUser(token: String) = mutex.withLock {
        userPrefs.edit()
                .remove("userId")
                .remove("userEmail")
                .remove("refreshToken")
                .remove("expiration")
                .putString("authToken", token)
                .apply()
        readPreferences()
    }

    /**
     * Stores the user's entitlements.
     * @param entitlements The entitlements.
     */
    suspend fun setEntitlements(entitlements: Entitlements) = mutex.withLock {
        // write is a suspend extension, so the editor has to stay open across the serializer call
        // before apply commits it.
        userPrefs.edit().apply {
            write("entitlements", entitlements)
            apply()
        }
        readPreferences()
    }

    /**
     * @param favoriteItemIds The user's favorite item IDs.
     */
    suspend fun setFavoriteItemIds(favoriteItemIds: List<String>) = mutex.withLock {
        // Order and duplicates are lost here. readPreferences rebuilds the list from the set, so
        // the stored order is not the order passed in.
        userPrefs.edit().putStringSet("favoriteItemIds", favoriteItemIds.toSet()).apply()
        readPreferences()
    }

    /**
     * @param id The content ID.
     * @param progress The playback progress.
     */
    suspend fun setPlaybackProgress(id: String, progress: PlaybackDescriptor.Watched.Progress) {
        // Progress is keyed by content ID in its own preferences file. Nothing reloads here,
        // because progress never feeds userState. It is read on demand through
        // getPlaybackProgress.
        progressPrefs.edit().apply {
            write(id, progress)
            apply()
        }
    }

    /**
     * @param progress The playback progresses.
     */
    suspend fun setPlaybackProgresses(progress: Map<String, PlaybackDescriptor.Watched.Progress>) {
        progressPrefs.edit().apply {
            // All entries go into one editor and are applied together. Keys not in the map are
            // left untouched.
            for ((id, value) in progress) {
                write(id, value)
            }
            apply()
        }
    }

    /**
     * Sets the user data.
     * @param userId The user ID.
     * @param email The user email.
     * @param profile The user profile.
     */
    suspend fun setProfile(userId: String,
                           email: String,
                           profile: Profile) = mutex.withLock {
        userPrefs.edit().apply {
            putString("userId", userId)
            putString("userEmail", email)
            write("profile", profile)
            apply()
        }
        readPreferences()
    }

    /**
     * Sets the user data.
     * @param authResponse The auth response.
     */
    suspend fun setUser(authResponse: AuthResponse) = mutex.withLock {
        userPrefs.edit() //Principal
                .putString("userId", authResponse.principal.userId)
                .putString("mvpdId", authResponse.principal.mvpd?.id)
                .putString("mvpdName", authResponse.principal.mvpd?.name)
                .putString("mvpdLogoUrl", authResponse.principal.mvpd?.logoUrl) //Credentials
                .putString("authToken", authResponse.token)
                .putString("refreshToken", authResponse.refreshToken)
                .putLong("expiration", try {
                    // Expiration is stored as epoch milliseconds. An unparseable or null-parsed
                    // date stores 0, the same value readPreferences uses when no expiration is
                    // stored.
                    dateFormat.parse(authResponse.expiration)?.time ?: 0
                } catch (e: Exception) {
                    0
                }) //Preferences
                .putBoolean("preferencesPrompt", authResponse.preferences.prompt)
                .apply()
        readPreferences()
    }

    /**
     * Reads a serialized value; an unreadable value is logged and its key deleted.
     */
    @OptIn(InternalSerializationApi::class)
    private suspend inline fun <reified T : Any> SharedPreferences.read(key: String): T? {
        return withContext(Dispatchers.IO) {
            val type = T::class
            try {
                val string = getString(key, null)
                if (string != null) {
                    PageResponseParser.json.decodeFromString(type.serializer(), string)
                } else {
                    null
                }
            } catch (e: Exception) {
                // A value that fails to decode is deleted, so the next read returns null without
                // retrying. Callers then fall back to defaults such as Entitlements().
                Logger.error(e, "Unable to READ '$type' from SharedPreference key '$key'. Deleting key.")
                // This happens inside read, so reading can also change the stored preferences.
                edit().remove(key).apply()
                null
            }
        }
    }

    /**
     * Serializes a value and puts it under the given key.
     */
    @OptIn(InternalSerializationApi::class)
    private suspend inline fun <reified T : Any> SharedPreferences.Editor.write(key: String, value: T) {
        // Only the encoding runs on the IO dispatcher. putString happens back in the caller's
        // context on the same editor.
        val json = withContext(Dispatchers.IO) {
            PageResponseParser.json.encodeToString(T::class.serializer(), value)
        }
        putString(key, json)
    }
}
