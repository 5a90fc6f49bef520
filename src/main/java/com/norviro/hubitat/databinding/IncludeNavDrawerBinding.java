/*
 * Binds the include_nav_drawer layout, whose root is a NavigationView that also serves as the
 * navigationView field. Beneath it sit a header layout, a logo, a main layout and a scroll view.
 * The inflate methods inflate the layout, attach it to the parent when asked, and pass the root to
 * bind. bind looks up the four children by ID in order, takes navigationView from the root, and
 * throws with the first missing resource name if a lookup fails.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.norviro.hubitat.R;

public final class IncludeNavDrawerBinding implements ViewBinding {
  @NonNull
  private final NavigationView rootView;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ScrollView scrollView;

  private IncludeNavDrawerBinding(@NonNull NavigationView rootView,
      @NonNull LinearLayout headerView, @NonNull ImageView logo, @NonNull LinearLayout mainLayout,
      @NonNull NavigationView navigationView, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.logo = logo;
    this.mainLayout = mainLayout;
    this.navigationView = navigationView;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public NavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeNavDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeNavDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; the inflater returns the NavigationView root
    // itself, and any attachment happens below.
    View root = inflater.inflate(R.layout.include_nav_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeNavDrawerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup, so when one returns null the break carries the right ID to
      // the message. Lookups stop at the first miss.
      id = R.id.headerView;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // Taken from the root by cast, not by lookup. A root of another type throws a
      // ClassCastException here, after headerView, logo and mainLayout were already found.
      NavigationView navigationView = (NavigationView) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only when all four child lookups succeeded.
      return new IncludeNavDrawerBinding((NavigationView) rootView, headerView, logo, mainLayout,
          navigationView, scrollView);
    }
    // Runs only after a break; it converts the failing ID into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
