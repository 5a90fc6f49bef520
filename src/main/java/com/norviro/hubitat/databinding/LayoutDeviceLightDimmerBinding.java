/*
 * Binds the light dimmer popup. inflate builds layout_device_light_dimmer, and bind finds the
 * dimmer SeekBar, the popup image and the popup container, then stores them with the
 * RelativeLayout root. The checks run in that order, and the first missing view leaves the labeled
 * block with id set to it. The shared tail turns that id into a resource name and throws.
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

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutDeviceLightDimmerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * SeekBar found directly by id. No range or listener is set here.
   */
  @NonNull
  public final SeekBar dimmerSeekbar;

  @NonNull
  public final CustomColorImageView popupImage;

  @NonNull
  public final RelativeLayout popupLayout;

  /**
   * Private. Instances exist only after bind has found all three children.
   */
  private LayoutDeviceLightDimmerBinding(@NonNull RelativeLayout rootView,
      @NonNull SeekBar dimmerSeekbar, @NonNull CustomColorImageView popupImage,
      @NonNull RelativeLayout popupLayout) {
    this.rootView = rootView;
    this.dimmerSeekbar = dimmerSeekbar;
    this.popupImage = popupImage;
    this.popupLayout = popupLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceLightDimmerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching. Any layout_ size attributes on the root get no
    // container to apply them until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceLightDimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies the root's layout parameters, while adding it to parent is a
    // separate step that needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_device_light_dimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceLightDimmerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the shared error below.
    int id;
    missingId: {
      id = R.id.dimmerSeekbar;
      SeekBar dimmerSeekbar = rootView.findViewById(id);
      if (dimmerSeekbar == null) {
        break missingId;
      }

      id = R.id.popupImage;
      CustomColorImageView popupImage = rootView.findViewById(id);
      if (popupImage == null) {
        break missingId;
      }

      // popupLayout is looked up like any child, so it must carry its own id apart from the root.
      id = R.id.popupLayout;
      RelativeLayout popupLayout = rootView.findViewById(id);
      if (popupLayout == null) {
        break missingId;
      }

      // The root is cast, not searched for, so it must be a RelativeLayout or a ClassCastException
      // follows.
      return new LayoutDeviceLightDimmerBinding((RelativeLayout) rootView, dimmerSeekbar, popupImage,
          popupLayout);
    }
    // The id left in place by the failing lookup becomes a readable name such as the full form of
    // R.id.popupImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
