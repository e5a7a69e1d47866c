/*
 * Holds resource ids, not values; read the flag through Resources.getBoolean.
 */
package config

import com.farmjournalradio.my.farm.radio.R

/**
 * Boolean resources the device helpers read; each differs per configuration qualifier.
 */
object BoolResources {
    val isTablet = R.bool.isTablet
}
