/*
 * Binds the views of layout_setting_slider_item, whose root is a LinearLayout. inflate creates the
 * views and passes the root to bind. bind requires six children, including an IndicatorSeekBar
 * from the com.warkiz.widget library, and throws if any is absent. The returned object only holds
 * typed references to those views; it adds no listeners or state of its own.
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
import com.warkiz.widget.IndicatorSeekBar;

public final class LayoutSettingSliderItemBinding implements ViewBinding {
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
   * Typed as the library's IndicatorSeekBar, so bind's lookup result is assigned to that type
   * before being stored here.
   */
  @NonNull
  public final IndicatorSeekBar seekBar;

  /**
   * Only reachable through bind, after each of the six lookups has returned a non-null view.
   */
  private LayoutSettingSliderItemBinding(@NonNull LinearLayout rootView, @NonNull View dividerLine,
      @NonNull CustomColorImageView iconImage, @NonNull LinearLayout itemLayout,
      @NonNull TextView itemNameText, @NonNull TextView itemValueText,
      @NonNull IndicatorSeekBar seekBar) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.iconImage = iconImage;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
    this.itemValueText = itemValueText;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingSliderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingSliderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root itself, which
    // bind needs; the parent only provides layout params, and attaching is done below only when
    // asked.
    View root = inflater.inflate(R.layout.layout_setting_slider_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingSliderItemBinding bind(@NonNull View rootView) {
    // On break, id holds the id of the first missing view.
    int id;
    // The first null lookup, in the order dividerLine, iconImage, itemLayout, itemNameText,
    // itemValueText, seekBar, jumps past the return to the throw.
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

      id = R.id.seekBar;
      IndicatorSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      return new LayoutSettingSliderItemBinding((LinearLayout) rootView, dividerLine, iconImage,
          itemLayout, itemNameText, itemValueText, seekBar);
    }
    // NullPointerException with the resource name, so a layout lacking seekBar produces a message
    // ending in id/seekBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
