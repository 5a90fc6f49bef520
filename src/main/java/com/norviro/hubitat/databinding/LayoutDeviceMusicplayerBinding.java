/*
 * Binds the views of the music player device layout to typed fields. inflate builds the view tree
 * from the layout resource, can add it to a parent, and then hands it to bind. bind looks up each
 * child by id in a fixed order. It either builds the binding or throws an exception that names the
 * first id it could not find. Once the binding is built it holds final references and does no more
 * lookups, so callers read the seek bar, the text views and the four image buttons directly.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutDeviceMusicplayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView albumImage;

  @NonNull
  public final LinearLayout controlsLayout;

  /**
   * This field is not found by id: bind fills it with the root view itself, so it is the same
   * object that getRoot() returns.
   */
  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final CustomColorImageView muteImage;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final CustomColorImageView nextImage;

  @NonNull
  public final CustomColorImageView playImage;

  @NonNull
  public final CustomColorImageView prevImage;

  @NonNull
  public final TextView trackTextView;

  @NonNull
  public final SeekBar volumeSeekbar;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument passed in is
   * non-null.
   */
  private LayoutDeviceMusicplayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView albumImage, @NonNull LinearLayout controlsLayout,
      @NonNull RelativeLayout deviceView, @NonNull CustomColorImageView muteImage,
      @NonNull TextView nameTextView, @NonNull CustomColorImageView nextImage,
      @NonNull CustomColorImageView playImage, @NonNull CustomColorImageView prevImage,
      @NonNull TextView trackTextView, @NonNull SeekBar volumeSeekbar) {
    this.rootView = rootView;
    this.albumImage = albumImage;
    this.controlsLayout = controlsLayout;
    this.deviceView = deviceView;
    this.muteImage = muteImage;
    this.nameTextView = nameTextView;
    this.nextImage = nextImage;
    this.playImage = playImage;
    this.prevImage = prevImage;
    this.trackTextView = trackTextView;
    this.volumeSeekbar = volumeSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceMusicplayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceMusicplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToRoot false even when attaching, so the parent still
    // supplies layout params while the add itself happens below. Passing attachToParent true with
    // a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.layout_device_musicplayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * albumImage is checked first and volumeSeekbar last. For a root missing both, the exception
   * names albumImage, because the block exits at the first miss.
   */
  @NonNull
  public static LayoutDeviceMusicplayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.albumImage;
      ImageView albumImage = ViewBindings.findChildViewById(rootView, id);
      if (albumImage == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      // Casting here means a root that is not a RelativeLayout fails with ClassCastException once
      // albumImage and controlsLayout have been found, before muteImage is looked up.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.muteImage;
      CustomColorImageView muteImage = ViewBindings.findChildViewById(rootView, id);
      if (muteImage == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.nextImage;
      CustomColorImageView nextImage = ViewBindings.findChildViewById(rootView, id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.playImage;
      CustomColorImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.prevImage;
      CustomColorImageView prevImage = ViewBindings.findChildViewById(rootView, id);
      if (prevImage == null) {
        break missingId;
      }

      id = R.id.trackTextView;
      TextView trackTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackTextView == null) {
        break missingId;
      }

      id = R.id.volumeSeekbar;
      SeekBar volumeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekbar == null) {
        break missingId;
      }

      return new LayoutDeviceMusicplayerBinding((RelativeLayout) rootView, albumImage,
          controlsLayout, deviceView, muteImage, nameTextView, nextImage, playImage, prevImage,
          trackTextView, volumeSeekbar);
    }
    // getResourceName returns the full name in package:type/entry form. For example, if muteImage
    // is absent, the message ends in id/muteImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
