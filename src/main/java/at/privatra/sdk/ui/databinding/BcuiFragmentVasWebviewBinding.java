/*
 * Gives typed access to a VAS screen whose FrameLayout root holds a single VasWebView. inflate
 * builds the bcui_oldui_fragment_vas_webview layout, so the resource name differs from the class
 * name, and passes the root to bind. With only one child, bind does a single lookup and throws
 * right away if it is missing, without the labelled block the other bindings use.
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
import at.privatra.sdk.ui.features.vas.VasWebView;

/**
 * Holds the views of the older VAS screen's layout (bcui_oldui_fragment_vas_webview).
 */
public final class BcuiFragmentVasWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VasWebView webView;

  private BcuiFragmentVasWebviewBinding(@NonNull FrameLayout rootView, @NonNull VasWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentVasWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentVasWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the new root is returned; attaching is done separately when asked.
    View root = inflater.inflate(R.layout.bcui_oldui_fragment_vas_webview, parent, false);
    // Needs a non-null parent when true, since addView is called on it unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentVasWebviewBinding bind(@NonNull View rootView) {
    // Only one id is ever tried, so any error from this method names webView.
    int id = R.id.webView;
    VasWebView webView = ViewBindings.findChildViewById(rootView, id);
    if (webView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout; any other type throws ClassCastException here.
    return new BcuiFragmentVasWebviewBinding((FrameLayout) rootView, webView);
  }
}
