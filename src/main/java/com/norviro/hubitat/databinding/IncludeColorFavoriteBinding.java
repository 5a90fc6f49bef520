/*
 * Binds one color favorite cell: a RelativeLayout root holding a color swatch view and a selection
 * image, which bind finds by ID after inflate builds the layout. It is used on its own and also as
 * the nested binding for each favorite slot in the favorites panel.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeColorFavoriteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View colorView;

  @NonNull
  public final ImageView selectedImage;

  private IncludeColorFavoriteBinding(@NonNull RelativeLayout rootView, @NonNull View colorView,
      @NonNull ImageView selectedImage) {
    this.rootView = rootView;
    this.colorView = colorView;
    this.selectedImage = selectedImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeColorFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeColorFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_color_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeColorFavoriteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // colorView is checked first, so if both children are absent the exception names colorView.
    missingId: {
      id = R.id.colorView;
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.selectedImage;
      ImageView selectedImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedImage == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout at the top of the layout. When this is called for
      // a nested favorite, the included view itself must therefore be a RelativeLayout.
      return new IncludeColorFavoriteBinding((RelativeLayout) rootView, colorView, selectedImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
