/*
 * Binds the layout_calendar_item layout: a LinearLayout root containing a date section, a divider,
 * an item section and four TextViews for date, time, message and location. bind searches for seven
 * children in a fixed order and stops at the first missing id, throwing NullPointerException with
 * that id's resource name. Only when all seven are found does it construct the binding. inflate
 * creates the view tree and passes its root to bind.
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

public final class LayoutCalendarItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView dateText;

  /**
   * Typed as plain View, so bind accepts any view class for dividerLine, and callers get only View
   * methods on it.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView timeText;

  private LayoutCalendarItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dateLayout, @NonNull TextView dateText, @NonNull View dividerLine,
      @NonNull LinearLayout itemLayout, @NonNull TextView locationText,
      @NonNull TextView messageText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.dateLayout = dateLayout;
    this.dateText = dateText;
    this.dividerLine = dividerLine;
    this.itemLayout = itemLayout;
    this.locationText = locationText;
    this.messageText = messageText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCalendarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCalendarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_calendar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCalendarItemBinding bind(@NonNull View rootView) {
    // For example, with every view present except messageText, the lookups from dateLayout through
    // locationText succeed. id then becomes R.id.messageText, that lookup returns null, and the
    // message names messageText while timeText is never looked up.
    int id;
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

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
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

      // The root is cast to LinearLayout. dateLayout and itemLayout are separate children found by
      // id, not the root itself.
      return new LayoutCalendarItemBinding((LinearLayout) rootView, dateLayout, dateText,
          dividerLine, itemLayout, locationText, messageText, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
