/*
 * Binds the wide weather layout, whose LinearLayout root shows current conditions in three text
 * views beside three forecast columns. Each column is an included sub-layout: bind finds its root
 * view by id, then wraps it in its own IncludeWeatherColumnBinding, so callers reach column views
 * through nested bindings such as todayLayout. Both inflate overloads end in bind, which either
 * returns with every field set or throws, naming the first absent id.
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
import com.norviro.hubitat.ui.views.AutosizingTextView;

public final class LayoutDeviceWeatherWideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding built from the view found under the nextDayLayout id; the column's inner
   * views are reached through its fields, not through this class.
   */
  @NonNull
  public final IncludeWeatherColumnBinding nextDayLayout;

  @NonNull
  public final TextView nowConditionText;

  @NonNull
  public final TextView nowDayText;

  @NonNull
  public final AutosizingTextView nowTempText;

  @NonNull
  public final IncludeWeatherColumnBinding todayLayout;

  @NonNull
  public final IncludeWeatherColumnBinding tomorrowLayout;

  private LayoutDeviceWeatherWideBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeWeatherColumnBinding nextDayLayout, @NonNull TextView nowConditionText,
      @NonNull TextView nowDayText, @NonNull AutosizingTextView nowTempText,
      @NonNull IncludeWeatherColumnBinding todayLayout,
      @NonNull IncludeWeatherColumnBinding tomorrowLayout) {
    this.rootView = rootView;
    this.nextDayLayout = nextDayLayout;
    this.nowConditionText = nowConditionText;
    this.nowDayText = nowDayText;
    this.nowTempText = nowTempText;
    this.todayLayout = todayLayout;
    this.tomorrowLayout = tomorrowLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceWeatherWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceWeatherWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent, but attaching is left to the check below. A null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.layout_device_weather_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceWeatherWideBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // Each included column is first found as a plain View, and its nested binding is created right
    // after the null check, before the next id is searched. The order of ids therefore decides
    // which name appears in the error.
    missingId: {
      id = R.id.nextDayLayout;
      View nextDayLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextDayLayout == null) {
        break missingId;
      }
      // The same IncludeWeatherColumnBinding type serves all three columns, each built from a
      // different root view found by its own id.
      IncludeWeatherColumnBinding binding_nextDayLayout = IncludeWeatherColumnBinding.bind(nextDayLayout);

      id = R.id.nowConditionText;
      TextView nowConditionText = ViewBindings.findChildViewById(rootView, id);
      if (nowConditionText == null) {
        break missingId;
      }

      id = R.id.nowDayText;
      TextView nowDayText = ViewBindings.findChildViewById(rootView, id);
      if (nowDayText == null) {
        break missingId;
      }

      id = R.id.nowTempText;
      AutosizingTextView nowTempText = ViewBindings.findChildViewById(rootView, id);
      if (nowTempText == null) {
        break missingId;
      }

      id = R.id.todayLayout;
      View todayLayout = ViewBindings.findChildViewById(rootView, id);
      if (todayLayout == null) {
        break missingId;
      }
      // Binding the today column only after the three text views are found means a missing text
      // view is reported before this column is touched.
      IncludeWeatherColumnBinding binding_todayLayout = IncludeWeatherColumnBinding.bind(todayLayout);

      id = R.id.tomorrowLayout;
      View tomorrowLayout = ViewBindings.findChildViewById(rootView, id);
      if (tomorrowLayout == null) {
        break missingId;
      }
      IncludeWeatherColumnBinding binding_tomorrowLayout = IncludeWeatherColumnBinding.bind(tomorrowLayout);

      // The cast assumes a LinearLayout top element. The three column bindings are passed in place
      // of their raw views.
      return new LayoutDeviceWeatherWideBinding((LinearLayout) rootView, binding_nextDayLayout,
          nowConditionText, nowDayText, nowTempText, binding_todayLayout, binding_tomorrowLayout);
    }
    // Only a break reaches this point, with id naming the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
