package base

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.extensions.ignoreResult
import app.extensions.isNetworkConnected
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.accedo.one.app.OneApplication

/**
 * Keeps the app-wide connectivity state current and caps font scaling for every screen.
 */
abstract class BaseActivity : AppCompatActivity(), RequestActivityResultOwner {
    override val requestActivityForResult: ActivityResultRequester = ActivityResultRequester(this)

    // obtain connectivity manager
    private val connectivityManager : ConnectivityManager by lazy {
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    // specify network state callback
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        // when network becomes available, delay a bit before posting the update
        override fun onAvailable(network: Network) {
            // Waits a second after a network appears, so the check can see the network as usable.
            updateNetworkState(1000)
        }

        // when network is lost, post the update after a short delay
        override fun onLost(network: Network) {
            updateNetworkState(100)
        }

    }

    /**
     * Reads the live connection state after the delay instead of trusting the callback.
     */
    private fun updateNetworkState(delay: Long=0) = lifecycleScope.launch(Dispatchers.Main) {
        delay(delay)
        val networkConnected = this@BaseActivity.isNetworkConnected()
        // Writes only on change, because setting a LiveData value notifies observers even when it
        // is equal.
        if (OneApplication.readyState.value != networkConnected) {
            (OneApplication.readyState as MutableLiveData<Boolean>).value = networkConnected
        }
    }.ignoreResult()

    override fun attachBaseContext(newBase: Context?) {
        // Caps font scaling before the base context is attached, e.g. 1.3 becomes 1.15 and 1.0
        // stays 1.0.
        newBase?.resources?.configuration?.let { c ->
            //change the config of the font scaling and pass the new config back to the  attachBaseContext.
            c.fontScale = c.fontScale.coerceAtMost(1.15f)
        }
        super.attachBaseContext(newBase)
    }

    override fun onResume() {
        super.onResume()
        // Checks without delay on every resume, since the callback is unregistered while stopped.
        updateNetworkState()
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so callbacks only run while the screen is
        // visible.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback)
    }

    override fun onStop() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onStop()
    }

    // whenever the user interacts, update the interaction timestamp
    override fun onUserInteraction() {
        // Uptime stops during deep sleep, so compare this only with other uptime readings.
        OneApplication.timestampMillis = SystemClock.uptimeMillis()
    }
}
