/*
 * Binds the dialog_image_preview layout, whose root is a RelativeLayout, to a PhotoView, a name
 * TextView and a nested title binding. The inflate overloads inflate the layout and delegate to
 * bind. bind checks the three IDs in order and builds the instance only if all are present,
 * otherwise throwing with the missing ID's resource name.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.norviro.hubitat.R;

public final class DialogImagePreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PhotoView imageView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogImagePreviewBinding(@NonNull RelativeLayout rootView, @NonNull PhotoView imageView,
      @NonNull TextView nameText, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.nameText = nameText;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here. Attachment happens only through addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      // The generic lookup is cast to PhotoView at this assignment, so a different view type under
      // this ID fails with a ClassCastException.
      PhotoView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // Unlike most of the dialogs here, the root must be a RelativeLayout for this cast to
      // succeed.
      return new DialogImagePreviewBinding((RelativeLayout) rootView, imageView, nameText,
          binding_titleLayout);
    }
    // Reached only through a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
