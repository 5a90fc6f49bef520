/*
 * On a setting click, forwards a stored dialog, context, string, device and dialog listener to a
 * DialogHelper static method of the radar dialog. The values are fixed at construction, so a
 * listener built for one device keeps passing that device.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda205 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ HubitatDevice f$3;
    public final /* synthetic */ AppDialog.AppDialogListener f$4;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda205(AlertDialog alertDialog, Context context, String str, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = str;
        this.f$3 = hubitatDevice;
        this.f$4 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // No null checks happen here; a null given to the constructor reaches the called method as
        // is.
        DialogHelper._lambda$showRadarDialog$169(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
