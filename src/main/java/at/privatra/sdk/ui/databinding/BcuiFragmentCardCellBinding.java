/*
 * Wraps one card cell, a FrameLayout stacking five child views: the barcode, the card info, two
 * overlays and a waiting container. inflate builds the tree and passes the root to bind, which
 * resolves all five children by id before the private constructor runs. A binding therefore never
 * holds a null view, and callers reach each layer through the public final fields.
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

import at.privatra.sdk.ui.features.card.cardinfo.CardInfoView;
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayView;
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayView;
import at.privatra.sdk.ui.presentation.views.barcode.BarcodeView;

import at.privatra.sdk.ui.R;

/**
 * Holds the views of the bcui_fragment_card_cell layout.
 */
public final class BcuiFragmentCardCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BarcodeView barcodeView;

  @NonNull
  public final CardInfoView cardInfoView;

  @NonNull
  public final CardOverlayView cardOverlayView;

  @NonNull
  public final PaymentOverlayView paymentOverlayView;

  /**
   * A plain FrameLayout, unlike the other four children, which are this module's own view classes.
   */
  @NonNull
  public final FrameLayout waitingView;

  private BcuiFragmentCardCellBinding(@NonNull FrameLayout rootView, @NonNull BarcodeView barcodeView, @NonNull CardInfoView cardInfoView, @NonNull CardOverlayView cardOverlayView, @NonNull PaymentOverlayView paymentOverlayView, @NonNull FrameLayout waitingView) {
    this.rootView = rootView;
    this.barcodeView = barcodeView;
    this.cardInfoView = cardInfoView;
    this.cardOverlayView = cardOverlayView;
    this.paymentOverlayView = paymentOverlayView;
    this.waitingView = waitingView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentCardCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are ignored for want of a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentCardCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and then added by hand, so bind gets the cell root even when
    // attaching; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.bcui_fragment_card_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentCardCellBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run barcodeView, cardInfoView, cardOverlayView, paymentOverlayView, waitingView.
      // The first miss ends the search, so a layout lacking both overlays reports cardOverlayView.
      id = R.id.barcodeView;
      BarcodeView barcodeView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeView == null) {
        break missingId;
      }

      id = R.id.cardInfoView;
      CardInfoView cardInfoView = ViewBindings.findChildViewById(rootView, id);
      if (cardInfoView == null) {
        break missingId;
      }

      id = R.id.cardOverlayView;
      CardOverlayView cardOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (cardOverlayView == null) {
        break missingId;
      }

      id = R.id.paymentOverlayView;
      PaymentOverlayView paymentOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (paymentOverlayView == null) {
        break missingId;
      }

      id = R.id.waitingView;
      FrameLayout waitingView = ViewBindings.findChildViewById(rootView, id);
      if (waitingView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws a ClassCastException.
      return new BcuiFragmentCardCellBinding((FrameLayout) rootView, barcodeView, cardInfoView, cardOverlayView, paymentOverlayView, waitingView);
    }
    // getResourceName renders the failed id as its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
