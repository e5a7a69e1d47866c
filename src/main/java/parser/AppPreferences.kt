package parser

import kotlinx.serialization.json.Json
import tv.accedo.one.core.model.components.complex.PageResponse

/**
 * An interface that provides the page parser and the JSON instance used for response conversion
 */
interface AppPreferences {
    /**
     * Used only for responses declared exactly as PageResponse.
     */
    fun parsePage(input: String): PageResponse
    /**
     * Decodes every response type other than PageResponse.
     */
    val json: Json
}
