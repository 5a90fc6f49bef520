/*
 * Binds the dialog_input layout, rooted in a ScrollView, to a detail TextView, an EditText and
 * nested bindings for the OK/Cancel buttons and the title. inflate inflates the layout and passes
 * the root to bind. bind finds each child in turn, stopping at the first missing ID and reporting
 * it by resource name. The constructor runs only after every lookup succeeds, so all fields are
 * set together.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogInputBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Holds the LayoutButtonsOkCancelBinding wrapping the view under R.id.buttonsLayout. Its
   * children are reached through that binding.
   */
  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final EditText editText;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogInputBinding(@NonNull ScrollView rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout, @NonNull TextView detailText,
      @NonNull EditText editText, @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.detailText = detailText;
    this.editText = editText;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView gives the same attached result while
    // still using the parent's layout params. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      // The button binding is created before detailText is looked up, so an exception from its
      // bind takes precedence over any later missing view.
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // getRoot returns ScrollView, so this cast requires the layout's root element to be a
      // ScrollView.
      return new DialogInputBinding((ScrollView) rootView, binding_buttonsLayout, detailText,
          editText, binding_titleLayout);
    }
    // id still holds the last ID assigned before the break, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
