/*
 * Wraps the inflated widget-configuration layout so callers reach its toolbar, create button, main
 * container, widget preview layouts and wrapper through typed fields instead of repeated view
 * lookups. Both inflate overloads end in bind, which resolves every required child once, wraps the
 * included sub-layouts in their own bindings and hands them all to the private constructor. A
 * missing child stops construction with a NullPointerException that names its resource.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class ActivityWidgetConfigureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the binding for the included toolbar layout rather than the raw view, so the toolbar's
   * own views are reached through this object.
   */
  @NonNull
  public final IncludeToolbarBinding appBarLayout;

  @NonNull
  public final LayoutPrimaryButtonBinding createWidgetButton;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final WidgetImageBinding widgetImageLayout;

  @NonNull
  public final WidgetSingleDeviceBinding widgetLayout;

  @NonNull
  public final RelativeLayout widgetWrapper;

  /**
   * Private, so bind is the only way to get an instance, and every field it fills was actually
   * found.
   */
  private ActivityWidgetConfigureBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeToolbarBinding appBarLayout,
      @NonNull LayoutPrimaryButtonBinding createWidgetButton, @NonNull LinearLayout mainLayout,
      @NonNull WidgetImageBinding widgetImageLayout,
      @NonNull WidgetSingleDeviceBinding widgetLayout, @NonNull RelativeLayout widgetWrapper) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.createWidgetButton = createWidgetButton;
    this.mainLayout = mainLayout;
    this.widgetImageLayout = widgetImageLayout;
    this.widgetLayout = widgetLayout;
    this.widgetWrapper = widgetWrapper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWidgetConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWidgetConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true, so parent only supplies layout
    // parameters here. The addView below does the attaching, and it needs a non-null parent in
    // that case.
    View root = inflater.inflate(R.layout.activity_widget_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWidgetConfigureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its ID in id, so when a lookup fails, the break leaves id holding
    // exactly the ID that was not found.
    missingId: {
      id = R.id.appBarLayout;
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // Included layouts are wrapped as soon as they are found. Their own bind resolves their
      // inner views and can itself throw for a missing inner view.
      IncludeToolbarBinding binding_appBarLayout = IncludeToolbarBinding.bind(appBarLayout);

      id = R.id.createWidgetButton;
      View createWidgetButton = ViewBindings.findChildViewById(rootView, id);
      if (createWidgetButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonBinding binding_createWidgetButton = LayoutPrimaryButtonBinding.bind(createWidgetButton);

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.widgetImageLayout;
      View widgetImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetImageLayout == null) {
        break missingId;
      }
      WidgetImageBinding binding_widgetImageLayout = WidgetImageBinding.bind(widgetImageLayout);

      id = R.id.widgetLayout;
      View widgetLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetLayout == null) {
        break missingId;
      }
      WidgetSingleDeviceBinding binding_widgetLayout = WidgetSingleDeviceBinding.bind(widgetLayout);

      id = R.id.widgetWrapper;
      RelativeLayout widgetWrapper = ViewBindings.findChildViewById(rootView, id);
      if (widgetWrapper == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActivityWidgetConfigureBinding((RelativeLayout) rootView, binding_appBarLayout,
          binding_createWidgetButton, mainLayout, binding_widgetImageLayout, binding_widgetLayout,
          widgetWrapper);
    }
    // Example: if createWidgetButton is absent, id still holds R.id.createWidgetButton, and the
    // message ends with its package-qualified resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
