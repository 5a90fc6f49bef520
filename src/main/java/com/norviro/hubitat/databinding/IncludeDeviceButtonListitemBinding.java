/*
 * Binds the device button list item: a RelativeLayout root holding a background layout, a button
 * label and an edit icon. Both inflate overloads end in bind, which checks that all three children
 * exist and returns a binding with direct references to them.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeDeviceButtonListitemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final ImageView editImage;

  private IncludeDeviceButtonListitemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backgroundLayout, @NonNull TextView buttonText,
      @NonNull ImageView editImage) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.buttonText = buttonText;
    this.editImage = editImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDeviceButtonListitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDeviceButtonListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent supply layout parameters; the root is added only
    // when attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.include_device_button_listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDeviceButtonListitemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this labelled block reports the exact child
    // that is missing, for example R.id.editImage if only the icon is absent.
    missingId: {
      id = R.id.backgroundLayout;
      RelativeLayout backgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLayout == null) {
        break missingId;
      }

      id = R.id.buttonText;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.editImage;
      ImageView editImage = ViewBindings.findChildViewById(rootView, id);
      if (editImage == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; the order of the constructor arguments
      // must match the field assignments in the private constructor.
      return new IncludeDeviceButtonListitemBinding((RelativeLayout) rootView, backgroundLayout,
          buttonText, editImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
