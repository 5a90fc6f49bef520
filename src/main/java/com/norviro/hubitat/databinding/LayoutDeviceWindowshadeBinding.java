/*
 * Binds the window shade layout, a RelativeLayout root holding a single SeekBar that callers reach
 * through dimmerSeekbar, and throws from bind when that SeekBar is absent.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDeviceWindowshadeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SeekBar dimmerSeekbar;

  private LayoutDeviceWindowshadeBinding(@NonNull RelativeLayout rootView,
      @NonNull SeekBar dimmerSeekbar) {
    this.rootView = rootView;
    this.dimmerSeekbar = dimmerSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceWindowshadeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root carries no container-specific layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceWindowshadeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters here; adding to it happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_device_windowshade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceWindowshadeBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // With one required child, the only error this method can report is a missing dimmerSeekbar.
    missingId: {
      id = R.id.dimmerSeekbar;
      SeekBar dimmerSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (dimmerSeekbar == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException at this cast.
      return new LayoutDeviceWindowshadeBinding((RelativeLayout) rootView, dimmerSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
