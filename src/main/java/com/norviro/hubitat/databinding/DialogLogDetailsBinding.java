/*
 * Binds the dialog_log_details layout to a detail TextView, a plain ImageView and a nested title
 * binding under a LinearLayout root. inflate creates the view tree and calls bind. bind resolves
 * the three IDs in order and throws on the first one missing, so a returned instance always has
 * every field set.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogLogDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailText;

  /**
   * A standard ImageView, whereas the image picker and preview dialogs use PhotoView under the
   * same R.id.imageView.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogLogDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView detailText,
      @NonNull ImageView imageView, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.detailText = detailText;
    this.imageView = imageView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLogDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLogDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false during inflation. addView attaches afterwards only when requested, and
    // needs a non-null parent then.
    View root = inflater.inflate(R.layout.dialog_log_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLogDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The root view must be a LinearLayout, matching the type getRoot returns.
      return new DialogLogDetailsBinding((LinearLayout) rootView, detailText, imageView,
          binding_titleLayout);
    }
    // Runs only after a break, when id holds the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
