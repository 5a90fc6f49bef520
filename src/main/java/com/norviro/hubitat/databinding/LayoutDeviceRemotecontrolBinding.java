/*
 * Binds the remote-control device layout: a RelativeLayout root holding a controls area, a command
 * area with up, down, left, right and OK images, and a volume row with a seek bar. The two inflate
 * methods inflate the layout and pass its root to bind. bind checks each required child in turn
 * and stops at the first one it cannot find. The deviceView field is not looked up by id; it is
 * the root itself, so deviceView and getRoot() return the same object.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutDeviceRemotecontrolBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout controlsLayout;

  /**
   * This field is filled from the cast root instead of a child lookup, so it never refers to a
   * separate view.
   */
  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final CustomColorImageView downImage;

  @NonNull
  public final CustomColorImageView leftImage;

  @NonNull
  public final CustomColorImageView okImage;

  @NonNull
  public final LinearLayout remoteCommands;

  @NonNull
  public final CustomColorImageView rightImage;

  @NonNull
  public final CustomColorImageView upImage;

  @NonNull
  public final LinearLayout volumeLayout;

  @NonNull
  public final SeekBar volumeSeekbar;

  private LayoutDeviceRemotecontrolBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout controlsLayout, @NonNull RelativeLayout deviceView,
      @NonNull CustomColorImageView downImage, @NonNull CustomColorImageView leftImage,
      @NonNull CustomColorImageView okImage, @NonNull LinearLayout remoteCommands,
      @NonNull CustomColorImageView rightImage, @NonNull CustomColorImageView upImage,
      @NonNull LinearLayout volumeLayout, @NonNull SeekBar volumeSeekbar) {
    this.rootView = rootView;
    this.controlsLayout = controlsLayout;
    this.deviceView = deviceView;
    this.downImage = downImage;
    this.leftImage = leftImage;
    this.okImage = okImage;
    this.remoteCommands = remoteCommands;
    this.rightImage = rightImage;
    this.upImage = upImage;
    this.volumeLayout = volumeLayout;
    this.volumeSeekbar = volumeSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceRemotecontrolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceRemotecontrolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; passing true for attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.layout_device_remotecontrol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceRemotecontrolBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned just before its lookup, so the break target always reports the child
    // that failed.
    missingId: {
      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      // The cast that produces deviceView comes after this check, so a missing controlsLayout is
      // reported before a wrong root type would surface as ClassCastException.
      if (controlsLayout == null) {
        break missingId;
      }

      // the root view itself is the device view
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.downImage;
      CustomColorImageView downImage = ViewBindings.findChildViewById(rootView, id);
      if (downImage == null) {
        break missingId;
      }

      id = R.id.leftImage;
      CustomColorImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.okImage;
      CustomColorImageView okImage = ViewBindings.findChildViewById(rootView, id);
      if (okImage == null) {
        break missingId;
      }

      id = R.id.remoteCommands;
      LinearLayout remoteCommands = ViewBindings.findChildViewById(rootView, id);
      if (remoteCommands == null) {
        break missingId;
      }

      id = R.id.rightImage;
      CustomColorImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.upImage;
      CustomColorImageView upImage = ViewBindings.findChildViewById(rootView, id);
      if (upImage == null) {
        break missingId;
      }

      id = R.id.volumeLayout;
      LinearLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }

      id = R.id.volumeSeekbar;
      SeekBar volumeSeekbar = ViewBindings.findChildViewById(rootView, id);
      // This is the last required check, and every earlier lookup has already succeeded once
      // control passes it.
      if (volumeSeekbar == null) {
        break missingId;
      }

      // The root is cast again here for the rootView field; both casts must succeed on the same
      // RelativeLayout.
      return new LayoutDeviceRemotecontrolBinding((RelativeLayout) rootView, controlsLayout,
          deviceView, downImage, leftImage, okImage, remoteCommands, rightImage, upImage,
          volumeLayout, volumeSeekbar);
    }
    // For example, if upImage is missing, the lookups for the images and areas before it have
    // succeeded, id holds R.id.upImage, and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
