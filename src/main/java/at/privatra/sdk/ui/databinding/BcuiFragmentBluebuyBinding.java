/*
 * Wraps the Bluetooth vending screen layout, a FrameLayout root holding two FrameLayout
 * containers. inflate builds the tree and hands the root to bind, which finds both containers by
 * id. bind then either returns a binding or throws, naming the missing id. The private constructor
 * keeps both container fields non-null.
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

/**
 * Holds the views of the bcui_fragment_bluebuy layout.
 */
public final class BcuiFragmentBluebuyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout loadingContainer;

  private BcuiFragmentBluebuyBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout loadingContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.loadingContainer = loadingContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentBluebuyBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent; the caller attaches the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentBluebuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand, so the parent supplies LayoutParams while bind
    // still receives the screen root; parent must be non-null when attaching.
    View root = inflater.inflate(R.layout.bcui_fragment_bluebuy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentBluebuyBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the throw below can name the container that was
    // not found.
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      return new BcuiFragmentBluebuyBinding((FrameLayout) rootView, fragmentContainer, loadingContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
