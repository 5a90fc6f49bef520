/*
 * Binds the change-icon dialog. inflate builds dialog_change_icon, and bind looks up eight
 * required children in a fixed order, turning the three included layouts into their own bindings.
 * Lookup stops at the first child that is not found, and id still holds that child's resource so
 * the shared error after the labeled block can name it. The result holds final references under a
 * NestedScrollView root.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norviro.hubitat.R;

public final class DialogChangeIconBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Held as a binding of the included empty-state layout rather than a bare view, so that layout's
   * own children are reached through it.
   */
  @NonNull
  public final IncludeEmptyViewBinding emptyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * resetButton and urlButton share one binding type. Each is bound from its own include root, so
   * the same child IDs are searched inside each of them separately.
   */
  @NonNull
  public final LayoutPrimaryButtonSmallBinding resetButton;

  @NonNull
  public final TextView resultsText;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  @NonNull
  public final LayoutPrimaryButtonSmallBinding urlButton;

  /**
   * Private, so a holder exists only once bind has resolved every field.
   */
  private DialogChangeIconBinding(@NonNull NestedScrollView rootView,
      @NonNull IncludeEmptyViewBinding emptyLayout, @NonNull RecyclerView recyclerView,
      @NonNull LayoutPrimaryButtonSmallBinding resetButton, @NonNull TextView resultsText,
      @NonNull EditText searchEdit, @NonNull LinearLayout searchLayout,
      @NonNull IncludeDialogTitleBinding titleLayout,
      @NonNull LayoutPrimaryButtonSmallBinding urlButton) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.resetButton = resetButton;
    this.resultsText = resultsText;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.titleLayout = titleLayout;
    this.urlButton = urlButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is sized from parent's layout parameters but is only added to parent below when
    // asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_change_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeIconBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the shared error below.
    int id;
    missingId: {
      id = R.id.emptyLayout;
      View emptyLayout = rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }
      // Binding the include as soon as it is found means any failure inside
      // IncludeEmptyViewBinding.bind surfaces here, before the later lookups run.
      IncludeEmptyViewBinding binding_emptyLayout = IncludeEmptyViewBinding.bind(emptyLayout);

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.resetButton;
      View resetButton = rootView.findViewById(id);
      if (resetButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonSmallBinding binding_resetButton = LayoutPrimaryButtonSmallBinding.bind(resetButton);

      // Example: if resultsText is absent, emptyLayout, recyclerView and resetButton are already
      // found and bound. id becomes R.id.resultsText, the break skips the rest, and the exception
      // names resultsText.
      id = R.id.resultsText;
      TextView resultsText = rootView.findViewById(id);
      if (resultsText == null) {
        break missingId;
      }

      id = R.id.searchEdit;
      EditText searchEdit = rootView.findViewById(id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      LinearLayout searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      id = R.id.urlButton;
      View urlButton = rootView.findViewById(id);
      if (urlButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonSmallBinding binding_urlButton = LayoutPrimaryButtonSmallBinding.bind(urlButton);

      // The root is cast to NestedScrollView. A root of another type fails with
      // ClassCastException, not with the missing-view error.
      return new DialogChangeIconBinding((NestedScrollView) rootView, binding_emptyLayout,
          recyclerView, binding_resetButton, resultsText, searchEdit, searchLayout,
          binding_titleLayout, binding_urlButton);
    }
    // getResourceName turns the id left by the last attempted lookup into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
