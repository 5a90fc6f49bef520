/*
 * Forwards a view click to a DialogHelper static method of the background color dialog with a
 * stored dialog, context, int array, device, DialogHelper.ApplyChangeTo value and dialog listener,
 * then the clicked View.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda88 implements View.OnClickListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    /**
     * Only the array reference is stored, so writes into the array after construction are visible
     * when the click is handled.
     */
    public final /* synthetic */ int[] f$2;
    public final /* synthetic */ HubitatDevice f$3;
    public final /* synthetic */ DialogHelper.ApplyChangeTo f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda88(AlertDialog alertDialog, Context context, int[] iArr, HubitatDevice hubitatDevice, DialogHelper.ApplyChangeTo applyChangeTo, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = iArr;
        this.f$3 = hubitatDevice;
        this.f$4 = applyChangeTo;
        this.f$5 = appDialogListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Six stored values go in field order, with the View appended as the seventh argument.
        DialogHelper._lambda$showBackgroundColorDialog$207(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
