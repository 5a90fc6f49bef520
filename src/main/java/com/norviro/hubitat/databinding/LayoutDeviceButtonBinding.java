/*
 * Binds the layout_device_button layout: a RelativeLayout root holding a name TextView, four
 * LinearLayouts (firstLayout, mainLayout, secondLayout, thirdLayout) and six device buttons. Each
 * button is a sub-layout found by id and wrapped in its own IncludeDeviceButtonBinding, so a
 * caller reaches button contents through button1 to button6. bind looks up the six buttons first,
 * in numeric order, then the layouts and the name text. It throws NullPointerException naming the
 * first id it cannot find, and inflate creates the tree and delegates to bind.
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

public final class LayoutDeviceButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * button1 through button6 share one binding type, so code that works on one button's views works
   * the same way on any of the six.
   */
  @NonNull
  public final IncludeDeviceButtonBinding button1;

  @NonNull
  public final IncludeDeviceButtonBinding button2;

  @NonNull
  public final IncludeDeviceButtonBinding button3;

  @NonNull
  public final IncludeDeviceButtonBinding button4;

  @NonNull
  public final IncludeDeviceButtonBinding button5;

  @NonNull
  public final IncludeDeviceButtonBinding button6;

  /**
   * firstLayout, secondLayout and thirdLayout are separate LinearLayouts found by id; this binding
   * does not record which buttons each one contains.
   */
  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * The only TextView bound directly here; the buttons' own views live inside their nested
   * bindings.
   */
  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final LinearLayout thirdLayout;

  private LayoutDeviceButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeDeviceButtonBinding button1, @NonNull IncludeDeviceButtonBinding button2,
      @NonNull IncludeDeviceButtonBinding button3, @NonNull IncludeDeviceButtonBinding button4,
      @NonNull IncludeDeviceButtonBinding button5, @NonNull IncludeDeviceButtonBinding button6,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout mainLayout,
      @NonNull TextView nameTextView, @NonNull LinearLayout secondLayout,
      @NonNull LinearLayout thirdLayout) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.firstLayout = firstLayout;
    this.mainLayout = mainLayout;
    this.nameTextView = nameTextView;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_device_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceButtonBinding bind(@NonNull View rootView) {
    // Because id is overwritten before each search, a missing button4 yields a message naming
    // button4. button5, button6 and the layouts are then never searched.
    int id;
    missingId: {
      id = R.id.button1;
      View button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }
      // Each button is wrapped as soon as it is found, so button1's nested binding is complete
      // before button2 is searched. If a later view is missing, the nested bindings already made
      // are discarded, since nothing is returned.
      IncludeDeviceButtonBinding binding_button1 = IncludeDeviceButtonBinding.bind(button1);

      id = R.id.button2;
      View button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button2 = IncludeDeviceButtonBinding.bind(button2);

      id = R.id.button3;
      View button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button3 = IncludeDeviceButtonBinding.bind(button3);

      id = R.id.button4;
      View button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button4 = IncludeDeviceButtonBinding.bind(button4);

      id = R.id.button5;
      View button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button5 = IncludeDeviceButtonBinding.bind(button5);

      id = R.id.button6;
      View button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }
      IncludeDeviceButtonBinding binding_button6 = IncludeDeviceButtonBinding.bind(button6);

      // The container layouts are looked up only after all six buttons. So if both a button and a
      // layout are missing, the error names the button.
      id = R.id.firstLayout;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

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

      id = R.id.secondLayout;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.thirdLayout;
      LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      // All eleven views must be found before this point. The cast then requires a RelativeLayout
      // root, and the stored fields are the nested button bindings rather than the raw button
      // views.
      return new LayoutDeviceButtonBinding((RelativeLayout) rootView, binding_button1,
          binding_button2, binding_button3, binding_button4, binding_button5, binding_button6,
          firstLayout, mainLayout, nameTextView, secondLayout, thirdLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
