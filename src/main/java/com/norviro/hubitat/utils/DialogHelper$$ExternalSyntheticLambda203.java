/*
 * Captures a dialog, context, string, int, dashboard config and dialog listener, and hands them to
 * a DialogHelper static method of the screen saver dialog whenever the setting is clicked.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda203 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ int f$3;
    public final /* synthetic */ DashboardConfig f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda203(AlertDialog alertDialog, Context context, String str, int i, DashboardConfig dashboardConfig, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = str;
        this.f$3 = i;
        this.f$4 = dashboardConfig;
        this.f$5 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // The String precedes the int in this call, the reverse of the display options listener,
        // so each listener's order has to be read from its own constructor.
        DialogHelper._lambda$showScreenSaverDialog$88(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
