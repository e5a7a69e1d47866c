/*
 * Converts between Int and Boolean; any nonzero Int is true.
 */
package app.extensions

fun Int.intToBoolean() = this != 0
fun Boolean.booleanToInt() = if (this) {
  1
} else {
  0
}

fun Boolean.booleanToString() = this.booleanToInt().toString()
