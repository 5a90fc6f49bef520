/*
 * Binds the small include_logo layout, a LinearLayout root with a progress bar and a logo image.
 * The inflate methods inflate it and call bind. bind requires both IDs to be present and throws
 * naming the first one it cannot find.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeLogoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar loginProgressBar;

  @NonNull
  public final ImageView logoView;

  private IncludeLogoBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar loginProgressBar, @NonNull ImageView logoView) {
    this.rootView = rootView;
    this.loginProgressBar = loginProgressBar;
    this.logoView = logoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflated root as the return value; attaching, when asked,
    // happens just below and needs a non-null parent.
    View root = inflater.inflate(R.layout.include_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeLogoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The progress bar is checked first, so if both views are missing only loginProgressBar is
      // named.
      id = R.id.loginProgressBar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      id = R.id.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      // Both views exist; a root that is not a LinearLayout fails at this cast.
      return new IncludeLogoBinding((LinearLayout) rootView, loginProgressBar, logoView);
    }
    // Reached via a break, with id still holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
