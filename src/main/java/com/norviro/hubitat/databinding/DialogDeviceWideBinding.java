/*
 * Exposes the wide device dialog as two typed fields: a LinearLayout body and the included dialog
 * title, which is wrapped in its own binding. inflate builds the tree from
 * R.layout.dialog_device_wide and passes it to bind. bind resolves both children and throws,
 * naming the id, if either is missing.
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

public final class DialogDeviceWideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogDeviceWideBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainLayout, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceWideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added by hand; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_device_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceWideBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before each lookup so that the error path names the missing view.
    missingId: {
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

      // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
      return new DialogDeviceWideBinding((LinearLayout) rootView, mainLayout, binding_titleLayout);
    }
    // Reached only through a break. The message carries the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
