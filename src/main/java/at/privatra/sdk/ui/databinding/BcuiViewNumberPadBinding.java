/*
 * Gives typed access to the number pad view: ten digit buttons, a biometrics button, a clear
 * button and a bubbles row, under a ConstraintLayout root. inflate builds the layout and passes
 * its root to bind, and bind can also wrap an existing tree. bind first takes the root itself as
 * numberPadView, then searches the thirteen children in a fixed order and throws on the first one
 * missing, so a returned binding has every field set. The binding wires no clicks; it only hands
 * the buttons to the code that uses it.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of the bcui_view_number_pad layout.
 */
public final class BcuiViewNumberPadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, taken from the root in bind rather than looked up by id.
   */
  @NonNull
  public final ConstraintLayout numberPadView;

  /**
   * LinearLayout row found by the id bubblesView; the binding only exposes it.
   */
  @NonNull
  public final LinearLayout bubblesView;

  /**
   * Each digit button has its own field, button0 to button9, matched by id to the digit in its
   * name.
   */
  @NonNull
  public final MaterialButton button0;

  @NonNull
  public final MaterialButton button1;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final MaterialButton button3;

  @NonNull
  public final MaterialButton button4;

  @NonNull
  public final MaterialButton button5;

  @NonNull
  public final MaterialButton button6;

  @NonNull
  public final MaterialButton button7;

  @NonNull
  public final MaterialButton button8;

  @NonNull
  public final MaterialButton button9;

  /**
   * Looked up like the digits and required, so the layout must contain it even when a caller does
   * not use it.
   */
  @NonNull
  public final MaterialButton buttonBiometrics;

  @NonNull
  public final MaterialButton buttonClear;

  private BcuiViewNumberPadBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout numberPadView, @NonNull LinearLayout bubblesView, @NonNull MaterialButton button0, @NonNull MaterialButton button1, @NonNull MaterialButton button2, @NonNull MaterialButton button3, @NonNull MaterialButton button4, @NonNull MaterialButton button5, @NonNull MaterialButton button6, @NonNull MaterialButton button7, @NonNull MaterialButton button8, @NonNull MaterialButton button9, @NonNull MaterialButton buttonBiometrics, @NonNull MaterialButton buttonClear) {
    this.rootView = rootView;
    this.numberPadView = numberPadView;
    this.bubblesView = bubblesView;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.buttonBiometrics = buttonBiometrics;
    this.buttonClear = buttonClear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiViewNumberPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiViewNumberPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the pad's root is returned, not the parent.
    View root = inflater.inflate(R.layout.bcui_view_number_pad, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiViewNumberPadBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Cast happens before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any missing child could be reported.
      ConstraintLayout numberPadView = (ConstraintLayout) rootView;

      // Lookups run bubblesView, then button0 through button9, then buttonBiometrics, then
      // buttonClear; e.g. if button3 and buttonClear are both missing, id is R.id.button3 at the
      // break and only button3 is reported.
      id = R.id.bubblesView;
      LinearLayout bubblesView = ViewBindings.findChildViewById(rootView, id);
      if (bubblesView == null) {
        break missingId;
      }

      id = R.id.button0;
      MaterialButton button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button1;
      MaterialButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      MaterialButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      MaterialButton button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      MaterialButton button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      MaterialButton button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      MaterialButton button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      MaterialButton button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      MaterialButton button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      // The biometrics and clear buttons are checked after all ten digits, so a missing digit
      // hides a missing buttonBiometrics or buttonClear from the message.
      id = R.id.buttonBiometrics;
      MaterialButton buttonBiometrics = ViewBindings.findChildViewById(rootView, id);
      if (buttonBiometrics == null) {
        break missingId;
      }

      id = R.id.buttonClear;
      MaterialButton buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      // The root is passed both as rootView and as numberPadView, so the two fields always refer
      // to the same layout.
      return new BcuiViewNumberPadBinding((ConstraintLayout) rootView, numberPadView, bubblesView, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonBiometrics, buttonClear);
    }
    // Reports whichever id failed, by its package:type/entry name, e.g. a missing button7 gives a
    // name ending in :id/button7.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
