/*
 * Binds the auto thermostat layout, a LinearLayout root with three included sub-layouts for cool,
 * heat and temperature. Each include is found as a plain view and wrapped by
 * IncludeThermostatBinding.bind. Callers therefore get three nested bindings rather than raw
 * views. inflate builds the tree from the layout resource and then delegates to bind, which throws
 * for the first include it cannot find.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDeviceThermostatAutoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field holds the nested binding made from the view with id coolView. heatView and tempView
   * are built the same way.
   */
  @NonNull
  public final IncludeThermostatBinding coolView;

  @NonNull
  public final IncludeThermostatBinding heatView;

  @NonNull
  public final IncludeThermostatBinding tempView;

  private LayoutDeviceThermostatAutoBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeThermostatBinding coolView, @NonNull IncludeThermostatBinding heatView,
      @NonNull IncludeThermostatBinding tempView) {
    this.rootView = rootView;
    this.coolView = coolView;
    this.heatView = heatView;
    this.tempView = tempView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceThermostatAutoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceThermostatAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent lends only layout params. Attaching goes through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_device_thermostat_auto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is coolView, heatView, tempView. Each one is wrapped before the next id is checked,
   * so a missing tempView leaves two bindings built and then discarded.
   */
  @NonNull
  public static LayoutDeviceThermostatAutoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.coolView;
      View coolView = ViewBindings.findChildViewById(rootView, id);
      if (coolView == null) {
        break missingId;
      }
      IncludeThermostatBinding binding_coolView = IncludeThermostatBinding.bind(coolView);

      id = R.id.heatView;
      View heatView = ViewBindings.findChildViewById(rootView, id);
      if (heatView == null) {
        break missingId;
      }
      IncludeThermostatBinding binding_heatView = IncludeThermostatBinding.bind(heatView);

      id = R.id.tempView;
      View tempView = ViewBindings.findChildViewById(rootView, id);
      if (tempView == null) {
        break missingId;
      }
      IncludeThermostatBinding binding_tempView = IncludeThermostatBinding.bind(tempView);

      // The root is cast to LinearLayout, not RelativeLayout, so this fails with
      // ClassCastException for a root of any other type.
      return new LayoutDeviceThermostatAutoBinding((LinearLayout) rootView, binding_coolView,
          binding_heatView, binding_tempView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
