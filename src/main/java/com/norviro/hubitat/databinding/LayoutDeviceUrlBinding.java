/*
 * Binds the URL device layout: a RelativeLayout root with a content container and two text views,
 * one for failure and one for status. bind looks up the three in field order and either builds the
 * binding or throws naming the first id it could not find. inflate turns the layout resource into
 * a view tree before binding it.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDeviceUrlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView failedTextView;

  /**
   * This container is a child found by id, so it is a different object from the root that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final TextView statusTextView;

  /**
   * Only bind calls this, once the three lookups have all succeeded.
   */
  private LayoutDeviceUrlBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView failedTextView, @NonNull RelativeLayout mainLayout,
      @NonNull TextView statusTextView) {
    this.rootView = rootView;
    this.failedTextView = failedTextView;
    this.mainLayout = mainLayout;
    this.statusTextView = statusTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceUrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only lends layout params. Attaching is done by addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_device_url, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is failedTextView, mainLayout, statusTextView. If mainLayout is missing,
   * statusTextView is never looked up.
   */
  @NonNull
  public static LayoutDeviceUrlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.failedTextView;
      TextView failedTextView = ViewBindings.findChildViewById(rootView, id);
      if (failedTextView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      // The root is cast only after all three lookups, so a non-RelativeLayout root throws
      // ClassCastException here.
      return new LayoutDeviceUrlBinding((RelativeLayout) rootView, failedTextView, mainLayout,
          statusTextView);
    }
    // Resolves the failing id to its resource name, for example one ending in id/statusTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
