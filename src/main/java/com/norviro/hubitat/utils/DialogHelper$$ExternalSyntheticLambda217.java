/*
 * Carries a dialog, context, two Calendar objects, a dashboard config and a dialog listener into a
 * DialogHelper static method of the always-on times dialog, called on each setting click.
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;

import java.util.Calendar;

public final /* synthetic */ class DialogHelper$$ExternalSyntheticLambda217 implements SettingView.SettingListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ Context f$1;
    public final /* synthetic */ Calendar f$2;
    /**
     * Both calendars are stored by reference, so edits made to them after construction show up
     * when the click arrives.
     */
    public final /* synthetic */ Calendar f$3;
    public final /* synthetic */ DashboardConfig f$4;
    public final /* synthetic */ AppDialog.AppDialogListener f$5;

    public /* synthetic */ DialogHelper$$ExternalSyntheticLambda217(AlertDialog alertDialog, Context context, Calendar calendar, Calendar calendar2, DashboardConfig dashboardConfig, AppDialog.AppDialogListener appDialogListener) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = calendar;
        this.f$3 = calendar2;
        this.f$4 = dashboardConfig;
        this.f$5 = appDialogListener;
    }

    @Override
    public final void onSettingClicked() {
        // f$2 and f$3 share a type, so swapping them would compile yet pass the calendars in the
        // wrong slots.
        DialogHelper._lambda$showAlwaysOnTimesDialog$228(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
