package app.extensions

import android.util.Base64
import java.security.MessageDigest
import java.util.Locale
import kotlin.random.Random
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.Theme
import tv.accedo.one.core.resource.application

/**
 * Matches an uppercase letter that directly follows a letter, e.g. the "C" in "camelCase"
 */
val camelBoundaryPattern = Regex("(?<=[a-zA-Z])[A-Z]")
val underscoreWordPattern = Regex("_[a-zA-Z]")
/**
 * Two letters, a hyphen or underscore, two letters: "en-US" and "en_us" match, "eng-US" does not
 */
val localeTagPattern = Regex("^[a-zA-Z]{2}[-_][a-zA-Z]{2}$")


fun String.iconNameWithStyle(iconStyle: Theme.IconType = DefaultBindingElement.defaultIconType()): String {
    // Strips the style suffix after the last underscore, so "arrow_left_outline" becomes
    // "arrow_left" before the requested suffix is added
    val icon = if (this.contains("_fill") or this.contains("_outline") or this.contains("_modern")) {
        this.substring(0, this.lastIndexOf("_"))
    } else {
        this
    }
    return icon + iconStyle.iconSuffix()
}

/**
 * The icon name in the theme's style where the app has that drawable, else the plain name
 * ("play" -> "play_fill" when there is one, otherwise "play").
 */
fun String.iconNameOrDefault(iconStyle: Theme.IconType = DefaultBindingElement.defaultIconType()): String =
    iconNameWithStyle(iconStyle).takeIf { application.getDrawableResId(it) != 0 } ?: this

// Navigation icon style from the theme, FILL when it is not set
private fun BindingContext.defaultIconType(): Theme.IconType {
    val key = if ("theme.icon.navigation.style".contains("{{")) {
        evaluate("theme.icon.navigation.style")
    } else {
        "theme.icon.navigation.style"
    }
    // The key is split on dots and walked through the context variables; a missing or non-IconType
    // value falls back to FILL
    val value = getValueByKeyPath(this.variables, key.split("."))
    return value as? Theme.IconType ?: Theme.IconType.FILL
}

fun Theme.IconType.iconSuffix(): String {
    return when (this) {
        Theme.IconType.FILL -> "_fill"
        Theme.IconType.OUTLINE -> "_outline"
        Theme.IconType.MODERN -> "_modern"
    }
}

fun String.base64Encode(flags: Int): String {
    return Base64.encode(this.toByteArray(), flags).toString(charset = Charsets.UTF_8)
}

fun String.isLocaleTag(): Boolean {
    return localeTagPattern.matches(this)
}

fun String.md5Hex(): String {
    val bytes = MessageDigest.getInstance("MD5")
        .apply {
            update(toByteArray())
        }
        .digest()
    return bytes.joinToString(separator = "") { "%02x".format(it) }
}

fun String.removeSubstring(subStringToRemove: String): String {
    return this.replace(subStringToRemove, "")
}

/**
 * Only "-" separates parts, so "en_US" yields a language of "en_US" with an empty country
 */
fun String.toLocale(): Locale {
    return split("-").let { parts ->
        Locale(parts[0], parts.getOrNull(1) ?: "")
    }
}

/**
 * Seeded by hashCode, so the same string always yields the same value in 1 until 0xffffff
 */
fun String.stringToColorHash(): Int = Random(this.hashCode()).nextInt(1, 0xffffff)

fun String.localize(bindingContext: BindingContext = DefaultBindingElement) = bindingContext.translate(this)

/**
 * A name in resource form: "arrowLeft" becomes "arrow_left".
 */
fun String.normalized(): String = replace(camelBoundaryPattern) { "_" + it.value }.lowercase()
