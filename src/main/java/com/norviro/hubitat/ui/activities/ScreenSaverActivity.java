/*
 * Shows a full-screen blacked-out screen that ends itself when the user touches or presses a key,
 * when the front camera sees motion, or when a chosen device reports wake activity. onCreate reads
 * the dashboard settings and builds the motion detector only when wake-on-motion is on. onResume
 * darkens the window, starts the camera and posts a delayed message that removes the loading view;
 * onPause undoes the camera and event-bus work. One main-thread Handler carries both timed
 * messages, and a still-pending loading message marks motion as too early to act on. When
 * closeOnMotion is false, motion, darkness and device activity only brighten the screen and show a
 * timestamped status line for two seconds.
 */
package com.norviro.hubitat.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jjoe64.motiondetection.motiondetection.MotionDetector;
import com.jjoe64.motiondetection.motiondetection.MotionDetectorCallback;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.ActivityScreensaverBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * full-screen screen-saver; closes on user input, camera motion or activity from 'wake' devices
 */
public class ScreenSaverActivity extends BaseActivity implements MotionDetectorCallback {
    private static final Logger log = LoggerFactory.getLogger(ScreenSaverActivity.class);
    private static final String EXTRA_CLOSE_ON_MOTION = "EXTRA_CLOSE_ON_MOTION";

    public static final int REQUEST_PERMISSION_CAMERA = 2934;

    private ActivityScreensaverBinding layout;
    protected Handler handler;
    private MotionDetector motionDetector;
    private boolean closeOnMotion;

    private List<HubitatDevice> wakeDeviceList;

    /** create intent to ScreenSaverActivity */
    public static Intent createIntent(Context context, boolean closeOnMotion) {
        return new Intent(context, ScreenSaverActivity.class)
                .putExtra(EXTRA_CLOSE_ON_MOTION, closeOnMotion);
    }

    private static final int MESSAGE_HIDE_EMPTY_VIEW = 101;
    private static final int MESSAGE_HIDE_STATUS = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = ActivityScreensaverBinding.inflate(getLayoutInflater());
        // show text to user while we're getting ready
        layout.emptyLayout.titleText.setText(R.string.screensaver_starting);
        setContentView(layout.getRoot());

        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        // Defaults to true, so an intent without the extra closes on motion.
        closeOnMotion = getIntent().getBooleanExtra(EXTRA_CLOSE_ON_MOTION, true);

        DashboardConfig config = DashboardConfig.getInstance();

        List<String> wakeIdList = config.getWakeOnDeviceList();
        // Resolved once here; device ids added to the config later are not watched until the
        // activity is created again.
        wakeDeviceList = HubitatManager.getInstance().getDevicesByIdList(wakeIdList);

        boolean wakeOnMotion = config.isWakeUsingMotion();
        int sensitivity = config.getMotionSensitivity();
        // Clamps sensitivity so a zero or negative setting reaches the detector as leniency 1.
        if (sensitivity < 1) sensitivity = 1;
        int brightness = config.getMotionMinBrightness();
        log.debug("onCreate: wakeOnMotion:{}, sen:{}, bright:{}, closeOnMotion:{}, idList:{}",
                wakeOnMotion, sensitivity, brightness, closeOnMotion, GsonHelper.toJson(wakeIdList));
        if (wakeOnMotion) {
            // The detector exists only when wake-on-motion is on; every later camera call checks
            // it for null first.
            motionDetector = new MotionDetector(this, layout.surfaceView);
            // Frames are compared every 500 ms.
            motionDetector.setCheckInterval(500);
            motionDetector.setLeniency(sensitivity);
            motionDetector.setMinLuma(brightness);
            motionDetector.setMotionDetectorCallback(this);
        }
    }

    protected boolean handleMessage(Message msg) {
        // Messages delivered after finish() has begun are dropped unhandled so they no longer
        // touch the layout.
        if (isFinishing()) return false;
        switch (msg.what) {
            case MESSAGE_HIDE_EMPTY_VIEW:
                // hide loading UI, start screen-saver
                layout.emptyLayout.getRoot().setVisibility(View.GONE);
                return true;
            case MESSAGE_HIDE_STATUS:
                // dim screen again
                dimScreen(true);
                layout.testText.setVisibility(View.GONE);
                return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-hides the system bars whenever focus returns, since they can reappear after a
            // dialog or the notification shade.
            hideSystemUI(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSystemUI(true);

        // show loading UI
        layout.emptyLayout.getRoot().setVisibility(View.VISIBLE);
        // start fully blacked out
        dimScreen(true);

        // start motion detection
        if (motionDetector != null) {
            // The camera starts only with both a front camera and the granted CAMERA permission;
            // otherwise motion wake silently stays off.
            if (DeviceUtils.hasFrontCamera(getContext()) &&
                    DeviceUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                log.debug("handleMessage: START CAMERA");
                motionDetector.onResume();
            }
        }
        // remove loading UI
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_EMPTY_VIEW, 1500);

        // Registering here and unregistering in onPause means device events arrive only while the
        // screen is in the foreground.
        EventBusHelper.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the pending loading message means the next onResume shows the loading view
        // again and restarts its 1.5 s delay from scratch.
        handler.removeMessages(MESSAGE_HIDE_EMPTY_VIEW);

        if (motionDetector != null && DeviceUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            motionDetector.onPause();
        }

        EventBusHelper.unregister(this);
    }

    @Override
    public void onUserInteraction() {
        // Runs for any touch, key or trackball event, so user input ends the screen saver whatever
        // closeOnMotion says.
        super.onUserInteraction();
        // close screen-saver on user-input
        finish();
    }

    @Override
    public void onMotionDetected() {
        // ignore motion while the loading UI is still shown
        boolean isDimmingScreen = handler.hasMessages(MESSAGE_HIDE_EMPTY_VIEW);
        // For example, motion 1 s after onResume finds the 1500 ms message still queued and is
        // ignored when closing, while in status mode it is shown anyway.
        log.trace("onMotionDetected: isDimmingScreen:{}, close:{}", isDimmingScreen, closeOnMotion);
        if (closeOnMotion) {
            if (!isDimmingScreen)
                finish();
        } else {
            showStatusText("Motion Detected!");
        }
    }

    @Override
    public void onTooDark() {
        log.debug("onTooDark: ");
        if (!closeOnMotion)
            showStatusText("Too Dark!");
    }

    private void showStatusText(String message) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss aa", Locale.US);
        // show text for 2 seconds
        layout.testText.setVisibility(View.VISIBLE);
        layout.testText.setText(message + "\n" + sdf.format(new Date()));
        // make screen visible and hide text after 2 seconds
        dimScreen(false);
        // Removing the earlier hide message first lets a new status restart the full 2 s countdown
        // instead of being cut short by an older one.
        handler.removeMessages(MESSAGE_HIDE_STATUS);
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_STATUS, 2000);
    }

    // fully dim screen (or restore full brightness)
    private void dimScreen(boolean dim) {
        Window window = getWindow();
        if (window != null) {
            // include FLAG_DIM_BEHIND
            int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            // Flags are added on every call and never cleared, so the screen stays on and shows
            // over the lock screen in both the dim and the bright state.
            window.addFlags(flags);
            // Dim means dim amount 1 with brightness 0; bright means dim amount 0 with full
            // brightness 1.
            window.setDimAmount(dim ? 1 : 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = dim ? 0 : 1;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * a device was updated; close (or show status) if it's one of our 'wake' devices becoming active
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdatedEvent(HubitatEvents.DeviceUpdatedEvent event) {
        // Ignores events with no update payload, or when no wake list was resolved.
        if (event.update == null || wakeDeviceList == null) return;

        // Wake devices follow closeOnMotion too: they either finish the activity or just flash a
        // status line naming the device.
        if (HubitatUtils.isWakeEvent(wakeDeviceList, event.update)) {
            if (closeOnMotion) {
                finish();
            } else {
                showStatusText("Activity from " + event.device.getName());
            }
        }
    }

    @Override
    protected void refreshUi() {

    }
}
