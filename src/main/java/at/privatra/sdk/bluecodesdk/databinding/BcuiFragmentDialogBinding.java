/*
 * Binds the bcui_fragment_dialog layout. inflate builds the view tree from the resource and hands
 * it to bind. bind looks up five children by id, checks that each one is present, and stores them,
 * with the ConstraintLayout root, in final fields. The button container, center guideline, icon,
 * message and title can then be reached without repeated lookups. The first view that is missing
 * stops binding with a NullPointerException naming its id.
 */
package at.privatra.sdk.bluecodesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.bluecodesdk.R;

public final class BcuiFragmentDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  /**
   * A ConstraintLayout Guideline is a positioning helper that is not drawn; it is exposed here
   * like the other views.
   */
  @NonNull
  public final Guideline center;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final TextView title;

  private BcuiFragmentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull Guideline center, @NonNull ImageView icon,
      @NonNull AppCompatTextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.center = center;
    this.icon = icon;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("NullableProblems")
  @NonNull
  public static BcuiFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching waits until after inflation so bind
    // always receives the inflated root itself.
    @SuppressWarnings("NullableProblems") View root = inflater.inflate(R.layout.bcui_fragment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentDialogBinding bind(@NonNull View rootView) {
    @NonNull
    int id;
    // Lookups run in a fixed order: buttonContainer, center, icon, message, title. If both icon
    // and title were missing, the exception would name icon, because id still holds that value at
    // the break.
    missingId: {
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.center;
      Guideline center = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      // The cast needs the view to be an AppCompatTextView or a subclass; a plain TextView with
      // this id would throw ClassCastException.
      AppCompatTextView message = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is reached only when all five lookups returned views, so every field of the binding
      // is non-null.
      return new BcuiFragmentDialogBinding((ConstraintLayout) rootView, buttonContainer, center,
          icon, message, title);
    }
    // Converts the failing numeric id back to its resource name for the exception text, for
    // example package:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
