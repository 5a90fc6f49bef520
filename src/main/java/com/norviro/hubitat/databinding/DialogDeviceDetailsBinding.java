/*
 * Exposes the device-details dialog as typed fields. It has four sections (attributes,
 * capabilities, commands and raw details), each made of an included LayoutSettingTitleBinding
 * header and a LinearLayout body, plus an included dialog title. inflate builds the tree from
 * R.layout.dialog_device_details and passes it to bind. bind resolves the nine children in the
 * order they are declared and wraps each include. Only a fully resolved set produces an instance;
 * the first missing id ends the lookup with a NullPointerException that names it.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogDeviceDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutSettingTitleBinding attributeItem;

  @NonNull
  public final LinearLayout attributeLayout;

  @NonNull
  public final LayoutSettingTitleBinding capabilityItem;

  @NonNull
  public final LinearLayout capabilityLayout;

  @NonNull
  public final LayoutSettingTitleBinding commandItem;

  @NonNull
  public final LinearLayout commandLayout;

  @NonNull
  public final LayoutSettingTitleBinding rawDetailsItem;

  @NonNull
  public final LinearLayout rawDetailsLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  /**
   * Takes the resolved views. It is private, so bind is the only way to build an instance.
   */
  private DialogDeviceDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutSettingTitleBinding attributeItem, @NonNull LinearLayout attributeLayout,
      @NonNull LayoutSettingTitleBinding capabilityItem,
      @NonNull LinearLayout capabilityLayout, @NonNull LayoutSettingTitleBinding commandItem,
      @NonNull LinearLayout commandLayout, @NonNull LayoutSettingTitleBinding rawDetailsItem,
      @NonNull LinearLayout rawDetailsLayout, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.attributeItem = attributeItem;
    this.attributeLayout = attributeLayout;
    this.capabilityItem = capabilityItem;
    this.capabilityLayout = capabilityLayout;
    this.commandItem = commandItem;
    this.commandLayout = commandLayout;
    this.rawDetailsItem = rawDetailsItem;
    this.rawDetailsLayout = rawDetailsLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing; placing the root is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added by hand, so the binding wraps this layout's
    // root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_device_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Storing id before each lookup lets the error path below report exactly which view was
    // missing.
    missingId: {
      id = R.id.attributeItem;
      View attributeItem = ViewBindings.findChildViewById(rootView, id);
      if (attributeItem == null) {
        break missingId;
      }
      // All four header views share this binding type. Each one is bound separately, and a view
      // missing inside the header also throws, from the nested bind.
      LayoutSettingTitleBinding binding_attributeItem = LayoutSettingTitleBinding.bind(attributeItem);

      id = R.id.attributeLayout;
      // The section body is looked up directly as a LinearLayout, so a view of another type with
      // this id throws ClassCastException.
      LinearLayout attributeLayout = ViewBindings.findChildViewById(rootView, id);
      if (attributeLayout == null) {
        break missingId;
      }

      id = R.id.capabilityItem;
      View capabilityItem = ViewBindings.findChildViewById(rootView, id);
      if (capabilityItem == null) {
        break missingId;
      }
      LayoutSettingTitleBinding binding_capabilityItem = LayoutSettingTitleBinding.bind(capabilityItem);

      id = R.id.capabilityLayout;
      LinearLayout capabilityLayout = ViewBindings.findChildViewById(rootView, id);
      if (capabilityLayout == null) {
        break missingId;
      }

      id = R.id.commandItem;
      View commandItem = ViewBindings.findChildViewById(rootView, id);
      if (commandItem == null) {
        break missingId;
      }
      LayoutSettingTitleBinding binding_commandItem = LayoutSettingTitleBinding.bind(commandItem);

      id = R.id.commandLayout;
      LinearLayout commandLayout = ViewBindings.findChildViewById(rootView, id);
      if (commandLayout == null) {
        break missingId;
      }

      id = R.id.rawDetailsItem;
      View rawDetailsItem = ViewBindings.findChildViewById(rootView, id);
      if (rawDetailsItem == null) {
        break missingId;
      }
      LayoutSettingTitleBinding binding_rawDetailsItem = LayoutSettingTitleBinding.bind(rawDetailsItem);

      id = R.id.rawDetailsLayout;
      LinearLayout rawDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (rawDetailsLayout == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The cast requires the layout root to be a LinearLayout.
      return new DialogDeviceDetailsBinding((LinearLayout) rootView, binding_attributeItem,
          attributeLayout, binding_capabilityItem, capabilityLayout, binding_commandItem,
          commandLayout, binding_rawDetailsItem, rawDetailsLayout,
          binding_titleLayout);
    }
    // Only a break from the block above reaches here. The id's resource name is added to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
