/*
 * Binds the pollen device layout: five included sub-layouts, each wrapped in its own
 * IncludeDevicePollenBinding, and the LinearLayout field pollenLayout. inflate turns the layout
 * resource into a view tree, can attach it to a parent, and passes it to bind. bind checks each id
 * in turn and throws for the first one that is absent. The five button fields are nested bindings
 * rather than plain views, so callers go through them to reach the widgets inside each include.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDevicePollenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the binding made from the view with id button1; button2 to button5 follow the same
   * pattern.
   */
  @NonNull
  public final IncludeDevicePollenBinding button1;

  @NonNull
  public final IncludeDevicePollenBinding button2;

  @NonNull
  public final IncludeDevicePollenBinding button3;

  @NonNull
  public final IncludeDevicePollenBinding button4;

  @NonNull
  public final IncludeDevicePollenBinding button5;

  @NonNull
  public final LinearLayout pollenLayout;

  /**
   * Only bind reaches this, once all five includes and pollenLayout have been found.
   */
  private LayoutDevicePollenBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeDevicePollenBinding button1, @NonNull IncludeDevicePollenBinding button2,
      @NonNull IncludeDevicePollenBinding button3, @NonNull IncludeDevicePollenBinding button4,
      @NonNull IncludeDevicePollenBinding button5, @NonNull LinearLayout pollenLayout) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.pollenLayout = pollenLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDevicePollenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDevicePollenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is done separately by addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_device_pollen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go from button1 to button5, then pollenLayout. Each include is wrapped right after it
   * is found and before the next id is checked.
   */
  @NonNull
  public static LayoutDevicePollenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button1;
      View button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }
      // For example, if button3 is absent, the bindings for button1 and button2 are already built
      // here. They are dropped when the block exits with id set to button3.
      IncludeDevicePollenBinding binding_button1 = IncludeDevicePollenBinding.bind(button1);

      id = R.id.button2;
      View button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }
      IncludeDevicePollenBinding binding_button2 = IncludeDevicePollenBinding.bind(button2);

      id = R.id.button3;
      View button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }
      IncludeDevicePollenBinding binding_button3 = IncludeDevicePollenBinding.bind(button3);

      id = R.id.button4;
      View button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }
      IncludeDevicePollenBinding binding_button4 = IncludeDevicePollenBinding.bind(button4);

      id = R.id.button5;
      View button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }
      IncludeDevicePollenBinding binding_button5 = IncludeDevicePollenBinding.bind(button5);

      id = R.id.pollenLayout;
      LinearLayout pollenLayout = ViewBindings.findChildViewById(rootView, id);
      if (pollenLayout == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root of another type fails here
      // with ClassCastException rather than with the missing-view exception.
      return new LayoutDevicePollenBinding((RelativeLayout) rootView, binding_button1,
          binding_button2, binding_button3, binding_button4, binding_button5, pollenLayout);
    }
    // The exception message carries the resource name of the id left in id, for example one ending
    // in id/pollenLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
