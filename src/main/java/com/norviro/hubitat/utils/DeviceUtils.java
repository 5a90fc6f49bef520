package com.norviro.hubitat.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.norviro.hubitat.MainApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device, permission and network queries.
 */
public class DeviceUtils {
    private static final Logger log = LoggerFactory.getLogger(DeviceUtils.class);
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * the app's versionName (e.g. "1.2.3"), or null if it can't be read
     */
    public static String getAppVersionName() {
        Context context = MainApplication.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            log.error("getAppVersionName: {}", e.getMessage());
            return null;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * fine location is what reading the Wi-Fi SSID needs
     */
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * false on devices driven by a remote (e.g. TV boxes)
     */
    public static boolean hasTouchscreenSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * active network, or null when there is none
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        return cm.getActiveNetworkInfo();
    }

    /**
     * true if the active network is connected (any type)
     */
    public static boolean isOnline(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * true if connected through Wi-Fi or Ethernet, where the hub can be on the same network
     */
    public static boolean isConnectedToLocalNetwork(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        if (netInfo == null || !netInfo.isConnected()) return false;
        int type = netInfo.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * Name of the connected Wi-Fi network without the surrounding quotes, or null when not on
     * Wi-Fi or when it can't be read (it needs location permission).
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return null;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) return null;
        String ssid = info.getSSID();
        if (ssid == null || TextUtils.equals(ssid, UNKNOWN_SSID)) return null;
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return TextUtils.notEmpty(ssid) ? ssid : null;
    }

    /**
     * This device's IPv4 address on the local network (site-local preferred), or null if none.
     */
    public static InetAddress getDeviceLocalIP() {
        InetAddress found = null;
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) continue;
                    if (address.isSiteLocalAddress()) return address;
                    if (found == null) found = address;
                }
            }
        } catch (Exception e) {
            log.error("getDeviceLocalIP: {}", e.getMessage());
        }
        return found;
    }

    /**
     * true if this app is pinned (kiosk / lock task mode)
     */
    public static boolean isAppInLockTaskMode(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        }
        return activityManager.isInLockTaskMode();
    }

    /**
     * Asks the user to exempt the app from battery optimizations (ignore = true), or opens the
     * battery optimization list where the exemption can be removed (ignore = false).
     */
    public static void promptIgnoreBatteryOptimizations(Context context, boolean ignore) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent;
        if (ignore) {
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        startActivity(context, intent);
    }

    /**
     * open the system "App info" screen of the given package
     */
    public static void showApplicationDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(context, intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * hide the soft keyboard shown for the view's window
     */
    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void startActivity(Context context, Intent intent) {
        // a context that is not an activity needs a new task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            log.error("startActivity: {}: {}", intent.getAction(), e.getMessage());
        }
    }
}
