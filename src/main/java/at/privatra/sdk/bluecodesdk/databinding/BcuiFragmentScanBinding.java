/*
 * Gives typed access to the views of the scan layout, which holds a barcode preview, an info text
 * and close and flash controls. inflate loads the layout and calls bind, which resolves the four
 * required children in field order and builds the binding around the FrameLayout root. The first
 * child not found is reported by its resource name in a NullPointerException.
 */
package at.privatra.sdk.bluecodesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.bluecodesdk.R;

/** Binds the views of R.layout.bcui_fragment_scan. */
public final class BcuiFragmentScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView flashButton;

  @NonNull
  public final TextView info;

  @NonNull
  public final DecoratedBarcodeView preview;

  private BcuiFragmentScanBinding(@NonNull FrameLayout rootView, @NonNull ImageButton closeButton, @NonNull ImageView flashButton, @NonNull TextView info, @NonNull DecoratedBarcodeView preview) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.flashButton = flashButton;
    this.info = info;
    this.preview = preview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentScanBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by addView below rather than by the inflater, so attachToParent true
    // must come with a parent.
    View root = inflater.inflate(R.layout.bcui_fragment_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentScanBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the view currently being looked up, so breaking out here leads the code
    // below to the one that was missing.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.flashButton;
      // The lookup casts at assignment, so this view may be any ImageView subclass; a view of
      // another type with this id throws ClassCastException.
      ImageView flashButton = ViewBindings.findChildViewById(rootView, id);
      if (flashButton == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // Example: with both info and preview absent, only info is named, since the search stops at
      // the first gap.
      id = R.id.preview;
      DecoratedBarcodeView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      return new BcuiFragmentScanBinding((FrameLayout) rootView, closeButton, flashButton, info, preview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
