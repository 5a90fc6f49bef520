/*
 * Binds the PIN entry dialog's layout to typed fields: an OtpView for the digits and the included
 * title section. inflate creates the tree from the layout and calls bind, which finds both
 * children by id. If either is not found, a NullPointerException naming its id is thrown.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.mukesh.OtpView;

public final class DialogPinEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final OtpView pinView;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogPinEntryBinding(@NonNull LinearLayout rootView, @NonNull OtpView pinView,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.pinView = pinView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the new root rather than the parent. Attachment,
    // when asked for, is done separately by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pin_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinEntryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still set
    // to the view that was not found.
    missingId: {
      id = R.id.pinView;
      // The generic lookup casts to OtpView at this assignment, so a view with this id of another
      // class fails here with ClassCastException.
      OtpView pinView = ViewBindings.findChildViewById(rootView, id);
      if (pinView == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The root must be a LinearLayout, or this cast throws.
      return new DialogPinEntryBinding((LinearLayout) rootView, pinView, binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
