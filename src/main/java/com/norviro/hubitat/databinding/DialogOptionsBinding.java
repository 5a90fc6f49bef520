/*
 * Binds an options dialog. inflate builds dialog_options, and bind resolves four required children
 * (button row, main container, message text and title), wrapping the button row and title in their
 * own bindings. Each lookup sets id first, so whichever child is missing first is named in the
 * single exception thrown after the labeled block. The holder keeps final references, and getRoot
 * returns the LinearLayout root.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norviro.hubitat.R;

public final class DialogOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Plain text view found directly under the root, not through an included layout.
   */
  @NonNull
  public final TextView message;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  /**
   * Private, so callers get a holder only from bind or inflate.
   */
  private DialogOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout, @NonNull LinearLayout mainLayout,
      @NonNull TextView message, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.mainLayout = mainLayout;
    this.message = message;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the caller owns
    // placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent when one is given. Adding to parent is a separate step,
    // so attachToParent true with a null parent cannot succeed.
    View root = inflater.inflate(R.layout.dialog_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOptionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the shared error below.
    int id;
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }
      // The included button row is bound at once, so its own checks run before message and
      // titleLayout are searched.
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.mainLayout;
      LinearLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      // Example: if message is absent, id becomes R.id.message, the break leaves the block, and
      // the exception text ends with the resource name of message.
      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The cast requires a LinearLayout root and fails with ClassCastException otherwise.
      return new DialogOptionsBinding((LinearLayout) rootView, binding_buttonsLayout, mainLayout,
          message, binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
