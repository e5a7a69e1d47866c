package app.injection

import com.farmjournalradio.my.farm.radio.R

/**
 * Attribute sets the custom views read from their layout attributes.
 */
object StyleableIds {
    /** `progressType`: spinner (0) or horizontal (1). */
    val loadingSpinner = R.styleable.LoadingSpinner
}
