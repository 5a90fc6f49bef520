/*
 * Wraps the include_dialog_big_item layout, whose RelativeLayout root also serves as deviceView,
 * alongside an image and a name text. The inflate overloads inflate the layout and hand the root
 * to bind. bind finds the two child views by ID and throws with the missing resource name if
 * either is absent.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeDialogBigItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deviceImageView;

  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final TextView nameTextView;

  private IncludeDialogBigItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deviceImageView, @NonNull RelativeLayout deviceView,
      @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.deviceImageView = deviceImageView;
    this.deviceView = deviceView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDialogBigItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDialogBigItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_dialog_big_item, parent, false);
    // A null parent combined with attachToParent true fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDialogBigItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.deviceImageView;
      ImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      // deviceView is not looked up: it is the root itself, so getRoot and deviceView return the
      // same object. This cast throws a ClassCastException if the root is not a RelativeLayout.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // Both looked-up views were found by this point, and the root appears twice: once as the
      // root and once as deviceView.
      return new IncludeDialogBigItemBinding((RelativeLayout) rootView, deviceImageView, deviceView,
          nameTextView);
    }
    // Only reached via a break, when id still names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
