/*
 * Binds one device log entry: a LinearLayout root holding date and item rows with text views for
 * date, level, message and time. Both inflate overloads inflate the layout and call bind. bind
 * resolves the six children by id in a fixed order and throws a NullPointerException naming the
 * first one it cannot find. Only then does the private constructor store them, so each field of an
 * instance is non-null.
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

public final class LayoutDeviceLogItemBinding implements ViewBinding {
  /**
   * Unlike the RelativeLayout-rooted bindings, this root is a LinearLayout, so getRoot returns
   * LinearLayout and bind casts to that type.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final LinearLayout dateLayout;

  @NonNull public final TextView dateText;

  @NonNull public final LinearLayout itemLayout;

  @NonNull public final TextView levelText;

  @NonNull public final TextView messageText;

  @NonNull public final TextView timeText;

  private LayoutDeviceLogItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dateLayout, @NonNull TextView dateText,
      @NonNull LinearLayout itemLayout, @NonNull TextView levelText, @NonNull TextView messageText,
      @NonNull TextView timeText) {
    this.rootView = rootView;
    this.dateLayout = dateLayout;
    this.dateText = dateText;
    this.itemLayout = itemLayout;
    this.levelText = levelText;
    this.messageText = messageText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceLogItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that attachToParent alone controls attaching; passing true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.layout_device_log_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceLogItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before each lookup. If dateText and timeText were both absent, for example, the
    // break leaves id at R.id.dateText, because it is checked first.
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

      id = R.id.levelText;
      TextView levelText = ViewBindings.findChildViewById(rootView, id);
      if (levelText == null) {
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

      // Throws ClassCastException if the root given to bind is not a LinearLayout.
      return new LayoutDeviceLogItemBinding((LinearLayout) rootView, dateLayout, dateText,
          itemLayout, levelText, messageText, timeText);
    }
    // The id left by the break is resolved to its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
