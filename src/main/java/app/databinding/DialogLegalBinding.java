/*
 * Binds the legal dialog layout, which holds both a markdown text view inside a scroll view and a
 * web view for content, plus a loading spinner and a no-result view. inflate builds the tree from
 * R.layout.dialog_legal and hands the root to bind. bind requires nine children, including two
 * constraint barriers, and accepts a missing back button or negative button, leaving those fields
 * null. A missing required child ends bind with a NullPointerException naming its id. Otherwise
 * the root, cast to ConstraintLayout, and all children go into a new instance.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.customview.textinput.OneMarkdownTextView;

public final class DialogLegalBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Null when the bound layout has no button_back, so check before use.
   */
  @Nullable
  public final AppCompatImageButton backButton;

  /**
   * A constraint Barrier is itself a child View with an id, so it is required like any visible
   * child.
   */
  @NonNull
  public final Barrier buttonBarrier;

  /**
   * Null when no button_negative exists in the bound tree, whereas the positive button is always
   * present on a built instance.
   */
  @Nullable
  public final AppCompatButton negativeButton;

  @NonNull
  public final AppCompatButton positiveButton;

  @NonNull
  public final Barrier contentBarrier;

  @NonNull
  public final OneMarkdownTextView contentText;

  /**
   * The scroll view wrapping contentText; both are required.
   */
  @NonNull
  public final ScrollView contentTextContainer;

  @NonNull
  public final WebView contentWebView;

  @NonNull
  public final LoadingSpinner loadingSpinner;

  @NonNull
  public final NoResultView noResult;

  @NonNull
  public final AppCompatTextView title;

  public DialogLegalBinding(@NonNull ConstraintLayout rootView,
      @Nullable AppCompatImageButton backButton, @NonNull Barrier buttonBarrier,
      @Nullable AppCompatButton negativeButton, @NonNull AppCompatButton positiveButton,
      @NonNull Barrier contentBarrier, @NonNull OneMarkdownTextView contentText,
      @NonNull ScrollView contentTextContainer, @NonNull WebView contentWebView,
      @NonNull LoadingSpinner loadingSpinner, @NonNull NoResultView noResult,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.buttonBarrier = buttonBarrier;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.contentBarrier = contentBarrier;
    this.contentText = contentText;
    this.contentTextContainer = contentTextContainer;
    this.contentWebView = contentWebView;
    this.loadingSpinner = loadingSpinner;
    this.noResult = noResult;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate: parent supplies layout params only. attachToParent true then requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_legal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLegalBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block and is reported by its id.
    int id;
    // Checks run in field order. Of the eleven lookups, only backButton and negativeButton may
    // return null without ending the block.
    missingId: {
      id = R.id.button_back;
      // button_back is looked up first, but its id never reaches the error message, because id is
      // reassigned to button_barrier before the first possible break.
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.button_barrier;
      Barrier buttonBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarrier == null) {
        break missingId;
      }

      id = R.id.button_negative;
      // Optional like the back button; a null result is passed through to the constructor.
      AppCompatButton negativeButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.button_positive;
      AppCompatButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.content_barrier;
      Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (contentBarrier == null) {
        break missingId;
      }

      id = R.id.content_text;
      OneMarkdownTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.content_text_container;
      ScrollView contentTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentTextContainer == null) {
        break missingId;
      }

      id = R.id.content_webview;
      WebView contentWebView = ViewBindings.findChildViewById(rootView, id);
      if (contentWebView == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.no_result_layout;
      NoResultView noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      id = R.id.textview_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout; any other root type fails with
      // ClassCastException rather than the missing-view message.
      return new DialogLegalBinding((ConstraintLayout) rootView, backButton, buttonBarrier,
          negativeButton, positiveButton, contentBarrier, contentText, contentTextContainer,
          contentWebView, loadingSpinner, noResult, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
