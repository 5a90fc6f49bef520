/*
 * Binds the device-color dialog layout: a DeviceView, a color-temperature slider section, a
 * favorites section, the dialog title and the OK/Cancel row. The inflate overloads build the view
 * tree and delegate to bind, which walks the required IDs in a fixed order. bind wraps the four
 * included sections in their own bindings and keeps the DeviceView as a direct reference. The
 * first child not found aborts binding with a NullPointerException carrying its resource name.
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
import com.norviro.hubitat.ui.views.device.DeviceView;

public final class DialogDeviceColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final IncludeColorTempSliderBinding colorTempLayout;

  /**
   * Held as the app's own DeviceView type, so the layout must declare that class for this ID, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final DeviceView deviceView;

  @NonNull
  public final IncludeColorFavoritesBinding favoritesLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogDeviceColorBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout,
      @NonNull IncludeColorTempSliderBinding colorTempLayout, @NonNull DeviceView deviceView,
      @NonNull IncludeColorFavoritesBinding favoritesLayout,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.colorTempLayout = colorTempLayout;
    this.deviceView = deviceView;
    this.favoritesLayout = favoritesLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true with a null parent makes the addView below throw.
    View root = inflater.inflate(R.layout.dialog_device_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceColorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Setting id before each lookup means the shared error path after the block reports the child
    // that was just missing.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.colorTempLayout;
      View colorTempLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorTempLayout == null) {
        break missingId;
      }
      // The nested bind may throw on its own for a view missing inside the color-temperature
      // section, before the later lookups here run.
      IncludeColorTempSliderBinding binding_colorTempLayout = IncludeColorTempSliderBinding.bind(colorTempLayout);

      id = R.id.deviceView;
      DeviceView deviceView = ViewBindings.findChildViewById(rootView, id);
      if (deviceView == null) {
        break missingId;
      }

      id = R.id.favoritesLayout;
      View favoritesLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoritesLayout == null) {
        break missingId;
      }
      IncludeColorFavoritesBinding binding_favoritesLayout = IncludeColorFavoritesBinding.bind(favoritesLayout);

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The cast requires a LinearLayout root.
      return new DialogDeviceColorBinding((LinearLayout) rootView, binding_buttonsLayout,
          binding_colorTempLayout, deviceView, binding_favoritesLayout, binding_titleLayout);
    }
    // Example: with colorTempLayout absent, buttonsLayout binds, then the next check breaks with
    // id at R.id.colorTempLayout, and deviceView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
