/*
 * Gives typed access to the legal screen: a title, a text inside a scroll view and a button, under
 * a LinearLayout root. inflate builds the layout and hands its root to bind, and bind can also
 * wrap an already inflated tree. bind searches for button, scrollViewContainer, text and title in
 * that order and throws on the first one missing. legalRootContainer is not looked up at all; it
 * is the root view itself, so it and getRoot always return the same object.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of the bcui_fragment_legal layout, including the root under a second name.
 */
public final class BcuiFragmentLegalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton button;

  /**
   * Same object as rootView, set in bind without a lookup, so it is never a distinct child view.
   */
  @NonNull
  public final LinearLayout legalRootContainer;

  @NonNull
  public final ScrollView scrollViewContainer;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private BcuiFragmentLegalBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton button,
      @NonNull LinearLayout legalRootContainer, @NonNull ScrollView scrollViewContainer,
      @NonNull TextView text, @NonNull TextView title) {
    this.rootView = rootView;
    this.button = button;
    this.legalRootContainer = legalRootContainer;
    this.scrollViewContainer = scrollViewContainer;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentLegalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the root is returned; parent only provides layout
    // params.
    View root = inflater.inflate(R.layout.bcui_fragment_legal, parent, false);
    // A null parent with this flag true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentLegalBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Takes the root as this field instead of searching for a child; the cast throws
      // ClassCastException if the root is not a LinearLayout, before scrollViewContainer is
      // checked.
      LinearLayout legalRootContainer = (LinearLayout) rootView;

      id = R.id.scrollViewContainer;
      ScrollView scrollViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContainer == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Both the root argument and legalRootContainer refer to the same view here.
      return new BcuiFragmentLegalBinding((LinearLayout) rootView, button, legalRootContainer,
          scrollViewContainer, text, title);
    }
    // id is the last id tried, so a missing text is reported with a name ending in :id/text; a
    // missing button stops the search before the root cast.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
