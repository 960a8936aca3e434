/*
 * Gives typed access to the PIN screen, an environment hint label and a PinView inside a
 * FrameLayout root. inflate builds the layout and passes its root to bind, and bind can also wrap
 * an existing tree. bind finds environmentHint and then pinView, throwing on the first one absent,
 * so a returned binding always has both.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.features.pin.PinView;

/**
 * Holds the views of the bcui_fragment_pin layout.
 */
public final class BcuiFragmentPinBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView environmentHint;

  @NonNull
  public final PinView pinView;

  private BcuiFragmentPinBinding(@NonNull FrameLayout rootView, @NonNull TextView environmentHint,
      @NonNull PinView pinView) {
    this.rootView = rootView;
    this.environmentHint = environmentHint;
    this.pinView = pinView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the new root; parent only contributes layout params.
    View root = inflater.inflate(R.layout.bcui_fragment_pin, parent, false);
    // Calling with true and a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentPinBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the view that was not found.
    int id;
    missingId: {
      // If the hint is missing, pinView is never searched and the error names environmentHint.
      id = R.id.environmentHint;
      TextView environmentHint = ViewBindings.findChildViewById(rootView, id);
      if (environmentHint == null) {
        break missingId;
      }

      id = R.id.pinView;
      PinView pinView = ViewBindings.findChildViewById(rootView, id);
      if (pinView == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type throws ClassCastException here.
      return new BcuiFragmentPinBinding((FrameLayout) rootView, environmentHint, pinView);
    }
    // Converts the failed id to its resource name, e.g. one ending in :id/pinView when only the
    // PIN view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
