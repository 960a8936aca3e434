/*
 * Gives typed access to a generic chooser screen: a loading frame, a RecyclerView and a title
 * under a ConstraintLayout root. inflate creates the layout and passes its root to bind, and bind
 * can also be called on an existing tree. bind resolves loadingContainer, recyclerView and title
 * in that order, stopping at the first absent view, so a returned binding always carries all
 * three. The binding itself decides nothing about when the loading frame or the list is shown; it
 * only exposes them.
 */
package at.privatra.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.privatra.sdk.ui.R;

/**
 * Holds the views of the bcui_fragment_generic_chooser layout.
 */
public final class BcuiFragmentGenericChooserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  private BcuiFragmentGenericChooserBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout loadingContainer, @NonNull RecyclerView recyclerView, @NonNull TextView title) {
    this.rootView = rootView;
    this.loadingContainer = loadingContainer;
    this.recyclerView = recyclerView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcuiFragmentGenericChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BcuiFragmentGenericChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the call yields the new root; attaching happens in the next step when
    // asked.
    View root = inflater.inflate(R.layout.bcui_fragment_generic_chooser, parent, false);
    // Requires a non-null parent when true, since parent.addView is called unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcuiFragmentGenericChooserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Order matters for the error: if both loadingContainer and title are absent, only
      // loadingContainer is reported, because the break comes before title is searched.
      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Succeeds only when the root is a ConstraintLayout; otherwise this cast throws
      // ClassCastException.
      return new BcuiFragmentGenericChooserBinding((ConstraintLayout) rootView, loadingContainer, recyclerView, title);
    }
    // Reports the failing id by resource name, e.g. a missing title yields a name ending in
    // :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
