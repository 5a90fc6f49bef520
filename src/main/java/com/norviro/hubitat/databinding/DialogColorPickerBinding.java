/*
 * Binds the color-picker dialog layout: a ColorPickerView and LightnessSlider from the flask
 * colorpicker library, the hexText text view, a preview image and the OK/Cancel row. bind looks up
 * each child by ID under the inflated root and wraps only the button row in a nested binding. The
 * rest go to the private constructor as typed views, and any absent child raises a
 * NullPointerException that names it.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;
import com.norviro.hubitat.R;

public final class DialogColorPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final ColorPickerView colorPickerView;

  @NonNull
  public final TextView hexText;

  @NonNull
  public final LightnessSlider lightnessSlider;

  @NonNull
  public final ImageView previewLayout;

  private DialogColorPickerBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout,
      @NonNull ColorPickerView colorPickerView, @NonNull TextView hexText,
      @NonNull LightnessSlider lightnessSlider, @NonNull ImageView previewLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.colorPickerView = colorPickerView;
    this.hexText = hexText;
    this.lightnessSlider = lightnessSlider;
    this.previewLayout = previewLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. When attachToParent is true, the addView below attaches it, and a null
    // parent then throws.
    View root = inflater.inflate(R.layout.dialog_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogColorPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before every lookup, so on a break it identifies the child that was
    // missing.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.colorPickerView;
      // The generic return of findChildViewById takes the declared type. A view with this ID but
      // of another class fails here with ClassCastException rather than with the missing-view
      // error.
      ColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerView == null) {
        break missingId;
      }

      id = R.id.hexText;
      TextView hexText = ViewBindings.findChildViewById(rootView, id);
      if (hexText == null) {
        break missingId;
      }

      id = R.id.lightnessSlider;
      LightnessSlider lightnessSlider = ViewBindings.findChildViewById(rootView, id);
      if (lightnessSlider == null) {
        break missingId;
      }

      id = R.id.previewLayout;
      ImageView previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root is cast to LinearLayout, which the
      // layout must use as its root.
      return new DialogColorPickerBinding((LinearLayout) rootView, binding_buttonsLayout,
          colorPickerView, hexText, lightnessSlider, previewLayout);
    }
    // getResourceName gives a package-qualified name; for example, when hexText is missing, the
    // name ends in :id/hexText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
