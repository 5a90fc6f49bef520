/*
 * Binds the radar device layout's ImageSwitcher and three text views to fields. bind looks them up
 * in field order and builds the binding only when all four are present. Otherwise it throws a
 * NullPointerException naming the first absent id. inflate is the usual entry point and turns the
 * layout resource into a view tree first.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDeviceRadarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView failedTextView;

  @NonNull
  public final TextView futureTextView;

  @NonNull
  public final ImageSwitcher imageSwitcher;

  @NonNull
  public final TextView statusTextView;

  /**
   * Takes the root separately from the children so that getRoot can return it typed as a
   * RelativeLayout.
   */
  private LayoutDeviceRadarBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView failedTextView, @NonNull TextView futureTextView,
      @NonNull ImageSwitcher imageSwitcher, @NonNull TextView statusTextView) {
    this.rootView = rootView;
    this.failedTextView = failedTextView;
    this.futureTextView = futureTextView;
    this.imageSwitcher = imageSwitcher;
    this.statusTextView = statusTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceRadarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceRadarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only lends layout params; when attachToParent is true, the
    // addView call below needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_device_radar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is failedTextView, futureTextView, imageSwitcher, then statusTextView. If both
   * futureTextView and statusTextView are missing, the message names futureTextView.
   */
  @NonNull
  public static LayoutDeviceRadarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.failedTextView;
      TextView failedTextView = ViewBindings.findChildViewById(rootView, id);
      if (failedTextView == null) {
        break missingId;
      }

      id = R.id.futureTextView;
      TextView futureTextView = ViewBindings.findChildViewById(rootView, id);
      if (futureTextView == null) {
        break missingId;
      }

      id = R.id.imageSwitcher;
      ImageSwitcher imageSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcher == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      // The cast runs only after the four lookups, so a root that is not a RelativeLayout throws
      // ClassCastException at this point.
      return new LayoutDeviceRadarBinding((RelativeLayout) rootView, failedTextView, futureTextView,
          imageSwitcher, statusTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
