/*
 * Holds typed references into the layout_setting_toggle_item tree: a divider line, a
 * CustomColorImageView icon, name and enabled-state text views, an inner LinearLayout and a
 * SwitchCompat. inflate builds the tree from that layout and hands its root to bind, which
 * resolves each of the six children by id and returns the holder or throws if any is absent.
 * getRoot gives the LinearLayout that a caller adds to its container.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutSettingToggleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final TextView itemEnabledText;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  @NonNull
  public final SwitchCompat itemSwitch;

  private LayoutSettingToggleItemBinding(@NonNull LinearLayout rootView,
      @NonNull View dividerLine, @NonNull CustomColorImageView iconImage,
      @NonNull TextView itemEnabledText, @NonNull LinearLayout itemLayout,
      @NonNull TextView itemNameText, @NonNull SwitchCompat itemSwitch) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.iconImage = iconImage;
    this.itemEnabledText = itemEnabledText;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
    this.itemSwitch = itemSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingToggleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingToggleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree itself, so a parent passed with attachToParent false
    // only shapes the layout parameters; addView runs below only on request.
    View root = inflater.inflate(R.layout.layout_setting_toggle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingToggleItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // All six ids are looked up in declaration order, so when several views are absent only the
    // first of them is reported; id is reassigned before each lookup for exactly that reason.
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

      id = R.id.itemEnabledText;
      TextView itemEnabledText = ViewBindings.findChildViewById(rootView, id);
      if (itemEnabledText == null) {
        break missingId;
      }

      id = R.id.itemLayout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.itemNameText;
      TextView itemNameText = ViewBindings.findChildViewById(rootView, id);
      if (itemNameText == null) {
        break missingId;
      }

      id = R.id.itemSwitch;
      // The lookup result is cast to the declared type on assignment, so a view with this id that
      // is not a SwitchCompat throws ClassCastException rather than the missing-view error.
      SwitchCompat itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      return new LayoutSettingToggleItemBinding((LinearLayout) rootView, dividerLine, iconImage,
          itemEnabledText, itemLayout, itemNameText, itemSwitch);
    }
    // getResourceName turns the numeric id into its readable resource name, so the exception
    // message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
