/*
 * Binds the welcome screen layout: an app logo, login and create-account buttons, an info
 * container and four guidelines, under a ConstraintLayout root. inflate builds the tree and bind
 * resolves the children in a fixed order. Five children are required and bind throws with the
 * resource name of the first one missing. Three fields may be null after binding, so code using
 * them must check first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AuthWelcomeFragmentBinding implements ViewBinding {
  /**
   * Holds the same ConstraintLayout as the root field; bind fills both from one cast of the view
   * it receives.
   */
  public final ConstraintLayout rootView;

  public final AppCompatImageView appLogo;

  public final Guideline bottomGuideline;

  public final MaterialButton createAccountButton;

  /**
   * May be null: bind stores this lookup's result without a null check.
   */
  public final Guideline endGuideline;

  public final MaterialButton loginButton;

  /**
   * May be null when the layout has no view with this id.
   */
  public final LinearLayout loginInfoContainer;

  public final ConstraintLayout root;

  /**
   * May be null, like the end guideline; only the top and bottom guidelines are required.
   */
  public final Guideline startGuideline;

  public final Guideline topGuideline;

  public AuthWelcomeFragmentBinding(ConstraintLayout rootView,
      AppCompatImageView appLogo, Guideline bottomGuideline,
      MaterialButton createAccountButton, Guideline endGuideline,
      MaterialButton loginButton, LinearLayout loginInfoContainer,
      ConstraintLayout root, Guideline startGuideline,
      Guideline topGuideline) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.bottomGuideline = bottomGuideline;
    this.createAccountButton = createAccountButton;
    this.endGuideline = endGuideline;
    this.loginButton = loginButton;
    this.loginInfoContainer = loginInfoContainer;
    this.root = root;
    this.startGuideline = startGuideline;
    this.topGuideline = topGuideline;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AuthWelcomeFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; with attachToParent true the root is added to parent
    // here, so parent must not be null then.
    View root = inflater.inflate(R.layout.authentication_welcome_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The required lookups run in this order: logo, bottom guideline, create-account button, login
   * button, top guideline. An optional lookup overwrites id, but the next required lookup resets
   * it before its own check, so the reported name is always the view that failed.
   */
  public static AuthWelcomeFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.app_logo;
      AppCompatImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.bottom_guideline_input;
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.createAccountButton;
      MaterialButton createAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (createAccountButton == null) {
        break missingId;
      }

      // The end guideline, info container and start guideline are optional in this layout
      id = R.id.end_guideline_input;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_info_container;
      LinearLayout loginInfoContainer = ViewBindings.findChildViewById(rootView, id);

      // The root is the view passed in, so no lookup is needed; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.start_guideline_input;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.top_guideline_input;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      return new AuthWelcomeFragmentBinding((ConstraintLayout) rootView, appLogo, bottomGuideline,
          createAccountButton, endGuideline, loginButton, loginInfoContainer, root, startGuideline,
          topGuideline);
    }
    // Only a break from a required lookup reaches this point. The message ends with the entry
    // name, for example "<package>:id/loginButton" when the login button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
