/*
 * Binds a generic scrolling dialog. inflate builds dialog_generic_scroll, and bind finds the
 * button row, the main container and the title, wrapping the button row and title in their own
 * bindings. The three lookups run in that order, and the first one missing ends the block with id
 * naming it for the thrown error.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norviro.hubitat.R;

public final class DialogGenericScrollBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the included OK/Cancel row, so its buttons are reached through it rather than
   * searched from the root.
   */
  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  /**
   * Private. Only bind creates instances, after every required view has been resolved.
   */
  private DialogGenericScrollBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout, @NonNull LinearLayout mainLayout,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.mainLayout = mainLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGenericScrollBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no layout parameters from a container, and
    // the caller must add it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenericScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself; the
    // optional attach below keeps that root as the value passed to bind.
    View root = inflater.inflate(R.layout.dialog_generic_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGenericScrollBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the shared error below.
    int id;
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }
      // Binding right after the lookup means a problem inside the button row appears before
      // mainLayout and titleLayout are searched.
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.mainLayout;
      LinearLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // Casting the root assumes the layout's top element is a LinearLayout. Any other type throws
      // ClassCastException.
      return new DialogGenericScrollBinding((LinearLayout) rootView, binding_buttonsLayout,
          mainLayout, binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
