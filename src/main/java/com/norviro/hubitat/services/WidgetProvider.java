/*
 * Receives the system's widget broadcasts for this app. Update requests start WidgetService with
 * ACTION_UPDATE, which carries no widget ids. Options, enable and disable events rerun
 * WidgetHelper.scheduleUpdate. Deleted widgets lose their saved settings and map entries.
 */
package com.norviro.hubitat.services;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.norviro.hubitat.utils.GsonHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetProvider extends AppWidgetProvider {
    private static final Logger log = LoggerFactory.getLogger(WidgetProvider.class);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Context appContext = context.getApplicationContext();
        Intent updateIntent = new Intent(appContext, WidgetService.class);
        updateIntent.setAction(WidgetHelper.ACTION_UPDATE);
        try {
            // From API 26 a background start needs startForegroundService; a failed start is only
            // logged, so the broadcast still completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                appContext.startForegroundService(updateIntent);
            else
                appContext.startService(updateIntent);
        } catch (Exception ex) {
            log.error("onUpdate: Exception: {}", ex.getMessage());
        }
    }

    /**
     * Size or option changes don't redraw here; they only reset the refresh alarm.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        log.debug("onAppWidgetOptionsChanged: ");
        WidgetHelper.scheduleUpdate(context);
    }

    @Override
    public void onEnabled(Context context) {
        log.debug("onEnabled: ");
        WidgetHelper.scheduleUpdate(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs after the last widget goes away, when scheduleUpdate normally finds no ids and sets
        // no alarm.
        log.debug("onDisabled: ");
        WidgetHelper.scheduleUpdate(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        removeWidgets(appWidgetIds);
    }

    private void removeWidgets(int[] widgetIds) {
        log.debug("removeWidgets: {}", GsonHelper.toJson(widgetIds));
        // Each deleted id's saved JSON and map entry are removed through
        // WidgetHelper.removeWidget.
        for (int widgetId : widgetIds) {
            WidgetHelper.removeWidget(widgetId);
        }
    }

}
