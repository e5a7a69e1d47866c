/*
 * A function object that writes the stored orgHash and apiHash strings as two fields into whatever
 * JSON object builder it is given.
 */
package tv.accedo.one.app.cast

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

class HashJsonBuilder(
    private val orgHash: String,
    private val apiHash: String
) : (JsonObjectBuilder) -> Unit {
    override fun invoke(builder: JsonObjectBuilder) {
        builder.put("orgHash", orgHash)
        builder.put("apiHash", apiHash)
    }
}
