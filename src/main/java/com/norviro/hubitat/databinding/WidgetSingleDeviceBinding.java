/*
 * Gives typed access to the widget_single_device tree: an image view, two text views (deviceText
 * and nameTextView) and the root LinearLayout, which is also exposed as deviceView. Both inflate
 * overloads build the tree from that layout and pass it to bind. bind resolves the three children
 * by id, and a missing child ends it with an exception naming that id.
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

public final class WidgetSingleDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deviceImageView;

  @NonNull
  public final TextView deviceText;

  @NonNull
  public final LinearLayout deviceView;

  @NonNull
  public final TextView nameTextView;

  private WidgetSingleDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deviceImageView, @NonNull TextView deviceText,
      @NonNull LinearLayout deviceView, @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.deviceImageView = deviceImageView;
    this.deviceText = deviceText;
    this.deviceView = deviceView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSingleDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSingleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the explicit addView below so that bind always receives the inflated
    // root rather than the parent.
    View root = inflater.inflate(R.layout.widget_single_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSingleDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The three children are checked in the order deviceImageView, deviceText, nameTextView; if
    // both texts were absent, for example, only deviceText would appear in the message.
    missingId: {
      id = R.id.deviceImageView;
      ImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      id = R.id.deviceText;
      TextView deviceText = ViewBindings.findChildViewById(rootView, id);
      if (deviceText == null) {
        break missingId;
      }

      // deviceView is the root, not a child found by id, so it needs no null check; it is the same
      // object getRoot() returns, and the cast requires the root to be a LinearLayout.
      LinearLayout deviceView = (LinearLayout) rootView;

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      return new WidgetSingleDeviceBinding((LinearLayout) rootView, deviceImageView, deviceText,
          deviceView, nameTextView);
    }
    // id holds the view that failed the lookup, and getResourceName turns it into a readable name
    // for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
