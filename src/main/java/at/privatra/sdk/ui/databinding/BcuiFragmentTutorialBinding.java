/*
 * Gives typed access to the tutorial screen, whose layout consists of a single ViewPager2 that is
 * the root. bind does no child lookups: it casts the root to ViewPager2 and stores that same
 * object as both the root and viewPager.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import at.privatra.sdk.ui.R;

/**
 * Holds the views of the bcui_fragment_tutorial layout; its root is the pager.
 */
public final class BcuiFragmentTutorialBinding implements ViewBinding {
  @NonNull
  private final ViewPager2 rootView;

  @NonNull
  public final ViewPager2 viewPager;

  private BcuiFragmentTutorialBinding(@NonNull ViewPager2 rootView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ViewPager2 getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the pager itself is returned; parent, if any, supplies only layout
    // params.
    View root = inflater.inflate(R.layout.bcui_fragment_tutorial, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentTutorialBinding bind(@NonNull View rootView) {
    // Fails with a message naming the argument when rootView is null, before the cast is
    // attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the root is not a ViewPager2; there is no per-id error
    // here.
    ViewPager2 viewPager = (ViewPager2) rootView;
    // Both fields get the same pager, so getRoot and viewPager always refer to one object.
    return new BcuiFragmentTutorialBinding(viewPager, viewPager);
  }
}
