/*
 * Binds the login dialog's layout to typed fields, so callers reach its title, detail text, login
 * and password fields and button row without their own lookups. Both inflate overloads turn the
 * layout into a view tree and pass it to bind. bind finds each required child by id, wraps the two
 * included sections in their own bindings, and builds the instance. The first id not found stops
 * binding with a NullPointerException that names it.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogLoginBinding implements ViewBinding {
  /**
   * Kept private. getRoot returns it typed as ScrollView, so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final EditText loginText;

  @NonNull
  public final EditText passwordText;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogLoginBinding(@NonNull ScrollView rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout, @NonNull TextView detailText,
      @NonNull EditText loginText, @NonNull EditText passwordText,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.detailText = detailText;
    this.loginText = loginText;
    this.passwordText = passwordText;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the inflated root rather than the parent, and bind
    // needs that root. A given parent still supplies the root's layout params. attachToParent set
    // to true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the view that was not
    // found. Lookups run in the order below, and the first one not found is the one reported.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      // The included row is found as a plain View and then bound by its own binding class, which
      // can throw for its own missing children.
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.detailText;
      // The result is typed by this assignment, so a view with this id of another class throws
      // ClassCastException here.
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.loginText;
      EditText loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.passwordText;
      EditText passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      return new DialogLoginBinding((ScrollView) rootView, binding_buttonsLayout, detailText,
          loginText, passwordText, binding_titleLayout);
    }
    // getResourceName turns the int id back into a name of the form package:id/entry, for example
    // one ending in id/loginText, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
