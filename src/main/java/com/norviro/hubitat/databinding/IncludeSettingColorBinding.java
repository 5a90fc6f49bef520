/*
 * Binds the include_setting_color layout, a RelativeLayout root with a text and two views looked
 * up by ID. Both inflate overloads end in bind, which requires all three IDs. bind returns a
 * holder of final references or throws with the resource name of the first missing ID.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeSettingColorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView colorText;

  @NonNull
  public final View colorView;

  /**
   * Typed as plain View, so any view class with the mainLayout ID satisfies the lookup.
   */
  @NonNull
  public final View mainLayout;

  private IncludeSettingColorBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView colorText, @NonNull View colorView, @NonNull View mainLayout) {
    this.rootView = rootView;
    this.colorText = colorText;
    this.colorView = colorView;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSettingColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSettingColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout parameters only; adding to it happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.include_setting_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSettingColorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The three lookups run in this order, and id is reassigned each time so a break reports the
      // view actually missing.
      id = R.id.colorText;
      TextView colorText = ViewBindings.findChildViewById(rootView, id);
      if (colorText == null) {
        break missingId;
      }

      id = R.id.colorView;
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      View mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // All three lookups succeeded; the cast throws if the root is not a RelativeLayout.
      return new IncludeSettingColorBinding((RelativeLayout) rootView, colorText, colorView,
          mainLayout);
    }
    // Reached only through a break, with id at the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
