/*
 * Keeps a dialog, context, device, dialog listener, string and device type, and passes them in
 * that order to a DialogHelper static method of the edit dialog on each setting click. All
 * behaviour lives in the called method.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda189 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ HubitatDevice f$2;
    public final /* synthetic */ AppDialog.AppDialogListener f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ DeviceType f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda189(AlertDialog alertDialog, Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener, String str, DeviceType deviceType) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = hubitatDevice;
        this.f$3 = appDialogListener;
        this.f$4 = str;
        this.f$5 = deviceType;
    }

    @Override
    public final void onSettingClicked() {
        // Only this method reads the fields, and because they are final it sees exactly the values
        // passed to the constructor.
        DialogHelper._lambda$showEditDialog$290(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
