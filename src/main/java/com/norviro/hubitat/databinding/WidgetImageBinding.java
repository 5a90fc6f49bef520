/*
 * Gives typed access to the widget_image tree: an image view, a name text view and the root
 * RelativeLayout, which is exposed both through getRoot and as deviceView. inflate builds the tree
 * from that layout and passes it to bind. bind looks up the two children by id and throws, naming
 * the first one that is missing.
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

public final class WidgetImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deviceImageView;

  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final TextView nameTextView;

  private WidgetImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deviceImageView, @NonNull RelativeLayout deviceView,
      @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.deviceImageView = deviceImageView;
    this.deviceView = deviceView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout parameters here; attaching happens explicitly below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.widget_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Only deviceImageView and nameTextView are searched for, in that order, and id keeps the one
    // that failed so the message below can name it.
    missingId: {
      id = R.id.deviceImageView;
      ImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      // deviceView is the root itself rather than a child, so it is obtained by a cast with no
      // lookup and can never be reported missing; deviceView and getRoot() refer to the same
      // object.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      return new WidgetImageBinding((RelativeLayout) rootView, deviceImageView, deviceView,
          nameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
