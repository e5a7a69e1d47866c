package parser

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.BooleanNode
import com.fasterxml.jackson.databind.node.DoubleNode
import com.fasterxml.jackson.databind.node.IntNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import tv.accedo.one.core.model.components.ComponentType
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.RelativeSize
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Provides helper functions and data definitions
 * for parsing. Most of the functions need a reference
 * to a node that will be parsed
 */
internal object ParseHelpers {

    /**
     * @property propertiesKey a key that holds a reference to a node with the value of "properties"
     * @property idKey a key that holds a reference to a node with the value of "id"
     * @property relativeSizeWidthKey a key that holds a reference to a node with the value of "width"
     * @property relativeSizeHeightKey a key that holds a reference to a node with the value of "height"
     * @property sizeMapKeyOne a key that holds a reference to a node with the value of "x1"
     * @property sizeMapKeyTwo a key that holds a reference to a node with the value of "x2"
     * @property sizeMapKeyThree a key that holds a reference to a node with the value of "x3"
     * @property sizeMapKeyFour a key that holds a reference to a node with the value of "x4"
     * @property unsupportedTypeKey a key that holds a reference to a node with the value of "@type"
     * @property marginsKey a key that holds a reference to a node with the value of "margins"
     * @property paddingMarginsKey a key that holds a reference to a node with the value of "paddingMargins"
     * @property spacingMarginsKey a key that holds a reference to a node with the value of "spacingMargins"
     */
    private data class JsonKeys(
        val propertiesKey: String = "properties",
        val idKey: String = "id",
        val relativeSizeWidthKey: String = "width",
        val relativeSizeHeightKey: String = "height",
        val sizeMapKeyOne: String = "x1",
        val sizeMapKeyTwo: String = "x2",
        val sizeMapKeyThree: String = "x3",
        val sizeMapKeyFour: String = "x4",
        val unsupportedTypeKey: String = "@type",
        val marginsKey: String = "margins",
        val paddingMarginsKey: String = "paddingMargins",
        val spacingMarginsKey: String = "spacingMargins",
    )

    /**
     * One shared instance that holds the JSON key names used below.
     */
    private val DEFAULTS = JsonKeys()
    /**
     * Shared decoder for size maps, built once instead of on every call.
     */
    private val JSON_PARSER = Json { ignoreUnknownKeys = true }

    fun parseMargins(propertiesNode: JsonNode): Margins {
        return parseMarginsForField(propertiesNode, DEFAULTS.marginsKey)
    }

    fun parsePaddingMargins(propertiesNode: JsonNode): Margins {
        return parseMarginsForField(propertiesNode, DEFAULTS.paddingMarginsKey)
    }

    fun parseSpacingMargins(propertiesNode: JsonNode): Margins {
        return parseMarginsForField(propertiesNode, DEFAULTS.spacingMarginsKey)
    }

    /**
     * Parses a node in the JSON data that holds some of the properties of the components
     * into [Margins] built from four size maps. A size map that fails to parse is empty.
     * @param propertiesNode a reference to the base node of the component
     * @param fieldName a field name for the targeted property
     * @return a reference to a [Margins] object with the size maps for `x1`, `x2`, `x3` and `x4`
     */
    private fun parseMarginsForField(propertiesNode: JsonNode, fieldName: String): Margins {
        // Null when the field is absent. Each parseSizeMap call then returns an empty map, so the
        // result is Margins with four empty maps.
        val margins = propertiesNode.get(fieldName)
        // Each side is parsed on its own, so one malformed side does not empty the other three.
        val ordinalX1Map = parseSizeMap(
            margins,
            DEFAULTS.sizeMapKeyOne,
            Int.serializer()
        )
        val ordinalX2Map = parseSizeMap(
            margins,
            DEFAULTS.sizeMapKeyTwo,
            Int.serializer()
        )
        val ordinalX3Map = parseSizeMap(
            margins,
            DEFAULTS.sizeMapKeyThree,
            Int.serializer()
        )
        val ordinalX4Map = parseSizeMap(
            margins,
            DEFAULTS.sizeMapKeyFour,
            Int.serializer()
        )

        return Margins(
            left = ordinalX1Map,
            top = ordinalX2Map,
            right = ordinalX3Map,
            bottom = ordinalX4Map,

            )
    }

    /**
     * Tries to parse an [Enum] from a given JSON string and returns the matching element from enum type
     * or the a default (first) value
     */
    fun <T : Enum<T>> parseEnum(enumValue: String, enumType: Class<T>, shouldLogError: Boolean = true): T {
        // Names match without regard to case, so "abc" and "ABC" both match a constant named ABC.
        for (value in enumType.enumConstants) {
            if (value.name.equals(enumValue, ignoreCase = true)) {
                return value
            }
        }
        if (shouldLogError) {
            // This key never equals "id", "properties" or "@type", so the error is always logged
            // through the general message.
            logComponentError(
                key = "${enumType.name}-$enumValue",
                componentType = ComponentType.UNKNOWN,
                componentID = defaultValues.emptyStringValue
            )
        }
        // Falls back to the first declared constant, so reordering the enum changes the default.
        // An enum with no constants throws here.
        return enumType.enumConstants[0]
    }

    /**
     * Parses the relative widths and heights from JSON data
     */
    fun parseRelativeSizes(propertiesNode: JsonNode): RelativeSizes {
        // An absent field falls back to the default relative size. An explicit JSON null reads as
        // the text "null", which matches no constant and ends at the first one.
        val relativeWidthName: String? = propertiesNode
            .get(DEFAULTS.relativeSizeWidthKey)?.asText()
        val relativeHeightName: String? = propertiesNode
            .get(DEFAULTS.relativeSizeHeightKey)?.asText()
        return RelativeSizes(
            width = parseEnum(
                enumValue = relativeWidthName ?: defaultValues.relativeSize.toString(),
                enumType = RelativeSize::class.java
            ),
            height = parseEnum(
                enumValue = relativeHeightName ?: defaultValues.relativeSize.toString(),
                enumType = RelativeSize::class.java
            )
        )
    }

    /**
     * Parses an object keyed by size names into a map keyed by SizeEnum. Keys that are not exact
     * constant names are dropped, including keys that differ only in case. An absent node or
     * child, or any parse failure, gives an empty map.
     */
    fun <T> parseSizeMap(
        jsonNode: JsonNode?,
        name: String,
        typeSerializer: KSerializer<T>
    ): HashMap<SizeEnum, T> {
        return try {
            val child = jsonNode?.get(name)

            if (child != null) {
                // Filtering on exact constant names keeps SizeEnum.valueOf below from throwing on
                // unknown keys.
                val validKeys = SizeEnum.values().associateBy { it.name }
                val intermediate =
                    JSON_PARSER.decodeFromString(
                        MapSerializer(
                            String.serializer(),
                            typeSerializer
                        ),
                        child.toString()
                    )
                        .filterKeys { it in validKeys }
                        .mapKeys { SizeEnum.valueOf(it.key) }
                // Copied into a HashMap to match the declared return type.
                HashMap(intermediate)
            } else {
                hashMapOf()
            }
        } catch (e: Exception) {
            // The failure is logged and swallowed, so one bad size map never fails the whole
            // component.
            Timber.e(e, "Failed to parse SizeMap ($name)")
            hashMapOf()
        }
    }


    /**
     * Logs an error message based on the provided key, component type, and component ID.
     * If the key is for Component ID, it logs that the ID is missing.
     * If the key is for component properties, it logs that the 'properties' object is missing.
     * If the key is for an unsupported type, it logs that the component type is not supported.
     * For any other key, it logs a general error message.
     *
     * @param key The key indicating the type of error.
     * @param componentType The type of the component associated with the error.
     * @param componentID The ID of the component associated with the error.
     */
    fun logComponentError(key: String, componentType: ComponentType, componentID: String) {
        // Keys are compared with the JSON key names, so callers pass "id", "properties" or "@type"
        // to pick the message. Any other key gets the general message.
        when (key) {
            DEFAULTS.idKey -> {
                Timber.e("Component ID is missing, type = %s", componentType)
            }

            DEFAULTS.propertiesKey -> {
                Timber.e(
                    "Component doesn't contain a 'properties' object, ID = %s, type = %s",
                    componentID,
                    componentType
                )
            }

            DEFAULTS.unsupportedTypeKey -> {
                Timber.e("Component is not one of the supported component types, ID = %s", componentID)
            }

            else -> {
                Timber.e("Unknown error, ID = %s, type = %s", componentID, componentType)
            }
        }
    }

    /**
     * Parses every field of the content item node into a map.
     * @param contentItemNode The JSON node representing the content item.
     * @return A map of parsed properties.
     */
    fun parseContentItem(contentItemNode: JsonNode): Map<String, Any> =
        contentItemNode.fields().asSequence()
            .associate { it.key to toJavaValue(it.value) }


    //Make sure wildly unexpected values do not fail
    fun toJavaValue(entry: JsonNode): Any = when (entry) {
        is BooleanNode -> entry.asBoolean(false)
        is TextNode -> entry.asText("")
        is IntNode -> entry.asInt(0)
        is DoubleNode -> entry.asDouble(0.0)
        is ArrayNode -> toList(entry)
        is ObjectNode -> toMap(entry)
        else -> ""
    }

    /**
     * Element order is kept. Node kinds that toJavaValue does not list, such as null, long or
     * float, become empty strings.
     */
    fun toList(arrayNode: ArrayNode): List<Any> = arrayNode.map { toJavaValue(it) }

    /**
     * Declared as Any so it can nest inside toJavaValue results.
     */
    fun toMap(objectNode: ObjectNode): Any =
        objectNode.fields().asSequence().associate { it.key to toJavaValue(it.value) }

    /**
     * Parses the properties node of the given form factor
     * @param componentPropertyNode a [JsonNode] reference that holds the form factor nodes
     * @param formFactor [String] name of the form factor
     * @return A [Map] of parsed properties, or an empty map if there are none.
     */
    fun parseFormFactorContent(componentPropertyNode: JsonNode?, formFactor: String):
            Map<String, Any> {
        // Needs both the form factor node and a non-null "properties" field under it. Otherwise
        // returns an empty map.
        return if (componentPropertyNode?.get(formFactor)?.hasNonNull(DEFAULTS.propertiesKey) == true) {
            parseContentItem(componentPropertyNode[formFactor][DEFAULTS.propertiesKey])
        } else emptyMap()
    }

}
