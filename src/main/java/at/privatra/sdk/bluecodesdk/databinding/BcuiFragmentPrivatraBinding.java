/*
 * Gives typed access to the views of the main Privatra layout, whose root is a CoordinatorLayout.
 * inflate loads the layout and hands it to bind, which looks up the six required children in field
 * order and builds the binding only when every one is found. The first child missing stops the
 * search, and its resource name goes into a NullPointerException.
 */
package at.privatra.sdk.bluecodesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import com.google.android.material.card.MaterialCardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.bluecodesdk.R;

/** Binds the views of R.layout.bcui_fragment_privatra. */
public final class BcuiFragmentPrivatraBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View dragHandleView;

  @NonNull
  public final FrameLayout footerContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout headerContainer;

  @NonNull
  public final MaterialCardView vasContainer;

  @NonNull
  public final FragmentContainerView vasWebView;

  private BcuiFragmentPrivatraBinding(@NonNull CoordinatorLayout rootView, @NonNull View dragHandleView, @NonNull FrameLayout footerContainer, @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout headerContainer, @NonNull MaterialCardView vasContainer, @NonNull FragmentContainerView vasWebView) {
    this.rootView = rootView;
    this.dragHandleView = dragHandleView;
    this.footerContainer = footerContainer;
    this.fragmentContainer = fragmentContainer;
    this.headerContainer = headerContainer;
    this.vasContainer = vasContainer;
    this.vasWebView = vasWebView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentPrivatraBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are not applied, since there is no container
    // to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentPrivatraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation; with attachToParent true it is added to parent
    // just below, which then must not be null.
    View root = inflater.inflate(R.layout.bcui_fragment_privatra, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentPrivatraBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before looking up the view, so the code after this block reports
    // exactly the view that was absent.
    missingId: {
      id = R.id.dragHandleView;
      // Typed as plain View, so any view class carrying this id is accepted.
      View dragHandleView = ViewBindings.findChildViewById(rootView, id);
      if (dragHandleView == null) {
        break missingId;
      }

      id = R.id.footerContainer;
      FrameLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      // Example of the order: if both fragmentContainer and vasWebView were missing, the message
      // would name fragmentContainer, because the lookups stop at the first gap.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.vasContainer;
      MaterialCardView vasContainer = ViewBindings.findChildViewById(rootView, id);
      if (vasContainer == null) {
        break missingId;
      }

      id = R.id.vasWebView;
      // Here the view must really be a FragmentContainerView, since the cast at assignment throws
      // ClassCastException for any other class.
      FragmentContainerView vasWebView = ViewBindings.findChildViewById(rootView, id);
      if (vasWebView == null) {
        break missingId;
      }

      // The layout's top view must be a CoordinatorLayout for this cast to succeed.
      return new BcuiFragmentPrivatraBinding((CoordinatorLayout) rootView, dragHandleView, footerContainer, fragmentContainer, headerContainer, vasContainer, vasWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
