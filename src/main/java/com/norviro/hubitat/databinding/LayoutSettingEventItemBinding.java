/*
 * Binds the views of layout_setting_event_item: a LinearLayout root holding a divider, a row
 * layout and three TextViews for name, time and value. inflate builds the tree and delegates to
 * bind, which looks up all five ids and either returns the binding or throws for the first one
 * missing.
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

public final class LayoutSettingEventItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemNameText;

  @NonNull
  public final TextView itemTimeText;

  @NonNull
  public final TextView itemValueText;

  /**
   * Takes the views already found by bind; no lookup or null check happens here.
   */
  private LayoutSettingEventItemBinding(@NonNull LinearLayout rootView,
      @NonNull View dividerLine, @NonNull LinearLayout itemLayout,
      @NonNull TextView itemNameText, @NonNull TextView itemTimeText,
      @NonNull TextView itemValueText) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.itemLayout = itemLayout;
    this.itemNameText = itemNameText;
    this.itemTimeText = itemTimeText;
    this.itemValueText = itemValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingEventItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params; with attachToRoot false the
    // inflater returns the new root, and adding it to the parent is left to the branch below.
    View root = inflater.inflate(R.layout.layout_setting_event_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingEventItemBinding bind(@NonNull View rootView) {
    // On break, id holds the id of the first missing view.
    int id;
    // itemTimeText is looked up fourth, so if it and itemValueText are both absent only
    // itemTimeText is named in the exception.
    missingId: {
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

      id = R.id.itemNameText;
      TextView itemNameText = ViewBindings.findChildViewById(rootView, id);
      if (itemNameText == null) {
        break missingId;
      }

      id = R.id.itemTimeText;
      TextView itemTimeText = ViewBindings.findChildViewById(rootView, id);
      if (itemTimeText == null) {
        break missingId;
      }

      id = R.id.itemValueText;
      TextView itemValueText = ViewBindings.findChildViewById(rootView, id);
      if (itemValueText == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LayoutSettingEventItemBinding((LinearLayout) rootView, dividerLine, itemLayout,
          itemNameText, itemTimeText, itemValueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
