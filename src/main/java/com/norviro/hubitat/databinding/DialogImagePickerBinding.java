/*
 * Exposes the views of the dialog_image_picker layout as typed fields: two EditTexts, two
 * TextViews, a RecyclerView, a PhotoView, a filter LinearLayout, and nested bindings for the
 * button row, clearButton, emptyLayout and the title. inflate creates the view tree and hands its
 * root to bind. bind resolves eleven IDs in alphabetical order and constructs the instance only
 * after all of them are found. A missing ID aborts the whole binding, so no field of a returned
 * instance is null.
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

import com.github.chrisbanes.photoview.PhotoView;
import com.norviro.hubitat.R;

public final class DialogImagePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  /**
   * Holds a LayoutPrimaryButtonBinding wrapping the view under R.id.clearButton, not a button
   * widget directly.
   */
  @NonNull
  public final LayoutPrimaryButtonBinding clearButton;

  @NonNull
  public final IncludeEmptyViewBinding emptyLayout;

  @NonNull
  public final LinearLayout filterLayout;

  @NonNull
  public final TextView filterText;

  /**
   * The assignment in bind casts the found view to PhotoView, so the layout must declare that type
   * under R.id.imageView or a ClassCastException is thrown.
   */
  @NonNull
  public final PhotoView imageView;

  @NonNull
  public final EditText manualEntryEdit;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView resultsText;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogImagePickerBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout,
      @NonNull LayoutPrimaryButtonBinding clearButton, @NonNull IncludeEmptyViewBinding emptyLayout,
      @NonNull LinearLayout filterLayout, @NonNull TextView filterText,
      @NonNull PhotoView imageView, @NonNull EditText manualEntryEdit,
      @NonNull RecyclerView recyclerView, @NonNull TextView resultsText,
      @NonNull EditText searchEdit, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.clearButton = clearButton;
    this.emptyLayout = emptyLayout;
    this.filterLayout = filterLayout;
    this.filterText = filterText;
    this.imageView = imageView;
    this.manualEntryEdit = manualEntryEdit;
    this.recyclerView = recyclerView;
    this.resultsText = resultsText;
    this.searchEdit = searchEdit;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params, with attach false.
    // Attaching is left to the explicit addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_image_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImagePickerBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step stores the ID it is about to look up in id and breaks out on null.
    // The code after the block therefore knows which view was missing without tracking it
    // separately.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.clearButton;
      View clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonBinding binding_clearButton = LayoutPrimaryButtonBinding.bind(clearButton);

      id = R.id.emptyLayout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // Each nested binding's bind runs immediately, so a failure inside it surfaces before the
      // later IDs such as filterLayout are checked.
      IncludeEmptyViewBinding binding_emptyLayout = IncludeEmptyViewBinding.bind(emptyLayout);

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

      id = R.id.imageView;
      PhotoView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.manualEntryEdit;
      EditText manualEntryEdit = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryEdit == null) {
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

      id = R.id.searchEdit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // All eleven views have been found at this point. The root cast requires the layout's top
      // element to be a LinearLayout.
      return new DialogImagePickerBinding((LinearLayout) rootView, binding_buttonsLayout,
          binding_clearButton, binding_emptyLayout, filterLayout, filterText, imageView,
          manualEntryEdit, recyclerView, resultsText, searchEdit, binding_titleLayout);
    }
    // getResourceName turns the int ID into a "package:id/name" string, so the message names, for
    // example, searchEdit rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
