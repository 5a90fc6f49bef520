/*
 * Ties the device log screen layout to typed fields. inflate builds the view tree, and bind looks
 * up each required child once and passes the found views to the private constructor. The root is
 * itself the coordinator layout, so two fields refer to the same view. An absent child stops
 * binding with an exception naming that child's resource, so a caller never gets a partly filled
 * object.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.norviro.hubitat.R;

public final class ActivityDeviceLogsBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the same object as coordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout filterLayout;

  @NonNull
  public final TextView filterText;

  @NonNull
  public final LinearLayout logLevelLayout;

  @NonNull
  public final TextView logLevelText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView resultsText;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final LinearLayout statusBarLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityDeviceLogsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LinearLayout filterLayout, @NonNull TextView filterText,
      @NonNull LinearLayout logLevelLayout, @NonNull TextView logLevelText,
      @NonNull RecyclerView recyclerView, @NonNull TextView resultsText,
      @NonNull EditText searchEditText, @NonNull LinearLayout statusBarLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.filterLayout = filterLayout;
    this.filterText = filterText;
    this.logLevelLayout = logLevelLayout;
    this.logLevelText = logLevelText;
    this.recyclerView = recyclerView;
    this.resultsText = resultsText;
    this.searchEditText = searchEditText;
    this.statusBarLayout = statusBarLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceLogsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container layout parameters are applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout parameters apply. Attaching happens separately
    // below, so the inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.activity_device_logs, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceLogsBinding bind(@NonNull View rootView) {
    // leave the block at the first missing view; 'id' then names it
    int id;
    // Each successful lookup falls through to the next one. A null result breaks out with id still
    // naming the missing view.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The root is cast, not searched for, so a root of another type throws ClassCastException
      // here.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // Lookups run in a fixed order, so when several views are missing only the first one is
      // reported, for example filterLayout before filterText.
      id = R.id.filterLayout;
      LinearLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = R.id.filterText;
      TextView filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = R.id.logLevelLayout;
      LinearLayout logLevelLayout = ViewBindings.findChildViewById(rootView, id);
      if (logLevelLayout == null) {
        break missingId;
      }

      id = R.id.logLevelText;
      TextView logLevelText = ViewBindings.findChildViewById(rootView, id);
      if (logLevelText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.resultsText;
      TextView resultsText = ViewBindings.findChildViewById(rootView, id);
      if (resultsText == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.statusBarLayout;
      LinearLayout statusBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views.
      return new ActivityDeviceLogsBinding((CoordinatorLayout) rootView, appBarLayout,
          coordinatorLayout, filterLayout, filterText, logLevelLayout, logLevelText, recyclerView,
          resultsText, searchEditText, statusBarLayout, toolbar);
    }
    // getResourceName returns the full package:type/entry form, so a missing toolbar is reported
    // with a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view throws rather than returning null, which keeps the @NonNull return contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
