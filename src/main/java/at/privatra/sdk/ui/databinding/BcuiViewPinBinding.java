/*
 * Wraps the PIN layout, a ConstraintLayout root holding these views: a title, a NumberPad, two
 * MaterialButtons and two ImageButtons, one of them settingsButton. Both inflate overloads end in
 * bind. bind resolves the six children in declaration order and throws a NullPointerException
 * naming the first missing id. Unlike the other children, pinRootContainer is not looked up: it is
 * the root view itself.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.features.pin.NumberPad;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of the bcui_view_pin layout.
 */
public final class BcuiViewPinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, exposed publicly where getRoot would otherwise be the only way to
   * reach the root.
   */
  @NonNull
  public final ConstraintLayout pinRootContainer;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final ImageButton buttonShowPinInfo;

  @NonNull
  public final MaterialButton buttonTextButton;

  @NonNull
  public final NumberPad numberPad;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TextView title;

  private BcuiViewPinBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout pinRootContainer, @NonNull MaterialButton button, @NonNull ImageButton buttonShowPinInfo, @NonNull MaterialButton buttonTextButton, @NonNull NumberPad numberPad, @NonNull ImageButton settingsButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.pinRootContainer = pinRootContainer;
    this.button = button;
    this.buttonShowPinInfo = buttonShowPinInfo;
    this.buttonTextButton = buttonTextButton;
    this.numberPad = numberPad;
    this.settingsButton = settingsButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below so the returned root is
    // the inflated view itself.
    View root = inflater.inflate(R.layout.bcui_view_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewPinBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Taken straight from the root, so it can never be missing and never triggers the error
      // path; a root that is not a ConstraintLayout throws ClassCastException here, before any
      // lookup.
      ConstraintLayout pinRootContainer = (ConstraintLayout) rootView;

      // From here each child is searched below the root; a missing one ends the block at once,
      // leaving the later ids unchecked.
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.buttonShowPinInfo;
      ImageButton buttonShowPinInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowPinInfo == null) {
        break missingId;
      }

      id = R.id.buttonTextButton;
      MaterialButton buttonTextButton = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextButton == null) {
        break missingId;
      }

      id = R.id.numberPad;
      NumberPad numberPad = ViewBindings.findChildViewById(rootView, id);
      if (numberPad == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView and pinRootContainer receive the same ConstraintLayout instance.
      return new BcuiViewPinBinding((ConstraintLayout) rootView, pinRootContainer, button, buttonShowPinInfo, buttonTextButton, numberPad, settingsButton, title);
    }
    // Only reached through break, so id is the failed lookup's id; a missing numberPad is reported
    // even if settingsButton and title are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
