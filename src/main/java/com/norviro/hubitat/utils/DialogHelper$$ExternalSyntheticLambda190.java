/*
 * Binds five values to a settings-row click: each call forwards the stored dialog, context,
 * device, string and dialog listener to a DialogHelper static method of the device attributes
 * dialog.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda190 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ HubitatDevice f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ AppDialog.AppDialogListener f$4;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda190(AlertDialog alertDialog, Context context, HubitatDevice hubitatDevice, String str, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = hubitatDevice;
        this.f$3 = str;
        this.f$4 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // The five arguments match the five fields one to one, so adding a value means changing
        // the constructor, the fields and this call together.
        DialogHelper._lambda$showDeviceAttributesDialog$215(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
