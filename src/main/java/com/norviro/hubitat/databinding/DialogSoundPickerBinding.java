/*
 * Binds the sound picker dialog's layout to typed fields: a search box with its layout, a results
 * count text, a list, an empty-state section, reset and URL buttons, and the title and OK/Cancel
 * sections. inflate builds the view tree from the layout and passes its root to bind. bind looks
 * up nine children by id in a fixed order and wraps each included section in that section's own
 * binding. The first id not found aborts binding with a NullPointerException naming it, so every
 * field of a returned instance is set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogSoundPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final IncludeEmptyViewBinding emptyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * resetButton and urlButton share one binding type but wrap two separate included views, so each
   * button's inner views are distinct objects.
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

  private DialogSoundPickerBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout,
      @NonNull IncludeEmptyViewBinding emptyLayout, @NonNull RecyclerView recyclerView,
      @NonNull LayoutPrimaryButtonSmallBinding resetButton, @NonNull TextView resultsText,
      @NonNull EditText searchEdit, @NonNull LinearLayout searchLayout,
      @NonNull IncludeDialogTitleBinding titleLayout,
      @NonNull LayoutPrimaryButtonSmallBinding urlButton) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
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
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSoundPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSoundPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the inflated root, which bind needs. The parent,
    // if any, only supplies layout params here. If attachToParent is true, the parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_sound_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSoundPickerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break carries the failing view's id out of the
    // block. The order is buttonsLayout, emptyLayout, recyclerView, resetButton, resultsText,
    // searchEdit, searchLayout, titleLayout, urlButton, and the first one not found is the one
    // reported.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.emptyLayout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // The empty-state section is bound by its own binding class, which looks up that section's
      // children and can throw for them.
      IncludeEmptyViewBinding binding_emptyLayout = IncludeEmptyViewBinding.bind(emptyLayout);

      id = R.id.recyclerView;
      // The lookup's type comes from this assignment, so a view with this id that is not a
      // RecyclerView throws ClassCastException here.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.resetButton;
      View resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }
      // The included button is located as a plain View and then bound, which gives access to the
      // widgets inside that button layout.
      LayoutPrimaryButtonSmallBinding binding_resetButton = LayoutPrimaryButtonSmallBinding.bind(resetButton);

      id = R.id.resultsText;
      TextView resultsText = ViewBindings.findChildViewById(rootView, id);
      if (resultsText == null) {
        break missingId;
      }

      id = R.id.searchEdit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      id = R.id.urlButton;
      View urlButton = ViewBindings.findChildViewById(rootView, id);
      if (urlButton == null) {
        break missingId;
      }
      // urlButton gets its own binding instance, separate from binding_resetButton, even though
      // both use the same binding class.
      LayoutPrimaryButtonSmallBinding binding_urlButton = LayoutPrimaryButtonSmallBinding.bind(urlButton);

      // The root is cast to LinearLayout here. A differently typed root throws ClassCastException.
      return new DialogSoundPickerBinding((LinearLayout) rootView, binding_buttonsLayout,
          binding_emptyLayout, recyclerView, binding_resetButton, resultsText, searchEdit,
          searchLayout, binding_titleLayout, binding_urlButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
