/*
 * Wraps a vertical device-button view tree and exposes six button sub-bindings, a LinearLayout and
 * a name label as final fields. Both inflate overloads inflate the layout resource and pass the
 * new root to bind. bind looks up each view by id in a fixed order and stops at the first one it
 * cannot find, throwing a NullPointerException that names that id. Only a fully successful bind
 * reaches the private constructor, so every instance holds non-null references that were resolved
 * once, up front.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDeviceButtonVerticalBinding implements ViewBinding {
  /**
   * The view that was passed to bind, cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull private final RelativeLayout rootView;

  /**
   * Each button field holds the nested binding that IncludeDeviceButtonBinding.bind built over the
   * child with that id, not the raw child view.
   */
  @NonNull public final IncludeDeviceButtonBinding button1;

  @NonNull public final IncludeDeviceButtonBinding button2;

  @NonNull public final IncludeDeviceButtonBinding button3;

  @NonNull public final IncludeDeviceButtonBinding button4;

  @NonNull public final IncludeDeviceButtonBinding button5;

  @NonNull public final IncludeDeviceButtonBinding button6;

  @NonNull public final LinearLayout mainLayout;

  @NonNull public final TextView nameTextView;

  /**
   * Private, so instances come only from bind, after every required lookup has succeeded.
   */
  private LayoutDeviceButtonVerticalBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeDeviceButtonBinding button1, @NonNull IncludeDeviceButtonBinding button2,
      @NonNull IncludeDeviceButtonBinding button3, @NonNull IncludeDeviceButtonBinding button4,
      @NonNull IncludeDeviceButtonBinding button5, @NonNull IncludeDeviceButtonBinding button6,
      @NonNull LinearLayout mainLayout, @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.mainLayout = mainLayout;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceButtonVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the inflated root gets no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceButtonVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params; the addView below does the actual attaching. When attachToParent is true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_device_button_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The fresh root is bound whether or not it was attached, so the same id checks apply in both
    // cases.
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceButtonVerticalBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before each lookup so that a break leaves it holding the id that failed. For
    // example, if button1 and button2 resolve but button3 does not, the block exits with id equal
    // to R.id.button3, and button4 onward are never checked.
    missingId: {
      id = R.id.button1;
      View button1;
      button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button1 = IncludeDeviceButtonBinding.bind(button1);

      id = R.id.button2;
      View button2;
      button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button2 = IncludeDeviceButtonBinding.bind(button2);

      id = R.id.button3;
      View button3;
      button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button3 = IncludeDeviceButtonBinding.bind(button3);

      id = R.id.button4;
      View button4;
      button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button4 = IncludeDeviceButtonBinding.bind(button4);

      id = R.id.button5;
      View button5;
      button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button5 = IncludeDeviceButtonBinding.bind(button5);

      id = R.id.button6;
      View button6;
      button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button6 = IncludeDeviceButtonBinding.bind(button6);

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // The cast runs only after all eight lookups succeed; it throws ClassCastException if the
      // root given to bind is not a RelativeLayout.
      return new LayoutDeviceButtonVerticalBinding((RelativeLayout) rootView, binding_button1,
          binding_button2, binding_button3, binding_button4, binding_button5, binding_button6,
          mainLayout, nameTextView);
    }
    // Reached only through a break. getResourceName turns the saved id into a name of the form
    // package:id/entry, so a missing mainLayout gives a message ending in id/mainLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
