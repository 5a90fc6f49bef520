/*
 * Binds the HTML device layout: a RelativeLayout root holding a ProgressBar and a CustomWebView.
 * Both inflate overloads end in bind, which looks up progressBar and then webView and throws a
 * NullPointerException naming the first id it cannot find. Otherwise the private constructor
 * stores the root and both views.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomWebView;

public final class LayoutDeviceHtmlBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final CustomWebView webView;

  private LayoutDeviceHtmlBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceHtmlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceHtmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only lends layout params; attaching, if requested,
    // is done by addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_device_html, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceHtmlBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // progressBar is checked first, so a root missing both views reports progressBar.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webView;
      CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a RelativeLayout.
      return new LayoutDeviceHtmlBinding((RelativeLayout) rootView, progressBar, webView);
    }
    // The name of the id left by the break, in package:id/entry form, completes the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
