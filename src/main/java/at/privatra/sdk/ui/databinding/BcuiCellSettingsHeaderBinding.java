/*
 * Wraps the settings list header, whose root is a LinearLayout holding two text views. inflate
 * builds the layout and passes its root to bind, which resolves both children by id. Only a
 * complete set reaches the private constructor, so displayName and uniqueId are never null on a
 * binding.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

/**
 * Holds the views of the bcui_cell_settings_header layout.
 */
public final class BcuiCellSettingsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView uniqueId;

  private BcuiCellSettingsHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView displayName, @NonNull TextView uniqueId) {
    this.rootView = rootView;
    this.displayName = displayName;
    this.uniqueId = uniqueId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiCellSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiCellSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bcui_cell_settings_header, parent, false);
    // attachToParent true requires a non-null parent; the view is added after inflation so bind
    // sees the header root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiCellSettingsHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      // uniqueId is checked only after displayName was found, so when both are absent the error
      // names displayName.
      id = R.id.uniqueId;
      TextView uniqueId = ViewBindings.findChildViewById(rootView, id);
      if (uniqueId == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with a ClassCastException.
      return new BcuiCellSettingsHeaderBinding((LinearLayout) rootView, displayName, uniqueId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
