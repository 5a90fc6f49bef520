/*
 * Gives typed access to the manual login entry form: the server, access token, app ID and cloud
 * token edit fields, the server and advanced sections, and two included buttons. bind looks up
 * each child by ID under the LinearLayout root. For the two included buttons it passes the found
 * view to LayoutPrimaryButtonBinding.bind or LayoutGrayButtonSmallBinding.bind, so the nested
 * bindings check their own children too. The root also serves as manualEntryLayout, and a missing
 * view at either level ends in a NullPointerException with no binding returned.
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

public final class LayoutManualEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText accessTokenEdit;

  @NonNull
  public final LinearLayout advancedLayout;

  @NonNull
  public final EditText appIdEdit;

  @NonNull
  public final EditText cloudTokenEdit;

  /**
   * A nested binding for the included login button, whose inner views are reached through this
   * field.
   */
  @NonNull
  public final LayoutPrimaryButtonBinding loginButton;

  @NonNull
  public final LayoutGrayButtonSmallBinding manualButton;

  @NonNull
  public final LinearLayout manualEntryLayout;

  @NonNull
  public final EditText serverEdit;

  @NonNull
  public final LinearLayout serverLayout;

  private LayoutManualEntryBinding(@NonNull LinearLayout rootView,
      @NonNull EditText accessTokenEdit, @NonNull LinearLayout advancedLayout,
      @NonNull EditText appIdEdit, @NonNull EditText cloudTokenEdit,
      @NonNull LayoutPrimaryButtonBinding loginButton,
      @NonNull LayoutGrayButtonSmallBinding manualButton, @NonNull LinearLayout manualEntryLayout,
      @NonNull EditText serverEdit, @NonNull LinearLayout serverLayout) {
    this.rootView = rootView;
    this.accessTokenEdit = accessTokenEdit;
    this.advancedLayout = advancedLayout;
    this.appIdEdit = appIdEdit;
    this.cloudTokenEdit = cloudTokenEdit;
    this.loginButton = loginButton;
    this.manualButton = manualButton;
    this.manualEntryLayout = manualEntryLayout;
    this.serverEdit = serverEdit;
    this.serverLayout = serverLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutManualEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutManualEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating always goes through bind, so the nested button bindings are built on every path.
    View root = inflater.inflate(R.layout.layout_manual_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutManualEntryBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported
    int id;
    missingId: {
      id = R.id.accessTokenEdit;
      EditText accessTokenEdit = ViewBindings.findChildViewById(rootView, id);
      if (accessTokenEdit == null) {
        break missingId;
      }

      id = R.id.advancedLayout;
      LinearLayout advancedLayout = ViewBindings.findChildViewById(rootView, id);
      if (advancedLayout == null) {
        break missingId;
      }

      id = R.id.appIdEdit;
      EditText appIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (appIdEdit == null) {
        break missingId;
      }

      id = R.id.cloudTokenEdit;
      EditText cloudTokenEdit = ViewBindings.findChildViewById(rootView, id);
      if (cloudTokenEdit == null) {
        break missingId;
      }

      id = R.id.loginButton;
      // The include is found as a plain View first, and only after the null check is it handed to
      // the nested bind.
      View loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }
      // If the included layout lacks one of its own views, this call throws with that inner ID and
      // the later lookups here never run. For example, a login button missing buttonText fails
      // here even when serverEdit is also missing.
      LayoutPrimaryButtonBinding binding_loginButton = LayoutPrimaryButtonBinding.bind(loginButton);

      id = R.id.manualButton;
      View manualButton = ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }
      LayoutGrayButtonSmallBinding binding_manualButton = LayoutGrayButtonSmallBinding.bind(manualButton);

      // manualEntryLayout is the root itself, taken by cast rather than by lookup. A root of
      // another type throws ClassCastException here, before serverEdit and serverLayout are
      // checked.
      LinearLayout manualEntryLayout = (LinearLayout) rootView;

      id = R.id.serverEdit;
      EditText serverEdit = ViewBindings.findChildViewById(rootView, id);
      if (serverEdit == null) {
        break missingId;
      }

      id = R.id.serverLayout;
      LinearLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and manualEntryLayout hold the same
      // object.
      return new LayoutManualEntryBinding((LinearLayout) rootView, accessTokenEdit, advancedLayout,
          appIdEdit, cloudTokenEdit, binding_loginButton, binding_manualButton, manualEntryLayout,
          serverEdit, serverLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
