/*
 * Wraps one icon tile: inflate builds the change_icon_item layout and hands its root to bind,
 * which finds the image child and stores it with the root in an immutable holder. The root is used
 * as both rootView and mainView, so it needs no lookup of its own.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;
import com.norviro.hubitat.ui.views.SquareRelativeLayout;

public final class ChangeIconItemBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final CustomColorImageView deviceImageView;

  @NonNull
  public final SquareRelativeLayout mainView;

  /**
   * Private, so instances come only from bind, after every required child has been found.
   */
  private ChangeIconItemBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull CustomColorImageView deviceImageView, @NonNull SquareRelativeLayout mainView) {
    this.rootView = rootView;
    this.deviceImageView = deviceImageView;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeIconItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while never attaching lets the inflater take the root's layout parameters
    // from the parent. Attaching happens separately below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.change_icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeIconItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the shared error below.
    int id;
    // On a null lookup, id still holds R.id.deviceImageView when the block is left, and the
    // message below names that resource.
    missingId: {
      id = R.id.deviceImageView;
      CustomColorImageView deviceImageView = rootView.findViewById(id);
      if (deviceImageView == null) {
        break missingId;
      }

      // The root is cast rather than searched for. A root of another type fails here with
      // ClassCastException instead of the missing-view error.
      SquareRelativeLayout mainView = (SquareRelativeLayout) rootView;

      return new ChangeIconItemBinding((SquareRelativeLayout) rootView, deviceImageView, mainView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
