/*
 * Wraps the payment overlay payment layout, whose ConstraintLayout root holds these views: the
 * amount, header and message texts, an icon, a loading container, the confirmButton SwipeButton
 * and the reloadButton MaterialButton. Both inflate overloads end in bind. bind resolves the seven
 * children one by one in declaration order and throws on the first one it cannot find. The binding
 * is created only when every child exists, so its non-null fields never hold null.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.libraries.com.ebanx.SwipeButton;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of the bcui_view_payment_overlay_payment layout.
 */
public final class BcuiViewPaymentOverlayPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amount;

  /**
   * Typed as the bundled SwipeButton, so the layout's view with this id must be that class or a
   * subclass for the generic lookup in bind to assign.
   */
  @NonNull
  public final SwipeButton confirmButton;

  @NonNull
  public final TextView headerMessage;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout loadingContainerOverlayPayment;

  @NonNull
  public final TextView message;

  @NonNull
  public final MaterialButton reloadButton;

  private BcuiViewPaymentOverlayPaymentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amount, @NonNull SwipeButton confirmButton, @NonNull TextView headerMessage, @NonNull ImageView icon, @NonNull FrameLayout loadingContainerOverlayPayment, @NonNull TextView message, @NonNull MaterialButton reloadButton) {
    this.rootView = rootView;
    this.amount = amount;
    this.confirmButton = confirmButton;
    this.headerMessage = headerMessage;
    this.icon = icon;
    this.loadingContainerOverlayPayment = loadingContainerOverlayPayment;
    this.message = message;
    this.reloadButton = reloadButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewPaymentOverlayPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewPaymentOverlayPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when attaching, so the root returned is the inflated
    // layout rather than the parent; it is added to the parent afterwards.
    View root = inflater.inflate(R.layout.bcui_view_payment_overlay_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewPaymentOverlayPaymentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Children are checked in declaration order; with amount and reloadButton both missing, the
      // message names amount.
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      SwipeButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.headerMessage;
      TextView headerMessage = ViewBindings.findChildViewById(rootView, id);
      if (headerMessage == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.loadingContainerOverlayPayment;
      FrameLayout loadingContainerOverlayPayment = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainerOverlayPayment == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      MaterialButton reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      // All seven lookups passed; the root is cast to ConstraintLayout, which throws
      // ClassCastException if the layout root is another type.
      return new BcuiViewPaymentOverlayPaymentBinding((ConstraintLayout) rootView, amount, confirmButton, headerMessage, icon, loadingContainerOverlayPayment, message, reloadButton);
    }
    // id still holds the id of the lookup that failed, since each step stores its id before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
