package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Field definition that need sometimes to be postprocessed.
 * This class holds a map that provides a type and an expression to be processed.
 * The first element of the contents map holds the type and the expression.
 */
@Serializable(with = FieldDefinitionSerializer::class)
class FieldDefinition : HashMap<String, String> {
    constructor() : super()
    constructor(contentMap: Map<String, String>) : this() {
        putAll(contentMap)
    }

    /**
     * Stores a single entry keyed by the type's lowercase key, e.g. NUMBER with "a+1" gives
     * {"number": "a+1"}.
     */
    constructor(type: FieldType = FieldType.STRING, expression: String) : this() {
        put(type.key, expression)
    }

    /**
     * Resolved once on first access, so entries added or removed afterwards do not change it. A
     * first key with no matching constant, or an empty map, gives NONE.
     */
    val type: FieldType by lazy {
        try {
            FieldType.valueOf(keys.first().uppercase())
        } catch (e: Exception) {
            FieldType.NONE
        }
    }

    /**
     * Null only when the map is empty; like type, it is fixed at first access.
     */
    val expression: String? by lazy {
        if (values.isNotEmpty()) {
            values.first().toString()
        } else {
            null
        }
    }

    enum class FieldType(val key: String) {
        STRING("string"),
        NUMBER("number"),
        BOOLEAN("boolean"),
        OBJECT("object"),
        ARRAY("array"),
        NONE("");

        override fun toString(): String {
            return "FieldType(key='$key')"
        }
    }

    override fun toString(): String {
        return "FieldDefinition(type=$type, expression='$expression')"
    }
}
