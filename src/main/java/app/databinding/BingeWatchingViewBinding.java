/*
 * Binds the binge-watching layout: three guidelines and an included up-next item under a
 * ConstraintLayout root. bind casts the root first, then finds the guidelines and the included
 * view by id, and wraps that view in its own nested binding. A missing child makes bind throw with
 * that child's resource name. The root is exposed twice, as rootView and as contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BingeWatchingViewBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind passes the one cast root for both parameters.
   */
  public final ConstraintLayout contentLayout;

  public final Guideline bottomGuideline;

  public final Guideline endGuideline;

  public final Guideline startGuideline;

  /**
   * Binding for the included up-next view, built by BingeWatchingItemBinding.bind, so that view's
   * children are reached through this object rather than through fields of this class.
   */
  public final BingeWatchingItemBinding upNextItem;

  public BingeWatchingViewBinding(ConstraintLayout rootView,
      ConstraintLayout contentLayout, Guideline bottomGuideline,
      Guideline endGuideline, Guideline startGuideline,
      BingeWatchingItemBinding upNextItem) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.bottomGuideline = bottomGuideline;
    this.endGuideline = endGuideline;
    this.startGuideline = startGuideline;
    this.upNextItem = upNextItem;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BingeWatchingViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; when attachToParent is true the root is added to parent here,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.binge_watching_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BingeWatchingViewBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException at
      // once; id is not assigned yet, but it is never read on that path.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.bottom_guideline;
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.upnext_item;
      // Fetched as a plain View, because it is handed whole to the nested binding below.
      View upnextItem = ViewBindings.findChildViewById(rootView, id);
      if (upnextItem == null) {
        break missingId;
      }
      // BingeWatchingItemBinding.bind runs its own checks on the nested view. A failure there
      // surfaces from that call, not from this method's message.
      BingeWatchingItemBinding upNextItem = BingeWatchingItemBinding.bind(upnextItem);

      // contentLayout goes in twice, filling both rootView and contentLayout with the root.
      return new BingeWatchingViewBinding(contentLayout, contentLayout,
          bottomGuideline, endGuideline, startGuideline, upNextItem);
    }
    // Reached only after a break, so id names the guideline or included view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
