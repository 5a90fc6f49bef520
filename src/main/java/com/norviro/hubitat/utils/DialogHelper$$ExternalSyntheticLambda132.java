/*
 * Stores six final values given at construction and, when the setting is clicked, forwards them
 * unchanged to a DialogHelper static method of the display options dialog.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda132 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ Context f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ DashboardConfig f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda132(AlertDialog alertDialog, int i, Context context, String str, DashboardConfig dashboardConfig, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = i;
        this.f$2 = context;
        this.f$3 = str;
        this.f$4 = dashboardConfig;
        this.f$5 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // The int comes second and the String fourth here, so the order must follow the target's
        // parameters; the screen saver listener carries the same types in a different order.
        DialogHelper._lambda$showDisplayOptionsDialog$239(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
