/*
 * Binds the dialog_large_icons layout to typed fields: a main LinearLayout, top and bottom row
 * LinearLayouts, four IncludeDialogBigItemBinding instances for the left and right cells of each
 * row, and a title binding. Both inflate overloads inflate the layout and hand the root to bind.
 * bind looks up eight IDs in alphabetical order, wrapping each included layout in its binding as
 * soon as it is found. Any missing ID stops the process with a NullPointerException naming it.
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

public final class DialogLargeIconsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bottomLayout and topLayout are plain LinearLayouts holding the rows. The four cell fields are
   * nested bindings rather than views.
   */
  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Each of the four cell fields is a separate IncludeDialogBigItemBinding over its own include,
   * so the same binding type appears four times under different IDs.
   */
  @NonNull
  public final IncludeDialogBigItemBinding bottomLeftLayout;

  @NonNull
  public final IncludeDialogBigItemBinding bottomRightLayout;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final IncludeDialogBigItemBinding topLeftLayout;

  @NonNull
  public final IncludeDialogBigItemBinding topRightLayout;

  private DialogLargeIconsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull IncludeDialogBigItemBinding bottomLeftLayout,
      @NonNull IncludeDialogBigItemBinding bottomRightLayout, @NonNull LinearLayout mainLayout,
      @NonNull IncludeDialogTitleBinding titleLayout, @NonNull LinearLayout topLayout,
      @NonNull IncludeDialogBigItemBinding topLeftLayout,
      @NonNull IncludeDialogBigItemBinding topRightLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.bottomLeftLayout = bottomLeftLayout;
    this.bottomRightLayout = bottomRightLayout;
    this.mainLayout = mainLayout;
    this.titleLayout = titleLayout;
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
  public static DialogLargeIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLargeIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false applies the parent's layout params without attaching. The
    // optional addView then attaches, and requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_large_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLargeIconsBinding bind(@NonNull View rootView) {
    // id records the ID being checked before each lookup. For example, if everything through
    // titleLayout is found but topLayout is not, the break leaves id equal to R.id.topLayout for
    // the message.
    int id;
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.bottomLeftLayout;
      View bottomLeftLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftLayout == null) {
        break missingId;
      }
      // The bottom cell bindings are built before mainLayout is checked, so an exception from
      // IncludeDialogBigItemBinding.bind appears ahead of a later missing ID.
      IncludeDialogBigItemBinding binding_bottomLeftLayout = IncludeDialogBigItemBinding.bind(bottomLeftLayout);

      id = R.id.bottomRightLayout;
      View bottomRightLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightLayout == null) {
        break missingId;
      }
      IncludeDialogBigItemBinding binding_bottomRightLayout = IncludeDialogBigItemBinding.bind(bottomRightLayout);

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      id = R.id.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.topLeftLayout;
      View topLeftLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLeftLayout == null) {
        break missingId;
      }
      IncludeDialogBigItemBinding binding_topLeftLayout = IncludeDialogBigItemBinding.bind(topLeftLayout);

      id = R.id.topRightLayout;
      View topRightLayout = ViewBindings.findChildViewById(rootView, id);
      if (topRightLayout == null) {
        break missingId;
      }
      IncludeDialogBigItemBinding binding_topRightLayout = IncludeDialogBigItemBinding.bind(topRightLayout);

      // All eight lookups have succeeded here. The root must be a LinearLayout for this cast.
      return new DialogLargeIconsBinding((LinearLayout) rootView, bottomLayout,
          binding_bottomLeftLayout, binding_bottomRightLayout, mainLayout, binding_titleLayout,
          topLayout, binding_topLeftLayout, binding_topRightLayout);
    }
    // getResourceName converts the int ID to its "package:id/name" form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
