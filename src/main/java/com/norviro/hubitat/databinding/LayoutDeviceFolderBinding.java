/*
 * Binds the folder-style device layout: a RelativeLayout root holding four folder-item
 * sub-bindings, top and bottom rows, a background view, two status areas with texts, a name label
 * and an image. Both inflate overloads inflate the layout and pass the root to bind. bind resolves
 * each child by id, wraps the four item views with IncludeFolderItemBinding.bind, and throws a
 * NullPointerException naming the first id it cannot find. deviceView is never looked up; it is
 * the root itself, so it and getRoot() return the same object. Instances come only from the
 * private constructor, which runs after every lookup succeeds.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class LayoutDeviceFolderBinding implements ViewBinding {
  /**
   * Set from the view passed to bind, cast to RelativeLayout, and returned by getRoot.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final LinearLayout bottomLayout;

  /**
   * Always the same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull public final RelativeLayout deviceView;

  /**
   * deviceView1 through deviceView4 are nested bindings, each created from the child whose id
   * matches, not the raw child views.
   */
  @NonNull public final IncludeFolderItemBinding deviceView1;

  @NonNull public final IncludeFolderItemBinding deviceView2;

  @NonNull public final IncludeFolderItemBinding deviceView3;

  @NonNull public final IncludeFolderItemBinding deviceView4;

  /**
   * Kept as a plain View, so callers get no narrower type for the background.
   */
  @NonNull public final View folderBackground;

  @NonNull public final LinearLayout folderContentLayout;

  @NonNull public final RelativeLayout folderLayout;

  @NonNull public final TextView nameTextView;

  @NonNull public final RelativeLayout onStatusLayout;

  @NonNull public final TextView onStatusText;

  @NonNull public final ImageView recentImageView;

  @NonNull public final LinearLayout topLayout;

  @NonNull public final RelativeLayout totalStatusLayout;

  @NonNull public final TextView totalStatusText;

  /**
   * Private, so a binding exists only after bind has found every required child.
   */
  private LayoutDeviceFolderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull RelativeLayout deviceView,
      @NonNull IncludeFolderItemBinding deviceView1, @NonNull IncludeFolderItemBinding deviceView2,
      @NonNull IncludeFolderItemBinding deviceView3, @NonNull IncludeFolderItemBinding deviceView4,
      @NonNull View folderBackground, @NonNull LinearLayout folderContentLayout,
      @NonNull RelativeLayout folderLayout, @NonNull TextView nameTextView,
      @NonNull RelativeLayout onStatusLayout, @NonNull TextView onStatusText,
      @NonNull ImageView recentImageView, @NonNull LinearLayout topLayout,
      @NonNull RelativeLayout totalStatusLayout, @NonNull TextView totalStatusText) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.deviceView = deviceView;
    this.deviceView1 = deviceView1;
    this.deviceView2 = deviceView2;
    this.deviceView3 = deviceView3;
    this.deviceView4 = deviceView4;
    this.folderBackground = folderBackground;
    this.folderContentLayout = folderContentLayout;
    this.folderLayout = folderLayout;
    this.nameTextView = nameTextView;
    this.onStatusLayout = onStatusLayout;
    this.onStatusText = onStatusText;
    this.recentImageView = recentImageView;
    this.topLayout = topLayout;
    this.totalStatusLayout = totalStatusLayout;
    this.totalStatusText = totalStatusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, leaving the inflated root detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the parent only contributes layout params; attaching
    // happens in the explicit addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_device_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceFolderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checks run in alphabetical order of id name, starting with bottomLayout, and id is updated
    // before each one. If a root lacks both folderLayout and topLayout, for example, the break
    // leaves id at R.id.folderLayout, because that check comes first.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The root stands in for deviceView with no id search, so no break guards it. The cast
      // throws ClassCastException, before any later lookup runs, if the root is not a
      // RelativeLayout.
      RelativeLayout deviceView = (RelativeLayout) rootView;

      id = R.id.deviceView1;
      View deviceView1 = ViewBindings.findChildViewById(rootView, id);
      if (deviceView1 == null) {
        break missingId;
      }
      // The found child is handed to IncludeFolderItemBinding.bind, and only the resulting binding
      // is kept.
      IncludeFolderItemBinding binding_deviceView1 = IncludeFolderItemBinding.bind(deviceView1);

      id = R.id.deviceView2;
      View deviceView2 = ViewBindings.findChildViewById(rootView, id);
      if (deviceView2 == null) {
        break missingId;
      }
      IncludeFolderItemBinding binding_deviceView2 = IncludeFolderItemBinding.bind(deviceView2);

      id = R.id.deviceView3;
      View deviceView3 = ViewBindings.findChildViewById(rootView, id);
      if (deviceView3 == null) {
        break missingId;
      }
      IncludeFolderItemBinding binding_deviceView3 = IncludeFolderItemBinding.bind(deviceView3);

      id = R.id.deviceView4;
      View deviceView4 = ViewBindings.findChildViewById(rootView, id);
      if (deviceView4 == null) {
        break missingId;
      }
      IncludeFolderItemBinding binding_deviceView4 = IncludeFolderItemBinding.bind(deviceView4);

      id = R.id.folderBackground;
      View folderBackground = ViewBindings.findChildViewById(rootView, id);
      if (folderBackground == null) {
        break missingId;
      }

      id = R.id.folderContentLayout;
      LinearLayout folderContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (folderContentLayout == null) {
        break missingId;
      }

      id = R.id.folderLayout;
      RelativeLayout folderLayout = ViewBindings.findChildViewById(rootView, id);
      if (folderLayout == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.onStatusLayout;
      RelativeLayout onStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (onStatusLayout == null) {
        break missingId;
      }

      id = R.id.onStatusText;
      TextView onStatusText = ViewBindings.findChildViewById(rootView, id);
      if (onStatusText == null) {
        break missingId;
      }

      id = R.id.recentImageView;
      ImageView recentImageView = ViewBindings.findChildViewById(rootView, id);
      if (recentImageView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.totalStatusLayout;
      RelativeLayout totalStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalStatusLayout == null) {
        break missingId;
      }

      id = R.id.totalStatusText;
      TextView totalStatusText = ViewBindings.findChildViewById(rootView, id);
      if (totalStatusText == null) {
        break missingId;
      }

      // This second cast of the same root cannot fail, because the identical cast for deviceView
      // already succeeded.
      return new LayoutDeviceFolderBinding((RelativeLayout) rootView, bottomLayout, deviceView,
          binding_deviceView1, binding_deviceView2, binding_deviceView3, binding_deviceView4,
          folderBackground, folderContentLayout, folderLayout, nameTextView, onStatusLayout,
          onStatusText, recentImageView, topLayout, totalStatusLayout, totalStatusText);
    }
    // Reached only by a break. The saved id is turned into its resource name, in the form
    // package:id/entry, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
