/*
 * Binds one game schedule row: a LinearLayout root containing an inner itemLayout, date and time
 * texts, a team logo and name, a versus label and a divider line. Both inflate overloads pass
 * through bind, which looks up all seven children in a fixed order and either returns a binding
 * with every field set or throws, naming the first absent id. Calling inflate with a parent and
 * attachToParent false gives a row with that parent's layout parameters, which the caller adds
 * later.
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

public final class LayoutGametimeScheduleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateText;

  /**
   * Typed only as View, so callers can change things like visibility or background but get no
   * widget-specific methods.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final ImageView teamLogo;

  @NonNull
  public final TextView teamText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView vsText;

  private LayoutGametimeScheduleItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateText, @NonNull View dividerLine, @NonNull LinearLayout itemLayout,
      @NonNull ImageView teamLogo, @NonNull TextView teamText, @NonNull TextView timeText,
      @NonNull TextView vsText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.dividerLine = dividerLine;
    this.itemLayout = itemLayout;
    this.teamLogo = teamLogo;
    this.teamText = teamText;
    this.timeText = timeText;
    this.vsText = vsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGametimeScheduleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, no attachment: the row has no layout parameters until a container assigns them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGametimeScheduleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always deferred to the check below; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_gametime_schedule_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGametimeScheduleItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // Children are searched in field order, and the first null ends the search. If dividerLine and
    // vsText were both missing, dividerLine is named because it is searched second and vsText
    // last.
    missingId: {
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

      id = R.id.teamLogo;
      ImageView teamLogo = ViewBindings.findChildViewById(rootView, id);
      if (teamLogo == null) {
        break missingId;
      }

      id = R.id.teamText;
      TextView teamText = ViewBindings.findChildViewById(rootView, id);
      if (teamText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.vsText;
      TextView vsText = ViewBindings.findChildViewById(rootView, id);
      if (vsText == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout top element, or ClassCastException is thrown.
      return new LayoutGametimeScheduleItemBinding((LinearLayout) rootView, dateText, dividerLine,
          itemLayout, teamLogo, teamText, timeText, vsText);
    }
    // getResourceName yields the package:id/name form that ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
