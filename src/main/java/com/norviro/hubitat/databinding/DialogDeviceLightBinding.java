/*
 * Exposes the light-control dialog as typed fields: a DeviceView, included dimmer and
 * color-temperature sliders, a color-favorites include, the OK/Cancel buttons and the dialog
 * title. inflate builds the tree from R.layout.dialog_device_light and passes it to bind. bind
 * looks up the six children in order and wraps the five includes in their own bindings. An
 * instance is built only when every child is found; otherwise bind throws, naming the first
 * missing id.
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

public final class DialogDeviceLightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final IncludeColorTempSliderBinding colorTempLayout;

  /**
   * Held as the view itself rather than wrapped in a binding, unlike the other children.
   */
  @NonNull
  public final DeviceView deviceView;

  @NonNull
  public final IncludeDimmerSliderBinding dimmerLayout;

  @NonNull
  public final IncludeColorFavoritesBinding favoritesLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogDeviceLightBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout,
      @NonNull IncludeColorTempSliderBinding colorTempLayout, @NonNull DeviceView deviceView,
      @NonNull IncludeDimmerSliderBinding dimmerLayout,
      @NonNull IncludeColorFavoritesBinding favoritesLayout,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.colorTempLayout = colorTempLayout;
    this.deviceView = deviceView;
    this.dimmerLayout = dimmerLayout;
    this.favoritesLayout = favoritesLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterward, so the binding wraps the root. A true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_device_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceLightBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a failed lookup leaves it naming the missing view.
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
      IncludeColorTempSliderBinding binding_colorTempLayout = IncludeColorTempSliderBinding.bind(colorTempLayout);

      id = R.id.deviceView;
      // The result is cast to DeviceView on assignment, so a different view type under this id
      // throws ClassCastException.
      DeviceView deviceView = ViewBindings.findChildViewById(rootView, id);
      if (deviceView == null) {
        break missingId;
      }

      id = R.id.dimmerLayout;
      View dimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dimmerLayout == null) {
        break missingId;
      }
      IncludeDimmerSliderBinding binding_dimmerLayout = IncludeDimmerSliderBinding.bind(dimmerLayout);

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

      // The cast requires the dialog's root to be a LinearLayout.
      return new DialogDeviceLightBinding((LinearLayout) rootView, binding_buttonsLayout,
          binding_colorTempLayout, deviceView, binding_dimmerLayout, binding_favoritesLayout,
          binding_titleLayout);
    }
    // Reached only when a lookup breaks out. The id's resource name is put in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
