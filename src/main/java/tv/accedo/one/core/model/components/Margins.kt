/*
 * Per-edge margins, each mapping SizeEnum keys to integers; each instance gets fresh empty mutable
 * maps by default.
 */
package tv.accedo.one.core.model.components

import java.util.HashMap

data class Margins(
    val left: HashMap<SizeEnum, Int> = HashMap(),
    val top: HashMap<SizeEnum, Int> = HashMap(),
    val right: HashMap<SizeEnum, Int> = HashMap(),
    val bottom: HashMap<SizeEnum, Int> = HashMap()
)
