/*
 * Gives typed access to the welcome screen layout: a finish button, instruction texts with their
 * step bubbles and containers, a scroll container, a title and a video view. Both inflate
 * overloads inflate the welcome layout and pass its root to bind. bind looks up the twelve child
 * views in a fixed order and builds the binding only after all of them are found. The root
 * container field is the root view itself, so it is not looked up.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

import com.google.android.material.button.MaterialButton;

public final class BcuiFragmentWelcomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonFinish;

  @NonNull
  public final TextView instructionsBottom;

  @NonNull
  public final TextView instructionsStep1;

  @NonNull
  public final TextView instructionsStep1Bubble;

  @NonNull
  public final LinearLayout instructionsStep1Container;

  @NonNull
  public final TextView instructionsStep2;

  @NonNull
  public final TextView instructionsStep2Bubble;

  @NonNull
  public final LinearLayout instructionsStep2Container;

  @NonNull
  public final TextView instructionsTitle;

  @NonNull
  public final TextView messageTop;

  @NonNull
  public final ScrollView scrollViewContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final VideoView video;

  /**
   * Holds the same object that getRoot returns, cast rather than searched for, so it is present
   * whenever bind succeeds.
   */
  @NonNull
  public final ConstraintLayout welcomeRootContainer;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is null.
   * Arguments are positional, so swapping two views of the same type, such as two TextViews, still
   * compiles but binds the wrong field.
   */
  private BcuiFragmentWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonFinish, @NonNull TextView instructionsBottom,
      @NonNull TextView instructionsStep1, @NonNull TextView instructionsStep1Bubble,
      @NonNull LinearLayout instructionsStep1Container, @NonNull TextView instructionsStep2,
      @NonNull TextView instructionsStep2Bubble, @NonNull LinearLayout instructionsStep2Container,
      @NonNull TextView instructionsTitle, @NonNull TextView messageTop,
      @NonNull ScrollView scrollViewContainer, @NonNull TextView title, @NonNull VideoView video,
      @NonNull ConstraintLayout welcomeRootContainer) {
    this.rootView = rootView;
    this.buttonFinish = buttonFinish;
    this.instructionsBottom = instructionsBottom;
    this.instructionsStep1 = instructionsStep1;
    this.instructionsStep1Bubble = instructionsStep1Bubble;
    this.instructionsStep1Container = instructionsStep1Container;
    this.instructionsStep2 = instructionsStep2;
    this.instructionsStep2Bubble = instructionsStep2Bubble;
    this.instructionsStep2Container = instructionsStep2Container;
    this.instructionsTitle = instructionsTitle;
    this.messageTop = messageTop;
    this.scrollViewContainer = scrollViewContainer;
    this.title = title;
    this.video = video;
    this.welcomeRootContainer = welcomeRootContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a container; callers that
    // add it to a parent later must rely on that parent's defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attach is false lets the inflater size the root for that parent;
    // addView then runs only on request, and it fails if the flag is true but the parent is null.
    View root = inflater.inflate(R.layout.bcui_fragment_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentWelcomeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still
    // holding the missing view's id. For example, if only title is absent, the first eleven
    // lookups pass, the twelfth breaks, and the message names R.id.title.
    missingId: {
      // Lookups stop at the first miss, so when several views are absent only the earliest one in
      // this order is reported.
      id = R.id.buttonFinish;
      MaterialButton buttonFinish = ViewBindings.findChildViewById(rootView, id);
      if (buttonFinish == null) {
        break missingId;
      }

      id = R.id.instructions_bottom;
      TextView instructionsBottom = ViewBindings.findChildViewById(rootView, id);
      if (instructionsBottom == null) {
        break missingId;
      }

      id = R.id.instructions_step_1;
      TextView instructionsStep1 = ViewBindings.findChildViewById(rootView, id);
      if (instructionsStep1 == null) {
        break missingId;
      }

      id = R.id.instructions_step_1_bubble;
      TextView instructionsStep1Bubble = ViewBindings.findChildViewById(rootView, id);
      if (instructionsStep1Bubble == null) {
        break missingId;
      }

      id = R.id.instructions_step_1_container;
      LinearLayout instructionsStep1Container = ViewBindings.findChildViewById(rootView, id);
      if (instructionsStep1Container == null) {
        break missingId;
      }

      id = R.id.instructions_step_2;
      TextView instructionsStep2 = ViewBindings.findChildViewById(rootView, id);
      if (instructionsStep2 == null) {
        break missingId;
      }

      id = R.id.instructions_step_2_bubble;
      TextView instructionsStep2Bubble = ViewBindings.findChildViewById(rootView, id);
      if (instructionsStep2Bubble == null) {
        break missingId;
      }

      id = R.id.instructions_step_2_container;
      LinearLayout instructionsStep2Container = ViewBindings.findChildViewById(rootView, id);
      if (instructionsStep2Container == null) {
        break missingId;
      }

      id = R.id.instructions_title;
      TextView instructionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (instructionsTitle == null) {
        break missingId;
      }

      id = R.id.message_top;
      TextView messageTop = ViewBindings.findChildViewById(rootView, id);
      if (messageTop == null) {
        break missingId;
      }

      id = R.id.scrollViewContainer;
      ScrollView scrollViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video;
      VideoView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The root itself serves as this container, so a root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout welcomeRootContainer = (ConstraintLayout) rootView;

      return new BcuiFragmentWelcomeBinding((ConstraintLayout) rootView, buttonFinish,
          instructionsBottom, instructionsStep1, instructionsStep1Bubble,
          instructionsStep1Container, instructionsStep2, instructionsStep2Bubble,
          instructionsStep2Container, instructionsTitle, messageTop, scrollViewContainer, title,
          video, welcomeRootContainer);
    }
    // Only reached through a break. getResourceName turns the numeric id into its readable
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
