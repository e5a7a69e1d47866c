/*
 * Publishes a flag computed once at construction and recomputed whenever the default network
 * appears or is lost. A default-network callback is registered in init and unregistered when the
 * owner reaches onDestroy, so the owner's lifecycle bounds how long updates arrive.
 */
package playerscreen

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.extensions.getNetworkType
import app.repository.ConfigRepository
import app.userdata.PreferencesDataStore

/**
 * Whether the player may stream on the current network: not over a cellular network while the
 * "playback_over_wifi_only" preference (a More-screen check box, off by default) is set. The value
 * follows the default network while [owner] lives.
 */
class PlaybackOverCellular(
    private val context: Context,
    owner: LifecycleOwner,
    @Suppress("UNUSED_PARAMETER") configRepository: ConfigRepository,
    private val preferencesDataStore: PreferencesDataStore,
) {
    /**
     * Starts from the network at construction; it needs only context and preferencesDataStore,
     * which are set before any property.
     */
    private val allowed = MutableLiveData(isAllowed())

    val playbackAllowed: LiveData<Boolean> = allowed

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // postValue rather than setValue, since ConnectivityManager callbacks do not arrive on the
        // main thread.
        override fun onAvailable(network: Network) = allowed.postValue(isAllowed())

        override fun onLost(network: Network) = allowed.postValue(isAllowed())
    }

    init {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = connectivityManager.unregisterNetworkCallback(networkCallback)
        })
    }

    /**
     * Example: cellular with the preference on gives false; otherwise true. The preference is read
     * only here, so toggling it alone changes nothing until the next network event.
     */
    private fun isAllowed(): Boolean =
        context.getNetworkType() != "CELLULAR" || !preferencesDataStore.getBoolean(WIFI_ONLY_KEY, false)

    private companion object {
        const val WIFI_ONLY_KEY = "playback_over_wifi_only"
    }
}
