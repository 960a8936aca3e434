/*
 * Gives typed access to the card header layout: a title, three icon images and two guidelines that
 * bound the content horizontally. Both inflate overloads inflate the card header layout and pass
 * its root to bind. bind looks up the six children in a fixed order and creates the binding only
 * if all of them exist. The first child it fails to find is named in the error it throws.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

public final class BcuiViewCardHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final ImageView iconScanCode;

  @NonNull
  public final ImageView iconSettings;

  @NonNull
  public final ImageView iconWarning;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final TextView title;

  /**
   * The guidelines are bound as fields like the visible views, so code can read or move them
   * through the binding.
   */
  private BcuiViewCardHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline endGuideline, @NonNull ImageView iconScanCode,
      @NonNull ImageView iconSettings, @NonNull ImageView iconWarning,
      @NonNull Guideline startGuideline, @NonNull TextView title) {
    this.rootView = rootView;
    this.endGuideline = endGuideline;
    this.iconScanCode = iconScanCode;
    this.iconSettings = iconSettings;
    this.iconWarning = iconWarning;
    this.startGuideline = startGuideline;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewCardHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewCardHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params; the view is
    // added only when attachToParent is true, and a null parent then fails.
    View root = inflater.inflate(R.layout.bcui_view_card_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewCardHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Each failed check breaks out of the block with id set to the view just searched for; for
    // example, a layout without iconWarning passes three checks and reports R.id.iconWarning.
    missingId: {
      id = R.id.endGuideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.iconScanCode;
      ImageView iconScanCode = ViewBindings.findChildViewById(rootView, id);
      if (iconScanCode == null) {
        break missingId;
      }

      id = R.id.iconSettings;
      ImageView iconSettings = ViewBindings.findChildViewById(rootView, id);
      if (iconSettings == null) {
        break missingId;
      }

      id = R.id.iconWarning;
      ImageView iconWarning = ViewBindings.findChildViewById(rootView, id);
      if (iconWarning == null) {
        break missingId;
      }

      // startGuideline is checked after all three icons, so a layout missing both startGuideline
      // and an icon reports the icon.
      id = R.id.startGuideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // even when all children were found.
      return new BcuiViewCardHeaderBinding((ConstraintLayout) rootView, endGuideline, iconScanCode,
          iconSettings, iconWarning, startGuideline, title);
    }
    // getResourceName gives the readable name of the failing id, so the exception shows which
    // child view the inflated layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
