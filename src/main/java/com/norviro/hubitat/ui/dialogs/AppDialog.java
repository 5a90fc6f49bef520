/*
 * Builds and shows a themed prompt dialog. Builder-style setters store the title, message, font
 * size, buttons, icon and listener in fields. Then show() creates a CustomDialog, inflates the
 * prompt layout, resolves resource ids through init(), wires the title bar and buttons, and sizes
 * and displays the window. The static helpers createDialog, showDialog, setupTitle and
 * setupButtons can also be used for other dialogs. Each close path these helpers wire reports to
 * the AppDialogListener and posts a UserInteractionEvent, as showing does; the listener gets true
 * only from the ok button and false from cancel, the title bar or a system cancel.
 */
package com.norviro.hubitat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.databinding.IncludeDialogTitleBinding;
import com.norviro.hubitat.databinding.LayoutButtonsOkCancelBinding;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use this instead of AlertDialog
 *   - adds support for custom dialog title
 */
public class AppDialog {
    private static final Logger log = LoggerFactory.getLogger(AppDialog.class);

    /**
     * Both are null until show() runs, and each call to show() replaces them with new instances.
     */
    protected CustomDialog dialog;
    protected DialogPromptBinding dialogLayout;
    protected final Context context;
    /**
     * Holds the last toast from showToast so the next call can cancel it.
     */
    private Toast toast;

    public interface AppDialogListener {
        /**
         * success is true only when the ok button closed the dialog.
         */
        void onDialogDismissed(boolean success);
    }

    public AppDialog(Context context) {
        this.context = context;
    }

    //----------------------------------------------------------------------------------------------
    // Config
    //----------------------------------------------------------------------------------------------

    protected int titleId;
    /**
     * A non-zero titleId overrides title in init(), and messageId overrides message in the same
     * way.
     */
    protected String title;

    protected int messageId;
    protected String message;
    /**
     * Message text size in dp; 0 or less keeps the layout's own size.
     */
    protected int fontSize;

    /**
     * show() replaces an okButtonId of 0 with R.string.ok, while a cancelButtonId of 0 hides the
     * cancel button; hideButtons hides both whatever the ids are.
     */
    protected int okButtonId;
    protected int cancelButtonId;
    protected boolean hideButtons;

    protected int iconId;
    protected boolean useOriginalIconColors;

    protected AppDialogListener listener;

    //----------------------------------------------------------------------------------------------
    // Create
    //----------------------------------------------------------------------------------------------

    protected void init() {
        // A non-zero resource id wins over any string set with title() or message(), because the
        // string field is overwritten here.
        if (titleId != 0) title = context.getString(titleId);
        if (messageId != 0) message = context.getString(messageId);
        // fontSize is converted from dp with UiUtils.dpToPx and applied with COMPLEX_UNIT_PX, so
        // no further scaling happens.
        if (fontSize > 0) dialogLayout.detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(context, fontSize));
    }
    //----------------------------------------------------------------------------------------------

    public AppDialog show() {
        // Builder values are read only during this call, so setters called after show() have no
        // effect until show() runs again.
        dialog = createDialog(context, listener);
        dialogLayout = DialogPromptBinding.inflate(LayoutInflater.from(context));
        // layout must exist before init() applies the font size
        init();
        dialog.setView(dialogLayout.getRoot());

        // Runs after createDialog because the title's close handler dismisses the dialog field.
        setupTitle(dialogLayout.titleLayout);

        // A null or empty message hides the detail text view.
        dialogLayout.detailText.setVisibility(TextUtils.notEmpty(message) ? View.VISIBLE : View.GONE);
        dialogLayout.detailText.setText(message);

        if (hideButtons) {
            dialogLayout.buttonsLayout.getRoot().setVisibility(View.GONE);
        } else {
            // While buttons are shown, an unset ok id falls back to the standard ok label, so the
            // ok button is not hidden here.
            if (okButtonId == 0) okButtonId = R.string.ok;
            setupButtons(dialog, dialogLayout.buttonsLayout, okButtonId, cancelButtonId, listener);
        }

        // NORMAL size caps the width and lets the height wrap the content.
        showDialog(dialog);
        return this;
    }

    /**
     * config basic dialog with listener for cancel handling
     */
    @NonNull
    public static CustomDialog createDialog(Context context, AppDialogListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        // Runs for system cancels such as a back press and reports false. Closing by the buttons
        // or the title calls dismiss(), which does not run this listener, so those paths report
        // for themselves.
        dialog.setOnCancelListener(ignore -> {
            if (listener != null)
                listener.onDialogDismissed(false);
            EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
        });
        return dialog;
    }

    public enum DialogSize {
        FULL_SCREEN,
        HALF_SCREEN,
        NORMAL
    }

    /**
     * Shorthand for the NORMAL size.
     */
    public static AlertDialog showDialog(AlertDialog dialog) {
        return showDialog(dialog, DialogSize.NORMAL);
    }

    /**
     * Show dialog with specified size
     * - width is fixed at 450dp (low density) or 350dp, limited to the smaller screen side
     */
    public static AlertDialog showDialog(AlertDialog dialog, DialogSize size) {
        // The window is sized only after show(); if getWindow() returns null, the dialog keeps its
        // default size.
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            int dialogWidth;
            int dialogHeight;
            if (size == DialogSize.FULL_SCREEN) {
                dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                Context context = dialog.getContext();
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // Screens at or below DENSITY_HIGH (240 dpi) get the wider 450dp target and denser
                // screens get 350dp. The result is capped to the shorter screen side so it fits in
                // either orientation: if the target comes to 1050px on a 1000x1800 display, the
                // width becomes min(1050, 1000) = 1000.
                dialogWidth = (int) UiUtils.dpToPx(context, displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH ? 450 : 350);
                dialogWidth = Math.min(dialogWidth, Math.min(screenWidth, screenHeight));

                // For example, a 1920x1080 landscape display gives (int)(1080 * 0.85) = 918px, and
                // a 1080x1920 portrait display gives 1920 / 2 = 960px.
                if (size == DialogSize.HALF_SCREEN) {
                    if (UiUtils.isLandscape(context))
                        // width defined by dialog width; dynamically resize height to 85%
                        dialogHeight = (int) (screenHeight * 0.85);
                    else
                        // portrait orientation
                        dialogHeight = screenHeight / 2;
                } else {
                    dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            window.setLayout(dialogWidth, dialogHeight);
        }
        // Posted on every call, even when the window was null.
        EventBusHelper.post(new DeviceEvents.UserInteractionEvent());

        return dialog;
    }

    /**
     * Sizes like the DialogSize overload, with true acting as FULL_SCREEN and false as NORMAL;
     * this overload has no half-screen option.
     */
    public static AlertDialog showDialog(AlertDialog dialog, boolean isFullScreen) {
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            int dialogWidth;
            int dialogHeight;
            if (isFullScreen) {
                dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                Context context = dialog.getContext();
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                dialogWidth = (int) UiUtils.dpToPx(context, displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH ? 450 : 350);
                dialogWidth = Math.min(dialogWidth, Math.min(screenWidth, screenHeight));
                dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            window.setLayout(dialogWidth, dialogHeight);
        }
        EventBusHelper.post(new DeviceEvents.UserInteractionEvent());

        return dialog;
    }

    //----------------------------------------------------------------------------------------------
    // Layout
    //----------------------------------------------------------------------------------------------

    /**
     * @param dialog          - dialog which contains these layouts
     * @param titleLayout     - title layout xml data
     * @param titleId         - title resource id if showing a title
     * @param textIconId      - icon resource id if showing an image
     * @param listener        - notified when the dialog is closed from the title
     */
    public static void setupTitle(final Dialog dialog, final IncludeDialogTitleBinding titleLayout, int titleId, int textIconId, final AppDialogListener listener) {
        // A zero id gives a null title, which makes the overload below hide the whole title bar.
        String title = titleId != 0 ? dialog.getContext().getString(titleId) : null;
        setupTitle(dialog, titleLayout, title, textIconId, listener);
    }

    /**
     * @param dialog          - dialog which contains these layouts
     * @param titleLayout     - title layout xml data
     * @param title           - title if showing a title
     * @param textIconId      - icon resource id if showing an image
     * @param listener        - notified when the dialog is closed from the title
     */
    public static void setupTitle(final Dialog dialog, final IncludeDialogTitleBinding titleLayout, String title, int textIconId, final AppDialogListener listener) {
        // An empty or null title hides the entire title row, so the icon and close control are
        // hidden too even when textIconId is set.
        if (TextUtils.notEmpty(title)) {
            titleLayout.iconImage.setVisibility(textIconId == 0 ? View.GONE : View.VISIBLE);
            if (textIconId != 0) titleLayout.iconImage.setImageResource(textIconId);
            titleLayout.titleTextView.setText(title);

            // close layout
            titleLayout.clickLayout.setOnClickListener((view) -> {
                // Tapping the title area closes the dialog and reports false, as a cancel does. On
                // devices without touchscreen support the close image is hidden, but this click
                // handler stays in place.
                dialog.dismiss();
                if (listener != null) listener.onDialogDismissed(false);
                EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
            });
            // show/hide close icon
            if (!DeviceUtils.hasTouchscreenSupport(dialog.getContext()))
                titleLayout.closeImage.setVisibility(View.GONE);
        } else {
            titleLayout.getRoot().setVisibility(View.GONE);
        }
    }

    public void setupTitle(IncludeDialogTitleBinding layout) {
        // Must run after the dialog exists, because the dialog field is passed on. When
        // useOriginalIconColors is set, Color.TRANSPARENT is passed to the icon's setColor before
        // the icon image is applied.
        if (useOriginalIconColors)
            layout.iconImage.setColor(Color.TRANSPARENT);
        setupTitle(dialog, layout, title, iconId, listener);
    }

    /**
     * @param dialog         - dialog layout
     * @param buttonLayout   - ok/cancel buttons layout
     * @param okButtonId     - ok button text resource id; 0 hides the button
     * @param cancelButtonId - cancel button text resource id; 0 hides the button
     * @param listener       - notified when a button is clicked
     */
    public static void setupButtons(final AlertDialog dialog, final LayoutButtonsOkCancelBinding buttonLayout,
                                    int okButtonId, int cancelButtonId,
                                    final AppDialogListener listener) {
        // A zero id hides the button and leaves it without a click handler; the cancel button
        // follows the same rule below.
        buttonLayout.okButton.buttonLayout.setVisibility(okButtonId == 0 ? View.GONE : View.VISIBLE);
        if (okButtonId != 0) {
            buttonLayout.okButton.buttonText.setText(okButtonId);
            buttonLayout.okButton.buttonLayout.setOnClickListener((view) -> {
                // dialog may be null, in which case a click only notifies the listener and posts
                // the event. Ok reports true and cancel reports false.
                if (dialog != null) dialog.dismiss();
                if (listener != null) listener.onDialogDismissed(true);
                EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
            });
        }
        buttonLayout.cancelButton.buttonLayout.setVisibility(cancelButtonId == 0 ? View.GONE : View.VISIBLE);
        if (cancelButtonId != 0) {
            buttonLayout.cancelButton.buttonText.setText(cancelButtonId);
            buttonLayout.cancelButton.buttonLayout.setOnClickListener((view) -> {
                if (dialog != null) dialog.dismiss();
                if (listener != null) listener.onDialogDismissed(false);
                EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
            });
        }
    }

    protected void showToast(String text) {
        // Cancelling the previous toast keeps rapid messages from queuing behind each other.
        if (toast != null)
            toast.cancel();
        toast = UiUtils.showToast(context, text);
    }

    //----------------------------------------------------------------------------------------------
    // getter/setter
    //----------------------------------------------------------------------------------------------

    public CustomDialog getDialog() {
        // Null before show().
        return dialog;
    }

    public DialogPromptBinding getDialogLayout() {
        return dialogLayout;
    }

    //----------------------------------------------------------------------------------------------
    // Builder
    //----------------------------------------------------------------------------------------------

    public AppDialog titleId(int titleId) {
        // Each setter only stores its value for show() to read later and returns this so calls can
        // be chained.
        this.titleId = titleId;
        return this;
    }

    public AppDialog title(String title) {
        this.title = title;
        return this;
    }

    public AppDialog messageId(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public AppDialog message(String message) {
        this.message = message;
        return this;
    }

    public AppDialog fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public AppDialog okButtonId(int okButtonId) {
        this.okButtonId = okButtonId;
        return this;
    }

    public AppDialog cancelButtonId(int cancelButtonId) {
        this.cancelButtonId = cancelButtonId;
        return this;
    }

    public AppDialog hideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
        return this;
    }

    public AppDialog iconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public AppDialog useOriginalIconColors(boolean useOriginalIconColors) {
        this.useOriginalIconColors = useOriginalIconColors;
        return this;
    }

    public AppDialog listener(AppDialogListener listener) {
        this.listener = listener;
        return this;
    }
}
