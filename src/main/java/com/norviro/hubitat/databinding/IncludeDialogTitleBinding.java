/*
 * Binds the include_dialog_title layout, a LinearLayout root holding a clickable layout, a close
 * image, a divider, a CustomColorImageView icon and a title text. Both inflate overloads inflate
 * the layout without attaching it, optionally add it to the parent, and then call bind. bind
 * resolves the five children by ID in order. It returns a holder of final references only when all
 * five exist, and otherwise throws a NullPointerException that carries the resource name of the
 * first absent ID.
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
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class IncludeDialogTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout clickLayout;

  @NonNull
  public final ImageView closeImage;

  /**
   * Typed as plain View, so any view class carrying this ID in the layout satisfies the lookup.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final TextView titleTextView;

  private IncludeDialogTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clickLayout, @NonNull ImageView closeImage, @NonNull View dividerLine,
      @NonNull CustomColorImageView iconImage, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.clickLayout = clickLayout;
    this.closeImage = closeImage;
    this.dividerLine = dividerLine;
    this.iconImage = iconImage;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDialogTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDialogTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_dialog_title, parent, false);
    // The parent is added to only after inflation. When attachToParent is true, a null parent
    // throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDialogTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The five lookups run in this order and stop at the first one that returns null, so only
      // the first missing ID is ever reported.
      id = R.id.clickLayout;
      LinearLayout clickLayout = ViewBindings.findChildViewById(rootView, id);
      if (clickLayout == null) {
        break missingId;
      }

      id = R.id.closeImage;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.iconImage;
      // The lookup result is cast to the declared type at this assignment. If the layout puts a
      // different view class under iconImage, this fails with a ClassCastException rather than
      // taking the missing-view path.
      CustomColorImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new IncludeDialogTitleBinding((LinearLayout) rootView, clickLayout, closeImage,
          dividerLine, iconImage, titleTextView);
    }
    // Reached only by a break, with id left at the failing lookup; the resource name makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
