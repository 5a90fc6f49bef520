/*
 * On a view click, hands a stored dialog, context, device, device type and dialog listener, then
 * the clicked View, to a DialogHelper static method of the toggle prompt.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda44 implements View.OnClickListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ HubitatDevice f$2;
    public final /* synthetic */ DeviceType f$3;
    public final /* synthetic */ AppDialog.AppDialogListener f$4;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda44(AlertDialog alertDialog, Context context, HubitatDevice hubitatDevice, DeviceType deviceType, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = hubitatDevice;
        this.f$3 = deviceType;
        this.f$4 = appDialogListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked View is passed last, after the five stored values, which stay the same on
        // every click.
        DialogHelper._lambda$showTogglePrompt$341(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
