/*
 * Binds a single-choice list row. inflate builds layout_radiobutton_item, and bind finds a
 * RadioButton, an icon, the item container and the name text in that order, then wraps them with
 * the LinearLayout root. The field names match the checkbox row binding, but the first field's
 * type here is RadioButton. A missing child stops the lookups, and id names it in the
 * NullPointerException thrown after the block.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutRadiobuttonItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a RadioButton despite the field name checkbox, so callers use RadioButton methods on it.
   */
  @NonNull
  public final RadioButton checkbox;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  /**
   * Private, so a holder is only built once every lookup has succeeded.
   */
  private LayoutRadiobuttonItemBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton checkbox, @NonNull CustomColorImageView iconImage,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemNameText) {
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
  public static LayoutRadiobuttonItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching, leaving the caller to add the returned root to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRadiobuttonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind gets the row root; a true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_radiobutton_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRadiobuttonItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the shared error below.
    int id;
    missingId: {
      // The lookup is typed as RadioButton, so a view under this id of another type fails with a
      // ClassCastException, not the missing-view error.
      id = R.id.checkbox;
      RadioButton checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.iconImage;
      CustomColorImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.itemLayout;
      LinearLayout itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }

      // Example: when only itemNameText is absent, the first three lookups succeed, id ends as
      // R.id.itemNameText, and the exception names it.
      id = R.id.itemNameText;
      TextView itemNameText = rootView.findViewById(id);
      if (itemNameText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new LayoutRadiobuttonItemBinding((LinearLayout) rootView, checkbox, iconImage,
          itemLayout, itemNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
