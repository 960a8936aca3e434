/*
 * Wraps the payment overlay layout, a FrameLayout root holding a message view and a payment view.
 * Both inflate overloads end in bind. bind looks up each required child by id in a fixed order and
 * either builds the binding or throws, naming the first id it could not find.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.features.card.paymentoverlay.message.PaymentOverlayMessageView;
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayPaymentView;

/**
 * Holds the views of the bcui_view_payment_overlay layout.
 */
public final class BcuiViewPaymentOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PaymentOverlayMessageView messageView;

  @NonNull
  public final PaymentOverlayPaymentView paymentView;

  private BcuiViewPaymentOverlayBinding(@NonNull FrameLayout rootView, @NonNull PaymentOverlayMessageView messageView, @NonNull PaymentOverlayPaymentView paymentView) {
    this.rootView = rootView;
    this.messageView = messageView;
    this.paymentView = paymentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewPaymentOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewPaymentOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even with attachToRoot false so the inflater builds layout params
    // suited to it; attaching is done by hand below when asked.
    View root = inflater.inflate(R.layout.bcui_view_payment_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewPaymentOverlayBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.messageView;
      PaymentOverlayMessageView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.paymentView;
      PaymentOverlayPaymentView paymentView = ViewBindings.findChildViewById(rootView, id);
      if (paymentView == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException after both children were found.
      return new BcuiViewPaymentOverlayBinding((FrameLayout) rootView, messageView, paymentView);
    }
    // Reached only by a break, so id holds the first missing child's id; if messageView is absent,
    // paymentView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
