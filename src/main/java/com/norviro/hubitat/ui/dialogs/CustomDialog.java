/*
 * An AlertDialog with the app's dialog theme that also closes itself when the event bus asks it
 * to. It registers with EventBusHelper when started and unregisters when dismissed. A
 * DismissDialogEvent, delivered on the main thread, dismisses it unless autoClose(false) was
 * called.
 */
package com.norviro.hubitat.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.utils.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDialog extends AlertDialog {
    private static final Logger log = LoggerFactory.getLogger(CustomDialog.class);
    /**
     * Defaults to true, so a dismiss event closes the dialog.
     */
    private boolean autoClose = true;

    protected CustomDialog(@NonNull Context context) {
        super(context, R.style.dialogTheme);
    }

    protected CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void autoClose(boolean closeOnEvent){
        autoClose = closeOnEvent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only while the dialog is showing.
        EventBusHelper.register(this);
    }

    @Override
    public void dismiss() {
        // Cancels also end here, because Dialog.cancel() dismisses the dialog, so each way of
        // closing unregisters.
        super.dismiss();
        EventBusHelper.unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissDialogEvent(DeviceEvents.DismissDialogEvent event) {
        // close dialog on request unless auto-close is disabled
        if (autoClose)
            this.dismiss();
    }

}
