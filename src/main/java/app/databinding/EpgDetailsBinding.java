/*
 * Wraps the view tree inflated from the epg_details_fragment layout and exposes nineteen of its
 * descendants as typed final fields, alongside the ConstraintLayout root. Callers either call
 * inflate, which builds the tree and hands its root to bind, or call bind directly on a root they
 * already hold. bind resolves every child by id in a fixed order and constructs the binding only
 * once all of them exist, so an instance returned by bind never holds a null field. If any id is
 * absent, bind throws NullPointerException naming that id instead of returning a partial binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.accedo.one.app.customview.LoadingSpinner;
import tv.accedo.one.app.customview.NoResultView;
import tv.accedo.one.app.epg.EpgRecyclerView;

public final class EpgDetailsBinding implements ViewBinding {
  /**
   * The tree's top view, returned by getRoot. bind casts the passed view to ConstraintLayout, so a
   * root of another class fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonSchedulePlay;

  @NonNull
  public final Guideline guidelineH25;

  @NonNull
  public final Guideline guidelineV20;

  @NonNull
  public final Guideline guidelineV60;

  @NonNull
  public final AppCompatImageView imageChannelLogo;

  @NonNull
  public final AppCompatImageView imageSchedule;

  @NonNull
  public final Space leftPanelEnd;

  @NonNull
  public final Space leftPanelStart;

  @NonNull
  public final LoadingSpinner loadingSpinner;

  @NonNull
  public final NoResultView noResultLayout;

  @NonNull
  public final EpgRecyclerView recyclerViewDatePicker;

  @NonNull
  public final EpgRecyclerView recyclerViewSchedule;

  @NonNull
  public final Space rightPanelEnd;

  @NonNull
  public final Space rightPanelStart;

  @NonNull
  public final AppCompatTextView textChannelTitle;

  @NonNull
  public final AppCompatTextView textScheduleAirTime;

  @NonNull
  public final AppCompatTextView textScheduleDescription;

  @NonNull
  public final AppCompatTextView textScheduleDuration;

  @NonNull
  public final AppCompatTextView textScheduleTitle;

  /**
   * The constructor only stores the references and checks nothing. The non-null promise on these
   * fields comes from bind, which is also the path inflate uses.
   */
  public EpgDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonSchedulePlay, @NonNull Guideline guidelineH25,
      @NonNull Guideline guidelineV20, @NonNull Guideline guidelineV60,
      @NonNull AppCompatImageView imageChannelLogo, @NonNull AppCompatImageView imageSchedule,
      @NonNull Space leftPanelEnd, @NonNull Space leftPanelStart,
      @NonNull LoadingSpinner loadingSpinner, @NonNull NoResultView noResultLayout,
      @NonNull EpgRecyclerView recyclerViewDatePicker,
      @NonNull EpgRecyclerView recyclerViewSchedule, @NonNull Space rightPanelEnd,
      @NonNull Space rightPanelStart, @NonNull AppCompatTextView textChannelTitle,
      @NonNull AppCompatTextView textScheduleAirTime,
      @NonNull AppCompatTextView textScheduleDescription,
      @NonNull AppCompatTextView textScheduleDuration,
      @NonNull AppCompatTextView textScheduleTitle) {
    this.rootView = rootView;
    this.buttonSchedulePlay = buttonSchedulePlay;
    this.guidelineH25 = guidelineH25;
    this.guidelineV20 = guidelineV20;
    this.guidelineV60 = guidelineV60;
    this.imageChannelLogo = imageChannelLogo;
    this.imageSchedule = imageSchedule;
    this.leftPanelEnd = leftPanelEnd;
    this.leftPanelStart = leftPanelStart;
    this.loadingSpinner = loadingSpinner;
    this.noResultLayout = noResultLayout;
    this.recyclerViewDatePicker = recyclerViewDatePicker;
    this.recyclerViewSchedule = recyclerViewSchedule;
    this.rightPanelEnd = rightPanelEnd;
    this.rightPanelStart = rightPanelStart;
    this.textChannelTitle = textChannelTitle;
    this.textScheduleAirTime = textScheduleAirTime;
    this.textScheduleDescription = textScheduleDescription;
    this.textScheduleDuration = textScheduleDuration;
    this.textScheduleTitle = textScheduleTitle;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use layout-specific
   * methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build the root's layout
    // params from the parent. It still returns the inflated root itself rather than the parent,
    // which is the view bind needs.
    View root = inflater.inflate(R.layout.epg_details_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException. When it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry the nineteen ids below, including a root inflated
   * elsewhere. findChildViewById casts to the declared type unchecked, so a view of the wrong
   * class under a matching id fails with ClassCastException at its assignment.
   */
  @NonNull
  public static EpgDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every failed lookup breaks out of this labelled block to the error path after it. Reaching
    // the return inside means all lookups succeeded.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that failed;
      // the error path turns it into a name.
      id = R.id.button_schedule_play;
      // findChildViewById searches the descendants of rootView, not rootView itself, and yields
      // null when no view has the id.
      AppCompatButton buttonSchedulePlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonSchedulePlay == null) {
        break missingId;
      }

      id = R.id.guideline_h_25;
      Guideline guidelineH25 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineH25 == null) {
        break missingId;
      }

      id = R.id.guideline_v_20;
      Guideline guidelineV20 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV20 == null) {
        break missingId;
      }

      id = R.id.guideline_v_60;
      Guideline guidelineV60 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV60 == null) {
        break missingId;
      }

      id = R.id.image_channel_logo;
      AppCompatImageView imageChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageChannelLogo == null) {
        break missingId;
      }

      id = R.id.image_schedule;
      AppCompatImageView imageSchedule = ViewBindings.findChildViewById(rootView, id);
      if (imageSchedule == null) {
        break missingId;
      }

      id = R.id.left_panel_end;
      Space leftPanelEnd = ViewBindings.findChildViewById(rootView, id);
      if (leftPanelEnd == null) {
        break missingId;
      }

      id = R.id.left_panel_start;
      Space leftPanelStart = ViewBindings.findChildViewById(rootView, id);
      if (leftPanelStart == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      LoadingSpinner loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.no_result_layout;
      NoResultView noResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (noResultLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view_date_picker;
      EpgRecyclerView recyclerViewDatePicker = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDatePicker == null) {
        break missingId;
      }

      // Lookups stop at the first miss. If recycler_view_schedule is absent, id keeps that value
      // and the text views after it are never searched. The message names recycler_view_schedule
      // even if later ids are also missing.
      id = R.id.recycler_view_schedule;
      EpgRecyclerView recyclerViewSchedule = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSchedule == null) {
        break missingId;
      }

      id = R.id.right_panel_end;
      Space rightPanelEnd = ViewBindings.findChildViewById(rootView, id);
      if (rightPanelEnd == null) {
        break missingId;
      }

      id = R.id.right_panel_start;
      Space rightPanelStart = ViewBindings.findChildViewById(rootView, id);
      if (rightPanelStart == null) {
        break missingId;
      }

      id = R.id.text_channel_title;
      AppCompatTextView textChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (textChannelTitle == null) {
        break missingId;
      }

      id = R.id.text_schedule_air_time;
      AppCompatTextView textScheduleAirTime = ViewBindings.findChildViewById(rootView, id);
      if (textScheduleAirTime == null) {
        break missingId;
      }

      id = R.id.text_schedule_description;
      AppCompatTextView textScheduleDescription = ViewBindings.findChildViewById(rootView, id);
      if (textScheduleDescription == null) {
        break missingId;
      }

      id = R.id.text_schedule_duration;
      AppCompatTextView textScheduleDuration = ViewBindings.findChildViewById(rootView, id);
      if (textScheduleDuration == null) {
        break missingId;
      }

      id = R.id.text_schedule_title;
      AppCompatTextView textScheduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (textScheduleTitle == null) {
        break missingId;
      }

      // The cast happens only after all lookups pass, so a missing child is reported before a root
      // of the wrong class is.
      return new EpgDetailsBinding((ConstraintLayout) rootView, buttonSchedulePlay, guidelineH25,
          guidelineV20, guidelineV60, imageChannelLogo, imageSchedule, leftPanelEnd, leftPanelStart,
          loadingSpinner, noResultLayout, recyclerViewDatePicker, recyclerViewSchedule,
          rightPanelEnd, rightPanelStart, textChannelTitle, textScheduleAirTime,
          textScheduleDescription, textScheduleDuration, textScheduleTitle);
    }
    // getResourceName gives the full package:type/entry form of the failing id, so the message
    // identifies the view by name rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // When inflate was asked to attach, addView has already run before this throw. The parent
    // therefore keeps the inflated view even though no binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
