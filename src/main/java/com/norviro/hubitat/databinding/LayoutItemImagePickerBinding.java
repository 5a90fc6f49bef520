/*
 * Gives typed access to the views of the image picker item layout. inflate builds the view tree
 * from R.layout.layout_item_image_picker and passes it to bind. bind looks up the image view and
 * the two text views by ID under the root and keeps them in final fields, and the
 * SquareRelativeLayout root also serves as mainView. If any looked-up view is absent, bind throws
 * instead of returning a partly filled binding.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.SquareRelativeLayout;

public final class LayoutItemImagePickerBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SquareRelativeLayout mainView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView textView;

  private LayoutItemImagePickerBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull ImageView imageView, @NonNull SquareRelativeLayout mainView,
      @NonNull TextView statusTextView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.mainView = mainView;
    this.statusTextView = statusTextView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root, and
    // attaching is done separately below. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.layout_item_image_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemImagePickerBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported
    int id;
    // Each lookup stores its ID before searching, so breaking out of this labelled block leaves id
    // naming the first missing view. For example, if imageView is found but statusTextView is not,
    // the message names statusTextView and textView is never looked up.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // mainView is the root itself, so it is taken by cast rather than searched for among the
      // children. A root of another type throws ClassCastException here.
      SquareRelativeLayout mainView = (SquareRelativeLayout) rootView;

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new LayoutItemImagePickerBinding((SquareRelativeLayout) rootView, imageView, mainView,
          statusTextView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
