/*
 * Gives typed access to the views of the manage button row: an image, label and number texts, a
 * checkbox, a divider and an inner item layout under a LinearLayout root. Both inflate overloads
 * build the tree from R.layout.layout_manage_button and route it through bind, so a binding from
 * either path has passed the same ID checks. bind collects the six children in order and stops at
 * the first one that is missing.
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
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.CustomColorImageView;

public final class LayoutManageButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomColorImageView buttonImage;

  @NonNull
  public final TextView buttonLabelText;

  @NonNull
  public final TextView buttonNumberText;

  @NonNull
  public final CheckBox checkbox;

  /**
   * Typed as a plain View, so callers get only View methods for the divider, such as visibility.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout itemLayout;

  private LayoutManageButtonBinding(@NonNull LinearLayout rootView,
      @NonNull CustomColorImageView buttonImage, @NonNull TextView buttonLabelText,
      @NonNull TextView buttonNumberText, @NonNull CheckBox checkbox, @NonNull View dividerLine,
      @NonNull LinearLayout itemLayout) {
    this.rootView = rootView;
    this.buttonImage = buttonImage;
    this.buttonLabelText = buttonLabelText;
    this.buttonNumberText = buttonNumberText;
    this.checkbox = checkbox;
    this.dividerLine = dividerLine;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutManageButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout parameters from any container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutManageButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_manage_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutManageButtonBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported
    int id;
    // Six lookups each store their ID first, and the first null breaks out and skips the rest.
    // With checkbox missing, the lookups never reach dividerLine or itemLayout, and the message
    // names checkbox.
    missingId: {
      id = R.id.buttonImage;
      CustomColorImageView buttonImage = ViewBindings.findChildViewById(rootView, id);
      if (buttonImage == null) {
        break missingId;
      }

      id = R.id.buttonLabelText;
      TextView buttonLabelText = ViewBindings.findChildViewById(rootView, id);
      if (buttonLabelText == null) {
        break missingId;
      }

      id = R.id.buttonNumberText;
      TextView buttonNumberText = ViewBindings.findChildViewById(rootView, id);
      if (buttonNumberText == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.itemLayout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      // Every child is known to be non-null at this point, which matches the @NonNull fields. The
      // root must be a LinearLayout for the cast.
      return new LayoutManageButtonBinding((LinearLayout) rootView, buttonImage, buttonLabelText,
          buttonNumberText, checkbox, dividerLine, itemLayout);
    }
    // getResourceName turns the integer ID into its package-qualified resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
