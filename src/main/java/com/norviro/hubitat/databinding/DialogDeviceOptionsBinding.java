/*
 * Binds the device-options dialog layout to a DeviceView, a LinearLayout container and the dialog
 * title binding. inflate creates the views and always ends in bind, which checks the three
 * required children in order and passes them to the private constructor. bind throws a
 * NullPointerException that names the first one absent.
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

public final class DialogDeviceOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's DeviceView, so a view of another class under this ID fails in bind with
   * ClassCastException.
   */
  @NonNull
  public final DeviceView deviceView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogDeviceOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull DeviceView deviceView, @NonNull LinearLayout mainLayout,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.deviceView = deviceView;
    this.mainLayout = mainLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching below needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_device_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceOptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the lookup in progress so the failure path can name it.
    missingId: {
      id = R.id.deviceView;
      DeviceView deviceView = ViewBindings.findChildViewById(rootView, id);
      if (deviceView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // Reached only once all three lookups succeed; the root must be a LinearLayout for the cast.
      return new DialogDeviceOptionsBinding((LinearLayout) rootView, deviceView, mainLayout,
          binding_titleLayout);
    }
    // Example: a layout without deviceView fails at the first check, so the message names
    // deviceView, and neither mainLayout nor titleLayout is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
