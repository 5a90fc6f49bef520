/*
 * Gives typed access to the include_geofence_controls layout: a LinearLayout root with a
 * coordinates text, a map-type image, a radius SeekBar and a save image. The two inflate methods
 * inflate the layout and pass the root to bind; the one-argument form uses no parent and does not
 * attach. bind finds the four children by ID in a fixed order and builds the holder only if all
 * exist. Otherwise it throws with the resource name of the first missing view.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.AutosizingTextView;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class IncludeGeofenceControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutosizingTextView coordinatesText;

  @NonNull
  public final ImageView mapTypeButton;

  /**
   * Exposed as is; any progress range or listener is set by whoever holds the binding, not here.
   */
  @NonNull
  public final SeekBar radiusSeekbar;

  @NonNull
  public final CustomColorImageView saveButton;

  private IncludeGeofenceControlsBinding(@NonNull LinearLayout rootView,
      @NonNull AutosizingTextView coordinatesText, @NonNull ImageView mapTypeButton,
      @NonNull SeekBar radiusSeekbar, @NonNull CustomColorImageView saveButton) {
    this.rootView = rootView;
    this.coordinatesText = coordinatesText;
    this.mapTypeButton = mapTypeButton;
    this.radiusSeekbar = radiusSeekbar;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeGeofenceControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeGeofenceControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it returns the layout root; the optional attach happens
    // on the next line instead.
    View root = inflater.inflate(R.layout.include_geofence_controls, parent, false);
    // A true attachToParent with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeGeofenceControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id tracks the ID currently being searched, so a break leaves it naming the missing view.
      // The lookups stop at the first failure.
      id = R.id.coordinatesText;
      AutosizingTextView coordinatesText = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesText == null) {
        break missingId;
      }

      id = R.id.mapTypeButton;
      ImageView mapTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeButton == null) {
        break missingId;
      }

      id = R.id.radiusSeekbar;
      // The result is cast to SeekBar at this assignment, so a different view class under this ID
      // throws a ClassCastException rather than reaching the missing-ID message.
      SeekBar radiusSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (radiusSeekbar == null) {
        break missingId;
      }

      id = R.id.saveButton;
      CustomColorImageView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup succeeded.
      return new IncludeGeofenceControlsBinding((LinearLayout) rootView, coordinatesText,
          mapTypeButton, radiusSeekbar, saveButton);
    }
    // Reached only by a break; it turns the missing ID into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
