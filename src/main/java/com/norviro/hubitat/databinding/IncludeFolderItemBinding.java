/*
 * Binds the include_folder_item layout: a RelativeLayout root that doubles as deviceView, two
 * CustomColorImageView images and an AutosizingTextView. The inflate overloads inflate the layout,
 * optionally attach it, and delegate to bind. bind looks up the three child views by ID and
 * returns a holder only when all are found. A missing child raises a NullPointerException naming
 * its resource.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.AutosizingTextView;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class IncludeFolderItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomColorImageView deviceImageView;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final RelativeLayout deviceView;

  @NonNull
  public final AutosizingTextView mainText;

  @NonNull
  public final CustomColorImageView stackedImageView;

  private IncludeFolderItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomColorImageView deviceImageView, @NonNull RelativeLayout deviceView,
      @NonNull AutosizingTextView mainText, @NonNull CustomColorImageView stackedImageView) {
    this.rootView = rootView;
    this.deviceImageView = deviceImageView;
    this.deviceView = deviceView;
    this.mainText = mainText;
    this.stackedImageView = stackedImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeFolderItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.deviceImageView;
      // The first of three lookups. id is set before each one so that a break reports the exact ID
      // that was absent.
      CustomColorImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      // Taken by casting the root rather than by lookup. If the root is not a RelativeLayout, this
      // throws a ClassCastException before mainText is searched.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.mainText;
      AutosizingTextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.stackedImageView;
      CustomColorImageView stackedImageView = ViewBindings.findChildViewById(rootView, id);
      if (stackedImageView == null) {
        break missingId;
      }

      // Only reached when deviceImageView, mainText and stackedImageView were all found.
      return new IncludeFolderItemBinding((RelativeLayout) rootView, deviceImageView, deviceView,
          mainText, stackedImageView);
    }
    // Reached through a break with id still set to the missing view. A missing mainText, for
    // example, yields a message ending in id/mainText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
