/*
 * Binds the color temperature slider block. inflate builds include_color_temp_slider, and bind
 * finds the custom ColorTempSlider and the title view under a LinearLayout root, wrapping the
 * title in LayoutSettingTitleSmallBinding. A missing ID stops bind with a NullPointerException
 * naming it.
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
import com.norviro.hubitat.ui.views.ColorTempSlider;

public final class IncludeColorTempSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's own ColorTempSlider, so the layout must declare that class or a subclass
   * under this ID.
   */
  @NonNull
  public final ColorTempSlider colorTempSlider;

  @NonNull
  public final LayoutSettingTitleSmallBinding colorTempTitle;

  private IncludeColorTempSliderBinding(@NonNull LinearLayout rootView,
      @NonNull ColorTempSlider colorTempSlider,
      @NonNull LayoutSettingTitleSmallBinding colorTempTitle) {
    this.rootView = rootView;
    this.colorTempSlider = colorTempSlider;
    this.colorTempTitle = colorTempTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeColorTempSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeColorTempSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives this layout's root. addView attaches it
    // afterwards and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.include_color_temp_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeColorTempSliderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The slider is checked before the title, so with both absent the exception names
    // colorTempSlider.
    missingId: {
      id = R.id.colorTempSlider;
      ColorTempSlider colorTempSlider = ViewBindings.findChildViewById(rootView, id);
      if (colorTempSlider == null) {
        break missingId;
      }

      id = R.id.colorTempTitle;
      View colorTempTitle = ViewBindings.findChildViewById(rootView, id);
      if (colorTempTitle == null) {
        break missingId;
      }
      LayoutSettingTitleSmallBinding binding_colorTempTitle = LayoutSettingTitleSmallBinding.bind(colorTempTitle);

      // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new IncludeColorTempSliderBinding((LinearLayout) rootView, colorTempSlider,
          binding_colorTempTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
