/*
 * Wraps the payment overlay message layout: a ConstraintLayout root with header and footer texts,
 * an icon and a loading container. Both inflate overloads end in bind. bind looks up the four
 * children in the order footer, header, icon, loading container and stops at the first one absent.
 * The binding is built only when all four are found; otherwise a NullPointerException names that
 * id.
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

/**
 * Holds the views of the bcui_view_payment_overlay_message layout.
 */
public final class BcuiViewPaymentOverlayMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView footerMessage;

  @NonNull
  public final TextView headerMessage;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout loadingContainer;

  private BcuiViewPaymentOverlayMessageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView footerMessage, @NonNull TextView headerMessage, @NonNull ImageView icon, @NonNull FrameLayout loadingContainer) {
    this.rootView = rootView;
    this.footerMessage = footerMessage;
    this.headerMessage = headerMessage;
    this.icon = icon;
    this.loadingContainer = loadingContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewPaymentOverlayMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewPaymentOverlayMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bcui_view_payment_overlay_message, parent, false);
    if (attachToParent) {
      // Added by hand only when asked, after inflating detached with the parent only supplying
      // layout params.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewPaymentOverlayMessageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing: with both texts
      // absent, footerMessage is named.
      id = R.id.footerMessage;
      TextView footerMessage = ViewBindings.findChildViewById(rootView, id);
      if (footerMessage == null) {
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

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all four lookups succeed.
      return new BcuiViewPaymentOverlayMessageBinding((ConstraintLayout) rootView, footerMessage, headerMessage, icon, loadingContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
