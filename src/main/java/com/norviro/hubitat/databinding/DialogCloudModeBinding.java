/*
 * Exposes the cloud-mode dialog layout as typed fields: the token and SSID text fields, the help
 * and permission sections, the permission text, and four included pieces (the title, the OK/Cancel
 * buttons and two small primary buttons). inflate builds the tree from R.layout.dialog_cloud_mode
 * and passes it to bind. bind looks up nine children by id in a fixed order and wraps each include
 * in its own binding. An instance is created only when every lookup succeeds; otherwise bind
 * throws, naming the first id it could not find.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogCloudModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final LayoutPrimaryButtonSmallBinding cloudTokenButton;

  @NonNull
  public final EditText cloudTokenEdit;

  @NonNull
  public final LinearLayout helpLayout;

  @NonNull
  public final LayoutPrimaryButtonSmallBinding permissionButton;

  @NonNull
  public final LinearLayout permissionLayout;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final EditText ssidEdit;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  /**
   * Takes views that are already resolved. It is private, so instances come only from bind.
   */
  private DialogCloudModeBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout,
      @NonNull LayoutPrimaryButtonSmallBinding cloudTokenButton,
      @NonNull EditText cloudTokenEdit, @NonNull LinearLayout helpLayout,
      @NonNull LayoutPrimaryButtonSmallBinding permissionButton,
      @NonNull LinearLayout permissionLayout, @NonNull TextView permissionText,
      @NonNull EditText ssidEdit, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.cloudTokenButton = cloudTokenButton;
    this.cloudTokenEdit = cloudTokenEdit;
    this.helpLayout = helpLayout;
    this.permissionButton = permissionButton;
    this.permissionLayout = permissionLayout;
    this.permissionText = permissionText;
    this.ssidEdit = ssidEdit;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCloudModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCloudModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterward, so the binding always wraps this
    // layout's root. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_cloud_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCloudModeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a failed lookup breaks out with id still naming the view
    // that was not found.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      // The nested bind checks the include's own children, so a view missing inside the button row
      // also throws, from that binding.
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.cloudTokenButton;
      View cloudTokenButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudTokenButton == null) {
        break missingId;
      }
      // cloudTokenButton and permissionButton use the same binding type, and each wraps its own
      // included view.
      LayoutPrimaryButtonSmallBinding binding_cloudTokenButton = LayoutPrimaryButtonSmallBinding.bind(cloudTokenButton);

      id = R.id.cloudTokenEdit;
      // The found view is cast to the declared widget type on assignment, so a view of another
      // type under this id throws ClassCastException.
      EditText cloudTokenEdit = ViewBindings.findChildViewById(rootView, id);
      if (cloudTokenEdit == null) {
        break missingId;
      }

      id = R.id.helpLayout;
      LinearLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = R.id.permissionButton;
      View permissionButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonSmallBinding binding_permissionButton = LayoutPrimaryButtonSmallBinding.bind(permissionButton);

      id = R.id.permissionLayout;
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.permissionText;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.ssidEdit;
      EditText ssidEdit = ViewBindings.findChildViewById(rootView, id);
      if (ssidEdit == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The cast requires the dialog's root to be a LinearLayout.
      return new DialogCloudModeBinding((LinearLayout) rootView, binding_buttonsLayout,
          binding_cloudTokenButton, cloudTokenEdit, helpLayout, binding_permissionButton,
          permissionLayout, permissionText, ssidEdit, binding_titleLayout);
    }
    // Builds the message from the last id tried, which is the first one missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
