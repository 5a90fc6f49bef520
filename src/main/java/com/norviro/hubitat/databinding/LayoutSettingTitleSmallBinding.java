/*
 * Wraps the layout_setting_title_small view tree so callers get typed references to its divider
 * line, inner LinearLayout and two text views instead of looking them up by id. Both inflate
 * overloads build the tree from that layout and pass its root to bind, which finds every child and
 * returns the holder, and bind can also be given a tree inflated elsewhere. getRoot returns the
 * same LinearLayout that bind received.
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

public final class LayoutSettingTitleSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final TextView itemValueText;

  private LayoutSettingTitleSmallBinding(@NonNull LinearLayout rootView, @NonNull View dividerLine,
      @NonNull LinearLayout itemLayout, @NonNull TextView itemText,
      @NonNull TextView itemValueText) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.itemLayout = itemLayout;
    this.itemText = itemText;
    this.itemValueText = itemValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingTitleSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingTitleSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the tree, while a non-null parent still
    // supplies layout parameters; the tree is attached below only when the caller asks.
    View root = inflater.inflate(R.layout.layout_setting_title_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingTitleSmallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Children are checked in a fixed order, and the first one not found breaks out of this block
    // with id still holding its resource id; a tree lacking itemText, for example, leaves id equal
    // to R.id.itemText, so the message names that view.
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

      id = R.id.itemText;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      id = R.id.itemValueText;
      TextView itemValueText = ViewBindings.findChildViewById(rootView, id);
      if (itemValueText == null) {
        break missingId;
      }

      // The root of the tree must be a LinearLayout, or this cast throws ClassCastException
      // instead of the missing-view error.
      return new LayoutSettingTitleSmallBinding((LinearLayout) rootView, dividerLine, itemLayout,
          itemText, itemValueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
