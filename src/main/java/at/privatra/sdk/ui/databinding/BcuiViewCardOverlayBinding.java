/*
 * Gives typed access to the card overlay layout: a title, a message, primary and secondary
 * buttons, and an inner container found under the id root. Both inflate overloads hand the
 * inflated view to bind. bind looks up the five children in a fixed order and builds the binding
 * only when all of them are present. If a child is missing, it throws with that child's resource
 * name.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

import com.google.android.material.button.MaterialButton;

public final class BcuiViewCardOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton overlayButtonPrimary;

  @NonNull
  public final MaterialButton overlayButtonSecondary;

  @NonNull
  public final TextView overlayMessage;

  @NonNull
  public final TextView overlayTitle;

  /**
   * This is looked up by R.id.root under the outer view, unlike rootView, which is the view passed
   * to bind and is returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout root;

  private BcuiViewCardOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton overlayButtonPrimary,
      @NonNull MaterialButton overlayButtonSecondary, @NonNull TextView overlayMessage,
      @NonNull TextView overlayTitle, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.overlayButtonPrimary = overlayButtonPrimary;
    this.overlayButtonSecondary = overlayButtonSecondary;
    this.overlayMessage = overlayMessage;
    this.overlayTitle = overlayTitle;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewCardOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewCardOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The local root here is the inflated outer view, not the root field; the parent only supplies
    // layout params unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.bcui_view_card_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewCardOverlayBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Each lookup sets id first, so a break carries the failing view's id; for example, a missing
    // overlayTitle passes three checks and reports R.id.overlayTitle.
    missingId: {
      id = R.id.overlayButtonPrimary;
      MaterialButton overlayButtonPrimary = ViewBindings.findChildViewById(rootView, id);
      if (overlayButtonPrimary == null) {
        break missingId;
      }

      id = R.id.overlayButtonSecondary;
      MaterialButton overlayButtonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (overlayButtonSecondary == null) {
        break missingId;
      }

      id = R.id.overlayMessage;
      TextView overlayMessage = ViewBindings.findChildViewById(rootView, id);
      if (overlayMessage == null) {
        break missingId;
      }

      id = R.id.overlayTitle;
      TextView overlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (overlayTitle == null) {
        break missingId;
      }

      // The inner container is checked last, so if it and any earlier view are both missing, the
      // earlier one is reported.
      id = R.id.root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // The outer view is cast to ConstraintLayout only after all five lookups succeed; a root of
      // another type throws ClassCastException here.
      return new BcuiViewCardOverlayBinding((ConstraintLayout) rootView, overlayButtonPrimary,
          overlayButtonSecondary, overlayMessage, overlayTitle, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
