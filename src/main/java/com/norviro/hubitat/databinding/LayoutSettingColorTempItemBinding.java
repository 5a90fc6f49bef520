/*
 * Binds the views of layout_setting_color_temp_item. inflate creates the tree and passes its root
 * to bind, which resolves six child ids in order. bind returns a binding holding the divider,
 * icon, row layout, name and value texts and a ColorTempSlider, or throws naming the first id it
 * could not find. The root is kept privately and returned by getRoot typed as a LinearLayout.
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
import com.norviro.hubitat.ui.views.ColorTempSlider;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutSettingColorTempItemBinding implements ViewBinding {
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

  @NonNull
  public final ColorTempSlider slider;

  /**
   * Only bind calls this, so each argument has already been checked for null.
   */
  private LayoutSettingColorTempItemBinding(@NonNull LinearLayout rootView,
      @NonNull View dividerLine, @NonNull CustomColorImageView iconImage,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemNameText,
      @NonNull TextView itemValueText, @NonNull ColorTempSlider slider) {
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
  public static LayoutSettingColorTempItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflate with a null parent and no attaching; the returned root has no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingColorTempItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root, not the parent,
    // and bind can find the children under it; the optional addView afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_setting_color_temp_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingColorTempItemBinding bind(@NonNull View rootView) {
    // On break, id holds the id of the first missing view.
    int id;
    // Lookups run in the order dividerLine, iconImage, itemLayout, itemNameText, itemValueText,
    // slider; the first null one ends the block and skips the return.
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
      ColorTempSlider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      return new LayoutSettingColorTempItemBinding((LinearLayout) rootView, dividerLine, iconImage,
          itemLayout, itemNameText, itemValueText, slider);
    }
    // Only reached by a break; the thrown message carries the resource name of that id, not its
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
