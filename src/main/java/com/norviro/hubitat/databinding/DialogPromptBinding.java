/*
 * Binds the prompt dialog's layout to typed fields: the title and button sections, a detail text,
 * and the scroll view and linear layout that hold them. inflate builds the tree from the layout
 * and passes its root to bind. bind looks up five children by id in a fixed order and wraps the
 * two included sections in their own bindings. The first one not found ends binding with a
 * NullPointerException naming its id.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogPromptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogPromptBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout, @NonNull TextView detailText,
      @NonNull LinearLayout mainLayout, @NonNull ScrollView scrollView,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.detailText = detailText;
    this.mainLayout = mainLayout;
    this.scrollView = scrollView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated root rather than the parent. A non-null parent still
    // gives the root its layout params. With attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.dialog_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPromptBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned before each lookup, the error path after the block reports exactly
    // the view whose lookup failed. Lookups go buttonsLayout, detailText, mainLayout, scrollView,
    // titleLayout.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      // The button row is found as a plain View and handed to its own binding, which binds that
      // row's children and may throw for them.
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      // mainLayout and scrollView are descendants found by id. The root itself is a separate
      // LinearLayout reached only through getRoot.
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The root is cast to LinearLayout here, so a tree with another root type throws
      // ClassCastException.
      return new DialogPromptBinding((LinearLayout) rootView, binding_buttonsLayout, detailText,
          mainLayout, scrollView, binding_titleLayout);
    }
    // getResourceName maps the numeric id to a package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
