/*
 * Gives typed access to the views of the Alipay web view layout. Both inflate overloads load the
 * layout and pass its root to bind, which looks up the one required child by id and builds the
 * binding. A missing child makes bind throw a NullPointerException naming the id, and a root that
 * is not a FrameLayout fails the cast.
 */
package at.privatra.sdk.bluecodesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import at.privatra.sdk.bluecodesdk.features.webview.alipay.AlipayWebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.bluecodesdk.R;

/** Binds the views of R.layout.bcui_fragment_alipay_webview. */
public final class BcuiFragmentAlipayWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AlipayWebView webView;

  private BcuiFragmentAlipayWebviewBinding(@NonNull FrameLayout rootView, @NonNull AlipayWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentAlipayWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentAlipayWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; it is added to parent here instead. attachToParent
    // true therefore needs a non-null parent, and the binding always wraps the layout's own root.
    View root = inflater.inflate(R.layout.bcui_fragment_alipay_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentAlipayWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.webView;
      // A view with this id but of another class fails with ClassCastException at this assignment
      // rather than yielding null.
      AlipayWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new BcuiFragmentAlipayWebviewBinding((FrameLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
