/*
 * Gives typed, non-null access to the views of the dialog_edit_device layout: two DeviceView
 * children, two LinearLayout containers and a nested title binding. Both inflate overloads build
 * the view tree and pass its root to bind, and callers holding an already inflated root can call
 * bind directly. bind looks up every required child and throws if any is absent, so an instance
 * exists only when the full view tree is present.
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

public final class DialogEditDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout iconLayout;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final DeviceView offDeviceView;

  @NonNull
  public final DeviceView onDeviceView;

  /**
   * Nested binding created by IncludeDialogTitleBinding.bind on the view found under
   * R.id.titleLayout, rather than the raw view itself.
   */
  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogEditDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout iconLayout, @NonNull LinearLayout mainLayout,
      @NonNull DeviceView offDeviceView, @NonNull DeviceView onDeviceView,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.iconLayout = iconLayout;
    this.mainLayout = mainLayout;
    this.offDeviceView = offDeviceView;
    this.onDeviceView = onDeviceView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater take layout params from the parent
    // without adding the view, and attaching is done separately below. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_edit_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditDeviceBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so after a break it holds the first ID that was not
    // found; for example, if iconLayout exists but mainLayout does not, the exception names
    // mainLayout.
    missingId: {
      id = R.id.iconLayout;
      LinearLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.offDeviceView;
      DeviceView offDeviceView = ViewBindings.findChildViewById(rootView, id);
      if (offDeviceView == null) {
        break missingId;
      }

      id = R.id.onDeviceView;
      DeviceView onDeviceView = ViewBindings.findChildViewById(rootView, id);
      if (onDeviceView == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      return new DialogEditDeviceBinding((LinearLayout) rootView, iconLayout, mainLayout,
          offDeviceView, onDeviceView, binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
