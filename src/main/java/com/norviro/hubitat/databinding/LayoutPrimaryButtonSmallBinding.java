/*
 * Gives typed access to the small primary button layout: an inner button layout, a text view, and
 * image views on the left and right, all under a LinearLayout root. inflate creates the tree from
 * R.layout.layout_primary_button_small and always finishes in bind. bind finds the four children
 * by ID and returns a binding only when every one is present.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutPrimaryButtonSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextView buttonText;

  /**
   * leftImageView and rightImageView are both required, so a layout that drops either image fails
   * in bind rather than leaving a null field.
   */
  @NonNull
  public final ImageView leftImageView;

  @NonNull
  public final ImageView rightImageView;

  private LayoutPrimaryButtonSmallBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonLayout, @NonNull TextView buttonText,
      @NonNull ImageView leftImageView, @NonNull ImageView rightImageView) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.buttonText = buttonText;
    this.leftImageView = leftImageView;
    this.rightImageView = rightImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPrimaryButtonSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching the root anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPrimaryButtonSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_primary_button_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPrimaryButtonSmallBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported
    int id;
    // Lookup order is buttonLayout, buttonText, leftImageView, rightImageView. When several are
    // missing, only the first in that order is reported.
    missingId: {
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.buttonText;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.leftImageView;
      ImageView leftImageView = ViewBindings.findChildViewById(rootView, id);
      if (leftImageView == null) {
        break missingId;
      }

      id = R.id.rightImageView;
      ImageView rightImageView = ViewBindings.findChildViewById(rootView, id);
      if (rightImageView == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, and any other root type throws ClassCastException
      // here.
      return new LayoutPrimaryButtonSmallBinding((LinearLayout) rootView, buttonLayout, buttonText,
          leftImageView, rightImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
