/*
 * Binds the purchase dialog's layout. The private constructor leaves bind as the only way to get
 * an instance, so every binding has passed the id checks. bind finds the button container, icon,
 * continue button, heading, message, spinner and background in that order. The root is exposed
 * twice, through getRoot and through the public field parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.farmjournalradio.my.farm.radio.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;

/**
 * View holder for fragment_iap, the purchase status dialog; fields are final and non-null once
 * bind succeeds.
 */
public final class FragmentIapBinding implements ViewBinding {
  /**
   * Private, unlike the other fields; callers reach the root through getRoot or parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final MaterialButton iapContinue;

  @NonNull
  public final TextView iapHeading;

  @NonNull
  public final TextView iapMessage;

  @NonNull
  public final LoadingSpinner iapProgress;

  @NonNull
  public final ImageView ivBackground;

  /**
   * The same object as rootView; bind takes it from the root itself instead of searching for it by
   * id.
   */
  @NonNull
  public final ConstraintLayout parent;

  private FragmentIapBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout buttonContainer,
      @NonNull ImageView headerIcon, @NonNull MaterialButton iapContinue, @NonNull TextView iapHeading,
      @NonNull TextView iapMessage, @NonNull LoadingSpinner iapProgress, @NonNull ImageView ivBackground,
      @NonNull ConstraintLayout parent) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.headerIcon = headerIcon;
    this.iapContinue = iapContinue;
    this.iapHeading = iapHeading;
    this.iapMessage = iapMessage;
    this.iapProgress = iapProgress;
    this.ivBackground = ivBackground;
    this.parent = parent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Parent only supplies layout params unless attachToParent is true; in that case it must be
    // non-null and receives the root.
    View root = inflater.inflate(R.layout.fragment_iap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIapBinding bind(@NonNull View rootView) {
    // The last id tried is kept here, so the error below names the view that was not found.
    int id;
    missingId: {
      // Lookups follow field order. If header_icon is missing after button_container was found,
      // the exception names header_icon and no later id is tried.
      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.iap_continue;
      MaterialButton iapContinue = ViewBindings.findChildViewById(rootView, id);
      if (iapContinue == null) {
        break missingId;
      }

      id = R.id.iap_heading;
      TextView iapHeading = ViewBindings.findChildViewById(rootView, id);
      if (iapHeading == null) {
        break missingId;
      }

      id = R.id.iap_message;
      TextView iapMessage = ViewBindings.findChildViewById(rootView, id);
      if (iapMessage == null) {
        break missingId;
      }

      id = R.id.iap_progress;
      LoadingSpinner iapProgress = ViewBindings.findChildViewById(rootView, id);
      if (iapProgress == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      // No lookup is made here, because findChildViewById searches only descendants; the root is
      // cast directly, and the cast throws if the layout's root is not a ConstraintLayout.
      ConstraintLayout parent = (ConstraintLayout) rootView;
      return new FragmentIapBinding((ConstraintLayout) rootView, buttonContainer, headerIcon, iapContinue,
          iapHeading, iapMessage, iapProgress, ivBackground, parent);
    }
    // The resource name is package-qualified, so the message identifies the exact missing entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
