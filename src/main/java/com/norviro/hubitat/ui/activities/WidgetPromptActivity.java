/*
 * Runs when a widget that asks for confirmation is tapped: it looks up the widget's device and
 * shows that device's action prompt over a full-screen theme. onCreate only reads the widget id
 * and the stored device id. onResume waits for HubitatManager on a background thread, then shows
 * the prompt on the main thread; the prompt's callback updates the widget and closes the activity.
 * onPause dismisses any open prompt and finishes, so each tap gets a fresh instance.
 */
package com.norviro.hubitat.ui.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.ActivityWidgetPromptBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.services.WidgetHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity to prompt user before acting on a widget's device
 */
public class WidgetPromptActivity extends BaseActivity {
    private static final Logger log = LoggerFactory.getLogger(WidgetPromptActivity.class);

    private ActivityWidgetPromptBinding layout;

    private int appWidgetId;
    private String deviceId;
    private AlertDialog alertDialog;

    public static Intent createIntent(Context context, int appWidgetId) {
        return new Intent(context, WidgetPromptActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the window.
        setTheme(R.style.NoActionBar_FullScreen);
        super.onCreate(savedInstanceState);
        layout = ActivityWidgetPromptBinding.inflate(getLayoutInflater());
        setContentView(layout.getRoot());

        // check if we have an existing widget configuration
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
            // Prefs are only read here, not created (false); a widget with no stored prefs leaves
            // deviceId null, which onResume rejects.
            WidgetHelper.WidgetPrefs prefs = WidgetHelper.getWidgetPrefs(appWidgetId, false);
            if (prefs != null) {
                deviceId = prefs.deviceId;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sanity check - need a widget ID and a configured device
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || TextUtils.isEmpty(deviceId)) {
            // Missing extras leave appWidgetId at its default 0, which equals
            // INVALID_APPWIDGET_ID, so that case also lands here.
            log.error("onResume: no app widget ID!");
            finish();
            return;
        }

        Utils.runInBackground(getClass().getSimpleName(), () -> {
            HubitatManager manager = HubitatManager.getInstance();
            // Blocks until the manager has its devices, which is why this lookup runs off the main
            // thread.
            manager.waitUntilReady();
            HubitatDevice device = manager.getDeviceById(deviceId);
            if (device == null) {
                log.error("onResume: no device!: {}", deviceId);
                finish();
                return;
            }
            log.debug("onResume: deviceId:{}, device:{}", deviceId, device.getName());

            // The dialog is created and shown on the main thread, unless the screen was left
            // (and so finished) while the lookup waited.
            Utils.runOnMainThread(() -> {
                if (isFinishing()) return;
                // show the device's prompt
                alertDialog = HubitatUtils.handleDeviceClicked(getContext(), device, true, aBoolean -> {
                    // update widget, then close this
                    WidgetHelper.updateWidget(getContext(), appWidgetId);
                    // The widget is updated before this check, so it reflects the action even when
                    // the activity is already finishing.
                    if (isFinishing()) return;
                    finish();
                });
            });
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the prompt and ends the activity, so it never stays behind
        // other apps.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        finish();
    }

    @Override
    protected void refreshUi() {

    }
}
