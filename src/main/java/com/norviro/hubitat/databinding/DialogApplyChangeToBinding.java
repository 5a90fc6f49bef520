/*
 * Binds the apply-change dialog layout, exposing three instances of the same apply-to sub-layout,
 * the OK/Cancel button row and the dialog title as typed bindings. inflate builds the view tree
 * and routes it through bind. bind finds each required child under the root, wraps it in its
 * layout's binding and passes them all to the private constructor. A child that cannot be found
 * stops binding with a NullPointerException that names its resource ID.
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

public final class DialogApplyChangeToBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * allDevicesLayout, deviceTypeLayout and thisDeviceLayout share the IncludeApplyToBinding type,
   * so only their IDs tell them apart, and each wraps its own view.
   */
  @NonNull
  public final IncludeApplyToBinding allDevicesLayout;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final IncludeApplyToBinding deviceTypeLayout;

  @NonNull
  public final IncludeApplyToBinding thisDeviceLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogApplyChangeToBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeApplyToBinding allDevicesLayout,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout,
      @NonNull IncludeApplyToBinding deviceTypeLayout,
      @NonNull IncludeApplyToBinding thisDeviceLayout,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.allDevicesLayout = allDevicesLayout;
    this.buttonsLayout = buttonsLayout;
    this.deviceTypeLayout = deviceTypeLayout;
    this.thisDeviceLayout = thisDeviceLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApplyChangeToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApplyChangeToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the attach step below stays under this method's control.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_apply_change_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApplyChangeToBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block lets each failed lookup break out to one shared error path. id is set
    // before each lookup, so the thrown message names the failed ID.
    missingId: {
      id = R.id.allDevicesLayout;
      View allDevicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (allDevicesLayout == null) {
        break missingId;
      }
      IncludeApplyToBinding binding_allDevicesLayout = IncludeApplyToBinding.bind(allDevicesLayout);

      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.deviceTypeLayout;
      View deviceTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeLayout == null) {
        break missingId;
      }
      // Same binding class as allDevicesLayout, but bound to the view found under a different ID.
      IncludeApplyToBinding binding_deviceTypeLayout = IncludeApplyToBinding.bind(deviceTypeLayout);

      id = R.id.thisDeviceLayout;
      View thisDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (thisDeviceLayout == null) {
        break missingId;
      }
      IncludeApplyToBinding binding_thisDeviceLayout = IncludeApplyToBinding.bind(thisDeviceLayout);

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The cast assumes a LinearLayout root; another root type throws ClassCastException.
      return new DialogApplyChangeToBinding((LinearLayout) rootView, binding_allDevicesLayout,
          binding_buttonsLayout, binding_deviceTypeLayout, binding_thisDeviceLayout,
          binding_titleLayout);
    }
    // Example: if titleLayout is the only absent child, all earlier lookups pass and id holds
    // R.id.titleLayout. getResourceName then turns it into the package-qualified name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
