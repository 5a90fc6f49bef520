/*
 * Forwards a view click to a DialogHelper static method of the window shade dialog, passing a
 * stored dialog, int, context, device and dialog listener plus the clicked View.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda321 implements View.OnClickListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ Context f$2;
    public final /* synthetic */ HubitatDevice f$3;
    public final /* synthetic */ AppDialog.AppDialogListener f$4;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda321(AlertDialog alertDialog, int i, Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = i;
        this.f$2 = context;
        this.f$3 = hubitatDevice;
        this.f$4 = appDialogListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The int comes second here, ahead of the context, so the order must match the target
        // rather than the other listeners that put the context second.
        DialogHelper._lambda$showWindowShadeDialog$146(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
