package parser

import fh.i_2
import serialization.n_2
import mh.b0_2
import mh.x_2

/**
 * Takes object instances and serializes them to JSON and
 * wraps them in a [b0_2] request body, with a JSON media type
 */
internal class JsonRequestBodyConverter<T>(private val saver: i_2<T>) : ti.i_2<T, b0_2> {

    /**
     * Every request body built here is tagged application/json.
     */
    private val mediaType = x_2.e.a("application/json")

    /**
     * A separate JSON instance from the one AppPreferences supplies for responses.
     */
    private val json = n_2.b { d(true) }


    override fun convert(value: T): b0_2 {
        val bytes = json.c(saver, value)
        return b0_2.a.b(mediaType, bytes)
    }
}
