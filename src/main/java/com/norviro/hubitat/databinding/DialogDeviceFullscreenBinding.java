/*
 * Binds the full-screen device dialog layout, exposing a LinearLayout container and the dialog
 * title binding. bind requires both children under the inflated root, checking mainLayout before
 * titleLayout. It throws a NullPointerException naming whichever is missing first.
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

public final class DialogDeviceFullscreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null here because bind rejects a missing container, unlike the optional mainLayout in the
   * date-picker dialog binding.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogDeviceFullscreenBinding(@NonNull LinearLayout rootView,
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
  public static DialogDeviceFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; the addView below attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_device_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceFullscreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks to the code after this block with id still holding the failed ID.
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

      // The root cast assumes a LinearLayout; any other root type throws ClassCastException.
      return new DialogDeviceFullscreenBinding((LinearLayout) rootView, mainLayout,
          binding_titleLayout);
    }
    // If both children were absent, only R.id.mainLayout would be reported, because its check runs
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
