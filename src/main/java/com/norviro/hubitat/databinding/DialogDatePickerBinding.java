/*
 * Binds the date-and-time dialog layout, exposing a DatePicker and TimePicker, their text views,
 * the title and OK/Cancel bindings, and an optional container. bind resolves the required children
 * in a fixed order and throws a NullPointerException naming the first one missing. The container
 * is looked up without a check and may be stored as null. Callers must test mainLayout before
 * using it; every other field is non-null once bind returns.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class DialogDatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutButtonsOkCancelBinding buttonsLayout;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final TextView dateText;

  /**
   * Unlike the other fields, this one may be null, because bind stores whatever the lookup
   * returns.
   */
  @Nullable
  public final LinearLayout mainLayout;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final IncludeDialogTitleBinding titleLayout;

  private DialogDatePickerBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutButtonsOkCancelBinding buttonsLayout, @NonNull DatePicker datePicker,
      @NonNull TextView dateText, @Nullable LinearLayout mainLayout,
      @NonNull TimePicker timePicker, @NonNull TextView timeText,
      @NonNull IncludeDialogTitleBinding titleLayout) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.datePicker = datePicker;
    this.dateText = dateText;
    this.mainLayout = mainLayout;
    this.timePicker = timePicker;
    this.timeText = timeText;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached. Attaching is done separately below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDatePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each required lookup records its ID in id first, so breaking out leaves the failing ID for
    // the error message.
    missingId: {
      id = R.id.buttonsLayout;
      View buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }
      LayoutButtonsOkCancelBinding binding_buttonsLayout = LayoutButtonsOkCancelBinding.bind(buttonsLayout);

      id = R.id.datePicker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // mainLayout is optional and may be absent in some layout variants
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, R.id.mainLayout);

      // The optional lookup just above passes its ID directly and never writes id, and its null
      // result does not break, so it can neither stop binding nor be named in the error. Example:
      // with mainLayout absent and everything else present, binding succeeds with mainLayout null.
      // If timePicker is also absent, id becomes R.id.timePicker and that name is thrown.
      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      IncludeDialogTitleBinding binding_titleLayout = IncludeDialogTitleBinding.bind(titleLayout);

      // The cast requires the layout root to be a LinearLayout.
      return new DialogDatePickerBinding((LinearLayout) rootView, binding_buttonsLayout, datePicker,
          dateText, mainLayout, timePicker, timeText, binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
