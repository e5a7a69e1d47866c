/*
 * Evaluates configured field definitions against a BindingContext and converts each resulting
 * string to the field's declared type. The map variant applies this to every entry and keeps only
 * entries whose value is not null.
 */
package app.binding2

import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.FieldDefinition

// region FIELD DEFINITIONS
fun FieldDefinition.evaluateField(bindingContext: BindingContext): Any? {
    return expression?.let {
        when (type) {
            FieldDefinition.FieldType.OBJECT,
            FieldDefinition.FieldType.ARRAY,
            FieldDefinition.FieldType.NONE -> {
                null
            }
            FieldDefinition.FieldType.STRING -> {
                bindingContext.evaluate(it)
            }
            FieldDefinition.FieldType.NUMBER -> {
                // Non-numeric text such as "abc" becomes null, so the field is dropped.
                bindingContext.evaluate(it).toDoubleOrNull()
            }
            FieldDefinition.FieldType.BOOLEAN -> {
                // Strict parsing accepts only exactly "true" or "false", so "True" or "1" yields
                // null.
                bindingContext.evaluate(it).toBooleanStrictOrNull()
            }
        }
    }
}

fun Map<String, FieldDefinition>.evaluateFields(bindingContext: BindingContext): Map<String, Any> {
    val evaluatedFields = mutableMapOf<String, Any>()

    forEach { (key, value) ->
        value.evaluateField(bindingContext)?.let {
            evaluatedFields[key] = it
        }
    }

    return evaluatedFields
}
// endregion
