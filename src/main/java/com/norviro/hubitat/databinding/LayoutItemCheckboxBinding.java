/*
 * Binds a checkbox list item: a LinearLayout root with an inner itemLayout, a CheckBox, an icon
 * image, and name and value texts. Both inflate overloads end in bind, which looks up the five
 * children in a fixed order. It returns a binding only when all are present, and otherwise throws,
 * naming the first absent id. Callers then read and update the row through the final fields
 * without further view searches.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutItemCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  @NonNull
  public final TextView itemValueText;

  private LayoutItemCheckboxBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull CustomColorImageView iconImage, @NonNull LinearLayout itemLayout,
      @NonNull TextView itemNameText, @NonNull TextView itemValueText) {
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
  public static LayoutItemCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the item detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.layout_item_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemCheckboxBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // Lookups follow field order, starting with checkbox and ending with itemValueText, and stop
    // at the first null. If iconImage and itemNameText were both absent, only iconImage would be
    // named.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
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

      // The cast requires the item's top element to be a LinearLayout; any other root throws
      // ClassCastException.
      return new LayoutItemCheckboxBinding((LinearLayout) rootView, checkbox, iconImage, itemLayout,
          itemNameText, itemValueText);
    }
    // id still holds the resource whose lookup broke out of the block, so the message names
    // exactly that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
