/*
 * Checks how Condition.evaluate and evaluateSafely judge conditions against a context of three
 * elements: user, app and item. A subject is either a key path into that context or a template in
 * double braces whose result is then used as the key path. Cases that cannot be judged are
 * expected to throw EvaluationException.
 */
package tk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tk.ConditionEvaluator.EvaluationException
import tk.ConditionEvaluator.evaluate
import tk.ConditionEvaluator.evaluateSafely
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Condition.Operator

@RunWith(RobolectricTestRunner::class)
class ConditionEvaluatorTest {

    /**
     * item.path holds a key path as text, so a template over it points at user.age.
     */
    private val context = ElementFactory.createContext(
        ElementFactory.create(
            "user",
            mapOf("isLoggedIn" to true, "age" to 30, "country" to "US", "subscriptions" to listOf("gold", "silver"))
        ),
        ElementFactory.create("app", mapOf("countries" to listOf("US", "CA"), "tiers" to mapOf("gold" to 1))),
        ElementFactory.create("item", mapOf("path" to "user.age")),
    )

    private fun eval(subject: String, operator: Operator, value: Any?) =
        Condition(subject, operator, value).evaluate(context)

    @Test
    fun comparisonsCoerceTheValueToTheSubjectsType() {
        // The text "30" matches the number 30, and "true" matches the boolean.
        assertTrue(eval("user.age", Operator.EQ, "30"))
        assertTrue(eval("user.isLoggedIn", Operator.EQ, "true"))
        assertTrue(eval("user.country", Operator.NE, "CA"))
        assertTrue(eval("user.age", Operator.GT, 18))
        assertFalse(eval("user.age", Operator.LT, 30))
        assertTrue(eval("user.age", Operator.LTE, 30))
        // Texts compare in order, and "US" does not come before "CA".
        assertTrue(eval("user.country", Operator.GTE, "CA"))
    }

    @Test
    fun missingSubjectEqualsEmptyButFailsOrderedOperators() {
        // A missing subject equals the empty text, but an ordered comparison with it throws, and
        // so does a value that cannot become a number.
        assertTrue(eval("user.missing", Operator.EQ, ""))
        assertFailsToEvaluate { eval("user.missing", Operator.GT, 1) }
        assertFailsToEvaluate { eval("user.age", Operator.EQ, "thirty") }
    }

    @Test
    fun existsInAndIntersectReadListsAndMapKeys() {
        assertTrue(eval("user.age", Operator.EXISTS, null))
        assertFalse(eval("user.missing", Operator.EXISTS, null))
        // The template gives "US", which is found in the list [US, CA].
        assertTrue(eval("{{ user.country }}", Operator.IN, "app.countries"))
        assertTrue(eval("UK", Operator.NIN, "app.countries"))
        // The list [gold, silver] shares gold with the map's keys.
        assertTrue(eval("user.subscriptions", Operator.DOES_INTERSECT, "app.tiers"))
        assertFalse(eval("user.subscriptions", Operator.DOES_NOT_INTERSECT, "app.tiers"))
        // IN against a single text, not a list or map, throws.
        assertFailsToEvaluate { eval("user.subscriptions", Operator.IN, "user.country") }
    }

    @Test
    fun templatedSubjectIsEvaluatedToAKeyPath() {
        // item.path gives "user.age", whose value 30 equals 30.
        assertTrue(eval("{{ item.path }}", Operator.EQ, 30))
    }

    @Test
    fun chainsCombineWithAndOrAndAnEmptyChainCannotBeEvaluated() {
        val loggedIn = Condition("user.isLoggedIn", Operator.EQ, true)
        val minor = Condition("user.age", Operator.LT, 18)
        // Logged in is true and minor is false, so AND gives false and OR gives true whichever
        // comes first.
        assertFalse(Condition(operator = Operator.AND, conditions = listOf(loggedIn, minor)).evaluate(context))
        assertTrue(Condition(operator = Operator.OR, conditions = listOf(minor, loggedIn)).evaluate(context))
        // An OR with no conditions throws.
        assertFailsToEvaluate { Condition(operator = Operator.OR, conditions = emptyList()).evaluate(context) }
    }

    @Test
    fun evaluateSafelyFallsBackOnlyWhenEvaluationFails() {
        assertTrue(Condition("user.missing", Operator.GT, 1).evaluateSafely(context, true))
        // The fallback is used only on failure: 30 > 40 evaluates to false, so false comes back.
        assertEquals(false, Condition("user.age", Operator.GT, 40).evaluateSafely(context, true))
    }

    /**
     * Only EvaluationException is caught, so the AssertionError escapes and a block that returns
     * normally fails the test.
     */
    private fun assertFailsToEvaluate(block: () -> Unit) {
        try {
            block()
            throw AssertionError("expected an EvaluationException")
        } catch (_: EvaluationException) {
        }
    }
}
