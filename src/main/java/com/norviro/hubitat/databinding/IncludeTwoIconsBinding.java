/*
 * Binds the include_two_icons layout, a LinearLayout root holding two nested item layouts. bind
 * reuses the root itself as topLayout, then finds the topLeftLayout and topRightLayout children
 * and wraps each in its own IncludeDialogBigItemBinding. Callers therefore reach the inner views
 * through those nested bindings rather than through fields of this class. inflate creates the tree
 * and delegates to bind.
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

public final class IncludeTwoIconsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * A nested binding built from the child view with id topLeftLayout; its own fields reach that
   * child's views.
   */
  @NonNull
  public final IncludeDialogBigItemBinding topLeftLayout;

  @NonNull
  public final IncludeDialogBigItemBinding topRightLayout;

  private IncludeTwoIconsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout topLayout,
      @NonNull IncludeDialogBigItemBinding topLeftLayout,
      @NonNull IncludeDialogBigItemBinding topRightLayout) {
    this.rootView = rootView;
    this.topLayout = topLayout;
    this.topLeftLayout = topLeftLayout;
    this.topRightLayout = topRightLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTwoIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTwoIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_two_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTwoIconsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // topLayout is not looked up by id: it is the root view itself, so topLayout and getRoot()
      // return the same object.
      LinearLayout topLayout = (LinearLayout) rootView;

      id = R.id.topLeftLayout;
      View topLeftLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLeftLayout == null) {
        break missingId;
      }
      // The left item is fully bound before topRightLayout is searched. If the right child is
      // missing, this nested binding is simply dropped when control breaks to the throw.
      IncludeDialogBigItemBinding binding_topLeftLayout = IncludeDialogBigItemBinding.bind(topLeftLayout);

      id = R.id.topRightLayout;
      View topRightLayout = ViewBindings.findChildViewById(rootView, id);
      if (topRightLayout == null) {
        break missingId;
      }
      IncludeDialogBigItemBinding binding_topRightLayout = IncludeDialogBigItemBinding.bind(topRightLayout);

      return new IncludeTwoIconsBinding((LinearLayout) rootView, topLayout, binding_topLeftLayout,
          binding_topRightLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
