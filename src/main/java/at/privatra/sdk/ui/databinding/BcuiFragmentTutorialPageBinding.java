/*
 * Gives typed access to one tutorial page: a title, a message, an image and a button container
 * under a LinearLayout root. inflate creates the layout and passes its root to bind, and bind can
 * wrap an existing tree. bind looks up the four children in a fixed order and throws on the first
 * one absent. tutorialPageRootContainer is not a child: bind sets it to the root itself, so it
 * always equals getRoot.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

/**
 * Holds the views of the bcui_fragment_tutorial_page layout.
 */
public final class BcuiFragmentTutorialPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  /**
   * Same object as rootView, assigned in bind after the child lookups rather than found by id.
   */
  @NonNull
  public final LinearLayout tutorialPageRootContainer;

  private BcuiFragmentTutorialPageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonContainer,
      @NonNull ImageView image, @NonNull TextView message, @NonNull TextView title,
      @NonNull LinearLayout tutorialPageRootContainer) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.image = image;
    this.message = message;
    this.title = title;
    this.tutorialPageRootContainer = tutorialPageRootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentTutorialPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentTutorialPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the call yields the page root.
    View root = inflater.inflate(R.layout.bcui_fragment_tutorial_page, parent, false);
    // A null parent with this flag true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentTutorialPageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // The lookup order decides the error: if buttonContainer is missing, image, message and
      // title are never searched.
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all four lookups passed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      LinearLayout tutorialPageRootContainer = (LinearLayout) rootView;

      // The root and tutorialPageRootContainer arguments are one and the same view.
      return new BcuiFragmentTutorialPageBinding((LinearLayout) rootView, buttonContainer, image, message, title,
          tutorialPageRootContainer);
    }
    // Names the failed id by resource name, e.g. one ending in :id/message when only the message
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
