/*
 * Binds the light device layout: a RelativeLayout root holding a single DimmerSlider. Both inflate
 * overloads inflate the layout and call bind. bind looks up dimmerSeekbar and throws a
 * NullPointerException naming that id if it is absent; otherwise it builds the binding.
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
import com.norviro.hubitat.ui.views.DimmerSlider;

public final class LayoutDeviceLightBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  /**
   * The only child exposed; bind refuses to build an instance without it.
   */
  @NonNull public final DimmerSlider dimmerSeekbar;

  private LayoutDeviceLightBinding(@NonNull RelativeLayout rootView,
      @NonNull DimmerSlider dimmerSeekbar) {
    this.rootView = rootView;
    this.dimmerSeekbar = dimmerSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent supplies only layout params; addView below attaches
    // when requested and needs a non-null parent then.
    View root = inflater.inflate(R.layout.layout_device_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceLightBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // With a single check, any break leaves id at R.id.dimmerSeekbar.
    missingId: {
      id = R.id.dimmerSeekbar;
      DimmerSlider dimmerSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (dimmerSeekbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new LayoutDeviceLightBinding((RelativeLayout) rootView, dimmerSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
