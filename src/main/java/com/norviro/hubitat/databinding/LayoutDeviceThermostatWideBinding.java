/*
 * Binds the wide thermostat layout. It holds a temperature text with its container, plus down and
 * up controls, each made of an image inside its own RelativeLayout. inflate builds the tree from
 * the layout resource, can attach it to a parent, and then calls bind. bind resolves all six ids
 * in field order and builds the binding only when every one is present. The first absent id stops
 * the lookups, and its name goes into the thrown exception.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.AutosizingTextView;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutDeviceThermostatWideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomColorImageView downImage;

  /**
   * This is the container that holds downImage. upLayout plays the same role for upImage, so each
   * container and its image are looked up separately.
   */
  @NonNull
  public final RelativeLayout downLayout;

  @NonNull
  public final LinearLayout tempLayout;

  /**
   * This field is an AutosizingTextView rather than a plain TextView, and it is found inside
   * tempLayout's part of the tree.
   */
  @NonNull
  public final AutosizingTextView tempText;

  @NonNull
  public final CustomColorImageView upImage;

  @NonNull
  public final RelativeLayout upLayout;

  /**
   * Only bind calls this, once every one of the six lookups has returned a view.
   */
  private LayoutDeviceThermostatWideBinding(@NonNull LinearLayout rootView,
      @NonNull CustomColorImageView downImage, @NonNull RelativeLayout downLayout,
      @NonNull LinearLayout tempLayout, @NonNull AutosizingTextView tempText,
      @NonNull CustomColorImageView upImage, @NonNull RelativeLayout upLayout) {
    this.rootView = rootView;
    this.downImage = downImage;
    this.downLayout = downLayout;
    this.tempLayout = tempLayout;
    this.tempText = tempText;
    this.upImage = upImage;
    this.upLayout = upLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceThermostatWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceThermostatWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent gives only layout params. When attachToParent is true, the
    // addView below needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_device_thermostat_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is downImage, downLayout, tempLayout, tempText, upImage, upLayout. For example, if
   * upImage and downLayout are both missing, the message names downLayout.
   */
  @NonNull
  public static LayoutDeviceThermostatWideBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.downImage;
      CustomColorImageView downImage = ViewBindings.findChildViewById(rootView, id);
      if (downImage == null) {
        break missingId;
      }

      id = R.id.downLayout;
      RelativeLayout downLayout = ViewBindings.findChildViewById(rootView, id);
      if (downLayout == null) {
        break missingId;
      }

      id = R.id.tempLayout;
      LinearLayout tempLayout = ViewBindings.findChildViewById(rootView, id);
      if (tempLayout == null) {
        break missingId;
      }

      id = R.id.tempText;
      AutosizingTextView tempText = ViewBindings.findChildViewById(rootView, id);
      if (tempText == null) {
        break missingId;
      }

      id = R.id.upImage;
      CustomColorImageView upImage = ViewBindings.findChildViewById(rootView, id);
      if (upImage == null) {
        break missingId;
      }

      id = R.id.upLayout;
      RelativeLayout upLayout = ViewBindings.findChildViewById(rootView, id);
      if (upLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all six lookups, so a root of another type
      // throws ClassCastException here.
      return new LayoutDeviceThermostatWideBinding((LinearLayout) rootView, downImage, downLayout,
          tempLayout, tempText, upImage, upLayout);
    }
    // Builds the message from the resource name, for example one ending in id/upLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
