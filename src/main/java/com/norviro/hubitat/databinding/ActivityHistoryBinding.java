/*
 * Gives the history screen's layout typed fields. inflate builds the view tree from
 * R.layout.activity_history and hands it to bind, which finds the toolbar include, the empty-view
 * include and the RecyclerView by id. Each include is wrapped in its own binding, so its inner
 * views are checked as well. If any required view is missing, bind throws instead of returning a
 * partial binding.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class ActivityHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IncludeToolbarBinding appBarLayout;

  @NonNull
  public final IncludeEmptyViewBinding emptyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull IncludeToolbarBinding appBarLayout, @NonNull IncludeEmptyViewBinding emptyLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add the root to a container
    // or set it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterward, so the returned binding always wraps
    // the layout root. Passing true requires a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before its lookup, so when a lookup fails and breaks out of this
    // block, id still holds the missing view for the error message.
    missingId: {
      id = R.id.appBarLayout;
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      IncludeToolbarBinding binding_appBarLayout = IncludeToolbarBinding.bind(appBarLayout);

      id = R.id.emptyLayout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      IncludeEmptyViewBinding binding_emptyLayout = IncludeEmptyViewBinding.bind(emptyLayout);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout. Any other root type throws
      // ClassCastException.
      return new ActivityHistoryBinding((RelativeLayout) rootView, binding_appBarLayout,
          binding_emptyLayout, recyclerView);
    }
    // Reached only through a break. The resource name, in the form package:id/name, goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
