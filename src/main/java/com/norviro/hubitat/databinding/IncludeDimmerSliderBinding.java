/*
 * Binds the dimmer slider block: a LinearLayout root with a custom DimmerSlider and a small
 * setting-title layout. bind finds the slider, then wraps the title's root in its own
 * LayoutSettingTitleSmallBinding, and only returns once both have been found.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.DimmerSlider;

public final class IncludeDimmerSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DimmerSlider dimmerSlider;

  @NonNull
  public final LayoutSettingTitleSmallBinding dimmerTitle;

  private IncludeDimmerSliderBinding(@NonNull LinearLayout rootView,
      @NonNull DimmerSlider dimmerSlider, @NonNull LayoutSettingTitleSmallBinding dimmerTitle) {
    this.rootView = rootView;
    this.dimmerSlider = dimmerSlider;
    this.dimmerTitle = dimmerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDimmerSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDimmerSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added only when requested; with attachToParent true, the
    // parent argument must not be null.
    View root = inflater.inflate(R.layout.include_dimmer_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDimmerSliderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dimmerSlider;
      DimmerSlider dimmerSlider = ViewBindings.findChildViewById(rootView, id);
      if (dimmerSlider == null) {
        break missingId;
      }

      id = R.id.dimmerTitle;
      View dimmerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dimmerTitle == null) {
        break missingId;
      }
      // Binding the title checks its own children too, so a missing view inside the title layout
      // fails there rather than in this method.
      LayoutSettingTitleSmallBinding binding_dimmerTitle = LayoutSettingTitleSmallBinding.bind(dimmerTitle);

      return new IncludeDimmerSliderBinding((LinearLayout) rootView, dimmerSlider,
          binding_dimmerTitle);
    }
    // id still holds the last id tried, so the error names the dimmer slider or the title,
    // whichever lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
