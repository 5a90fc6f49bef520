/*
 * Binds the screensaver layout: a relative layout root holding an included empty-state block, a
 * surface view and a text view. bind finds them in that order, wraps the include in its own
 * binding, and throws naming the first id that is missing.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class ActivityScreensaverBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding for the included empty-state layout, not a plain view.
   */
  @NonNull
  public final IncludeEmptyViewBinding emptyLayout;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final TextView testText;

  private ActivityScreensaverBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeEmptyViewBinding emptyLayout, @NonNull SurfaceView surfaceView,
      @NonNull TextView testText) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.surfaceView = surfaceView;
    this.testText = testText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScreensaverBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the view is detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScreensaverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; the view is attached below, so bind receives
    // the inflated root.
    View root = inflater.inflate(R.layout.activity_screensaver, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScreensaverBinding bind(@NonNull View rootView) {
    // leave the block at the first missing view; 'id' then names it
    int id;
    // A null lookup breaks out with id still naming that child.
    missingId: {
      id = R.id.emptyLayout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // Created only after the include is found, and before the surface view is checked.
      IncludeEmptyViewBinding binding_emptyLayout = IncludeEmptyViewBinding.bind(emptyLayout);

      // Looked up after the include, so a layout missing both reports emptyLayout.
      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.testText;
      TextView testText = ViewBindings.findChildViewById(rootView, id);
      if (testText == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root of another type throws ClassCastException.
      return new ActivityScreensaverBinding((RelativeLayout) rootView, binding_emptyLayout,
          surfaceView, testText);
    }
    // Produces the full resource name of the missing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
