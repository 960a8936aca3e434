/*
 * Gives typed access to the info card layout: a barcode image, a button and a message text. Both
 * inflate overloads pass the inflated root to bind. bind checks the three children in order and
 * builds the binding only when all are present, so every field is non-null.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

import com.google.android.material.button.MaterialButton;

public final class BcuiViewCardInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView barcode;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TextView message;

  private BcuiViewCardInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView barcode,
      @NonNull MaterialButton button, @NonNull TextView message) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.button = button;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewCardInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent overload returns a detached root with no parent layout params; the caller
    // decides where to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewCardInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false returns the layout root rather than the parent;
    // addView runs only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.bcui_view_card_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewCardInfoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Lookups stop at the first absent view, with id left pointing at it; for example, a missing
    // button reports R.id.button and message is never searched.
    missingId: {
      id = R.id.barcode;
      ImageView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after the lookups, so a root of the wrong type fails
      // with ClassCastException.
      return new BcuiViewCardInfoBinding((ConstraintLayout) rootView, barcode, button, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
