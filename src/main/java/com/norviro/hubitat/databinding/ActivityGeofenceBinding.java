/*
 * Binds the geofence screen layout. The only lookup is the included controls block, which is
 * wrapped in its own binding, while the root serves as the coordinator layout. inflate always ends
 * in bind, so a layout without the controls child throws an exception naming that id.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class ActivityGeofenceBinding implements ViewBinding {
  /**
   * Same object as coordinatorLayout; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A nested binding for the included controls, not a plain view.
   */
  @NonNull
  public final IncludeGeofenceControlsBinding controls;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  private ActivityGeofenceBinding(@NonNull CoordinatorLayout rootView,
      @NonNull IncludeGeofenceControlsBinding controls,
      @NonNull CoordinatorLayout coordinatorLayout) {
    this.rootView = rootView;
    this.controls = controls;
    this.coordinatorLayout = coordinatorLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGeofenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result is detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGeofenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching happens below, so bind receives the
    // inflated root.
    View root = inflater.inflate(R.layout.activity_geofence, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGeofenceBinding bind(@NonNull View rootView) {
    // leave the block at the first missing view; 'id' then names it
    int id;
    // A failed lookup breaks out of the block with id still naming the missing view.
    missingId: {
      id = R.id.controls;
      View controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }
      // Only runs once the included view is found; further lookups are handed to the controls
      // binding.
      IncludeGeofenceControlsBinding binding_controls = IncludeGeofenceControlsBinding.bind(controls);

      // No lookup here; the root is cast, so a root of another type throws ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      return new ActivityGeofenceBinding((CoordinatorLayout) rootView, binding_controls,
          coordinatorLayout);
    }
    // Builds the error text from the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
