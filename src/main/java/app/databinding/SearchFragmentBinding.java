/*
 * Binds the search screen to typed fields. Only the text field, the result page view and the
 * result title are required. The three guidelines and the navigation bar may be absent, so their
 * fields can be null and callers must check them. The root is kept as a plain View without a cast,
 * so bind accepts any root type. A missing required view throws an exception naming its ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Guideline;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.dynamicui.components.page.OnePageView;

public final class SearchFragmentBinding implements ViewBinding {
  /**
   * Typed as View, so any root type is accepted and no ClassCastException can come from the root.
   */
  public final View rootView;

  /**
   * This field is null when the layout has no end guideline; bind does not require it.
   */
  public final Guideline endGuideline;

  public final AppCompatEditText searchEditText;

  /**
   * This field can be null, because bind does not treat the navigation bar as required.
   */
  public final OneNavigationBar searchNavigationBar;

  public final OnePageView searchResult;

  public final TextView searchResultTitle;

  public final Guideline startGuideline;

  public final Guideline topGuideline;

  public SearchFragmentBinding(View rootView, Guideline endGuideline,
      AppCompatEditText searchEditText, OneNavigationBar searchNavigationBar,
      OnePageView searchResult, TextView searchResultTitle,
      Guideline startGuideline, Guideline topGuideline) {
    this.rootView = rootView;
    this.endGuideline = endGuideline;
    this.searchEditText = searchEditText;
    this.searchNavigationBar = searchNavigationBar;
    this.searchResult = searchResult;
    this.searchResultTitle = searchResultTitle;
    this.startGuideline = startGuideline;
    this.topGuideline = topGuideline;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SearchFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchFragmentBinding bind(View rootView) {
    // Leaves the block when a required view is missing; the guidelines and the
    // navigation bar are optional.
    int id;
    missingId: {
      // Optional lookups never assign id and never break. A later failure therefore always reports
      // the required view being checked, not a guideline.
      Guideline endGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.end_guideline);

      id = R.id.search_edit_text;
      AppCompatEditText searchEditText = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      // This lookup is optional, like the guidelines. A layout without this bar still binds, and
      // the field is null.
      OneNavigationBar searchNavigationBar =
          (OneNavigationBar) ViewBindings.findChildViewById(rootView, R.id.search_navigationbar);

      id = R.id.search_result;
      OnePageView searchResult = (OnePageView) ViewBindings.findChildViewById(rootView, id);
      if (searchResult == null) {
        break missingId;
      }

      id = R.id.search_result_title;
      TextView searchResultTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (searchResultTitle == null) {
        break missingId;
      }

      // Both remaining guidelines are looked up without a null check, so either one may be passed
      // on as null.
      Guideline startGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.start_guideline);

      Guideline topGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.top_guideline);

      // At this point the three required fields are non-null. Any of the four optional ones may
      // still be null.
      return new SearchFragmentBinding(rootView, endGuideline, searchEditText, searchNavigationBar,
          searchResult, searchResultTitle, startGuideline, topGuideline);
    }
    // id can only hold one of the three required IDs here, because optional lookups never set it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
