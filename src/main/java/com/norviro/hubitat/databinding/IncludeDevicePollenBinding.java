/*
 * Gives typed access to the views of the include_device_pollen layout: three text views, two
 * relative layouts and three images under a RelativeLayout root. Callers either use one of the two
 * inflate methods, which both end in bind, or pass an already inflated root straight to bind. bind
 * looks up the eight required children by ID in a fixed order and builds the holder only when
 * every one is found. Otherwise it throws an exception naming the first missing ID. The holder
 * keeps final references, so it reflects the view tree as it stood when bound.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeDevicePollenBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the root to RelativeLayout only after all lookups
   * succeed, so a root of another type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView countAboveText;

  @NonNull
  public final TextView countInsideText;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final RelativeLayout graphOutline;

  @NonNull
  public final RelativeLayout graphView;

  @NonNull
  public final ImageView pollen1Image;

  @NonNull
  public final ImageView pollen2Image;

  @NonNull
  public final ImageView pollen3Image;

  private IncludeDevicePollenBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView countAboveText, @NonNull TextView countInsideText,
      @NonNull TextView dayText, @NonNull RelativeLayout graphOutline,
      @NonNull RelativeLayout graphView, @NonNull ImageView pollen1Image,
      @NonNull ImageView pollen2Image, @NonNull ImageView pollen3Image) {
    this.rootView = rootView;
    this.countAboveText = countAboveText;
    this.countInsideText = countInsideText;
    this.dayText = dayText;
    this.graphOutline = graphOutline;
    this.graphView = graphView;
    this.pollen1Image = pollen1Image;
    this.pollen2Image = pollen2Image;
    this.pollen3Image = pollen3Image;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDevicePollenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, and the root
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDevicePollenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters suited to parent while
    // leaving attachment to the step below. The view returned is therefore always the inflated
    // layout itself, never the parent.
    View root = inflater.inflate(R.layout.include_device_pollen, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDevicePollenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that, when a lookup returns null and control breaks out of
      // the labelled block, id still holds the ID that was not found. Lookups stop at the first
      // miss.
      id = R.id.countAboveText;
      TextView countAboveText = ViewBindings.findChildViewById(rootView, id);
      if (countAboveText == null) {
        break missingId;
      }

      id = R.id.countInsideText;
      TextView countInsideText = ViewBindings.findChildViewById(rootView, id);
      if (countInsideText == null) {
        break missingId;
      }

      id = R.id.dayText;
      TextView dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.graphOutline;
      RelativeLayout graphOutline = ViewBindings.findChildViewById(rootView, id);
      if (graphOutline == null) {
        break missingId;
      }

      id = R.id.graphView;
      RelativeLayout graphView = ViewBindings.findChildViewById(rootView, id);
      if (graphView == null) {
        break missingId;
      }

      id = R.id.pollen1Image;
      ImageView pollen1Image = ViewBindings.findChildViewById(rootView, id);
      if (pollen1Image == null) {
        break missingId;
      }

      id = R.id.pollen2Image;
      ImageView pollen2Image = ViewBindings.findChildViewById(rootView, id);
      if (pollen2Image == null) {
        break missingId;
      }

      id = R.id.pollen3Image;
      ImageView pollen3Image = ViewBindings.findChildViewById(rootView, id);
      if (pollen3Image == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null, so every field of the holder is
      // filled.
      return new IncludeDevicePollenBinding((RelativeLayout) rootView, countAboveText,
          countInsideText, dayText, graphOutline, graphView, pollen1Image, pollen2Image,
          pollen3Image);
    }
    // Reached only through a break. It turns the failing ID into its resource name for the
    // message; a missing dayText, for example, gives a name ending in id/dayText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
