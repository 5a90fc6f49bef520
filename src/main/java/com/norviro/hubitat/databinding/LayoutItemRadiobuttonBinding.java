/*
 * Gives typed access to the views of a radio button list item: the radio button, an icon, an inner
 * item layout, and name and value text views. inflate builds the tree from
 * R.layout.layout_item_radiobutton and hands it to bind. bind finds each required child by ID and
 * wraps them, with the LinearLayout root, in one binding with final fields. It throws a
 * NullPointerException naming the first child it cannot find.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutItemRadiobuttonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton checkbox;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  @NonNull
  public final TextView itemValueText;

  private LayoutItemRadiobuttonBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton checkbox, @NonNull CustomColorImageView iconImage,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemNameText,
      @NonNull TextView itemValueText) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.iconImage = iconImage;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
    this.itemValueText = itemValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemRadiobuttonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is never passed on to the inflater, which uses parent only for layout
   * parameters. When it is true, the root is added with addView, so parent must then be non-null.
   */
  @NonNull
  public static LayoutItemRadiobuttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_item_radiobutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemRadiobuttonBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported
    int id;
    // The five lookups run in a fixed order, and that order decides which ID is reported when more
    // than one view is missing. With both iconImage and itemValueText absent, only iconImage is
    // named.
    missingId: {
      id = R.id.checkbox;
      RadioButton checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.iconImage;
      // If the view with this ID is not a CustomColorImageView, the unchecked generic result fails
      // with ClassCastException on this assignment.
      CustomColorImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.itemLayout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.itemNameText;
      TextView itemNameText = ViewBindings.findChildViewById(rootView, id);
      if (itemNameText == null) {
        break missingId;
      }

      id = R.id.itemValueText;
      TextView itemValueText = ViewBindings.findChildViewById(rootView, id);
      if (itemValueText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new LayoutItemRadiobuttonBinding((LinearLayout) rootView, checkbox, iconImage,
          itemLayout, itemNameText, itemValueText);
    }
    // Reached only through a break, while id still holds the ID whose lookup returned null. The
    // resource name makes the message show the readable ID rather than the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
