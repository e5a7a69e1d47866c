/*
 * Binds a layout whose root is itself the one checked text view, so rootView and dateText hold the
 * same object. Callers get an instance from inflate or bind, then read dateText to show or check
 * the date.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.farmjournalradio.my.farm.radio.R;

import androidx.viewbinding.ViewBinding;

public final class EpgItemDateBinding implements ViewBinding {
  public final AppCompatCheckedTextView rootView;

  public final AppCompatCheckedTextView dateText;

  public EpgItemDateBinding(AppCompatCheckedTextView rootView,
      AppCompatCheckedTextView dateText) {
    this.rootView = rootView;
    this.dateText = dateText;
  }

  @Override
  public AppCompatCheckedTextView getRoot() {
    return rootView;
  }

  public static EpgItemDateBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToParent false and added by hand only when asked. This means
    // bind always receives the layout root, never the parent. A true flag with a null parent fails
    // on addView.
    View root = inflater.inflate(R.layout.epg_item_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EpgItemDateBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done here. The root is cast directly, so a root of any other type fails
    // with ClassCastException.
    AppCompatCheckedTextView dateText = (AppCompatCheckedTextView) rootView;

    return new EpgItemDateBinding((AppCompatCheckedTextView) rootView, dateText);
  }
}
