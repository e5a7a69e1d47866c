/*
 * Runtime config whose S3Config is read from the key legacy.json.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class Runtime(
    @SerialName("legacy.json")
    val s3Config: S3Config = S3Config()
)
