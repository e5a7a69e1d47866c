/*
 * Evaluates a Condition against the variables of a BindingContext and returns a Boolean. Chains go
 * to evaluateChain. Unary operators only test whether the subject key path resolves. Binary
 * operators look up the subject and compare it with a translated value, coerced to the subject's
 * type by coerceValue before equalsValue or compareOrdered. Membership operators look up lists
 * through key paths. Every failure surfaces as EvaluationException, which evaluateSafely turns
 * into a caller-supplied fallback.
 */
package tk

import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.Condition
import app.extensions.getValueByKeyPath

object ConditionEvaluator {

    class EvaluationException(message: String, cause: Exception? = null) : Exception(message, cause)

    /**
     * Runtime classes must match exactly, so an Int 1 and a Double 1.0 count as different types.
     */
    fun sameType(subject: Any, value: Any) = subject.javaClass == value.javaClass

    fun Condition.evaluate(context: BindingContext): Boolean {

        if (this.isConditionChain()) {
            return evaluateChain(this, context)
        }

        val operator = this.`operator`
        val subject = this.subject
        val value = this.value
        if (operator != null && operator.isUnary() && subject != null) {
            // The outcome is whether the subject resolves, compared with value, or with true when
            // value is null. For example, value "false" is coerced to Boolean false, so the
            // condition holds only when the subject is missing.
            return equalsValue(canResolveSubject(subject, context), value ?: true)
        } else if (operator != null && operator.isBinary() && value != null && subject != null) {
            // Only an Int, Double, Boolean or String value can take part in a binary comparison.
            if (!isComparable(value)) {
                throw EvaluationException("Unsupported value '$value' for binary condition.")
            }

            var subjectValue: Any = try {
                // A subject containing "{{" is translated first, and the result is split on dots
                // into a key path.
                val key = if (subject.contains("{{")) context.translate(subject) else subject
                context.variables.getValueByKeyPath(key.split(".")) ?: throw KeyPathException("KeyPath lookup for path '$subject' has failed.")
            } catch (e: KeyPathException) {
                // For EQ or NE a missing subject becomes "", so with value 5 the value is coerced
                // to "5". EQ then gives false and NE gives true.
                if (operator == Condition.Operator.EQ || operator == Condition.Operator.NE) {
                    "" // an unresolved subject is compared as an empty string
                } else {
                    throw EvaluationException("Couldn't resolve subject for Operator '$operator', with subject '${subject}' and value '${value}'.", e)
                }
            }
            // String values are translated before comparison; other types are used unchanged.
            val comparingValue: Any = if (value is String) context.translate(value) else value

            when (operator) {
                Condition.Operator.GT, Condition.Operator.LT, Condition.Operator.GTE, Condition.Operator.LTE -> {
                    return compareOrdered(subjectValue, comparingValue, operator)
                }
                Condition.Operator.EQ -> return equalsValue(subjectValue, comparingValue)
                Condition.Operator.NE -> return !equalsValue(subjectValue, comparingValue)
                else -> {
                    // Any other operator the Condition reports as binary is rejected here.
                    throw EvaluationException("Unsupported Operator '$operator', with subject '${subject}' and value '${value}'.")
                }
            }

        } else if (operator == null ||
            !operator.isMembership() || value == null || subject == null) {
            // Past this check the operator is a membership operator and both subject and value are
            // non-null.
            throw EvaluationException("Unsupported Operator '$operator'.")
        }
        try {
            when (operator) {
                Condition.Operator.IN, Condition.Operator.NIN -> {
                    // For IN and NIN the subject is a translated literal, not a key path. Only the
                    // value names the list to search.
                    val subjectValue: Any = context.translate(subject)
                    val listValuePath = value as String
                    val listValuePathTranslated = if (listValuePath.contains("{{")) context.translate(listValuePath) else listValuePath
                    val listValue = context.variables.getValueByKeyPath(listValuePathTranslated.split("."))
                        ?: throw KeyPathException("KeyPath lookup for path '$listValuePath' has failed.")
                    val listContainsSubject = isInList(subjectValue, listValue)
                    return if (operator == Condition.Operator.IN) listContainsSubject else !listContainsSubject
                }
                Condition.Operator.DOES_INTERSECT, Condition.Operator.DOES_NOT_INTERSECT -> {
                    // Unlike IN, both sides here are key paths that must resolve to a list or map.
                    val listSubject = context.variables.getValueByKeyPath(
                        if (subject.contains("{{")) context.translate(subject).split(".") else subject.split("."))
                        ?: throw KeyPathException("KeyPath lookup for path '$subject' has failed.")
                    val listValuePath = value as String
                    val listValuePathTranslated = if (listValuePath.contains("{{")) context.translate(listValuePath) else listValuePath
                    val listValue = context.variables.getValueByKeyPath(listValuePathTranslated.split("."))
                        ?: throw KeyPathException("KeyPath lookup for path '$listValuePath' has failed.")
                    val listsIntersect = doesIntersect(listSubject, listValue)
                    return if (operator == Condition.Operator.DOES_INTERSECT) listsIntersect else !listsIntersect
                }
                else -> {
                    throw EvaluationException("Unsupported Operator '$operator', with subject '${subject}' and value '${value}'.")
                }
            }
        } catch (e: KeyPathException) {
            // A failed list lookup in either membership branch is rethrown as EvaluationException,
            // so evaluateSafely can catch it.
            throw EvaluationException("Couldn't resolve value for Operator '$operator', with subject '${subject}' and value '${value}'.", e)
        }
    }

    /**
     * Only EvaluationException is replaced by the fallback; any other exception still propagates
     * to the caller.
     */
    fun Condition.evaluateSafely(context: BindingContext, fallback: Boolean): Boolean {
        var result = fallback
        try {
            result = evaluate(context)
        } catch (e: EvaluationException) {
            // the fallback is returned when the condition cannot be evaluated
        }
        return result
    }

    /**
     * An empty or null list of conditions yields false. AND stops at the first false and OR stops
     * at the first true. For example, OR over [false, true] returns true on the second item. Any
     * other chain operator evaluates nothing and returns false.
     */
    fun evaluateChain(conditionChain: Condition, context: BindingContext): Boolean {
        val conditions = conditionChain.conditions
        if (conditions.isNullOrEmpty()) return false
        for (condition in conditions) {
            if (conditionChain.`operator` == Condition.Operator.AND && !condition.evaluate(context)) {
                return false
            }

            if (conditionChain.`operator` == Condition.Operator.OR && condition.evaluate(context)) {
                return true
            }
        }
        if (conditionChain.`operator` == Condition.Operator.AND) {
            return true
        }
        return false
    }

    @Throws(EvaluationException::class)
    fun equalsValue(subject: Any, value: Any): Boolean {
        val coerced = coerceValue(subject, value)
        if (!sameType(subject, coerced)) {
            throw EvaluationException("subject and value types are different")
        }
        when (subject) {
            is Int -> return subject == coerced as Int
            is Double -> return subject == coerced as Double
            is String -> return subject == coerced as String
            is Boolean -> return subject == coerced as Boolean
            else -> return false
        }
    }

    @Throws(EvaluationException::class)
    fun isInList(subject: Any, value: Any?): Boolean {
        val list =
            when (value) {
                is Collection<*> -> value
                is Map<*, *> -> value.keys
                else -> throw EvaluationException("IN / NIN operation couldn't completed. Subject is not Map or Array")
            }

        for (item in list) {
            if (item != null && isComparable(item) && equalsValue(subject, item)) {
                return true
            }
        }
        return false
    }

    @Throws(EvaluationException::class)
    fun doesIntersect(subject: Any?, value: Any?): Boolean {
        val subjectList: Collection<*> = when (subject) {
            is Collection<*> -> subject
            is Map<*, *> -> subject.keys
            else -> throw EvaluationException("DOES_INTERSECT / DOES_NOT_INTERSECT operation couldn't be completed. Subject is not a Map or Array")
        }.toSet()

        val valueList = when (value) {
            is Collection<*> -> value
            is Map<*, *> -> value.keys
            else -> throw EvaluationException("DOES_INTERSECT / DOES_NOT_INTERSECT operation couldn't be completed. Value is not a Map or Array")
        }.toSet()

        if (subjectList.isEmpty() && valueList.isEmpty()) {
            return true
        }
        return !subjectList.intersect(valueList).isEmpty()
    }

    @Throws(EvaluationException::class)
    fun compareOrdered(subject: Any, value: Any, operator: Condition.Operator): Boolean {
        val coerced = coerceValue(subject, value)
        if (!isOrderable(coerced) || !sameType(subject, coerced)) {
            throw EvaluationException("subject and value types are different, or orderable value type is not allowed (it's a boolean)")
        }
        when (operator) {
            Condition.Operator.GT -> {
                when (subject) {
                    is Int -> return subject > coerced as Int
                    is Double -> return subject > coerced as Double
                    is String -> return subject.compareTo(coerced as String) > 0
                    else -> return false
                }
            }
            Condition.Operator.LT -> {
                when (subject) {
                    is Int -> return subject < coerced as Int
                    is Double -> return subject < coerced as Double
                    is String -> return subject.compareTo(coerced as String) < 0
                    else -> return false
                }
            }
            Condition.Operator.LTE -> {
                when (subject) {
                    is Int -> return subject <= coerced as Int
                    is Double -> return subject <= coerced as Double
                    is String -> return subject.compareTo(coerced as String) <= 0
                    else -> return false
                }
            }
            else -> {
                // This branch handles GTE, the only remaining operator that evaluate passes here.
                when (subject) {
                    is Int -> return subject >= coerced as Int
                    is Double -> return subject >= coerced as Double
                    is String -> return subject.compareTo(coerced as String) >= 0
                    else -> return false
                }
            }
        }
    }

    @Throws(EvaluationException::class)
    fun coerceValue(subjectValue: Any, comparingValue: Any): Any {
        if (!sameType(subjectValue, comparingValue)) {
            try {
                return when (subjectValue) {
                    is Int -> comparingValue.toString().toInt()
                    is Double -> comparingValue.toString().toDouble()
                    is String -> comparingValue.toString()
                    is Boolean -> comparingValue.toString().toBoolean()
                    else -> comparingValue
                }
            } catch (e: NumberFormatException) {
                throw EvaluationException("subject and value types are different and to convert the value to type of the subject has failed", e)
            }
        }
        return comparingValue
    }

    fun isComparable(value: Any?): Boolean {
        return value is Int || value is Double || value is Boolean || value is String
    }

    fun isOrderable(value: Any?): Boolean {
        return value is Int || value is Double || value is String
    }

    /**
     * Returns true only when the key path yields a non-null value. Any exception, including one
     * raised during translation, gives false.
     */
    fun canResolveSubject(subject: String, context: BindingContext): Boolean {
        return try {
            val key: String =
                if (subject.contains("{{")) context.translate(subject) else subject
            val subjectValue: Any = context.variables.getValueByKeyPath(key.split("."))
                ?: throw KeyPathException("KeyPath lookup for path '$subject' has failed.")
            true
        } catch (e: Exception) {
            false
        }
    }
}
