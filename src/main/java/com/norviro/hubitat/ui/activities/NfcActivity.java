package com.norviro.hubitat.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.ActivityNfcBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Timer;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NFC tap tag handler
 */
public class NfcActivity
        extends BaseActivity {
    public static final String HD_PREFIX = "hd://";
    public static final String COMMAND_TOGGLE = "toggle";
    public static final String COMMAND_VIEW = "view";
    private static final Logger log = LoggerFactory.getLogger(NfcActivity.class);
    private ActivityNfcBinding layout;
    private String url;
    private String command;
    private String deviceId;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // set theme before setContentView is called
        setTheme(R.style.NoActionBar_FullScreen);

        final Intent intent = getIntent();
        handleNfcIntent(intent);
        // The toggle path never inflates the layout, so layout stays null; toggleDeviceState does
        // not touch it.
        if (TextUtils.equalsIgnoreCase(command, COMMAND_TOGGLE)) {
            // SPECIAL COMMAND; DON'T NEED UI
        } else {
            layout = ActivityNfcBinding.inflate(getLayoutInflater());
            setContentView(layout.getRoot());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNfcIntent(intent);
    }

    /**
     * expect the following format: hd://command/deviceId
     */
    private void handleNfcIntent(Intent intent) {
        if (intent == null) return;

        // onResume will do something with this
        url = intent.getDataString();
        log.debug("handleNfcIntent: GOT:{}", url);
        // exit if incorrect data is received
        if (!TextUtils.startsWith(url, HD_PREFIX)) {
            log.error("handleNfcIntent: invalid data: {}", url);
            return;
        }
        final String path = url.substring(HD_PREFIX.length());
        final String[] split = path.split("/");
        if (split.length < 2) {
            log.error("handleNfcIntent: not enough arguments: {}", path);
            return;
        }
        // Lowercasing with Locale.US lets the switch in onResume match "VIEW" or "Toggle" against
        // the lowercase constants; deviceId keeps its case.
        command = split[0].toLowerCase(Locale.US);
        deviceId = split[1];
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(command)) {
            log.error("onResume: no deviceId or command: {}", url);
            finish();
            return;
        }

        // The manager wait and the device lookup run here rather than on the main thread, so any
        // blocking in them does not stall the UI.
        Utils.runInBackground(getClass().getSimpleName(), () -> {
            final HubitatManager hubitatManager = HubitatManager.getInstance();
            hubitatManager.waitUntilReady();

            HubitatDevice device = hubitatManager.getDeviceById(deviceId);
            if (device == null) {
                log.error("onResume: no device!: {}", url);
                finish();
                return;
            }

            log.trace("onResume: command:{}, deviceId:{}, device:{}", command, deviceId, device.getName());
            // A switch on a String compares with equals, so only exact lowercase matches of the
            // two constants reach a handler.
            switch (command) {
                case COMMAND_TOGGLE: {
                    toggleDeviceState(device);
                    break;
                }
                case COMMAND_VIEW: {
                    viewDevice(device);
                    break;
                }
                default: {
                    log.debug("onResume: unknown command: {}, url:{}", command, url);
                    finish();
                    break;
                }
            }
        });
    }

    @Override
    protected void refreshUi() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // Finishing on pause means leaving this screen ends it rather than keeping it in the back
        // stack.
        finish();
    }

    private void viewDevice(HubitatDevice device) {
        // The dialog is built on the main thread and stored in alertDialog so onPause can dismiss
        // it.
        Utils.runOnMainThread(() -> {
            alertDialog = HubitatUtils.handleDeviceClicked(getContext(), device, true, (boolean dismissed) -> {
                // user dismissed or performed device specific action
                if (isFinishing()) return;
                finish();
            });
        });
    }

    /**
     * toggle the current device state (no UI)
     */
    private void toggleDeviceState(HubitatDevice device) {
        final DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);

        // wasDeviceOn and the timer only feed the debug log, which compares the state before and
        // after the fetch.
        boolean wasDeviceOn = device.isDeviceOn(deviceType);
        Timer timer = new Timer();

        // get most recent copy of device
        HubitatManager.getInstance().fetchDeviceInfo(device, (boolean success, HubitatDevice fetchedDevice) -> {
            // State and the toggle command come from the freshly fetched copy, so the command
            // matches the device's current state rather than the cached one.
            boolean isDeviceOn = fetchedDevice.isDeviceOn(deviceType);

            // get toggle command for device
            final HubitatDevice.HubCommand command = fetchedDevice.getToggleCommand(deviceType, null);
            if (command == null) {
                // this shouldn't happen
                log.error("toggleDeviceState: no toggle command: {}, type:{}", device.getName(), deviceType);
                finish();
                return;
            }

            log.debug("toggleDeviceState: DONE:{}: ON:{} (was:{}), command:{}", timer, isDeviceOn, wasDeviceOn, command);
            HubitatManager.getInstance().sendCommand(fetchedDevice, command, (boolean response) -> {
                // show a toast to let user know something happened
                UiUtils.showToast(this, "sent \"" + command.command + "\" to " + device.getName());
                log.debug("toggleDeviceState: DONE:{}; success:{}", timer, response);
                // done!
                finish();
            });
        });
    }
}
