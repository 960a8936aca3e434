/*
 * Gives typed access to the settings screen, two RecyclerViews for card items and wallet items
 * under a LinearLayout root. inflate creates the layout and passes the root to bind, and bind can
 * wrap a tree inflated elsewhere. bind resolves cardItems before walletItems and throws on the
 * first one missing, so both lists are always present in a returned binding.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

/**
 * Holds the views of the bcui_fragment_settings layout.
 */
public final class BcuiFragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView cardItems;

  @NonNull
  public final RecyclerView walletItems;

  private BcuiFragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView cardItems, @NonNull RecyclerView walletItems) {
    this.rootView = rootView;
    this.cardItems = cardItems;
    this.walletItems = walletItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the new root comes back; attaching follows only when requested.
    View root = inflater.inflate(R.layout.bcui_fragment_settings, parent, false);
    // A true flag needs a non-null parent, since addView is called unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentSettingsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // If both lists are absent, only cardItems is reported, because the break skips the second
      // lookup.
      id = R.id.cardItems;
      RecyclerView cardItems = ViewBindings.findChildViewById(rootView, id);
      if (cardItems == null) {
        break missingId;
      }

      id = R.id.walletItems;
      RecyclerView walletItems = ViewBindings.findChildViewById(rootView, id);
      if (walletItems == null) {
        break missingId;
      }

      // Succeeds only for a LinearLayout root; otherwise the cast throws ClassCastException.
      return new BcuiFragmentSettingsBinding((LinearLayout) rootView, cardItems, walletItems);
    }
    // id holds the failed id, shown by its package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
