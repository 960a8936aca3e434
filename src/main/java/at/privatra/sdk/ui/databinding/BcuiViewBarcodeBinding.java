/*
 * Gives typed access to the barcode layout: the barcode image, its text, a card wrapper, a logo
 * image, a label and an inner text layout. Both inflate overloads inflate the barcode layout and
 * pass its root to bind. bind resolves the six children in declaration order and builds the
 * binding only when all of them are found. If any child is missing, it throws a
 * NullPointerException naming that child's resource id.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

public final class BcuiViewBarcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView barcode;

  @NonNull
  public final TextView barcodeText;

  @NonNull
  public final CardView barcodeWrapper;

  @NonNull
  public final ImageView privatraLogo;

  @NonNull
  public final TextView showBarcodeText;

  @NonNull
  public final ConstraintLayout textLayout;

  /**
   * Private, so bind is the only way to get an instance, and each field has passed bind's null
   * check.
   */
  private BcuiViewBarcodeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView barcode,
      @NonNull TextView barcodeText, @NonNull CardView barcodeWrapper,
      @NonNull ImageView privatraLogo, @NonNull TextView showBarcodeText,
      @NonNull ConstraintLayout textLayout) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.barcodeText = barcodeText;
    this.barcodeWrapper = barcodeWrapper;
    this.privatraLogo = privatraLogo;
    this.showBarcodeText = showBarcodeText;
    this.textLayout = textLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params even when it is not attached; attaching is a
    // separate addView step that needs a non-null parent.
    View root = inflater.inflate(R.layout.bcui_view_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewBarcodeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // id is reassigned before each lookup. If, for example, barcodeWrapper is missing, barcode and
    // barcodeText pass, the third check breaks, and id still holds R.id.barcodeWrapper for the
    // message.
    missingId: {
      id = R.id.barcode;
      ImageView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcodeText;
      TextView barcodeText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeText == null) {
        break missingId;
      }

      id = R.id.barcodeWrapper;
      CardView barcodeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (barcodeWrapper == null) {
        break missingId;
      }

      id = R.id.privatraLogo;
      ImageView privatraLogo = ViewBindings.findChildViewById(rootView, id);
      if (privatraLogo == null) {
        break missingId;
      }

      id = R.id.showBarcodeText;
      TextView showBarcodeText = ViewBindings.findChildViewById(rootView, id);
      if (showBarcodeText == null) {
        break missingId;
      }

      // textLayout is a nested ConstraintLayout found as a child. It is separate from the outer
      // root, which is never looked up by id.
      id = R.id.textLayout;
      ConstraintLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout happens only after all six lookups; a root of another
      // type throws ClassCastException here.
      return new BcuiViewBarcodeBinding((ConstraintLayout) rootView, barcode, barcodeText,
          barcodeWrapper, privatraLogo, showBarcodeText, textLayout);
    }
    // Reached only through a break, so id always names the first child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
