/*
 * Binds the text device layout, a RelativeLayout root holding a single AutosizingTextView, and
 * fails with a named error when that view is absent.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.AutosizingTextView;

public final class LayoutDeviceTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutosizingTextView mainText;

  /**
   * bind is the only caller, and it reaches this line only after mainText has been found.
   */
  private LayoutDeviceTextBinding(@NonNull RelativeLayout rootView,
      @NonNull AutosizingTextView mainText) {
    this.rootView = rootView;
    this.mainText = mainText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached, and a parent passed here contributes only layout params. When
    // attachToParent is true, addView below adds the view and needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_device_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceTextBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mainText;
      // The lookup is generic, so the result is typed as AutosizingTextView by assignment.
      AutosizingTextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails at this cast with ClassCastException.
      return new LayoutDeviceTextBinding((RelativeLayout) rootView, mainText);
    }
    // Resolves id to a name ending in id/mainText for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
