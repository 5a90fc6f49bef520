/*
 * Holds the views of the include_empty_view layout: a progress bar, a logo image, the layout
 * around it and a title text, under a RelativeLayout root. Inflation always goes through bind,
 * which checks each of the four IDs in turn. It builds the holder only if all four are present,
 * and otherwise throws with the name of the first missing one. A root that is not a RelativeLayout
 * fails at the final cast.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeEmptyViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound by the ID loginProgressBar, the same ID that IncludeLogoBinding looks up. Each binding
   * searches only under its own root.
   */
  @NonNull
  public final ProgressBar loginProgressBar;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout logoLayout;

  @NonNull
  public final TextView titleText;

  private IncludeEmptyViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar loginProgressBar, @NonNull ImageView logo,
      @NonNull RelativeLayout logoLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.loginProgressBar = loginProgressBar;
    this.logo = logo;
    this.logoLayout = logoLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes the layout parameters of the inflated root, but it is
    // attached only below, so the return value is always the layout root.
    View root = inflater.inflate(R.layout.include_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeEmptyViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before each lookup, so a break leaves it at the ID that was not found.
      // The order here fixes which ID is reported when several are missing.
      id = R.id.loginProgressBar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.logoLayout;
      RelativeLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // All four lookups succeeded; the cast is the last point of failure.
      return new IncludeEmptyViewBinding((RelativeLayout) rootView, loginProgressBar, logo,
          logoLayout, titleText);
    }
    // Reached only by a break; it converts the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
