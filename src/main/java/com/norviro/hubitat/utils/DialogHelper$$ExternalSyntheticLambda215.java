/*
 * Stores a dialog, context, string, file, dashboard config and dialog listener, and on a setting
 * click forwards them to a DialogHelper static method of the restore dialog.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

import java.io.File;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda215 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ String f$2;
    /**
     * Only the File reference is kept and nothing here checks the file, so whatever state it has
     * at click time is what the called method gets.
     */
    public final /* synthetic */ File f$3;
    public final /* synthetic */ DashboardConfig f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda215(AlertDialog alertDialog, Context context, String str, File file, DashboardConfig dashboardConfig, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = str;
        this.f$3 = file;
        this.f$4 = dashboardConfig;
        this.f$5 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // Six arguments in field order; the File sits fourth, between the string and the dashboard
        // config.
        DialogHelper._lambda$showRestoreDialog$110(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
