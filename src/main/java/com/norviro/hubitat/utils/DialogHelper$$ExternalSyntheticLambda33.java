/*
 * Passes a stored dialog, context, int, string, device and dialog listener, plus the clicked View,
 * to a DialogHelper static method of the manage remote control dialog on each click.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda33 implements View.OnClickListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ HubitatDevice f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda33(AlertDialog alertDialog, Context context, int i, String str, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = i;
        this.f$3 = str;
        this.f$4 = hubitatDevice;
        this.f$5 = appDialogListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Its fields have the same types and order as the manage-button click listener, so only
        // this call tells the two apart.
        DialogHelper._lambda$showManageRemoteControlDialog$155(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
