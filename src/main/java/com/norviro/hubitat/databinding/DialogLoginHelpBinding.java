/*
 * Binds the login help dialog's layout to typed fields: a feedback text view and the included
 * title section. inflate builds the view tree from the layout, and bind looks up both children by
 * id. If either is not found, a NullPointerException naming its id is thrown.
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
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogLoginHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sendFeedbackText;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogLoginHelpBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sendFeedbackText, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.sendFeedbackText = sendFeedbackText;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the inflated root, which bind expects. The parent must
    // be non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.dialog_login_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginHelpBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names whichever view was not found first.
    // sendFeedbackText is checked before titleLayout.
    missingId: {
      id = R.id.sendFeedbackText;
      TextView sendFeedbackText = ViewBindings.findChildViewById(rootView, id);
      if (sendFeedbackText == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // The title section is bound by its own binding class, so a fault inside the included layout
      // surfaces from that call.
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // Throws ClassCastException if the root view is not a LinearLayout.
      return new DialogLoginHelpBinding((LinearLayout) rootView, sendFeedbackText,
          binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
