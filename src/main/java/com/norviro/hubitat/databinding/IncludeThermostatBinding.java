/*
 * Holds typed references to the views of the include_thermostat layout: a RelativeLayout root, two
 * LinearLayouts, two RelativeLayouts, three CustomColorImageViews and one AutosizingTextView.
 * Either inflate overload creates the view tree and passes its root to bind. bind looks up each
 * required child by id and fails on the first one that is absent; otherwise it calls the private
 * constructor with every view it found. Callers then read the public final fields and getRoot, so
 * a binding stays tied to the one tree it was built from.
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

public final class IncludeThermostatBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as RelativeLayout rather
   * than plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final CustomColorImageView deviceImageView;

  @NonNull
  public final CustomColorImageView downImage;

  @NonNull
  public final RelativeLayout downLayout;

  @NonNull
  public final LinearLayout tempLayout;

  @NonNull
  public final AutosizingTextView tempText;

  @NonNull
  public final CustomColorImageView upImage;

  @NonNull
  public final RelativeLayout upLayout;

  private IncludeThermostatBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout controlsLayout, @NonNull CustomColorImageView deviceImageView,
      @NonNull CustomColorImageView downImage, @NonNull RelativeLayout downLayout,
      @NonNull LinearLayout tempLayout, @NonNull AutosizingTextView tempText,
      @NonNull CustomColorImageView upImage, @NonNull RelativeLayout upLayout) {
    this.rootView = rootView;
    this.controlsLayout = controlsLayout;
    this.deviceImageView = deviceImageView;
    this.downImage = downImage;
    this.downLayout = downLayout;
    this.tempLayout = tempLayout;
    this.tempText = tempText;
    this.upImage = upImage;
    this.upLayout = upLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeThermostatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeThermostatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false for attaching, even when attachToParent is true. Passing
    // parent still lets it build layout params for the root that match the parent's type, and the
    // addView below does the attaching. So attachToParent true needs a non-null parent, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.include_thermostat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeThermostatBinding bind(@NonNull View rootView) {
    // id always holds the id most recently searched for, so when a lookup fails and control breaks
    // out of the block, the message below names exactly that view.
    int id;
    // Lookups run one after another. The first null breaks out of this labeled block to the throw,
    // so later views are never searched and no binding is created.
    missingId: {
      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.deviceImageView;
      CustomColorImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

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

      // The cast requires the layout root to be a RelativeLayout. Any other root type throws
      // ClassCastException here, even after all eight children were found.
      return new IncludeThermostatBinding((RelativeLayout) rootView, controlsLayout, deviceImageView,
          downImage, downLayout, tempLayout, tempText, upImage, upLayout);
    }
    // getResourceName turns the numeric id into its package-qualified resource name, for example
    // one ending in id/tempText when tempText is absent, and that name is appended to the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
