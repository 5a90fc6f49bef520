package com.norviro.hubitat;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.logging.AndroidLoggerFactory;
import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.services.MainReceiver;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.Utils;

public class MainApplication extends Application {
    private static MainApplication instance;

    /**
     * the application context; set in onCreate, before any activity, service or receiver runs
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // every PreferenceUtils call fails until this runs
        PreferenceUtils.configure(this);

        setupLogging();

        // connectivity changes are only delivered to a receiver registered at run time. It is
        // exported so the adb import/export broadcasts reach it too.
        MainReceiver receiver = new MainReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, receiver.createIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, receiver.createIntentFilter());
        }
    }

    /**
     * Applies the debug mode setting to logging: DEBUG and up in debug mode, INFO and up
     * otherwise, all of it sent to the event log as well. Called at startup and whenever debug
     * mode changes, so it also tells the UI (DebugChangedEvent).
     */
    public static void setupLogging() {
        boolean isDebugMode = Utils.isDebugMode();
        AndroidLoggerFactory.setLogLevel(isDebugMode ? Log.DEBUG : Log.INFO);
        AndroidLoggerFactory.setLogListener(EventLogger.getInstance());
        EventBusHelper.post(new DeviceEvents.DebugChangedEvent(isDebugMode));
    }
}
