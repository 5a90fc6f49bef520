/*
 * Binds the Life360 device layout: a RelativeLayout root with map, person and Life360 images, a
 * text row and a name label. Both inflate overloads inflate the layout and call bind. bind takes
 * the root itself as deviceView, then resolves the remaining seven views by id in a fixed order,
 * throwing a NullPointerException that names the first id it cannot find. A full set of views
 * reaches the private constructor, so every field of an instance is non-null.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.norviro.hubitat.R;

public final class LayoutDeviceLife360Binding implements ViewBinding {
  /**
   * The view given to bind, cast to RelativeLayout; getRoot returns it.
   */
  @NonNull private final RelativeLayout rootView;

  /**
   * Same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull public final RelativeLayout deviceView;

  @NonNull public final ImageView googleMapsImage;

  @NonNull public final ImageView life360Image;

  @NonNull public final TextView life360Text;

  @NonNull public final LinearLayout life360TextLayout;

  /**
   * Typed as the PhotoView class from the chrisbanes photoview library, not as a plain ImageView.
   */
  @NonNull public final PhotoView mapImage;

  @NonNull public final TextView nameTextView;

  @NonNull public final ImageView personImage;

  private LayoutDeviceLife360Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout deviceView, @NonNull ImageView googleMapsImage,
      @NonNull ImageView life360Image, @NonNull TextView life360Text,
      @NonNull LinearLayout life360TextLayout, @NonNull PhotoView mapImage,
      @NonNull TextView nameTextView, @NonNull ImageView personImage) {
    this.rootView = rootView;
    this.deviceView = deviceView;
    this.googleMapsImage = googleMapsImage;
    this.life360Image = life360Image;
    this.life360Text = life360Text;
    this.life360TextLayout = life360TextLayout;
    this.mapImage = mapImage;
    this.nameTextView = nameTextView;
    this.personImage = personImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceLife360Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then attaches by hand with addView when asked, which requires
   * parent to be non-null in that case.
   */
  @NonNull
  public static LayoutDeviceLife360Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_device_life360, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceLife360Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast comes before id is first assigned; it throws ClassCastException at once for a
      // non-RelativeLayout root. Each later break happens after an assignment, so id always holds
      // the failing id.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.googleMapsImage;
      ImageView googleMapsImage = ViewBindings.findChildViewById(rootView, id);
      if (googleMapsImage == null) {
        break missingId;
      }

      id = R.id.life360Image;
      ImageView life360Image = ViewBindings.findChildViewById(rootView, id);
      if (life360Image == null) {
        break missingId;
      }

      id = R.id.life360Text;
      TextView life360Text = ViewBindings.findChildViewById(rootView, id);
      if (life360Text == null) {
        break missingId;
      }

      id = R.id.life360TextLayout;
      LinearLayout life360TextLayout = ViewBindings.findChildViewById(rootView, id);
      if (life360TextLayout == null) {
        break missingId;
      }

      id = R.id.mapImage;
      // The generic lookup result is assigned to a PhotoView, so a view of another class under
      // this id would throw ClassCastException here instead of taking the break.
      PhotoView mapImage = ViewBindings.findChildViewById(rootView, id);
      if (mapImage == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // personImage is checked last, so it is reported only when every earlier view is present.
      id = R.id.personImage;
      ImageView personImage = ViewBindings.findChildViewById(rootView, id);
      if (personImage == null) {
        break missingId;
      }

      // This cast repeats the one already done for deviceView, so it cannot fail here.
      return new LayoutDeviceLife360Binding((RelativeLayout) rootView, deviceView, googleMapsImage,
          life360Image, life360Text, life360TextLayout, mapImage, nameTextView, personImage);
    }
    // Converts the id left by the break into its package:id/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
