/*
 * Binds the include_apply_to layout. inflate builds it and passes the root to bind, which finds
 * eleven child views by ID and keeps each as a typed public field alongside the LinearLayout root.
 * Every child here is a plain framework view, so bind does no nested binding and only checks that
 * each view is present and has the right type. The lookups run in a fixed sequence and stop at the
 * first missing ID, which is reported in a NullPointerException rather than left as a null field.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeApplyToBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as RadioButton, so the view carrying this ID in the layout must be a RadioButton or a
   * subclass.
   */
  @NonNull
  public final RadioButton applyToCheckbox;

  @NonNull
  public final LinearLayout applyToLayout;

  @NonNull
  public final LinearLayout applyToOptions;

  @NonNull
  public final TextView applyToText;

  /**
   * Held as a plain View, so a view of any type with this ID satisfies the lookup.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout offState;

  @NonNull
  public final CheckBox offStateCheckbox;

  @NonNull
  public final TextView offValueText;

  @NonNull
  public final LinearLayout onState;

  @NonNull
  public final CheckBox onStateCheckbox;

  @NonNull
  public final TextView onValueText;

  /**
   * Private, and the only caller is bind, which passes every argument after it has been found, so
   * none is null.
   */
  private IncludeApplyToBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton applyToCheckbox, @NonNull LinearLayout applyToLayout,
      @NonNull LinearLayout applyToOptions, @NonNull TextView applyToText,
      @NonNull View dividerLine, @NonNull LinearLayout offState,
      @NonNull CheckBox offStateCheckbox, @NonNull TextView offValueText,
      @NonNull LinearLayout onState, @NonNull CheckBox onStateCheckbox,
      @NonNull TextView onValueText) {
    this.rootView = rootView;
    this.applyToCheckbox = applyToCheckbox;
    this.applyToLayout = applyToLayout;
    this.applyToOptions = applyToOptions;
    this.applyToText = applyToText;
    this.dividerLine = dividerLine;
    this.offState = offState;
    this.offStateCheckbox = offStateCheckbox;
    this.offValueText = offValueText;
    this.onState = onState;
    this.onStateCheckbox = onStateCheckbox;
    this.onValueText = onValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeApplyToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeApplyToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout's own root. If attaching
    // is requested, addView does it next, which needs a non-null parent.
    View root = inflater.inflate(R.layout.include_apply_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeApplyToBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each search so that, on break, it names the view that failed. If
    // onState were the first absent view, the exception would report onState even when later views
    // are also absent.
    missingId: {
      id = R.id.applyToCheckbox;
      // findChildViewById is generic, so its result is cast to the local's type here. A view with
      // this ID but another class throws ClassCastException instead of breaking out.
      RadioButton applyToCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (applyToCheckbox == null) {
        break missingId;
      }

      id = R.id.applyToLayout;
      LinearLayout applyToLayout = ViewBindings.findChildViewById(rootView, id);
      if (applyToLayout == null) {
        break missingId;
      }

      id = R.id.applyToOptions;
      LinearLayout applyToOptions = ViewBindings.findChildViewById(rootView, id);
      if (applyToOptions == null) {
        break missingId;
      }

      id = R.id.applyToText;
      TextView applyToText = ViewBindings.findChildViewById(rootView, id);
      if (applyToText == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.offState;
      LinearLayout offState = ViewBindings.findChildViewById(rootView, id);
      if (offState == null) {
        break missingId;
      }

      id = R.id.offStateCheckbox;
      CheckBox offStateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (offStateCheckbox == null) {
        break missingId;
      }

      id = R.id.offValueText;
      TextView offValueText = ViewBindings.findChildViewById(rootView, id);
      if (offValueText == null) {
        break missingId;
      }

      id = R.id.onState;
      LinearLayout onState = ViewBindings.findChildViewById(rootView, id);
      if (onState == null) {
        break missingId;
      }

      id = R.id.onStateCheckbox;
      CheckBox onStateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (onStateCheckbox == null) {
        break missingId;
      }

      id = R.id.onValueText;
      TextView onValueText = ViewBindings.findChildViewById(rootView, id);
      if (onValueText == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException if the layout's top-level
      // view has another type.
      return new IncludeApplyToBinding((LinearLayout) rootView, applyToCheckbox, applyToLayout,
          applyToOptions, applyToText, dividerLine, offState, offStateCheckbox, offValueText,
          onState, onStateCheckbox, onValueText);
    }
    // Reached only through a break, so at this point id is always the ID of a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
