/*
 * Binds the web view dialog's layout to typed fields: a progress bar, a status text and a
 * CustomWebView under a RelativeLayout root. inflate builds the tree from the layout and hands the
 * root to bind. bind finds the three children by id and stops with a NullPointerException naming
 * the first one not found.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomWebView;

public final class DialogWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final CustomWebView webView;

  private DialogWebviewBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView statusTextView, @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.statusTextView = statusTextView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means inflate returns the inflated root itself, which bind uses as the search
    // root. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWebviewBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves the failing view's id for the error
    // message. The order is progressBar, statusTextView, webView.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.webView;
      // The lookup's type is set by this assignment, so a view with this id that is not a
      // CustomWebView throws ClassCastException.
      CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root view must be a RelativeLayout, or this cast throws.
      return new DialogWebviewBinding((RelativeLayout) rootView, progressBar, statusTextView,
          webView);
    }
    // The numeric id is turned into its package:id/entry name so the exception shows which view
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
