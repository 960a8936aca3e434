/*
 * Binds the bcui_dialog layout to typed fields. inflate builds the view tree from the layout
 * resource and passes it to bind. bind finds the two FrameLayout children by id and stores them,
 * with the ConstraintLayout root, in final fields. Callers then use container and loadingContainer
 * directly instead of looking the views up again.
 */
package at.privatra.sdk.bluecodesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.bluecodesdk.R;

public final class BcuiDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout loadingContainer;

  private BcuiDialogBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container,
      @NonNull FrameLayout loadingContainer) {
    this.rootView = rootView;
    this.container = container;
    this.loadingContainer = loadingContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("NullableProblems")
  @NonNull
  public static BcuiDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout params still come from the parent and the tree can
    // be checked by bind after the optional addView.
    @SuppressWarnings("NullableProblems") View root = inflater.inflate(R.layout.bcui_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiDialogBinding bind(@NonNull View rootView) {
    @NonNull
    int id;
    // Each step sets id before it searches, so a break out of this labeled block leaves id holding
    // the first view not found, and later ids are not checked.
    missingId: {
      id = R.id.container;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      // The cast needs the layout's top-level view to be a ConstraintLayout; any other type throws
      // ClassCastException here.
      return new BcuiDialogBinding((ConstraintLayout) rootView, container, loadingContainer);
    }
    // getResourceName turns the numeric id into a name such as package:id/loadingContainer, so the
    // message names the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
