package tg

/**
 * Text helpers for codes shown to the user.
 */
object StringUtils {
    /** The characters of [text], each as its own string, in order. */
    fun splitCharacters(text: String): List<String> = text.map { it.toString() }
}
