/*
 * Holds schedule configuration decoded with kotlinx.serialization into a Schedule with nested
 * Properties. Every field has a default, so a key missing from the input takes its default, and an
 * empty object gives a disabled schedule with a blank key.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class Schedule(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties(),
) {
    companion object {
        /**
         * The default key is empty, so it equals this constant only when the input sets it.
         */
        const val KEY_PROGRAM_LIST = "programList"
    }

    /**
     * Values in double braces use Liquid syntax; the default subtitle, for example, joins advisory
     * codes with " + ".
     */
    @Serializable
    data class Properties(
        val tabBarDays: Int = 7,
        val tabBarDateFormat: String = "E d",
        val tabBarDateFormatLiquid: String = "",
        val dateSelectorFormat: String = "ddd, MMM D",
        val dateSelectorDateInterval: DateSelectorDateInterval = DateSelectorDateInterval(),
        val channelCornerRadius: Int = 3,
        val channelTitle: String = "{{item.title}}",
        val channelImage: String = "item.images.thumbnail.landscape",
        val channelsRepeat: Boolean = true,
        val scheduleTimeFormat: String = "hh:mm aa",
        val scheduleTimeFormatLiquid: String = "",
        val scheduleDurationFormat: String = "H'h' m'm'",
        val scheduleDateFormat: String = "E, MMM d",
        val scheduleTodayDateFormat: String = "'Today', MMM d",
        val scheduleImage: String = "item.images.thumbnail.landscape",
        val scheduleTitle: String = "{{item.title}}",
        val scheduleSubTitle: String = "{{item.video.parentalRatings[0].advisoryCodes | join: ' + '}}",
        val scheduleDescription: String = "{{item.description}}",
        val forcedScheduleTimeLocale: String? = null,
        val channelOverviewEnabled: Boolean = false,
    ) {
        /**
         * Offsets around the selected date; defaults 0 and 6 plus that date give seven dates,
         * matching the default tabBarDays.
         */
        @Serializable
        data class DateSelectorDateInterval(
            val past: Int = 0,
            val future: Int = 6,
        )
    }
}
