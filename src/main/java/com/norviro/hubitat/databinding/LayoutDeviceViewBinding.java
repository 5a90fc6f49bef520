/*
 * Binds the device tile layout: a RelativeLayout root holding a device icon, name and status
 * texts, low-battery and recent-activity icons, an updating progress bar and a bottom
 * LinearLayout. Callers either inflate through one of the two overloads or hand an existing view
 * to bind, and both routes end in bind, which looks up each child once in a fixed order. The
 * result exposes the views as final public fields, so one binding can be kept per tile and updated
 * without further searches. A missing child makes bind throw instead of returning a partly filled
 * binding.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutDeviceViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final CustomColorImageView deviceImageView;

  /**
   * The same object as the root, kept under its own public name so callers can address the tile
   * container directly.
   */
  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final ImageView lowBatteryImageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView recentImageView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final ProgressBar updatingProgressBar;

  private LayoutDeviceViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull CustomColorImageView deviceImageView,
      @NonNull RelativeLayout deviceView, @NonNull ImageView lowBatteryImageView,
      @NonNull TextView nameTextView, @NonNull ImageView recentImageView,
      @NonNull TextView statusTextView, @NonNull ProgressBar updatingProgressBar) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.deviceImageView = deviceImageView;
    this.deviceView = deviceView;
    this.lowBatteryImageView = lowBatteryImageView;
    this.nameTextView = nameTextView;
    this.recentImageView = recentImageView;
    this.statusTextView = statusTextView;
    this.updatingProgressBar = updatingProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still yields layout parameters for that
    // container. attachToParent true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.layout_device_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceViewBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // Lookups run in field order, and the first null breaks out with id still set, so only the
    // earliest missing view is named. If both nameTextView and statusTextView were absent, the
    // message would name nameTextView.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.deviceImageView;
      CustomColorImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      // deviceView is the root itself, taken by cast rather than by a child search, so it is never
      // reported missing. A root of another view type throws ClassCastException here.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.lowBatteryImageView;
      ImageView lowBatteryImageView = ViewBindings.findChildViewById(rootView, id);
      if (lowBatteryImageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.recentImageView;
      ImageView recentImageView = ViewBindings.findChildViewById(rootView, id);
      if (recentImageView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.updatingProgressBar;
      ProgressBar updatingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updatingProgressBar == null) {
        break missingId;
      }

      // The root is cast again for the private rootView, so rootView and deviceView always refer
      // to the same view.
      return new LayoutDeviceViewBinding((RelativeLayout) rootView, bottomLayout, deviceImageView,
          deviceView, lowBatteryImageView, nameTextView, recentImageView, statusTextView,
          updatingProgressBar);
    }
    // Reached only through a break; getResourceName turns the numeric id into its package:id/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
