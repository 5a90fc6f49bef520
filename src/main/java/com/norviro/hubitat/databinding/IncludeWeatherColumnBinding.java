/*
 * Binds the include_weather_column layout: a LinearLayout root with three TextViews for day, high
 * and low, and one ImageView for the weather. bind looks up the four children in the order
 * dayText, highText, lowText, weatherImage and throws on the first missing one, naming its id.
 * inflate builds the tree and passes the root to bind. The resulting fields are final, so a column
 * binding always refers to the views it was first bound to.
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

public final class IncludeWeatherColumnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final TextView highText;

  @NonNull
  public final TextView lowText;

  @NonNull
  public final ImageView weatherImage;

  private IncludeWeatherColumnBinding(@NonNull LinearLayout rootView, @NonNull TextView dayText,
      @NonNull TextView highText, @NonNull TextView lowText, @NonNull ImageView weatherImage) {
    this.rootView = rootView;
    this.dayText = dayText;
    this.highText = highText;
    this.lowText = lowText;
    this.weatherImage = weatherImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeWeatherColumnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeWeatherColumnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_weather_column, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeWeatherColumnBinding bind(@NonNull View rootView) {
    // If highText is absent, id already equals R.id.highText when the break happens. The exception
    // then names highText, and lowText and weatherImage are never searched.
    int id;
    missingId: {
      id = R.id.dayText;
      TextView dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.highText;
      TextView highText = ViewBindings.findChildViewById(rootView, id);
      if (highText == null) {
        break missingId;
      }

      id = R.id.lowText;
      TextView lowText = ViewBindings.findChildViewById(rootView, id);
      if (lowText == null) {
        break missingId;
      }

      id = R.id.weatherImage;
      ImageView weatherImage = ViewBindings.findChildViewById(rootView, id);
      if (weatherImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast; the four children only need to be found by
      // id under it.
      return new IncludeWeatherColumnBinding((LinearLayout) rootView, dayText, highText, lowText,
          weatherImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
