/*
 * Binds the views of layout_setting_item. The static inflate methods build that layout and call
 * bind, which fetches six required children by id in a fixed order. bind either returns a binding
 * or throws naming the first missing child. Besides the divider, row layout and two TextViews, the
 * binding holds two CustomColorImageView fields, iconImage and valueImage. getRoot exposes the
 * private root, typed as LinearLayout.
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
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutSettingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  @NonNull
  public final TextView itemValueText;

  /**
   * Non-null like every field here, because bind returns only once this lookup, the last of six,
   * has succeeded.
   */
  @NonNull
  public final CustomColorImageView valueImage;

  private LayoutSettingItemBinding(@NonNull LinearLayout rootView, @NonNull View dividerLine,
      @NonNull CustomColorImageView iconImage, @NonNull LinearLayout itemLayout,
      @NonNull TextView itemNameText, @NonNull TextView itemValueText,
      @NonNull CustomColorImageView valueImage) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.iconImage = iconImage;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
    this.itemValueText = itemValueText;
    this.valueImage = valueImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): unattached, and without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root instead of the parent; when
    // attachToParent is true the root is added below, which fails with NullPointerException if
    // parent is null.
    View root = inflater.inflate(R.layout.layout_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingItemBinding bind(@NonNull View rootView) {
    // On break, id holds the id of the first missing view.
    int id;
    // The block only exits normally through its return; any break falls through to the throw, so
    // bind never returns a binding with a null field.
    missingId: {
      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.iconImage;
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

      id = R.id.valueImage;
      CustomColorImageView valueImage = ViewBindings.findChildViewById(rootView, id);
      if (valueImage == null) {
        break missingId;
      }

      return new LayoutSettingItemBinding((LinearLayout) rootView, dividerLine, iconImage,
          itemLayout, itemNameText, itemValueText, valueImage);
    }
    // Maps the failing id to its resource name, e.g. a name ending in id/valueImage, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
