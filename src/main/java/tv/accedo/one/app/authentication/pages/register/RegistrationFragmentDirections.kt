/*
 * Builds the navigation action from registration to the in-app purchase screen. It carries an
 * optional item id and entitlement tags as Bundle arguments.
 */
package tv.accedo.one.app.authentication.pages.register

import android.os.Bundle
import androidx.navigation.NavDirections
import com.farmjournalradio.my.farm.radio.R

class RegistrationFragmentDirections private constructor() {
  private data class ActionRegisterToIAP(
    val itemId: String? = null,
    val entitlementTags: Array<String>? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_register_to_IAP

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("itemId", this.itemId)
        result.putStringArray("entitlementTags", this.entitlementTags)
        return result
      }
  }

  companion object {
    fun actionRegisterToIAP(itemId: String? = null, entitlementTags: Array<String>? = null):
        NavDirections = ActionRegisterToIAP(itemId, entitlementTags)
  }
}
