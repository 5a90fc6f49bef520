/*
 * Holds a dialog, context, string, dashboard config, device and dialog listener, and passes them
 * to a DialogHelper static method of the edit dialog when the setting is clicked. It calls a
 * different edit dialog method than the listener carrying a device type, so the two are not
 * interchangeable.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda214 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ DashboardConfig f$3;
    public final /* synthetic */ HubitatDevice f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda214(AlertDialog alertDialog, Context context, String str, DashboardConfig dashboardConfig, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = str;
        this.f$3 = dashboardConfig;
        this.f$4 = hubitatDevice;
        this.f$5 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // Arguments go in field order, f$0 through f$5, matching the constructor.
        DialogHelper._lambda$showEditDialog$285(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
