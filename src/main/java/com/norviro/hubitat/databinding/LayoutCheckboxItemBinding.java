/*
 * Binds a list row that pairs a CheckBox with an icon and a name. inflate builds
 * layout_checkbox_item, and bind looks up the checkbox, icon, item container and name text in that
 * order, all directly, with no included bindings. If one is missing, the labeled block is left
 * with id on that child, and a single NullPointerException names it.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutCheckboxItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  /**
   * A CustomColorImageView from the app's own view package, found by id like the plain widgets.
   */
  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  /**
   * Private, so every field is known to be non-null once an instance exists.
   */
  private LayoutCheckboxItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull CustomColorImageView iconImage, @NonNull LinearLayout itemLayout,
      @NonNull TextView itemNameText) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.iconImage = iconImage;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCheckboxItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and never attaches. The root then has no layout parameters from a
    // container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCheckboxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself, so bind always receives the row's own
    // root view and not the parent.
    View root = inflater.inflate(R.layout.layout_checkbox_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCheckboxItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the shared error below.
    int id;
    missingId: {
      // findViewById searches the root and its descendants and returns the first match, so the
      // lookup depends on this id being unique in the row.
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.iconImage;
      CustomColorImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      // itemLayout is a separate child found by id, distinct from the root returned by getRoot.
      id = R.id.itemLayout;
      LinearLayout itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.itemNameText;
      TextView itemNameText = rootView.findViewById(id);
      if (itemNameText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all four lookups
      // have passed.
      return new LayoutCheckboxItemBinding((LinearLayout) rootView, checkbox, iconImage, itemLayout,
          itemNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
