/*
 * Holds six values fixed when the listener is built and, on each setting click, hands them all to
 * a DialogHelper static method of the battery monitor dialog. It does no work of its own, and its
 * fields are final, so every click reuses the same values.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

import java.util.List;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda117 implements SettingView.SettingListener {
    public final /* synthetic */ Context f$0;
    public final /* synthetic */ HubitatDevice f$1;
    /**
     * Only the list reference is stored, so changes made to that list after construction are seen
     * when the click arrives.
     */
    public final /* synthetic */ List f$2;
    public final /* synthetic */ HubitatDevice f$3;
    public final /* synthetic */ AlertDialog f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda117(Context context, HubitatDevice hubitatDevice, List list, HubitatDevice hubitatDevice2, AlertDialog alertDialog, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = context;
        this.f$1 = hubitatDevice;
        this.f$2 = list;
        this.f$3 = hubitatDevice2;
        this.f$4 = alertDialog;
        this.f$5 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // Arguments follow field order; f$1 and f$3 are both HubitatDevice, so swapping them would
        // still compile but pass the devices the wrong way round.
        DialogHelper._lambda$showBatteryMonitorDialog$337(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
