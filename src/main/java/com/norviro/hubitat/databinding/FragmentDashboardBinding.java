/*
 * Binds the dashboard screen's layout to typed fields: a background image, a list inside a
 * SmoothRefreshLayout, an empty-state section, a progress text and a floating action button.
 * inflate builds the view tree from the layout and passes it to bind. bind looks up each child by
 * id in a fixed order, but backgroundLayout is not looked up: it is the root view itself. The
 * first child id not found aborts with a NullPointerException naming it.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norviro.hubitat.R;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  /**
   * Holds the same object as rootView, not a separate child.
   */
  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final IncludeEmptyViewBinding emptyLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmoothRefreshLayout refreshLayout;

  private FragmentDashboardBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull RelativeLayout backgroundLayout,
      @NonNull IncludeEmptyViewBinding emptyLayout, @NonNull FloatingActionButton fab,
      @NonNull TextView progressText, @NonNull RecyclerView recyclerView,
      @NonNull SmoothRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.backgroundLayout = backgroundLayout;
    this.emptyLayout = emptyLayout;
    this.fab = fab;
    this.progressText = progressText;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the inflated root, which bind uses both as the search root and
    // as backgroundLayout. A non-null parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that a break reports the view that was not found.
    // Lookups go backgroundImage, emptyLayout, fab, progressText, recyclerView, refreshLayout.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      // The root doubles as backgroundLayout, so there is no id lookup and no missing-view check
      // for it. A root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout backgroundLayout = (RelativeLayout) rootView;

      id = R.id.emptyLayout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // The empty-state section is bound by its own binding class, which may throw for its own
      // missing children.
      IncludeEmptyViewBinding binding_emptyLayout = IncludeEmptyViewBinding.bind(emptyLayout);

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // The generic lookup is cast to SmoothRefreshLayout at this assignment, so a view with this
      // id of another class fails here.
      SmoothRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // rootView and backgroundLayout are passed as the same RelativeLayout, so getRoot and
      // backgroundLayout return one view.
      return new FragmentDashboardBinding((RelativeLayout) rootView, backgroundImage,
          backgroundLayout, binding_emptyLayout, fab, progressText, recyclerView, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
