/*
 * Binds an editable list item: a LinearLayout root holding an inner itemLayout, an icon image, an
 * EditText and a divider line. Both inflate overloads end in bind, which searches the four
 * children in a fixed order and either returns a binding with all of them set or throws, naming
 * the first id not found.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutItemEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held only as a plain View, so callers get the generic View methods and nothing
   * widget-specific.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final EditText itemEditText;

  @NonNull
  public final LinearLayout itemLayout;

  private LayoutItemEditBinding(@NonNull LinearLayout rootView, @NonNull View dividerLine,
      @NonNull CustomColorImageView iconImage, @NonNull EditText itemEditText,
      @NonNull LinearLayout itemLayout) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.iconImage = iconImage;
    this.itemEditText = itemEditText;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that inflates with no parent, so the item has no container layout parameters until
    // added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done by the inflater here; it is done below only when requested, and that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_item_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemEditBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // The search order is divider, icon, edit text, container. For example, a layout lacking both
    // iconImage and itemLayout reports iconImage, since it is searched earlier.
    missingId: {
      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.iconImage;
      CustomColorImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.itemEditText;
      EditText itemEditText = ViewBindings.findChildViewById(rootView, id);
      if (itemEditText == null) {
        break missingId;
      }

      id = R.id.itemLayout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LayoutItemEditBinding((LinearLayout) rootView, dividerLine, iconImage, itemEditText,
          itemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
