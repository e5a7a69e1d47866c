/*
 * Binds the epg_item_column layout: a ConstraintLayout root with a header guideline, a channel
 * logo, an empty-state view, a schedule list and a title text. bind resolves these five children
 * by id in declaration order and builds the binding only when all are found. inflate is a thin
 * front that inflates, optionally attaches, then calls bind. Ids such as image_channel_logo and
 * no_result_layout also appear in other bindings here, but each lookup sees only this root's
 * subtree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.epg.EpgRecyclerView;

public final class EpgItemColumnBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineHeader;

  @NonNull
  public final AppCompatImageView imageChannelLogo;

  @NonNull
  public final NoResultView noResultLayout;

  @NonNull
  public final EpgRecyclerView recyclerViewSchedule;

  @NonNull
  public final AppCompatTextView textTitle;

  /**
   * Stores references without checks. Callers that use the constructor directly, rather than bind,
   * must keep the non-null promise of the annotations themselves.
   */
  public EpgItemColumnBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineHeader, @NonNull AppCompatImageView imageChannelLogo,
      @NonNull NoResultView noResultLayout, @NonNull EpgRecyclerView recyclerViewSchedule,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.guidelineHeader = guidelineHeader;
    this.imageChannelLogo = imageChannelLogo;
    this.noResultLayout = noResultLayout;
    this.recyclerViewSchedule = recyclerViewSchedule;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgItemColumnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from the parent
    // while returning the root itself.
    View root = inflater.inflate(R.layout.epg_item_column, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgItemColumnBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.guideline_header;
      // A Guideline is still a view with an id in the tree, so it is looked up and required like
      // the visible children. If it is absent, binding fails.
      Guideline guidelineHeader = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHeader == null) {
        break missingId;
      }

      id = R.id.image_channel_logo;
      AppCompatImageView imageChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageChannelLogo == null) {
        break missingId;
      }

      id = R.id.no_result_layout;
      NoResultView noResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (noResultLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view_schedule;
      EpgRecyclerView recyclerViewSchedule = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSchedule == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null.
      return new EpgItemColumnBinding((ConstraintLayout) rootView, guidelineHeader,
          imageChannelLogo, noResultLayout, recyclerViewSchedule, textTitle);
    }
    // Example: a root lacking text_title leaves id at that value after four successful lookups,
    // and the message carries text_title's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
