/*
 * Binds the views of layout_setting_stepper_item. inflate builds that layout and hands its
 * LinearLayout root to bind, which resolves eight required children and throws for the first that
 * is absent. Among them are minusButton and plusButton as CustomColorImageView and the
 * stepperButtons LinearLayout. The binding holds only view references and sets no listeners, so
 * reacting to the buttons is up to the caller that receives it.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutSettingStepperItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final CustomColorImageView iconImage;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  @NonNull
  public final TextView itemValueText;

  @NonNull
  public final CustomColorImageView minusButton;

  @NonNull
  public final CustomColorImageView plusButton;

  @NonNull
  public final LinearLayout stepperButtons;

  /**
   * Private; bind is the only caller and passes views it has already checked, so the nine stored
   * references are never null.
   */
  private LayoutSettingStepperItemBinding(@NonNull LinearLayout rootView,
      @NonNull View dividerLine, @NonNull CustomColorImageView iconImage,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemNameText,
      @NonNull TextView itemValueText, @NonNull CustomColorImageView minusButton,
      @NonNull CustomColorImageView plusButton, @NonNull LinearLayout stepperButtons) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.iconImage = iconImage;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
    this.itemValueText = itemValueText;
    this.minusButton = minusButton;
    this.plusButton = plusButton;
    this.stepperButtons = stepperButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingStepperItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is detached and must be added to a hierarchy by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingStepperItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects rather than
    // the parent; when attachToParent is true the root is then added by hand, which needs parent
    // to be non-null.
    View root = inflater.inflate(R.layout.layout_setting_stepper_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingStepperItemBinding bind(@NonNull View rootView) {
    // On break, id holds the id of the first missing view.
    int id;
    // Eight lookups run in declaration order and stop at the first failure, so a layout lacking
    // both minusButton and stepperButtons is reported as missing minusButton.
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

      id = R.id.itemValueText;
      TextView itemValueText = ViewBindings.findChildViewById(rootView, id);
      if (itemValueText == null) {
        break missingId;
      }

      id = R.id.minusButton;
      CustomColorImageView minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.plusButton;
      CustomColorImageView plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      id = R.id.stepperButtons;
      LinearLayout stepperButtons = ViewBindings.findChildViewById(rootView, id);
      if (stepperButtons == null) {
        break missingId;
      }

      // Reached only after all eight views were found; the root is cast to LinearLayout, and a
      // root of another type throws ClassCastException.
      return new LayoutSettingStepperItemBinding((LinearLayout) rootView, dividerLine, iconImage,
          itemLayout, itemNameText, itemValueText, minusButton, plusButton, stepperButtons);
    }
    // Turns the id of the failed lookup into a resource name, such as one ending in id/plusButton,
    // for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
