/*
 * Wraps a color string and builds one from an integer color.
 */
package tv.accedo.one.core.model.components

import app.extensions.colorToHex

data class OneColor(val colorValue: String) {

    constructor(colorValue : Int) : this(colorValue.colorToHex())
}
