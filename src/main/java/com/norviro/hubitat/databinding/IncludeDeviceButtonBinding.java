/*
 * Binds a device button cell: inflate builds include_device_button, and bind finds its image and
 * the app's AutosizingTextView under a RelativeLayout root. The three references are fixed once in
 * the private constructor, and a missing child makes bind throw a NullPointerException naming that
 * ID.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.AutosizingTextView;

public final class IncludeDeviceButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView buttonImage;

  @NonNull
  public final AutosizingTextView buttonText;

  private IncludeDeviceButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView buttonImage, @NonNull AutosizingTextView buttonText) {
    this.rootView = rootView;
    this.buttonImage = buttonImage;
    this.buttonText = buttonText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDeviceButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDeviceButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. addView does it when requested, so parent must
    // be non-null in that case.
    View root = inflater.inflate(R.layout.include_device_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDeviceButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // buttonImage is searched before buttonText, so the ID reported is the first missing one in
    // that order.
    missingId: {
      id = R.id.buttonImage;
      ImageView buttonImage = ViewBindings.findChildViewById(rootView, id);
      if (buttonImage == null) {
        break missingId;
      }

      id = R.id.buttonText;
      // The result is cast to AutosizingTextView on assignment, so a plain TextView with this ID
      // throws ClassCastException.
      AutosizingTextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      return new IncludeDeviceButtonBinding((RelativeLayout) rootView, buttonImage, buttonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
