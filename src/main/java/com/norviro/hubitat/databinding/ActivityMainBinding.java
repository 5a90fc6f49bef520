/*
 * Binds the main screen, whose root is a drawer layout holding a coordinator, a fragment container
 * and two included layouts. bind finds each child in a fixed order, wraps the two includes in
 * their own bindings, and throws naming the first missing id. The drawer field and getRoot both
 * return the root itself.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The same object as drawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Despite its name this is a nested binding for the included toolbar layout, built from the view
   * found under that id.
   */
  @NonNull
  public final IncludeToolbarBinding appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FragmentContainerView mainFragment;

  /**
   * A nested binding for the included navigation drawer layout.
   */
  @NonNull
  public final IncludeNavDrawerBinding navDrawer;

  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull IncludeToolbarBinding appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull FragmentContainerView mainFragment,
      @NonNull IncludeNavDrawerBinding navDrawer) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.mainFragment = mainFragment;
    this.navDrawer = navDrawer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; the view is attached separately so that bind
    // receives the inflated root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // leave the block at the first missing view; 'id' then names it
    int id;
    // Each null lookup breaks out with id set to that child, so the error names the first missing
    // view.
    missingId: {
      id = R.id.appBarLayout;
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // Created as soon as the toolbar view is found, before the remaining lookups run.
      IncludeToolbarBinding binding_appBarLayout = IncludeToolbarBinding.bind(appBarLayout);

      // This is a child found by id, unlike the drawer, which is the root itself.
      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The root is cast without a lookup, so a non-drawer root throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The fragment container is checked before the drawer contents; when several views are
      // missing, this order decides which one is reported.
      id = R.id.mainFragment;
      FragmentContainerView mainFragment = ViewBindings.findChildViewById(rootView, id);
      if (mainFragment == null) {
        break missingId;
      }

      id = R.id.navDrawer;
      View navDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navDrawer == null) {
        break missingId;
      }
      // Wrapped only after the lookup succeeds, so the nested bind never sees null.
      IncludeNavDrawerBinding binding_navDrawer = IncludeNavDrawerBinding.bind(navDrawer);

      // Reached only when all four lookups succeeded.
      return new ActivityMainBinding((DrawerLayout) rootView, binding_appBarLayout,
          coordinatorLayout, drawerLayout, mainFragment, binding_navDrawer);
    }
    // Turns the failing id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
