/*
 * Wraps the shortcut dialog layout: an app URL field, a name field, a select-app button, a title
 * block and an OK/Cancel row. Callers either inflate the layout through one of the two inflate
 * methods or hand an already inflated root to bind. bind resolves every required child by id and
 * builds the nested bindings for the three included layouts, so the select-app button and the
 * title and button rows come back as their own binding objects. Once constructed, the instance
 * holds only final references to the one view tree it was built from.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogShortcutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText appUrlEdit;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final LayoutPrimaryButtonBinding selectAppButton;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogShortcutBinding(@NonNull LinearLayout rootView, @NonNull EditText appUrlEdit,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout, @NonNull EditText nameEdit,
      @NonNull LayoutPrimaryButtonBinding selectAppButton,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.appUrlEdit = appUrlEdit;
    this.buttonsLayout = buttonsLayout;
    this.nameEdit = nameEdit;
    this.selectAppButton = selectAppButton;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters are resolved against it, but false
    // keeps the root detached; attaching is done separately below, and bind runs on the root in
    // both cases.
    View root = inflater.inflate(R.layout.dialog_shortcut, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShortcutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id holding
    // the first view that was not found, for use in the error below.
    missingId: {
      id = R.id.appUrlEdit;
      EditText appUrlEdit = ViewBindings.findChildViewById(rootView, id);
      if (appUrlEdit == null) {
        break missingId;
      }

      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      // The included layout is bound on its own root view, so that binding's bind throws in turn
      // if one of the included layout's children is missing.
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.nameEdit;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.selectAppButton;
      View selectAppButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAppButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonBinding binding_selectAppButton = LayoutPrimaryButtonBinding.bind(selectAppButton);

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The root must be a LinearLayout, because this cast throws ClassCastException for any other
      // root type.
      return new DialogShortcutBinding((LinearLayout) rootView, appUrlEdit, binding_buttonsLayout,
          nameEdit, binding_selectAppButton, binding_titleLayout);
    }
    // For example, if nameEdit is absent, id still holds R.id.nameEdit and the exception message
    // ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
