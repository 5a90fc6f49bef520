/*
 * Binds one event list item: a LinearLayout root with a date row and an item row, plus text views
 * for the date, time, message and item value. The inflate overloads create the view tree and hand
 * it to bind, which returns a binding only when all six children are present. Callers reach every
 * part of the item through the public final fields.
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

public final class LayoutEventItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemValueText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView timeText;

  private LayoutEventItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dateLayout,
      @NonNull TextView dateText, @NonNull LinearLayout itemLayout,
      @NonNull TextView itemValueText, @NonNull TextView messageText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.dateLayout = dateLayout;
    this.dateText = dateText;
    this.itemLayout = itemLayout;
    this.itemValueText = itemValueText;
    this.messageText = messageText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEventItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; the root is added to it
    // separately, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_event_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEventItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the field order, so with several views missing the error names the earliest,
    // dateLayout before dateText and so on.
    missingId: {
      id = R.id.dateLayout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.itemLayout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.itemValueText;
      TextView itemValueText = ViewBindings.findChildViewById(rootView, id);
      if (itemValueText == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException.
      return new LayoutEventItemBinding((LinearLayout) rootView, dateLayout, dateText, itemLayout,
          itemValueText, messageText, timeText);
    }
    // getResourceName turns the failing id into its full name, for example the entry for
    // R.id.timeText when only the time view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
