/*
 * Binds the single thermostat layout: a LinearLayout root with one included sub-layout, wrapped in
 * an IncludeThermostatBinding. bind throws a NullPointerException naming mainView when that
 * include is absent.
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

public final class LayoutDeviceThermostatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field holds a nested binding, not a view; callers go through it to reach the widgets
   * inside the include.
   */
  @NonNull
  public final IncludeThermostatBinding mainView;

  private LayoutDeviceThermostatBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeThermostatBinding mainView) {
    this.rootView = rootView;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceThermostatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceThermostatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies only layout params here. When attachToParent is true, addView
    // below needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_device_thermostat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceThermostatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mainView;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      // The view is wrapped only after the null check, so IncludeThermostatBinding.bind always
      // receives a found view.
      IncludeThermostatBinding binding_mainView = IncludeThermostatBinding.bind(mainView);

      // A root that is not a LinearLayout fails at this cast.
      return new LayoutDeviceThermostatBinding((LinearLayout) rootView, binding_mainView);
    }
    // The resource name here ends in id/mainView, since that is the only id this method checks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
