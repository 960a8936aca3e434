/*
 * Gives typed access to the card container screen: a pager, a tab strip inside its own frame, a
 * spacer, and back, cancel and forward buttons, all under a LinearLayout root. A caller either
 * calls inflate, which builds the layout and passes its root to bind, or calls bind on a view tree
 * it has already inflated. bind looks up each child by id in a fixed order and stops at the first
 * one that is absent, so a binding it returns always has every field set. The binding only holds
 * view references and keeps no other state.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import at.privatra.sdk.ui.R;

/**
 * Holds the views of the bcui_fragment_card_container layout.
 */
public final class BcuiFragmentCardContainerBinding implements ViewBinding {
  /**
   * Root of the inflated layout, handed out by getRoot; it is the view a fragment would return as
   * its content view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button forwardButton;

  @NonNull
  public final View indicatorInvisibleSpacer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final FrameLayout tabLayoutContainer;

  @NonNull
  public final ViewPager2 viewPager;

  private BcuiFragmentCardContainerBinding(@NonNull LinearLayout rootView, @NonNull Button backButton, @NonNull Button cancelButton, @NonNull Button forwardButton, @NonNull View indicatorInvisibleSpacer, @NonNull TabLayout tabLayout, @NonNull FrameLayout tabLayoutContainer, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.forwardButton = forwardButton;
    this.indicatorInvisibleSpacer = indicatorInvisibleSpacer;
    this.tabLayout = tabLayout;
    this.tabLayoutContainer = tabLayoutContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentCardContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentCardContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the new root rather than the parent; parent only
    // supplies layout params here, and attaching is left to the step below.
    View root = inflater.inflate(R.layout.bcui_fragment_card_container, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentCardContainerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Each lookup stores its id in id before searching, so on a miss the break leaves id naming
    // that view; e.g. if backButton is found but cancelButton is not, id is R.id.cancelButton and
    // the later lookups never run.
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      Button forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.indicatorInvisibleSpacer;
      View indicatorInvisibleSpacer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorInvisibleSpacer == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tabLayoutContainer;
      FrameLayout tabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and throws ClassCastException
      // otherwise, even when all children were found.
      return new BcuiFragmentCardContainerBinding((LinearLayout) rootView, backButton, cancelButton, forwardButton, indicatorInvisibleSpacer, tabLayout, tabLayoutContainer, viewPager);
    }
    // getResourceName turns the failed id into package:type/entry form, so a missing cancelButton
    // is reported with a name ending in :id/cancelButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
