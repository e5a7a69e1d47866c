/*
 * Models a rule tree that can be parcelled and serialized: a leaf holds a subject, operator and
 * value, and a node holds nested conditions. The operator helpers group operators using the
 * companion lists.
 */
package tv.accedo.one.core.model.components

import android.os.Parcelable
import app.extensions.AnySerializer
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Condition(
    val subject: String? = null,

    @SerialName("type")
    val operator: Operator? = null,

    @Serializable(with = AnySerializer::class)
    val value: @RawValue Any? = null,

    val conditions: List<Condition>? = null
) : Parcelable {

    @Serializable
    enum class Operator {
        EQ,
        NE,
        GT,
        GTE,
        LT,
        LTE,
        IN,
        NIN,
        DOES_INTERSECT,
        DOES_NOT_INTERSECT,
        EXISTS,
        AND,
        OR;
    }

    /**
     * Both a null list and an empty list return false.
     */
    fun isConditionChain(): Boolean {
        return conditions != null && conditions.isNotEmpty()
    }

    /**
     * Member extensions, usable only with a Condition in scope, e.g. inside with(condition); AND
     * and OR belong to no group.
     */
    fun Operator.isUnary(): Boolean {
        return this == Operator.EXISTS
    }

    fun Operator.isBinary(): Boolean {
        return this in binaryOperators
    }

    fun Operator.isMembership(): Boolean {
        return this in membershipOperators
    }

    companion object {
        val binaryOperators: List<Operator> =
            listOf(
                Operator.EQ,
                Operator.NE,
                Operator.GT,
                Operator.GTE,
                Operator.LT,
                Operator.LTE
            )

        val membershipOperators: List<Operator> =
            listOf(
                Operator.IN,
                Operator.NIN,
                Operator.DOES_INTERSECT,
                Operator.DOES_NOT_INTERSECT
            )
    }
}
