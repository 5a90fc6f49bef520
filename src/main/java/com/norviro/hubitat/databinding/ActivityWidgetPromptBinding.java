/*
 * Wraps the widget-prompt layout, whose RelativeLayout root is its only bound view, behind the
 * ViewBinding interface. Both inflate overloads inflate the layout and pass its root to bind.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norviro.hubitat.R;

public final class ActivityWidgetPromptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityWidgetPromptBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWidgetPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWidgetPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_widget_prompt, parent, false);
    // The inflater never attaches, so this addView is the only attachment, and it needs a non-null
    // parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWidgetPromptBinding bind(@NonNull View rootView) {
    // With no child views to look up, this explicit check is what rejects a null root before it is
    // cast and stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityWidgetPromptBinding((RelativeLayout) rootView);
  }
}
