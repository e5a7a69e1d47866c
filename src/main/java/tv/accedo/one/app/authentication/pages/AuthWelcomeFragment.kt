/*
 * Shows the sign-in landing screen: it inflates a view binding, gives two buttons translated
 * labels and primary or secondary styling, loads the app logo, and sends button clicks to
 * navigation actions toward the login or register destinations. The binding is held only between
 * onCreateView and onDestroyView, so onViewCreated reaches it through a safe call.
 */
package tv.accedo.one.app.authentication.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import app.databinding.AuthWelcomeFragmentBinding
import app.ui.style.applyDesign
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.resource.ResourceLoader

class AuthWelcomeFragment : BaseFragment() {

    /**
     * Null outside the view's lifetime and cleared in onDestroyView, so the fragment does not keep
     * a destroyed view hierarchy.
     */
    private var binding: AuthWelcomeFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = AuthWelcomeFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // The buttons and logo are nullable binding properties, so each one is set up only if
            // the inflated layout contains it.
            createAccountButton?.apply {
                text = DefaultBindingElement.translate("button.register")
                applyDesign(ButtonComponent.Design.SECONDARY)
                setOnClickListener(::onRegisterClick)
            }

            loginButton?.apply {
                text = DefaultBindingElement.translate("button.login")
                applyDesign(ButtonComponent.Design.PRIMARY)
                setOnClickListener(::onLoginClick)
            }

            appLogo?.let { ResourceLoader.loadImage(it, ResourceLoader.AppImage.APP_LOGO) }
        }
    }

    /**
     * The clicked view is ignored; the parameter exists only so the function reference fits
     * View.OnClickListener.
     */
    private fun onLoginClick(@Suppress("UNUSED_PARAMETER") view: View) {
        findNavController().navigate(R.id.action_authWelcome_to_login)
    }

    private fun onRegisterClick(@Suppress("UNUSED_PARAMETER") view: View) {
        findNavController().navigate(R.id.action_authWelcome_to_register)
    }
}
