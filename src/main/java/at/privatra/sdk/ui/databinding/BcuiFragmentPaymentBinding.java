/*
 * Gives typed access to the payment screen: a card header view, three frames for a custom header,
 * a footer and a nested fragment, and a test environment label, all under a LinearLayout root.
 * inflate creates the layout and passes its root to bind, and bind can wrap a tree inflated
 * elsewhere. bind looks up the five children in a fixed order and throws at the first missing one,
 * so every field of a returned binding is non-null. The frames are only exposed here; what is
 * placed in them is decided by the code using this binding.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderView;

/**
 * Holds the views of the bcui_fragment_payment layout.
 */
public final class BcuiFragmentPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardHeaderView cardHeader;

  @NonNull
  public final FrameLayout customHeaderContainer;

  @NonNull
  public final FrameLayout footerContainer;

  /**
   * Container a caller can place a fragment into; the binding only hands out the frame.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView testEnvironment;

  private BcuiFragmentPaymentBinding(@NonNull LinearLayout rootView, @NonNull CardHeaderView cardHeader,
      @NonNull FrameLayout customHeaderContainer, @NonNull FrameLayout footerContainer,
      @NonNull FrameLayout fragmentContainer, @NonNull TextView testEnvironment) {
    this.rootView = rootView;
    this.cardHeader = cardHeader;
    this.customHeaderContainer = customHeaderContainer;
    this.footerContainer = footerContainer;
    this.fragmentContainer = fragmentContainer;
    this.testEnvironment = testEnvironment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the new root, not the parent.
    View root = inflater.inflate(R.layout.bcui_fragment_payment, parent, false);
    // Needs a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentPaymentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // cardHeader is looked up first, so if it is absent the error names it even when later views
      // are absent too.
      id = R.id.cardHeader;
      CardHeaderView cardHeader = ViewBindings.findChildViewById(rootView, id);
      if (cardHeader == null) {
        break missingId;
      }

      id = R.id.customHeaderContainer;
      FrameLayout customHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (customHeaderContainer == null) {
        break missingId;
      }

      id = R.id.footerContainer;
      FrameLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // Checked last; with the earlier four present and this label missing, id is
      // R.id.testEnvironment when the break happens.
      id = R.id.testEnvironment;
      TextView testEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (testEnvironment == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // have passed.
      return new BcuiFragmentPaymentBinding((LinearLayout) rootView, cardHeader, customHeaderContainer,
          footerContainer, fragmentContainer, testEnvironment);
    }
    // Turns the failed id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
