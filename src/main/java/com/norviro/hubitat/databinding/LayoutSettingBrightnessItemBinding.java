/*
 * Gives typed access to a brightness setting row: a divider, an icon, an inner item layout, name
 * and value texts, and a DimmerSlider under a LinearLayout root. inflate builds the tree from
 * R.layout.layout_setting_brightness_item and hands it to bind, which looks up the six children by
 * ID in a fixed order. A binding is returned only when every lookup succeeds; otherwise bind
 * throws, naming the first missing ID.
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
import com.norviro.hubitat.ui.views.DimmerSlider;

public final class LayoutSettingBrightnessItemBinding implements ViewBinding {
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
   * If the view with the slider ID is not a DimmerSlider, the unchecked generic lookup in bind
   * fails with ClassCastException when it is assigned.
   */
  @NonNull
  public final DimmerSlider slider;

  private LayoutSettingBrightnessItemBinding(@NonNull LinearLayout rootView,
      @NonNull View dividerLine, @NonNull CustomColorImageView iconImage,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemNameText,
      @NonNull TextView itemValueText, @NonNull DimmerSlider slider) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.iconImage = iconImage;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
    this.itemValueText = itemValueText;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingBrightnessItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingBrightnessItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters, and attachToParent is honoured by
    // the addView call after it.
    View root = inflater.inflate(R.layout.layout_setting_brightness_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingBrightnessItemBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported
    int id;
    // Each step stores its ID before the lookup, so after a break id names the missing view. With
    // dividerLine present but iconImage missing, the message names iconImage and the four later
    // lookups are skipped.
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

      id = R.id.slider;
      DimmerSlider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      // All six children are non-null here, which matches the @NonNull fields. The root must be a
      // LinearLayout for the cast.
      return new LayoutSettingBrightnessItemBinding((LinearLayout) rootView, dividerLine, iconImage,
          itemLayout, itemNameText, itemValueText, slider);
    }
    // Resolves the integer ID to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
