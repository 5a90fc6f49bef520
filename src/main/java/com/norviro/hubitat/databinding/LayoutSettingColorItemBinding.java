/*
 * Binds the views of the layout_setting_color_item layout to typed fields. inflate builds the view
 * tree from that resource and hands its root to bind. bind looks up each required child by id in a
 * fixed order and either constructs the binding or throws. The root must be a LinearLayout,
 * because bind casts it. The currentColor slot and the four favoriteView slots are wrapped in
 * IncludeSettingColorBinding objects through that class's bind. The divider, icon, row layout and
 * name text are stored as the views found.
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

public final class LayoutSettingColorItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Stores the nested binding built from the view with id currentColor rather than that view; the
   * four favoriteView fields are filled the same way.
   */
  @NonNull
  public final IncludeSettingColorBinding currentColor;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final IncludeSettingColorBinding favoriteView1;

  @NonNull
  public final IncludeSettingColorBinding favoriteView2;

  @NonNull
  public final IncludeSettingColorBinding favoriteView3;

  @NonNull
  public final IncludeSettingColorBinding favoriteView4;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  /**
   * Private, so instances come only from bind, which reaches this call only after every lookup
   * returned a non-null view; the constructor itself checks nothing.
   */
  private LayoutSettingColorItemBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeSettingColorBinding currentColor, @NonNull View dividerLine,
      @NonNull IncludeSettingColorBinding favoriteView1,
      @NonNull IncludeSettingColorBinding favoriteView2,
      @NonNull IncludeSettingColorBinding favoriteView3,
      @NonNull IncludeSettingColorBinding favoriteView4, @NonNull CustomColorImageView iconImage,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemNameText) {
    this.rootView = rootView;
    this.currentColor = currentColor;
    this.dividerLine = dividerLine;
    this.favoriteView1 = favoriteView1;
    this.favoriteView2 = favoriteView2;
    this.favoriteView3 = favoriteView3;
    this.favoriteView4 = favoriteView4;
    this.iconImage = iconImage;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingColorItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is neither attached nor given layout params from a container, so the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the inflater returns the new root rather than the parent,
    // which is what bind needs; the parent only supplies layout params. Attaching happens by hand
    // below, and attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_setting_color_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingColorItemBinding bind(@NonNull View rootView) {
    // On break, id holds the id of the first missing view.
    int id;
    // Every failed lookup breaks out of this block to the throw below, skipping the return. Since
    // lookups run top to bottom, only the first absent id is reported: with favoriteView2 and
    // iconImage both missing, the message names favoriteView2.
    missingId: {
      id = R.id.currentColor;
      View currentColor = ViewBindings.findChildViewById(rootView, id);
      if (currentColor == null) {
        break missingId;
      }
      IncludeSettingColorBinding binding_currentColor = IncludeSettingColorBinding.bind(currentColor);

      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.favoriteView1;
      View favoriteView1 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView1 == null) {
        break missingId;
      }
      IncludeSettingColorBinding binding_favoriteView1 = IncludeSettingColorBinding.bind(favoriteView1);

      id = R.id.favoriteView2;
      View favoriteView2 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView2 == null) {
        break missingId;
      }
      IncludeSettingColorBinding binding_favoriteView2 = IncludeSettingColorBinding.bind(favoriteView2);

      id = R.id.favoriteView3;
      View favoriteView3 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView3 == null) {
        break missingId;
      }
      IncludeSettingColorBinding binding_favoriteView3 = IncludeSettingColorBinding.bind(favoriteView3);

      id = R.id.favoriteView4;
      View favoriteView4 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView4 == null) {
        break missingId;
      }
      IncludeSettingColorBinding binding_favoriteView4 = IncludeSettingColorBinding.bind(favoriteView4);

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

      // Reached only after all nine lookups succeeded; a root that is not a LinearLayout fails the
      // cast with ClassCastException.
      return new LayoutSettingColorItemBinding((LinearLayout) rootView, binding_currentColor,
          dividerLine, binding_favoriteView1, binding_favoriteView2, binding_favoriteView3,
          binding_favoriteView4, iconImage, itemLayout, itemNameText);
    }
    // Turns the numeric id into its package:type/entry resource name, so the message ends in
    // id/currentColor, say, instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
