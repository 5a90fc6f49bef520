/*
 * Binds the layout_buttons_ok_cancel layout, a LinearLayout root with a cancel button and an OK
 * button, each of which is itself a bound sub-layout. bind finds cancelButton first and wraps it
 * with LayoutGrayButtonBinding, then finds okButton and wraps it with LayoutPrimaryButtonBinding.
 * A missing id throws NullPointerException with that id's resource name. inflate creates the tree
 * and delegates to bind.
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

public final class LayoutButtonsOkCancelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The cancel and OK buttons have different binding types, so their inner views are reached
   * through the gray and primary button bindings respectively.
   */
  @NonNull
  public final LayoutGrayButtonBinding cancelButton;

  @NonNull
  public final LayoutPrimaryButtonBinding okButton;

  private LayoutButtonsOkCancelBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutGrayButtonBinding cancelButton,
      @NonNull LayoutPrimaryButtonBinding okButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutButtonsOkCancelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutButtonsOkCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_buttons_ok_cancel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutButtonsOkCancelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancelButton;
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      // Each button is wrapped right after it is found, so the cancel button's nested binding
      // exists before okButton is searched. If okButton is then missing, this nested binding is
      // discarded along with everything else.
      LayoutGrayButtonBinding binding_cancelButton = LayoutGrayButtonBinding.bind(cancelButton);

      id = R.id.okButton;
      View okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonBinding binding_okButton = LayoutPrimaryButtonBinding.bind(okButton);

      return new LayoutButtonsOkCancelBinding((LinearLayout) rootView, binding_cancelButton,
          binding_okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
