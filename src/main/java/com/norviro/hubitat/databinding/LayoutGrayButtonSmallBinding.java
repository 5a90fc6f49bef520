/*
 * Binds the small gray button layout, adding a buttonImage icon to the buttonLayout container and
 * buttonText label under a LinearLayout root. Both inflate overloads hand the inflated root to
 * bind, which searches the three children in a fixed order. It either returns a binding with all
 * of them set or throws, naming the first one not found.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutGrayButtonSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonImage;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextView buttonText;

  private LayoutGrayButtonSmallBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonImage, @NonNull LinearLayout buttonLayout,
      @NonNull TextView buttonText) {
    this.rootView = rootView;
    this.buttonImage = buttonImage;
    this.buttonLayout = buttonLayout;
    this.buttonText = buttonText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGrayButtonSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the button root starts without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGrayButtonSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives layout parameters for it; attaching below
    // needs parent non-null.
    View root = inflater.inflate(R.layout.layout_gray_button_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGrayButtonSmallBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // Searches run image, container, text, and the first miss breaks out with id still holding
    // that resource. With both buttonImage and buttonText missing, the message names buttonImage.
    missingId: {
      id = R.id.buttonImage;
      ImageView buttonImage = ViewBindings.findChildViewById(rootView, id);
      if (buttonImage == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.buttonText;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout top element.
      return new LayoutGrayButtonSmallBinding((LinearLayout) rootView, buttonImage, buttonLayout,
          buttonText);
    }
    // Only a failed lookup reaches here; the name shown is the one id held when the block was
    // left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
