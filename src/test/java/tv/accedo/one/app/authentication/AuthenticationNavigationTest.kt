/*
 * Inflates the authentication navigation graph outside any NavController and checks that each
 * start screen is a node in it. It also checks that the generated register-to-purchase action
 * leads to the purchase screen and carries its argument.
 */
package tv.accedo.one.app.authentication

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import com.farmjournalradio.my.farm.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.authentication.pages.register.RegistrationFragmentDirections

@RunWith(RobolectricTestRunner::class)
class AuthenticationNavigationTest {

    @Test
    fun graphHoldsEveryStartScreenAndTheRegisterToPurchaseAction() {
        // A plain FragmentActivity supplies the fragment manager the navigators need.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Inflation needs a navigator for each kind of destination in the graph: nested graphs,
        // fragments and dialogs.
        val provider = NavigatorProvider().apply {
            addNavigator(NavGraphNavigator(this))
            addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, android.R.id.content))
            addNavigator(DialogFragmentNavigator(activity, activity.supportFragmentManager))
        }
        val graph = NavInflater(activity, provider).inflate(R.navigation.authentication_navigation)
        listOf(R.id.authWelcomeFragment, R.id.registrationFragment, R.id.IAPFragment, R.id.loginFragment,
            R.id.tveDelegatedLoginFragment, R.id.tveIntegratedLoginProvidersFragment, R.id.legalTermsAndConditions).forEach {
            assertNotNull(graph.findNode(it))
        }

        val directions = RegistrationFragmentDirections.actionRegisterToIAP(itemId = "item-1")
        // The action is looked up on the registration node by the id the generated directions
        // carry.
        val action = graph.findNode(R.id.registrationFragment)!!.getAction(directions.actionId)!!
        assertEquals(R.id.IAPFragment, action.destinationId)
        // itemId travels in the directions' argument bundle.
        assertEquals("item-1", directions.arguments.getString("itemId"))
    }
}
