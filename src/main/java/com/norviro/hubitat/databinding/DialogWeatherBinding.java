/*
 * Binds the weather dialog's layout to typed fields: a DeviceWeatherView, a summary text and the
 * linear layout that holds them, under a ScrollView root. inflate builds the tree from the layout
 * and passes it to bind. bind finds the three children by id and throws a NullPointerException
 * naming the first one not found.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;
import com.norviro.hubitat.ui.views.device.DeviceWeatherView;

public final class DialogWeatherBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final DeviceWeatherView deviceView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView summary;

  private DialogWeatherBinding(@NonNull ScrollView rootView,
      @NonNull DeviceWeatherView deviceView, @NonNull LinearLayout mainLayout,
      @NonNull TextView summary) {
    this.rootView = rootView;
    this.deviceView = deviceView;
    this.mainLayout = mainLayout;
    this.summary = summary;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated root rather than the parent. Attaching, when
    // requested, happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWeatherBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that the code after the block can report which view was not
    // found: deviceView, then mainLayout, then summary.
    missingId: {
      id = R.id.deviceView;
      // The generic lookup is cast to DeviceWeatherView at this assignment, so a view with this id
      // of any other class throws ClassCastException.
      DeviceWeatherView deviceView = ViewBindings.findChildViewById(rootView, id);
      if (deviceView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      // getRoot exposes the root typed as ScrollView. This cast throws if the inflated root is of
      // another type.
      return new DialogWeatherBinding((ScrollView) rootView, deviceView, mainLayout, summary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
