/*
 * Binds the wide light-device layout, which holds no plain views of its own, only three included
 * blocks: color temperature, dimmer and color favorites. bind finds each included root by id and
 * delegates to that block's bind, so the finished object exposes three nested bindings in the
 * order color temperature, dimmer, favorites. A failure in any nested bind, or a missing include,
 * stops construction with an exception.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDeviceLightWideBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IncludeColorTempSliderBinding colorTempLayout;

  @NonNull
  public final IncludeDimmerSliderBinding dimmerLayout;

  @NonNull
  public final IncludeColorFavoritesBinding favoritesLayout;

  private LayoutDeviceLightWideBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeColorTempSliderBinding colorTempLayout,
      @NonNull IncludeDimmerSliderBinding dimmerLayout,
      @NonNull IncludeColorFavoritesBinding favoritesLayout) {
    this.rootView = rootView;
    this.colorTempLayout = colorTempLayout;
    this.dimmerLayout = dimmerLayout;
    this.favoritesLayout = favoritesLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceLightWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceLightWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_device_light_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceLightWideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.colorTempLayout;
      // Lookups run in a fixed order, so when several includes are missing, the exception names
      // the color temperature block first.
      View colorTempLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorTempLayout == null) {
        break missingId;
      }
      IncludeColorTempSliderBinding binding_colorTempLayout = IncludeColorTempSliderBinding.bind(colorTempLayout);

      id = R.id.dimmerLayout;
      View dimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dimmerLayout == null) {
        break missingId;
      }
      // IncludeDimmerSliderBinding.bind checks its slider and title as well, so a missing view
      // there surfaces as an exception from that call rather than from this method.
      IncludeDimmerSliderBinding binding_dimmerLayout = IncludeDimmerSliderBinding.bind(dimmerLayout);

      id = R.id.favoritesLayout;
      View favoritesLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoritesLayout == null) {
        break missingId;
      }
      IncludeColorFavoritesBinding binding_favoritesLayout = IncludeColorFavoritesBinding.bind(favoritesLayout);

      // The root must be a RelativeLayout for this cast to succeed.
      return new LayoutDeviceLightWideBinding((RelativeLayout) rootView, binding_colorTempLayout,
          binding_dimmerLayout, binding_favoritesLayout);
    }
    // For example, if only favoritesLayout is missing, the first two nested binds have already
    // run, and the message names favoritesLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
