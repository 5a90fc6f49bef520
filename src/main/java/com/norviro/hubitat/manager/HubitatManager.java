package com.norviro.hubitat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.norviro.hubitat.MainApplication;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.core.CustomInterceptor;
import com.norviro.hubitat.api.core.RetrofitCallback;
import com.norviro.hubitat.api.core.RetrofitResponse;
import com.norviro.hubitat.api.endpoints.HubitatEndpoints;
import com.norviro.hubitat.api.events.BaseEvent;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.events.RetrofitErrorEvent;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HistoryItem;
import com.norviro.hubitat.api.models.HubDeleteRequest;
import com.norviro.hubitat.api.models.HubDeleteResponse;
import com.norviro.hubitat.api.models.HubFileResponse;
import com.norviro.hubitat.api.models.HubUpdateResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatDeviceEvent;
import com.norviro.hubitat.api.models.HubitatDeviceUpdate;
import com.norviro.hubitat.api.models.HubitatHsm;
import com.norviro.hubitat.api.models.HubitatMode;
import com.norviro.hubitat.services.WidgetHelper;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.FilePreferences;
import com.norviro.hubitat.utils.GeofenceHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.Preferences;
import com.norviro.hubitat.utils.SoundHelper;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Timer;
import com.norviro.hubitat.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * manage all communication to Hubitat server
 */
public class HubitatManager {
    /**
     * devices
     */
    public static final String PREF_DEVICE_LIST = "PREF_DEVICE_LIST";
    public static final String DEVICE_PREFERENCES = "devices";

    /**
     * history
     */
    public static final String PREF_HISTORY_LIST = "PREF_HISTORY_LIST";
    public static final String HISTORY_PREFERENCES = "history";
    /**
     * Upper bound on history items kept, in memory and on disk.
     */
    public static final int MAX_HISTORY_EVENTS = 100;

    /**
     * settings
     */
    public static final String PREF_TEST_MODE = "PREF_TEST_MODE";
    public static final String PREF_CLOUD_MODE = "PREF_CLOUD_MODE";
    /**
     * Logging in with this address turns on demo mode.
     */
    public static final String TEST_SERVER = "0.0.0.0";
    private static final String PREF_LOGGED_IN = "PREF_LOGGED_IN";
    private static final String PREF_SERVER_URL = "PREF_SERVER_URL";
    private static final String PREF_APP_ID = "PREF_APP_ID";
    private static final String PREF_CLOUD_API_KEY = "PREF_CLOUD_API_KEY";
    private static final String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";
    private static final String PREF_COOKIE = "PREF_COOKIE";
    private static final String PREF_HUB_USERNAME = "PREF_HUB_USERNAME";
    private static final String PREF_HUB_PASSWORD = "PREF_HUB_PASSWORD";
    private static final String PREF_CLOUD_SSID = "PREF_CLOUD_SSID";
    public static final String PREF_CHECK_HUB_UPDATES = "PREF_CHECK_HUB_UPDATES";
    public static final String PREF_LAST_FULL_REFRESH = "PREF_LAST_FULL_REFRESH";

    /**
     * allow 4 retries
     */
    public static final int MAX_RETRIES_COMMAND = 4;

    /**
     * delay before we ignore local status updates and return to normal device tile update
     */
    public static final int DELAY_RECENT_UPDATE_MS = 2500;
    /**
     * delay after command is sent before showing error
     */
    public static final int DELAY_COMMAND_SENT_MS = 5000;

    private static final String TAG = "HD_" + HubitatManager.class.getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(HubitatManager.class);

    private static final int MESSAGE_STARTUP = 1000;
    private static final int MESSAGE_SYNC_ALL = 1001;
    private static final int MESSAGE_RECENT_UPDATE = 1002;
    private static final int MESSAGE_COMMAND_SENT = 1003;
    private static final int MESSAGE_CHECK_HUB_UPDATE = 1005;
    private static final int MESSAGE_SYNC_DEVICE = 1006;
    private static final int MESSAGE_RESUME = 1007;
    private static final int MESSAGE_PAUSE = 1008;
    private static final int MESSAGE_CONNECT_WEBSOCKET = 1009;
    private static final int MESSAGE_UPDATE_BACKUP = 1010;
    /**
     * Mode and HSM devices are polled every 30s, separately from the device refresh.
     */
    private static final long DELAY_MODE_UPDATE_CHECK = TimeUnit.SECONDS.toMillis(30);
    private static final long DELAY_HUB_UPDATE_CHECK_MS = TimeUnit.HOURS.toMillis(2);
    private static final long INITIAL_DELAY_HUB_UPDATE_CHECK_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Delays between websocket reconnects: short when the phone is online, long when it is
     * offline.
     */
    public static final long WEBSOCKET_ONLINE_RECONNECT_MS = TimeUnit.SECONDS.toMillis(1);
    public static final long WEBSOCKET_OFFLINE_RECONNECT_MS = TimeUnit.SECONDS.toMillis(60);
    private static volatile HubitatManager instance;

    private final Handler handler;
    private final List<HubitatDevice> deviceList = new ArrayList<>();
    /**
     * Maps a source device ID to the local copy devices whose copyDeviceId points at it.
     */
    private final Map<String, List<HubitatDevice>> deviceCopyMap = new HashMap<>();
    private final List<HubitatMode> modeList = new ArrayList<>();
    private final Map<Integer, String> widgetMap = new HashMap<>();
    private final List<HubitatDevice> viewFolderList = new ArrayList<>();
    /**
     * Sorted set of history IDs; removal of extra items depends on this ordering.
     */
    private final Set<String> historySet = new TreeSet<>();
    private final AtomicBoolean isStarted = new AtomicBoolean(false);
    /**
     * Set when an offline event arrives, so the next online event triggers a full sync.
     */
    private boolean wasOffline;
    private OkHttpClient okHttpClient;
    private ExecutorService callbackExecutor;
    private HubitatEndpoints hubitatEndpoints;
    private FilePreferences devicePreferences;
    private FilePreferences historyPreferences;
    /**
     * set during an active "sync all" action
     */
    private boolean isSyncing;
    /**
     * false when app is paused
     */
    private boolean isRunning;
    /**
     * let us know if we're in CLOUD or LOCAL mode
     */
    private boolean isCloudMode;
    /**
     * while full refresh is pending, how many are done
     */
    private int numDevicesUpdated;
    /**
     * Per-device responses still expected in the current sync; 0 means no sync is being counted.
     */
    private int numRequestsPending;
    /**
     * true when we first start up this app, and not false after that
     */
    private boolean isFirstSync = true;
    private WebSocket webSocket;
    /**
     * Read and written from the handler thread and from OkHttp listener threads.
     */
    private WebSocketState webSocketState = WebSocketState.STATE_CLOSED;
    private String ignoredUpdateVersion;


    private HubitatManager() {
        handler = Utils.createHandler(getClass().getSimpleName(), this::handleMessage);
        // STARTUP is the first message queued, so onStartup runs before any handler work posted
        // later, such as the RESUME sent by onResume.
        handler.sendEmptyMessage(MESSAGE_STARTUP);
        EventBusHelper.register(this);
    }

    public static HubitatManager getInstance() {
        if (instance == null) {
            // check again in case multiple threads running
            synchronized (HubitatManager.class) {
                // Double-checked locking. The volatile field makes a fully built instance visible
                // to other threads.
                if (instance == null) instance = new HubitatManager();
            }
        }

        return instance;
    }

    private void onStartup() {
        log.trace("onStartup: ");
        Context context = MainApplication.getContext();
        // The device store must be open before loadDevices, which reads it and saves into it.
        devicePreferences = new FilePreferences(context, DEVICE_PREFERENCES);
        loadDevices(context);
        // open or create history preferences
        historyPreferences = new FilePreferences(context, HISTORY_PREFERENCES);
        restoreHistory();

        // Endpoints are created directly only when checkCloudMode did not already rebuild them.
        if (isLoggedIn()) {
            if (!checkCloudMode()) {
                // not triggered above
                createNetworkEndpoints();
            }
            connectWebSocket();
        }

        // build widgetMap
        int[] appWidgetIds = WidgetHelper.getWidgetIdArr(context);
        // Widgets with no saved prefs are left out of widgetMap, so they never get refreshed by
        // device updates.
        for (int widgetId : appWidgetIds) {
            WidgetHelper.WidgetPrefs prefs = WidgetHelper.getWidgetPrefs(widgetId, false);
            if (prefs != null) {
                log.trace("onStartup: adding widget:{}, {}", widgetId, GsonHelper.toJson(prefs));
                widgetMap.put(widgetId, prefs.deviceId);
            } else
                log.debug("onStartup: NO PREFS for widget:{}", widgetId);
        }
        for (Map.Entry<Integer, String> entry : widgetMap.entrySet()) {
            Integer widgetId = entry.getKey();
            WidgetHelper.updateWidget(context, widgetId);
        }

        // The flag is set and notify is called under the same lock waitUntilReady waits on, so a
        // waiter cannot miss the wakeup.
        synchronized (isStarted) {
            isStarted.set(true);
            isStarted.notify();
        }

    }

    private void loadDevices(Context context) {
        String devicesJson = PreferenceUtils.getPreferenceStr(PREF_DEVICE_LIST);
        // Three storage formats are tried, oldest first: one JSON list preference, then one shared
        // preference per device, then one file per device. Older formats are rewritten as files
        // and then deleted.
        if (TextUtils.notEmpty(devicesJson)) {
            // load OLD devices - these will be saved to new format
            List<HubitatDevice> list = GsonHelper.stringToList(devicesJson, HubitatDevice.class);
            synchronized (deviceList) {
                for (HubitatDevice device : list) {
                    // Legacy exit-folder devices are dropped only when migrating from the JSON
                    // list format.
                    if (device == null || device.id == null) continue;
                    // exclude any legacy 'exit folder' devices
                    if (device.getDeviceType() == DeviceType.TYPE_EXIT_FOLDER) continue;
                    deviceList.add(device);
                    addDeviceCopy(device);
                }
                log.debug("onStartup: OLD(1) restored {} devices", deviceList.size());
                // Every device must be written in the new format before the old preference is
                // removed, or a crash in between would lose the list.
                saveAllDevices();
                PreferenceUtils.removePreference(PREF_DEVICE_LIST);
            }
        } else {
            // check if shared preferences present (OLD)
            Preferences oldDevicePreferences = new Preferences(context, DEVICE_PREFERENCES);
            Map<String, ?> deviceMap = oldDevicePreferences.getAll();
            if (deviceMap.size() > 0) {
                // load OLD devices - these will be saved to new format
                synchronized (deviceList) {
                    for (Object deviceObj : deviceMap.values()) {
                        String json = (String) deviceObj;
                        HubitatDevice device = GsonHelper.fromJson(json, HubitatDevice.class);
                        if (device == null || device.id == null) continue;
                        deviceList.add(device);
                        addDeviceCopy(device);
                    }
                    log.debug("onStartup: OLD(2) loaded {} devices", deviceList.size());
                }
                // Saved before the old preferences are deleted for the same reason: no window
                // where neither store holds the devices.
                saveAllDevices();
                oldDevicePreferences.deletePreferences();
            } else {
                // load all devices into local memory (one file per device)
                synchronized (deviceList) {
                    for (String key : devicePreferences.getKeys()) {
                        String json = devicePreferences.getValue(key);
                        HubitatDevice device = GsonHelper.fromJson(json, HubitatDevice.class);
                        if (device == null || device.id == null) continue;

                        deviceList.add(device);
                        addDeviceCopy(device);
                    }
                    log.debug("onStartup: LOADED: {} devices", deviceList.size());
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////

    /**
     * App has been paused - cancel any automatic updates
     */
    public void onPause() {
        // give devices 5 sec to close connection before disconnecting websockets..
        handler.removeMessages(MESSAGE_PAUSE);
        // The pause is delayed 5s and onResume cancels it, so a quick switch away and back keeps
        // the websocket open.
        handler.sendEmptyMessageDelayed(MESSAGE_PAUSE, DELAY_COMMAND_SENT_MS);
    }

    /**
     * App has been resumed - refresh devices now
     */
    public void onResume() {
        // Removing any queued RESUME collapses repeated resumes into one refresh.
        handler.removeMessages(MESSAGE_PAUSE);
        handler.removeMessages(MESSAGE_RESUME);
        // don't run if not logged in
        if (!isLoggedIn()) return;
        handler.sendEmptyMessage(MESSAGE_RESUME);
    }

    /**
     * called directly from service
     */
    public void connectFromBackground() {
        // only if we're not running in foreground
        if (isRunning) return;
        // Background connects and disconnects are ignored while the app is in the foreground, so
        // they never fight the foreground lifecycle.
        handler.post(() -> {
            log.debug("connectFromBackground: ");
            checkCloudMode();
            connectWebSocket();
        });
    }

    /**
     * called directly from service
     */
    public void disconnectFromBackground() {
        // only if we're not running in foreground
        if (isRunning) return;
        handler.post(() -> {
            log.debug("disconnectFromBackground: ");
            disconnectWebsocket();
            // Also drops queued polls and reconnect attempts so nothing wakes the connection
            // again.
            handler.removeCallbacksAndMessages(null);
        });
    }

    /**
     * App has been paused - cancel any automatic updates
     */
    private void handlePause() {
        log.debug("handlePause: ");
        // Clears every pending message: polling, retry timers, mode and HSM polls, and the hub
        // update check. handleResume starts what it needs again.
        handler.removeCallbacksAndMessages(null);
        isRunning = false;
        setSyncing(false);
        disconnectWebsocket();
        // go through and remove any "updating" devices
        synchronized (deviceList) {
            // Updating flags are cleared because the timers that would have cleared them were just
            // removed.
            for (HubitatDevice device : deviceList) {
                if (device.isUpdating()) {
                    device.setUpdating(false);
                }
            }
        }
    }

    /**
     * app has resumed
     * run one full refresh, and schedule updates moving forward
     */
    private void handleResume() {
        log.debug("handleResume: isFirstSync:{}", isFirstSync);
        isRunning = true;
        checkCloudMode();
        // Only the first resume after launch forces a full sync. Later ones may do the cheaper
        // partial refresh.
        syncDevices(isFirstSync);
        isFirstSync = false;
        scheduleNextRefresh();
        // Starts the hub update check only if none is queued: the first runs 15s later, then one
        // every 2 hours.
        if (PreferenceUtils.getPreferenceBool(PREF_CHECK_HUB_UPDATES, true) && !handler.hasMessages(MESSAGE_CHECK_HUB_UPDATE)) {
            handler.sendEmptyMessageDelayed(MESSAGE_CHECK_HUB_UPDATE, INITIAL_DELAY_HUB_UPDATE_CHECK_MS);
        }
    }

    /**
     * add a list of devices
     */
    public void addDevices(List<HubitatDevice> list) {
        // The new devices are neither fetched nor added to the copy map here; they are only stored
        // and announced.
        synchronized (deviceList) {
            deviceList.addAll(list);
        }
        // notify system that we've updated device list
        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
        saveAllDevices();
    }

    /**
     * add a single device to our master list
     */
    public void addDevice(HubitatDevice theDevice, boolean moveToFolder) {
        if (theDevice == null || theDevice.id == null) {
            log.warn("addDevice: invalid device: {}", theDevice);
            return;
        }
        // Existing devices are merged or refreshed, never added twice. The list is keyed by ID.
        HubitatDevice currentDevice = getDeviceById(theDevice.id);
        if (currentDevice == null) {
            if (log.isDebugEnabled())
                log.debug("addDevice:{} ({})", theDevice.getName(), theDevice.id);
            synchronized (deviceList) {
                deviceList.add(theDevice);
                // Saved without triggering a backup. New devices also join the copy map and, if
                // asked, the last view folder.
                saveDevice(theDevice, false);
            }
            addDeviceCopy(theDevice);
            fetchDeviceInfo(theDevice);
            if (moveToFolder) moveDeviceToFolder(theDevice);
            // notify system that we've updated device list
            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
        } else {
            // make sure we're not trying to merge the same object together (why would we do that?)
            if (theDevice != currentDevice) {
                if (log.isDebugEnabled())
                    log.debug("addDevice: MERGE:{} ({})", theDevice.getName(), theDevice.id);
                // merge device
                currentDevice.copyDevice(theDevice);
            } else {
                // always get device info?
                if (log.isDebugEnabled())
                    log.debug("addDevice: UPDATE:{} ({})", theDevice.getName(), theDevice.id);
            }
            saveDevice(theDevice, false);
            fetchDeviceInfo(theDevice);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(theDevice));
        }
    }

    /**
     * add device to the last view folder (if any view folder exists)
     * a device moved to a folder is hidden from the dashboard
     */
    private boolean moveDeviceToFolder(HubitatDevice newDevice) {
        List<HubitatDevice> viewFolderList = HubitatManager.getInstance().getViewFolderList();
        // no view folders, do don't try to move
        if (viewFolderList.size() > 0 && newDevice != null) {
            // use 'last' view folder
            HubitatDevice viewFolder = viewFolderList.get(viewFolderList.size() - 1);
            // Devices moved into a folder are hidden from the dashboard, and the folder is saved
            // with a backup triggered.
            if (viewFolder.addToFolder(newDevice.id)) {
                // hide device from dashboard
                DashboardConfig.getInstance().setDeviceHidden(newDevice.id, true);
                saveDevice(viewFolder);
                return true;
            }

        }
        return false;
    }

    /**
     * delete device and remove from folders
     */
    public boolean removeDeviceById(String deviceId) {
        boolean removed = false;
        synchronized (deviceList) {
            Iterator<HubitatDevice> iter = deviceList.iterator();
            while (iter.hasNext()) {
                HubitatDevice device = iter.next();
                if (!TextUtils.equals(device.id, deviceId)) continue;
                iter.remove();
                removeDeviceCopy(device);
                DashboardConfig.getInstance().removeDevicePrefs(deviceId);
                devicePreferences.removeKey(deviceId);
                removed = true;
                // Stops at the first device with this ID; the list holds at most one.
                break;
            }
        }
        // remove any pending device updates
        handler.removeMessages(MESSAGE_SYNC_DEVICE, deviceId);

        // A removal posts a sync event so folders drop the device too.
        if (removed) {
            // device removed: notify so we can update folders
            EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
        }
        return removed;
    }

    ////////////////////////////////////////////////////////////////////////
    // Login / Logout

    /**
     * save login information and trigger re-sync
     */
    public void login() {
        String serverUrl = getServerUrl();
        String appId = getAppId();
        String accessToken = getAccessToken();
        String cloudApiKey = getCloudToken();

        log.info("login: IP:{}, appId:{}, Access Token:{}, Cloud Token:{}", serverUrl, appId, TextUtils.notEmpty(accessToken), TextUtils.notEmpty(cloudApiKey));
        // login runs on a shown screen, which resumed before the user was logged in
        isRunning = true;
        // default to local mode
        isCloudMode = false;
        // isCloudMode was just set to false, so this detection starts from local mode.
        checkCloudMode();

        addHistoryItem(new HistoryItem(HistoryItem.HistoryType.TYPE_LOGIN, serverUrl));

        // enter test mode (demo) mode
        if (TextUtils.equalsIgnoreCase(serverUrl, TEST_SERVER)) {
            // The test server address turns on demo mode. createNetworkEndpoints then returns
            // false, so no real fetch happens.
            setTestMode();
            EventBusHelper.post(new HubitatEvents.LoginEvent(true));
        } else {
            // remove test mode setting
            PreferenceUtils.removePreference(PREF_TEST_MODE);
        }

        // assume user has access to this page, AND that appId/token are correct
        if (createNetworkEndpoints()) {
            fetchAllDevices();
            EventBusHelper.post(new HubitatEvents.LoginEvent(true));
        }
    }

    public void logout() {
        clearDevices();
        closeConnection();
        isRunning = false;
        disconnectWebsocket();

        // The server URL, app ID, hub username and cloud mode preference are kept so the login
        // screen can be filled in again.
        PreferenceUtils.removePreference(PREF_LOGGED_IN);
        PreferenceUtils.removePreference(PREF_TEST_MODE);
        PreferenceUtils.removePreference(PREF_ACCESS_TOKEN);
        PreferenceUtils.removePreference(PREF_CLOUD_API_KEY);
        PreferenceUtils.removePreference(PREF_COOKIE);
        PreferenceUtils.removePreference(PREF_HUB_PASSWORD);
        PreferenceUtils.removePreference(PREF_CLOUD_SSID);
        // remove any user-defined geofences
        GeofenceHelper.logout(MainApplication.getContext());
    }

    public void clearDevices() {
        synchronized (deviceList) {
            log.debug("clearDevices: clearing {} devices", deviceList.size());
            deviceList.clear();
        }
        deviceCopyMap.clear();
        // Clearing devices also wipes the history, in memory and on disk.
        historySet.clear();
        historyPreferences.removeAll();
        PreferenceUtils.removePreference(PREF_DEVICE_LIST);
        PreferenceUtils.removePreference(PREF_HISTORY_LIST);
        // remove all previous devices saved
        devicePreferences.removeAll();
    }


    ////////////////////////////////////////////////////////////////////////
    // Helper methods

    /**
     * @return copy of the current device list
     */
    public List<HubitatDevice> getDeviceList() {
        synchronized (deviceList) {
            return new ArrayList<>(deviceList);
        }
    }

    /**
     * return non-hidden devices with a specific (or similar) device type
     */
    public List<HubitatDevice> getDevicesByType(DeviceType deviceType, boolean matchSimilar) {
        List<HubitatDevice> allDevices = getDeviceList();

        // get user list of hidden devices
        DashboardConfig dashboardPrefs = DashboardConfig.getInstance();

        List<HubitatDevice> list = new ArrayList<>();
        for (HubitatDevice device : allDevices) {
            // Don't display any devices marked in user dashboard prefs as "hidden"
            if (dashboardPrefs.isDeviceHidden(device.id)) continue;
            // With matchSimilar, any type the given type calls similar is included; otherwise only
            // the exact type. Hidden devices are always left out.
            if (matchSimilar && deviceType.isSimilarType(device.getDeviceType())) {
                list.add(device);
            } else if (!matchSimilar && deviceType == device.getDeviceType()) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * returns a list of devices that are hidden AND aren't in a folder
     */
    public List<HubitatDevice> getHiddenDeviceList() {
        List<HubitatDevice> allDevices = getDeviceList();

        // build map of devices that are in folders
        Set<String> devicesInFolderSet = new HashSet<>();
        // Returns devices that are hidden, not virtual, and in no folder. Devices in a folder
        // count as placed, not hidden.
        for (HubitatDevice device : allDevices) {
            if (device.getDeviceType() == DeviceType.TYPE_FOLDER) {
                devicesInFolderSet.addAll(device.getFolderContents());
            }
        }

        // get user list of hidden devices
        DashboardConfig dashboardPrefs = DashboardConfig.getInstance();

        Iterator<HubitatDevice> iterator = allDevices.iterator();
        while (iterator.hasNext()) {
            HubitatDevice device = iterator.next();
            // ignore virtual devices
            if (device.isVirtualDevice()) {
                iterator.remove();
            } else if (devicesInFolderSet.contains(device.id)) {
                iterator.remove();
            } else if (!dashboardPrefs.isDeviceHidden(device.id)) {
                // remove non-hidden devices
                iterator.remove();
            }
        }
        return allDevices;
    }

    /**
     * Determine if we should use LOCAL or CLOUD mode to get data from Hubitat
     * If a hub IP address has not been put in preferences, then cloud mode is mandatory
     * CloudMode = "Cloud", "Local", or "Auto" - if Auto will try to determine if we're connected to local WIFI
     *
     * @return true if any changes were made
     */
    public boolean checkCloudMode() {
        // don't run in test mode
        if (isTestMode()) return false;
        CloudMode cloudModePref = getCloudModePref();
        String cloudToken = getCloudToken();
        String wifiSSIDStr = getCloudSSID();

        Context context = MainApplication.getContext();
        boolean hasLocationPermission = DeviceUtils.hasLocationPermission(context);
        boolean wasCloudMode = isCloudMode;

        switch (cloudModePref) {
            case MODE_AUTO: {
                // Step 1: Check if we're connected to any kind of network
                // if we're not even connected to any network, then it's pointless to check further
                if (!DeviceUtils.isConnectedToLocalNetwork(context)) {
                    log.debug("checkCloudMode: LOCAL_NETWORK_NOT_CONNECTED");
                    isCloudMode = true;
                } else if (hasLocationPermission && TextUtils.notEmpty(wifiSSIDStr)) {
                    // Step 2 (only if SSID has been set, and location permission granted): Check to see if we're connected to any of the SSID's defined
                    String currentSSID = DeviceUtils.getSSID(context);
                    if (TextUtils.isEmpty(currentSSID)) {
                        log.debug("checkCloudMode: WIFI_NOT_CONNECTED (NO SSID)");
                        isCloudMode = true;
                    } else {
                        // connected to a local network
                        // check if we're connected to available SSID's (which use local network)
                        String[] localSSIDArr = TextUtils.split(wifiSSIDStr, ",");
                        log.debug("checkCloudMode: currentSSID:{}", GsonHelper.toJson(localSSIDArr));
                        // wifiSSIDStr is a comma-separated list. Cloud mode is used unless the
                        // current SSID matches one of its entries.
                        isCloudMode = !TextUtils.equalsAny(currentSSID, true, localSSIDArr);
                    }
                } else {
                    // Step 3 (network available, no location permission or SSID not defined):
                    // compare our local IP address to the Hub IP address.. if they have the same prefix, we're on the local network
                    InetAddress localIPInfo = DeviceUtils.getDeviceLocalIP();
                    if (localIPInfo != null) {
                        String serverUrl = getServerUrl();
                        String localIPStr = localIPInfo.getHostAddress();
                        log.debug("checkCloudMode: compare: local:{} vs hub:{}", localIPStr, serverUrl);
                        // no hub address set: nothing to compare
                        String[] s1 = TextUtils.isEmpty(serverUrl) ? new String[0] : serverUrl.split("\\.");
                        String[] s2 = localIPStr.split("\\.");
                        if (s1.length == 4 && s2.length == 4) {
                            boolean isOnLocalNetwork = true;
                            for (int i = 0; i < 3; i++) {
                                // compare first 3 pieces
                                if (!TextUtils.equals(s1[i], s2[i])) {
                                    isOnLocalNetwork = false;
                                    break;
                                }
                            }
                            // local network connection (where hub lives)
                            // cloud if hosts are NOT the same
                            isCloudMode = !isOnLocalNetwork;
                        }
                    }
                }
            }
            break;
            case MODE_OFF:
                isCloudMode = false;
                break;
            case MODE_ON:
                isCloudMode = true;
                break;
        }
        // confirm we have all endpoint details
        if (wasCloudMode == isCloudMode && hubitatEndpoints != null) {
            // no change in mode, bail
            log.debug("checkCloudMode: {}, NO CHANGE: {}: hasPermission:{}, SSID:{}, TOKEN:{}", cloudModePref, (isCloudMode ? "CLOUD" : "LOCAL"), hasLocationPermission, wifiSSIDStr, !TextUtils.isEmpty(cloudToken));
            return false;
        }
        // Reached only when the mode changed or no endpoints exist yet. Both cases rebuild the
        // endpoints for the current mode.
        log.info("checkCloudMode: {}, {}: hasPermission:{}, SSID:{}, TOKEN:{}", cloudModePref, (isCloudMode ? "CLOUD" : "LOCAL"), hasLocationPermission, wifiSSIDStr, !TextUtils.isEmpty(cloudToken));

        this.isCloudMode = isCloudMode;

        // make sure we're configured to reconnect to the appropriate endpoints
        createNetworkEndpoints();
        EventBusHelper.post(new HubitatEvents.CloudModeChangedEvent(isCloudMode));
        return true;
    }

    /**
     * connect to local or cloud endpoints
     *
     * @return false if we were not able to connect
     */
    private boolean createNetworkEndpoints() {
        if (isTestMode()) return false;
        String serverUrl = getServerUrl();
        String appId = getAppId();
        String accessToken = getAccessToken();
        String cloudToken = getCloudToken();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken)) {
            log.error("createNetworkEndpoints: no app ID or access token set!");
            EventBusHelper.post(new HubitatEvents.LoginEvent(false));
            return false;
        }

        // Cloud mode needs a cloud token and falls back to local without one. With no server
        // address but a token, cloud is forced, even under MODE_OFF.
        if (isCloudMode && TextUtils.isEmpty(cloudToken)) {
            log.warn("createNetworkEndpoints: no cloud token set");
            isCloudMode = false;
        } else if (TextUtils.isEmpty(serverUrl) && TextUtils.notEmpty(cloudToken)) {
            log.info("createNetworkEndpoints: using cloud mode");
            isCloudMode = true;
        }

        if (!isCloudMode && TextUtils.isEmpty(serverUrl)) {
            log.error("createNetworkEndpoints: no server set!");
            EventBusHelper.post(new HubitatEvents.LoginEvent(false));
            return false;
        }

        // Cancels calls queued on the old client before replacing it. It also nulls the endpoints
        // and clears the syncing flag, so a full sync in flight is dropped.
        closeConnection();

        // use a different okhttp client to throttle requests
        okHttpClient = NetworkUtils.createHttpClient(CustomInterceptor.ApiType.TYPE_APP, 10);
        Gson gson = GsonHelper.newInstance();
        if (callbackExecutor == null) callbackExecutor = Executors.newSingleThreadExecutor();
        Retrofit.Builder builder = new Retrofit.Builder()
                // callbackExecutor is used to throttle requests
                .callbackExecutor(callbackExecutor)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient);

        // build url based on our current mode
        String baseUrl;
        if (isCloudMode) {
            // Retrofit requires the base URL to end with "/". Endpoint paths are resolved relative
            // to the app ID segment.
            baseUrl = "https://cloud.hubitat.com/api/" + cloudToken + "/apps/" + appId + "/";
            log.debug("createNetworkEndpoints: connecting to CLOUD: appId:{}", appId);
        } else {
            baseUrl = NetworkUtils.fixUrl(serverUrl) + "apps/api/" + appId + "/";
            log.debug("createNetworkEndpoints: connecting to LOCAL IP: {}", baseUrl);
        }
        try {
            // this will throw an exception if unable to parse url/user/pass
            hubitatEndpoints = builder
                    .baseUrl(baseUrl)
                    .build().create(HubitatEndpoints.class);
        } catch (Exception e) {
            log.error("createNetworkEndpoints: {}", e.getMessage());
            EventBusHelper.post(new HubitatEvents.LoginEvent(false));
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////
    // WebSocket methods

    /**
     * schedule the websocket connect to happen soon.. (we don't want multiple threads calling this)
     */
    public void connectWebSocket() {
        // Every connect goes through the handler, so connectWebSocketInternal runs only on the
        // handler thread, one call at a time. Repeated requests collapse into one message.
        handler.removeMessages(MESSAGE_CONNECT_WEBSOCKET);
        handler.sendEmptyMessage(MESSAGE_CONNECT_WEBSOCKET);
    }

    /**
     * Websocket will send us real-time updates
     * we'll get a json string for each update that happens from one or more devices
     */
    private void connectWebSocketInternal() {
        // Exactly one socket at a time. Only CLOSED allows a new connection, and the listener
        // callbacks set CLOSED again.
        if (webSocketState != WebSocketState.STATE_CLOSED) {
            if (webSocketState != WebSocketState.STATE_CONNECTED)
                log.debug("connectWebSocketInternal: already connecting..{}", webSocketState);
            return;
        }
        // Websockets not available in cloud mode or test mode
        if (isCloudMode() || isTestMode()) return;

        String serverUrl = PreferenceUtils.getPreferenceStr(PREF_SERVER_URL);
        if (TextUtils.isEmpty(serverUrl)) {
            log.debug("connectWebSocketInternal: no server");
            EventBusHelper.post(new HubitatEvents.WebSocketConnectionEvent(false));
            return;
        }
        Request request;
        try {
            // The raw server preference is used here, not fixUrl, so it must be a bare host or
            // host:port. A malformed value leaves the state CLOSED, so a later connect tries
            // again.
            request = new Request.Builder().url("ws://" + serverUrl + "/eventsocket").build();
        } catch (Exception e) {
            // shouldn't happen since we validate server.. log and move on
            log.error("connectWebSocketInternal: Exception:{}", e.getMessage());
            return;
        }

        // need a client to connect
        OkHttpClient client = new OkHttpClient().newBuilder()
                // send ping every 5 seconds to keep connection alive
                .pingInterval(5, TimeUnit.SECONDS)
                .build();

        // The state becomes CONNECTING before newWebSocket is called. Any connect message handled
        // meanwhile then returns at the guard above instead of opening a second socket.
        log.trace("connectWebSocketInternal: connecting.. {}", request.url());

        // now connect new web socket connection
        webSocketState = WebSocketState.STATE_CONNECTING;
        Timer t = new Timer();
        // keep track of how many messages we've received (for debug purposes)
        AtomicInteger numMessagesReceived = new AtomicInteger();
        // websocket will send real-time updates from Hubitat
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocketState = WebSocketState.STATE_CONNECTED;
                log.debug("connectWebSocketInternal:onOpen: {}, {}", t, request.url());
                EventBusHelper.post(new HubitatEvents.WebSocketConnectionEvent(true));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                numMessagesReceived.incrementAndGet();
                handleDevicePushUpdate(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                log.debug("connectWebSocketInternal:onClosing: {}, {}, {}", t, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                EventBusHelper.post(new HubitatEvents.WebSocketConnectionEvent(false));
                // CLOSED must be set before reconnectWebSocket, which refuses to schedule while
                // the state is anything else.
                webSocketState = WebSocketState.STATE_CLOSED;
                log.debug("connectWebSocketInternal:onClosed: {}, #msgs:{}, isRunning:{}, reason:{} ({})", t.desc(), numMessagesReceived, isRunning, reason, code);
                // reconnect if we're supposed to be running
                if (isRunning) reconnectWebSocket();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
                EventBusHelper.post(new HubitatEvents.WebSocketConnectionEvent(false));
                webSocketState = WebSocketState.STATE_CLOSED;
                log.debug("connectWebSocketInternal:onFailure: {}, #msgs:{}, isRunning:{}, reason:{}", t.desc(), numMessagesReceived, isRunning, throwable.getMessage());
                // Reconnects only while the app is in the foreground. After handlePause, isRunning
                // is false and a dropped socket stays down.
                if (isRunning) reconnectWebSocket();
            }
        });
    }

    /**
     * reconnect the websocket connection after a short delay (longer when offline)
     */
    private void reconnectWebSocket() {
        if (webSocketState != WebSocketState.STATE_CLOSED) {
            log.warn("reconnectWebSocket: not closed: {}", webSocketState);
            return;
        }
        // need to wait long enough between reconnects to avoid overwhelming hubitat..
        Context context = MainApplication.getContext();
        // Reconnects wait 1s when the phone is online and 60s when it is offline. Any earlier
        // pending connect is dropped so only one is queued.
        if (!DeviceUtils.isOnline(context)) {
            log.debug("reconnectWebSocket: OFFLINE, reconnecting in {}ms...", WEBSOCKET_OFFLINE_RECONNECT_MS);
            handler.removeMessages(MESSAGE_CONNECT_WEBSOCKET);
            handler.sendEmptyMessageDelayed(MESSAGE_CONNECT_WEBSOCKET, WEBSOCKET_OFFLINE_RECONNECT_MS);
        } else {
            log.debug("reconnectWebSocket: reconnecting in {}ms..", WEBSOCKET_ONLINE_RECONNECT_MS);
            handler.removeMessages(MESSAGE_CONNECT_WEBSOCKET);
            handler.sendEmptyMessageDelayed(MESSAGE_CONNECT_WEBSOCKET, WEBSOCKET_ONLINE_RECONNECT_MS);
        }
    }

    /**
     * this should only be called when we don't want to get callbacks about activity with the request queue
     */
    private void closeConnection() {
        // cancel any outstanding calls
        if (okHttpClient != null) {
            int queueSize = okHttpClient.dispatcher().queuedCallsCount();
            okHttpClient.dispatcher().cancelAll();
            if (queueSize > 0)
                log.debug("closeConnection: canceling {} requests", queueSize);
        }

        hubitatEndpoints = null;
        setSyncing(false);
    }

    public void disconnectWebsocket() {
        // The state is set to CLOSED first so a connect request right after this can open a fresh
        // socket. Cancelling the old one still fires its onFailure callback.
        webSocketState = WebSocketState.STATE_CLOSED;
        if (webSocket != null) {
            log.debug("disconnectWebsocket: ");
            webSocket.cancel();
            webSocket = null;
        }
    }

    private void handleDevicePushUpdate(String text) {
        // build new device
        HubitatDeviceUpdate deviceUpdate = GsonHelper.fromJson(text, HubitatDeviceUpdate.class);
        if (deviceUpdate == null) {
            log.error("handleDevicePushUpdate: invalid update: {}", text);
            return;
        }
        // Hub-wide events carry no device ID. "mode" and "hsmStatus" map onto the virtual ID_MODE
        // and ID_HSM devices, and everything else is dropped.
        if (deviceUpdate.deviceId == null) {
            // use ID from name (likely a virtual device?)
            if (TextUtils.equalsIgnoreCase(deviceUpdate.name, "mode")) {
                deviceUpdate.deviceId = "ID_MODE";
            } else if (TextUtils.equalsIgnoreCase(deviceUpdate.name, "hsmStatus")) {
                deviceUpdate.deviceId = "ID_HSM";
            } else {
                // not a device
                if (log.isDebugEnabled())
                    log.debug("handleDevicePushUpdate: not device: {}", GsonHelper.toJson(deviceUpdate));
                return;
            }
        }
        // remove any "timeout" update message
        handler.removeMessages(MESSAGE_COMMAND_SENT, deviceUpdate.deviceId);

        // The timeout is removed before this lookup, so even an update for an unknown device
        // cancels its pending retry.
        HubitatDevice device = getDeviceById(deviceUpdate.deviceId);
        if (device == null) {
            // unknown device: ignore
            return;
        }

        // try to update internal attribute
        if (device.updateState(deviceUpdate)) {
            // The recently-changed highlight is cleared DELAY_RECENT_UPDATE_MS (2500ms) after the
            // latest update for this device.
            device.isRecentlyChanged = true;
            syncDeviceCopies(device);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device, deviceUpdate));
            // real-time update resolves any pending updates - trigger update to this widget (if present)
            updateWidget(device);

            // queue a message to cancel the "visual" update flag soon
            postMessageDelayed(MESSAGE_RECENT_UPDATE, deviceUpdate.deviceId, DELAY_RECENT_UPDATE_MS);
            // play a sound?
            SoundHelper.getInstance().playSound(device);
            // add device update to history
            addHistoryItem(new HistoryItem(HistoryItem.HistoryType.TYPE_UPDATE, deviceUpdate.displayName, deviceUpdate.name + " = " + deviceUpdate.value));
            // update HSM status if a mobile app device presence has changed
            if (TextUtils.equals(device.type, "Mobile App Device")
                    && TextUtils.equalsIgnoreCase(deviceUpdate.name, "presence")) {
                // A presence change on a mobile app device re-reads HSM 1s later, giving the hub
                // time to change HSM status in response.
                List<HubitatDevice> hsmList = getDevicesByType(DeviceType.TYPE_HSM, false);
                for (HubitatDevice hsmDevice : hsmList) {
                    handler.postDelayed(() -> fetchDeviceInfo(hsmDevice), 1000L);
                }
            }
        }
    }

    /**
     * see if any other devices are copies of the incoming device
     */
    private void syncDeviceCopies(HubitatDevice updatedDevice) {
        List<HubitatDevice> copyDeviceList = deviceCopyMap.get(updatedDevice.id);
        if (copyDeviceList != null) {
            for (HubitatDevice targetDevice : copyDeviceList) {
                // don't sync device to itself!
                if (targetDevice == updatedDevice) continue;
                // Copies take every field of the source. A copy is never synced onto itself.
                targetDevice.copyDevice(updatedDevice);
            }
        }
    }

    private void addDeviceCopy(HubitatDevice copyDevice) {
        String deviceId = copyDevice.getAttributeStr("copyDeviceId");
        if (TextUtils.notEmpty(deviceId)) {
            List<HubitatDevice> list = deviceCopyMap.get(deviceId);
            if (list == null) {
                list = new ArrayList<>();
                deviceCopyMap.put(deviceId, list);
            }
            // The copy list is deduplicated by device ID, so loading the same copy twice does not
            // sync it twice.
            boolean found = false;
            for (HubitatDevice d : list) {
                if (TextUtils.equals(d.id, copyDevice.id)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.add(copyDevice);
            }
        }
    }

    private void removeDeviceCopy(HubitatDevice copyDevice) {
        String deviceId = copyDevice.getAttributeStr("copyDeviceId");
        if (TextUtils.notEmpty(deviceId)) {
            List<HubitatDevice> list = deviceCopyMap.get(deviceId);
            if (list == null) return;

            Iterator<HubitatDevice> iter = list.iterator();
            while (iter.hasNext()) {
                HubitatDevice d = iter.next();
                if (TextUtils.equals(d.id, copyDevice.id)) {
                    iter.remove();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // Device API

    /**
     * get a device from our master list
     */
    public HubitatDevice getDeviceById(String deviceId) {
        // A null or empty ID returns null without scanning. Otherwise this is a linear scan under
        // the list lock.
        if (TextUtils.isEmpty(deviceId)) return null;
        synchronized (deviceList) {
            for (HubitatDevice device : deviceList) {
                if (TextUtils.equals(device.id, deviceId))
                    return device;
            }
        }
        return null;
    }

    public List<HubitatDevice> getDevicesByIdList(List<String> deviceIdList) {
        List<HubitatDevice> list = new ArrayList<>();
        if (deviceIdList == null) return list;

        for (String deviceId : deviceIdList) {
            HubitatDevice device = getDeviceById(deviceId);
            if (device != null) list.add(device);
        }
        return list;
    }

    /**
     * find device ID in the specified list
     */
    private HubitatDevice findDeviceById(List<HubitatDevice> list, String deviceId) {
        // Returns null for an empty list or an empty ID.
        if (list.size() == 0 || TextUtils.isEmpty(deviceId)) return null;
        for (HubitatDevice d : list) {
            if (d.id.equals(deviceId)) return d;
        }
        return null;
    }

    /**
     * Full sync will trigger:
     * - full refresh of all devices in our list (missing devices will be removed)
     * - event notification that devices have been refreshed
     * <p>
     * Partial sync will trigger:
     * - refresh of any devices we're curious about
     * - event notification that devices have been refreshed
     * <p>
     * connect to websocket when complete (we don't want to create multiple sockets/endpoints when server/cloud changes)
     *
     * @param forceFullSync true to force a full sync (ignoring last refresh)
     */
    public void syncDevices(boolean forceFullSync) {
        log.debug("syncDevices: full:{}", forceFullSync);
        if (forceFullSync && !isTestMode()) {
            // forcing a full sync (or warm start)
            fetchAllDevices();
            return;
        } else {
            // check if we have any devices - if so, we can skip full refresh
            synchronized (deviceList) {
                // With no devices stored there is nothing to refresh one at a time, so a full
                // fetch is required.
                if (deviceList.isEmpty()) {
                    // but if not devices, need to do full refresh..
                    fetchAllDevices();
                    return;
                }
            }
        }
        long lastSync = PreferenceUtils.getPreferenceLong(PREF_LAST_FULL_REFRESH);
        long delay = System.currentTimeMillis() - lastSync;
        // A full refresh runs when the last one is over an hour old. For example, one done 45
        // minutes ago gives a partial refresh, and 61 minutes gives a full one. Test mode never
        // does a full refresh here.
        if (delay > TimeUnit.MINUTES.toMillis(60) && !isTestMode()) {
            // over an hour since our last full refresh - we need to do another one
            log.debug("syncDevices: full refresh: {}", Utils.formatTime(delay));
            fetchAllDevices();
        } else {
            // a full refresh was done recently, so we can do a partial refresh
            // refresh every device
            synchronized (deviceList) {
                // Both counters must be set before the loop. Unknown virtual devices call
                // checkIfAllResponsesReceived synchronously inside fetchDeviceInfo.
                numDevicesUpdated = 0;
                numRequestsPending = deviceList.size();
                for (HubitatDevice device : deviceList) {
                    fetchDeviceInfo(device);
                }
            }
            // assuming we'll get device updates...
            EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(false, 0));
            connectWebSocket();
        }
    }

    /**
     * Sync devices and check for new/removed devices
     */
    public void fetchAllDevices() {
        // Scheduled first, so polling continues even when this call bails below. It replaces any
        // pending SYNC_ALL.
        scheduleNextRefresh();

        // Without endpoints the sync reports "not configured", or no error at all in test mode.
        if (hubitatEndpoints == null) {
            int errorMsgResId = (isTestMode() ? 0 : R.string.not_configured);
            EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(false, errorMsgResId));
            return;
        }

        // if already running, bail
        if (!setSyncing(true)) {
            EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(false, 0));
            return;
        }

        // get ALL devices (but virtual devices included)
        hubitatEndpoints.getDevices().enqueue(new RetrofitCallback<>(new RetrofitResponse<List<HubitatDevice>>() {
            @Override
            public void onSuccess(List<HubitatDevice> remoteDevices) {
                // no longer syncing
                setSyncing(false);
                // A successful full fetch is what marks the user as logged in.
                setLoggedIn(true);

                // save timestamp (and only bother with "partial sync" if full sync was in the last 60 minutes)
                PreferenceUtils.setPreference(PREF_LAST_FULL_REFRESH, System.currentTimeMillis());
                // handle device list
                handleAllDevicesResponse(remoteDevices);
                // now that we have our list of devices, connect to websocket
                connectWebSocket();
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                log.debug("onFailure: error:{}", errorEvent);
                setSyncing(false);

                // A 401 logs the user out and clears all stored devices. Other errors keep the
                // devices and retry on the normal schedule.
                if (errorEvent.errorCode == 401) {
                    // invalid access token - bail immediately
                    logout();
                    EventBusHelper.post(new HubitatEvents.LoginEvent(false).addError("HTTP:401 - Invalid Access Token!"));
                } else {
                    EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(false, R.string.network_error).addError(errorEvent));
                    // check back again in X minutes
                    scheduleNextRefresh();
                }
            }
        }));
    }

    private void handleAllDevicesResponse(List<HubitatDevice> remoteDevices) {
        // An empty or null list is treated as an error and the local list is left untouched, so a
        // bad response never wipes every device.
        if (remoteDevices == null || remoteDevices.size() == 0) {
            // non-valid response: bail
            log.debug("fetchAllDevices: no devices found!");
            EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(false, R.string.no_devices));
            scheduleNextRefresh();
            return;
        }
        boolean changed = false;
        boolean added = false;
        int numDevices;

        synchronized (deviceList) {
            log.debug("fetchAllDevices: got:{} devices, total:{}", remoteDevices.size(), deviceList.size());

            // add any new devices not currently in list
            for (HubitatDevice device : remoteDevices) {
                // Only devices not already in the list are added. Existing entries keep their
                // local attributes; fresh values arrive through the per-device fetch below.
                if (device == null || device.id == null) continue;
                HubitatDevice originalDevice = findDeviceById(deviceList, device.id);
                if (originalDevice != null) continue;
                log.trace("handleAllDevicesResponse: ADDING device: {} ({})", device.getName(), device.id);

                deviceList.add(device);
                saveDevice(device);
                changed = true;
                added = true;
            }
            // cycle through any devices that don't appear in response (they've been removed)
            ListIterator<HubitatDevice> listIterator = deviceList.listIterator();
            // Local devices missing from the hub's list are removed along with their stored file.
            // Virtual devices exist only in the app and are always kept.
            while (listIterator.hasNext()) {
                HubitatDevice device = listIterator.next();
                if (device == null || device.id == null) continue;
                HubitatDevice newDevice = findDeviceById(remoteDevices, device.id);
                // found, or virtual device: skip
                if (newDevice != null || device.isVirtualDevice()) continue;
                log.trace("handleAllDevicesResponse: REMOVING device: {}, {}", device.label, GsonHelper.toJson(device));
                listIterator.remove();
                devicePreferences.removeKey(device.id);
                changed = true;
            }
            numDevices = deviceList.size();
        }
        // update UI
        EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(changed, 0));
        EventBusHelper.post(new HubitatEvents.DeviceListSyncResultsEvent(remoteDevices.size(), numDevices));
        if (added) EventBusHelper.post(new HubitatEvents.DeviceAddedEvent());

        // The per-device fetch starts only after the list events are posted. Each response then
        // updates tiles one at a time.
        synchronized (deviceList) {
            // refresh every device
            numDevicesUpdated = 0;
            numRequestsPending = deviceList.size();
            for (HubitatDevice device : deviceList) {
                fetchDeviceInfo(device);
            }
        }
    }

    /**
     * upload input file to the Hubitat file manager
     */
    public void uploadFile(File file, String fileName, FileListener listener) {
        if (isCloudMode() || hubitatEndpoints == null) {
            if (listener != null) listener.onResponse(null);
            return;
        }
        // Uploads go as text/plain to the hub's root folder, in local mode only.
        if (fileName == null) fileName = file.getName();
        String url = NetworkUtils.fixUrl(getServerUrl()) + "hub/fileManager/upload";
        // setup multipart request
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("uploadFile", fileName,
                RequestBody.create(MediaType.parse("text/plain"), file));

        hubitatEndpoints.uploadFile(url, "/", filePart).enqueue(new RetrofitCallback<>(new RetrofitResponse<HubFileResponse>() {
            @Override
            public void onSuccess(HubFileResponse data) {
                // deliver result on the main thread
                Utils.runOnMainThread(() -> {
                    if (listener != null) listener.onResponse(data);
                });
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                Utils.runOnMainThread(() -> {
                    if (listener != null) listener.onResponse(null);
                });
            }
        }));
    }

    /**
     * get a list of files currently on the Hubitat hub
     */
    public HubFileResponse listHubFiles(FileListener listener) {
        if (isCloudMode() || hubitatEndpoints == null) {
            if (listener != null) listener.onResponse(null);
            return null;
        }

        String url = NetworkUtils.fixUrl(getServerUrl()) + "hub/fileManager/json";
        Call<HubFileResponse> call = hubitatEndpoints.listFiles(url);
        if (call == null) {
            if (listener != null) listener.onResponse(null);
            return null;
        }
        // With no listener the call runs synchronously on the calling thread, so it must not be
        // called from the main thread.
        if (listener == null) {
            // run right now and return data immediately
            try {
                return call.execute().body();
            } catch (Exception e) {
                log.debug("listHubFiles: Exception:{}", e.getMessage());
                return null;
            }
        }

        call.enqueue(new RetrofitCallback<>(new RetrofitResponse<HubFileResponse>() {
            @Override
            public void onSuccess(HubFileResponse data) {
                Utils.runOnMainThread(() -> listener.onResponse(data));
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                Utils.runOnMainThread(() -> listener.onResponse(null));
            }
        }));
        // Asynchronous calls always return null; the result arrives through the listener on the
        // main thread.
        return null;
    }

    /**
     * delete file off Hubitat hub
     */
    public boolean deleteHubFile(String fileName, DeleteFileListener listener) {
        if (isCloudMode() || hubitatEndpoints == null) {
            if (listener != null) listener.onDelete(false, fileName);
            return false;
        }

        String url = NetworkUtils.fixUrl(getServerUrl()) + "hub/fileManager/delete";
        HubDeleteRequest hubDeleteRequest = new HubDeleteRequest();
        hubDeleteRequest.name = fileName;
        hubDeleteRequest.type = "file";

        Call<HubDeleteResponse> call = hubitatEndpoints.deleteFile(url, hubDeleteRequest);
        if (call == null) {
            if (listener != null) listener.onDelete(false, fileName);
            return false;
        }

        if (listener == null) {
            // run right now and return data immediately
            try {
                HubDeleteResponse fileResponse = call.execute().body();
                // The hub reports success as the string "true", compared ignoring case.
                boolean isDeleted = TextUtils.equalsIgnoreCase(fileResponse.status, "true");
                if (listener != null) listener.onDelete(isDeleted, fileName);
                return isDeleted;
            } catch (Exception e) {
                log.debug("deleteHubFile: Exception:{}", e.getMessage());
                return false;
            }
        }

        call.enqueue(new RetrofitCallback<>(new RetrofitResponse<HubDeleteResponse>() {
            @Override
            public void onSuccess(HubDeleteResponse data) {
                Utils.runOnMainThread(() -> {
                    boolean isDeleted = TextUtils.equalsIgnoreCase(data.status, "true");
                    if (listener != null) listener.onDelete(isDeleted, fileName);
                });
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                Utils.runOnMainThread(() -> {
                    if (listener != null) listener.onDelete(false, fileName);
                });
            }
        }));
        // Asynchronous deletes always return false; the real result goes to the listener.
        return false;
    }


    /**
     * fetch latest data for a single device and update our main list
     * - listener is called after request is done
     * - returns true if this is a valid request and has been scheduled
     */
    public boolean fetchDeviceInfo(HubitatDevice theDevice) {
        return fetchDeviceInfo(theDevice, null);
    }

    public boolean fetchDeviceInfo(HubitatDevice theDevice, DeviceInfoListener listener) {
        if (theDevice == null || theDevice.id == null) {
            return false;
        }
        // ID_MODE and ID_HSM have their own endpoints. Any other virtual device has nothing to
        // fetch, so it is counted as answered at once and the listener gets success.
        if (theDevice.isVirtualDevice()) {
            if (theDevice.id.equals("ID_MODE")) {
                fetchModes(listener);
                return true;
            } else if (theDevice.id.equals("ID_HSM")) {
                fetchHsm(listener);
                return true;
            }
            // unknown virtual device - skip request
            checkIfAllResponsesReceived();
            if (listener != null)
                listener.onResponse(true, theDevice);
            return false;
        }
        if (hubitatEndpoints == null) return false;

        hubitatEndpoints.getDeviceInfo(theDevice.id).enqueue(new RetrofitCallback<>(new RetrofitResponse<HubitatDevice>() {
            @Override
            public void onSuccess(HubitatDevice remoteDevice) {
                HubitatDevice localDevice = handleDeviceResponse(remoteDevice);
                if (listener != null) listener.onResponse(true, localDevice);
                checkIfAllResponsesReceived();
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                if (listener != null) listener.onResponse(false, theDevice);
                checkIfAllResponsesReceived();

                Log.e(TAG, "onFailure: " + theDevice.label + ", " + theDevice.id + ", " + errorEvent);
                // remove any updating flags
                theDevice.setUpdating(false);
                // A failed fetch clears the updating state on the device and its copies so tiles
                // stop spinning.
                syncDeviceCopies(theDevice);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(theDevice).addError(errorEvent));
            }
        }));
        return true;
    }

    /**
     * compare two devices and update any values within the existing device
     *
     * @return the current, updated device
     */
    private HubitatDevice handleDeviceResponse(HubitatDevice deviceCopy) {
        if (deviceCopy.id == null) return deviceCopy;
        HubitatDevice currentDevice = getDeviceById(deviceCopy.id);
        boolean updated = false;
        // if device is new, add it to the list (don't bother with audio cues)
        if (currentDevice == null) {
            log.debug("handleDeviceResponse: device ADDED: {}", deviceCopy.label);
            currentDevice = deviceCopy;
            synchronized (deviceList) {
                deviceList.add(currentDevice);
            }
            updated = true;
        } else if (currentDevice.update(deviceCopy)) {
            // if automatic updates aren't enabled we'll get every single update happening (especially buttons)
            // if automatic updates are enabled, we'll only get events from app automations
            // audio event will make sure we don't get notified twice about an action we already knew about
            if (isCloudMode()) SoundHelper.getInstance().playSound(currentDevice);
            // Only cloud mode plays the sound here. In local mode the websocket push handler
            // already played it for the same change.
            updated = true;
        }
        // check if any of the updating attributes have changed
        Map<String, String> map = currentDevice.getUpdatingAttributes();
        // check if we had an updating device, and we're not aware of the update
        if (currentDevice.isUpdating() && map != null) {
            // copy updating attributes to another map so we avoid concurrency errors
            Map<String, String> map1 = new HashMap<>(map);
            // check for updating devices that have recently gotten an update
            for (Map.Entry<String, String> entry : map1.entrySet()) {
                // The updating attributes are iterated over a copy because setUpdating below can
                // change the device's map.
                String key = entry.getKey();
                String expectedValue = entry.getValue();
                String actualValue = deviceCopy.getAttributeStr(key);
                // make sure command result matches
                if (TextUtils.equals(expectedValue, actualValue)) {
                    // remove updating status (command was successful!)
                    log.debug("handleDeviceResponse: COMMAND SUCCESS! {} = {}", key, actualValue);
                    // Any single attribute matching its expected value ends the updating state,
                    // even when a color command set two or three.
                    currentDevice.setUpdating(false);
                    updated = true;
                }
            }
        }

        if (updated) {
            // device was updated, or automatic updates are enabled on Hubitat
            numDevicesUpdated++;
            // Saved without triggering a backup. A device that appeared for the first time also
            // counts as updated.
            saveDevice(currentDevice, false);
            syncDeviceCopies(currentDevice);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(currentDevice));
            // sync any widgets which may be listening to this device
            updateWidget(currentDevice);
        }
        return currentDevice;
    }

    /**
     * update any widgets using this device
     */
    private void updateWidget(HubitatDevice currentDevice) {
        // Several widgets can track one device. widgetMap is built once at startup.
        for (Map.Entry<Integer, String> widgetEntry : widgetMap.entrySet()) {
            String widgetDeviceId = widgetEntry.getValue();
            if (TextUtils.equals(currentDevice.id, widgetDeviceId)) {
                // this widget we care about
                int widgetId = widgetEntry.getKey();
                log.debug("updateWidget: updating: {}, {}", widgetId, currentDevice.getName());
                Context context = MainApplication.getContext();
                WidgetHelper.updateWidget(context, widgetId);
            }
        }
    }

    private void checkIfAllResponsesReceived() {
        // if we're waiting for # pending request responses, let's check how many we have left
        if (numRequestsPending <= 0) return;
        // Counts down the per-device responses of a sync. Once it reaches 0, exactly one synced
        // event is posted and polling is rescheduled. Calls made outside a sync (count already 0)
        // change nothing.
        numRequestsPending--;

        // wait for all responses to come back
        if (numRequestsPending == 0) {
            if (numDevicesUpdated > 0)
                log.debug("checkIfAllResponsesReceived: updated:{}", numDevicesUpdated);

            EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(numDevicesUpdated > 0, 0));
            // now that we've updated all devices, schedule the next refresh
            scheduleNextRefresh();
        }
    }

    /**
     * Devices whose id starts with ID_DEVICE_COPY mirror another device through copyDeviceId.
     * Commands go to that source device, or to the copy itself when the source is not found.
     */
    private HubitatDevice getRealDevice(HubitatDevice primaryDevice) {
        // lookup underlying device if a copy
        if (TextUtils.startsWith(primaryDevice.id, "ID_DEVICE_COPY")) {
            String copyDeviceId = primaryDevice.getAttributeStr("copyDeviceId");
            HubitatDevice actualDevice = getDeviceById(copyDeviceId);
            if (actualDevice != null) return actualDevice;
        }
        return primaryDevice;
    }

    public void sendCommand(HubitatDevice primaryDevice, HubitatDevice.HubCommand hubCommand) {
        sendCommand(primaryDevice, hubCommand, null);
    }

    /**
     * send a command (like "setColor" or "on" or "off") to the webservice on hubitat
     * can contain an optional param
     */
    public void sendCommand(HubitatDevice primaryDevice, HubitatDevice.HubCommand hubCommand, DeviceCommandListener listener) {
        if (hubCommand == null) return;
        // Commands are posted to the handler thread, so they are prepared and enqueued one at a
        // time in the order they were sent.
        handler.post(() -> sendCommandInternal(primaryDevice, hubCommand, listener));
    }

    private void sendCommandInternal(HubitatDevice primaryDevice, HubitatDevice.HubCommand hubCommand, DeviceCommandListener listener) {
        if (hubCommand == null || primaryDevice == null) {
            log.error("sendCommandInternal: no command/device!");
            if (listener != null) listener.onResponse(false);
            return;
        }

        HubitatDevice device = getRealDevice(primaryDevice);

        String deviceId = device.id;
        Map<String, String> updatingMap = hubCommand.getUpdateAttributes();

        // for most requests we'll only have ONE updating... however, for colors we need to set 2 or 3
        if (updatingMap != null) {
            for (Map.Entry<String, String> entry : updatingMap.entrySet()) {
                device.setUpdatingAttribute(entry.getKey(), entry.getValue());
            }
        }

        // Built before the parameter is URL-encoded below, so logs and events show the raw
        // parameter.
        String commandStr = hubCommand.param == null ? hubCommand.command : hubCommand.command + "/" + hubCommand.param;
        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);

        // if we don't have endpoints yet
        if (hubitatEndpoints == null) {
            // No endpoints in test mode: a command is simulated by showing updating and then, 1s
            // later, applying the expected attributes locally.
            if (isTestMode()) {
                log.info("sendCommand: TEST MODE: {} to device: {} (ID:{}), type:{}", commandStr, device.getName(), deviceId, deviceType);
                device.setUpdating(true);
                syncDeviceCopies(device);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                // run in handler to simulate a web service call
                handler.postDelayed(() -> {
                    // simulated a successful update in a second..
                    EventBusHelper.post(new HubitatEvents.DeviceCommandEvent(true, device, commandStr, null));
                    Map<String, String> localUpdatingMap = device.getUpdatingAttributes();
                    if (localUpdatingMap != null)
                        for (Map.Entry<String, String> entry : localUpdatingMap.entrySet()) {
                            device.setAttribute(entry.getKey(), entry.getValue());
                        }
                    device.setUpdating(false);
                    device.isRecentlyChanged = true;
                    postMessageDelayed(MESSAGE_RECENT_UPDATE, deviceId, DELAY_RECENT_UPDATE_MS);
                    // sync in case this is a copy of another device
                    syncDeviceCopies(device);
                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                }, 1000);
            } else {
                // no network, error out
                log.info("sendCommand: NO NETWORK: {} to device: {} (ID:{}), type:{}", commandStr, device.label, deviceId, deviceType);
                device.setUpdating(false);
                EventBusHelper.post(new HubitatEvents.DeviceCommandEvent(false, device, commandStr, null));
            }
            if (listener != null) listener.onResponse(isTestMode());
            return;
        }

        log.info("sendCommand: {} to device: {} (ID:{}), type:{}, updating:{}", commandStr, device.label, deviceId, deviceType, GsonHelper.toJson(updatingMap));
        // Resets the retry count, so each new command gets a fresh MAX_RETRIES_COMMAND budget.
        device.setAttribute("retryCount", null);
        // Only commands that name the attributes they change show the updating state and enter the
        // confirm/retry loop.
        if (updatingMap != null) {
            device.setUpdating(true);
            syncDeviceCopies(device);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
        }

        // note: we set the actual value before confirming it was successful (device will track this and revert if we don't get a response)
        // sending a command is async and could take time to finish.. so we'll see this result in the mean time
        //TODO: define each command and the attribute it changes? then we can check for that change as well and know if command succeeded
        Call<HubitatDevice> call;
        if (hubCommand.param == null) {
            call = hubitatEndpoints.sendDeviceCommand(deviceId, hubCommand.command);
        } else {
            // special case: need to encode URL since some names have "/" characters which messes up the REST endpoint
            // ex: "Front / Yard"
            try {
                // Encodes the parameter so a "/" cannot split the REST path. For example, "Front /
                // Yard" becomes "Front+%2F+Yard".
                hubCommand.param = URLEncoder.encode(hubCommand.param, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            call = hubitatEndpoints.sendDeviceCommand(deviceId, hubCommand.command, hubCommand.param);
        }

        call.enqueue(new RetrofitCallback<>(new RetrofitResponse<HubitatDevice>() {
            @Override
            public void onSuccess(HubitatDevice remoteDevice) {
                // we've received a valid response.. now let's confirm
                Map<String, String> localUpdatingMap = device.getUpdatingAttributes();
                if (localUpdatingMap != null) {
                    Map<String, String> localUpdating = new HashMap<>(localUpdatingMap);

                    for (Iterator<Map.Entry<String, String>> iterator = localUpdating.entrySet()
                            .iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, String> updatingAttr = iterator.next();
                        String key = updatingAttr.getKey();
                        String expected = updatingAttr.getValue();
                        String actual = remoteDevice.getAttributeStr(key);
                        if (TextUtils.equals(actual, expected)) {
                            // command successful!
                            device.setUpdatingAttribute(key, null);
                            iterator.remove();
                        }
                    }

                    // The updating state ends only when every expected attribute matched. Anything
                    // left unconfirmed is picked up by the COMMAND_SENT timer below.
                    if (localUpdating.size() == 0) {
                        device.setUpdating(false);
                        syncDeviceCopies(device);
                        updateWidget(device);
                        EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                    }
                }
                EventBusHelper.post(new HubitatEvents.DeviceCommandEvent(true, device, commandStr, remoteDevice));
                // Arms the 5s confirmation timer. The handler ignores it when the device is no
                // longer updating, and a websocket update for the device cancels it.
                postMessageDelayed(MESSAGE_COMMAND_SENT, deviceId, DELAY_COMMAND_SENT_MS);
                HistoryItem item = new HistoryItem(HistoryItem.HistoryType.TYPE_COMMAND, device.label, hubCommand.command);
                addHistoryItem(item);
                if (listener != null) listener.onResponse(true);
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                log.error("onFailure: error:{}", errorEvent);
                EventBusHelper.post(new HubitatEvents.DeviceCommandEvent(false, device, commandStr, null));

                // remove any "updating" status
                device.setUpdating(false);
                syncDeviceCopies(device);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));

                String msg = "command: \"" + hubCommand.command + "\" failed! " + errorEvent.errorMessage;
                HistoryItem item = new HistoryItem(HistoryItem.HistoryType.TYPE_ERROR, msg);
                addHistoryItem(item);

                if (listener != null) listener.onResponse(false);
            }
        }));
    }

    /**
     * The result goes to the listener when one is given, otherwise to the event bus.
     */
    public void fetchDeviceEvents(String deviceId, ResponseListener listener) {
        if (hubitatEndpoints == null) {
            BaseEvent errorEvent = new HubitatEvents.DeviceEventsLoadedEvent(false, null).addError(R.string.invalid_server);
            if (listener != null) {
                listener.onResponse(errorEvent);
            } else {
                EventBusHelper.post(errorEvent);
            }
            return;
        }

        hubitatEndpoints.getDeviceEvents(deviceId).enqueue(new RetrofitCallback<>(new RetrofitResponse<List<HubitatDeviceEvent>>() {
            @Override
            public void onSuccess(List<HubitatDeviceEvent> data) {
                HubitatEvents.DeviceEventsLoadedEvent event = new HubitatEvents.DeviceEventsLoadedEvent(true, data);
                if (listener != null) listener.onResponse(event);
                else EventBusHelper.post(event);
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                BaseEvent errorEventObj = new HubitatEvents.DeviceEventsLoadedEvent(false, null).addError(errorEvent);
                if (listener != null) listener.onResponse(errorEventObj);
                else EventBusHelper.post(errorEventObj);

            }
        }));
    }

    ////////////////////////////////////////////////////////////////
    // modes

    /**
     * get a list of modes
     */
    private void fetchModes(DeviceInfoListener listener) {
        // Nothing is requested without endpoints or the ID_MODE device. The 30s mode poll is
        // started only by a response.
        if (hubitatEndpoints == null) return;
        HubitatDevice modeDevice = getDeviceById("ID_MODE");
        if (modeDevice == null) {
            log.debug("handleModeResponse: NO MODE DEVICE!");
            return;
        }
        hubitatEndpoints.getModes().enqueue(new RetrofitCallback<>(new RetrofitResponse<List<HubitatMode>>() {
            @Override
            public void onSuccess(List<HubitatMode> data) {
                handleModeResponse(data);
                checkIfAllResponsesReceived();
                if (listener != null) listener.onResponse(true, modeDevice);
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                handleModeResponse(null);
                checkIfAllResponsesReceived();
                if (listener != null) listener.onResponse(false, modeDevice);
            }
        }));
    }

    private void handleModeResponse(List<HubitatMode> remoteModeList) {
        HubitatDevice modeDevice = getDeviceById("ID_MODE");
        if (modeDevice == null) {
            log.debug("handleModeResponse: NO MODE DEVICE!");
            return;
        }

        // A null list, from a failed request, keeps the last modes but still reschedules the 30s
        // poll. There is one poll loop for each virtual device.
        if (remoteModeList != null) {
            modeList.clear();
            modeList.addAll(remoteModeList);

            boolean changedMode = false;
            // The first active mode becomes the virtual device's "mode" attribute. It is saved
            // only when setAttribute reports a change.
            for (HubitatMode mode : modeList) {
                if (!mode.active) continue;
                // save current mode name in our virtual device
                changedMode = modeDevice.setAttribute("mode", mode.name);
                break;
            }
            if (changedMode) {
                saveDevice(modeDevice);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(modeDevice));
            }
        }

        // schedule another update
        postMessageDelayed(MESSAGE_SYNC_DEVICE, modeDevice.id, DELAY_MODE_UPDATE_CHECK);
    }

    /**
     * set / change mode and update our list of modes with result
     */
    public void setMode(String newMode) {
        if (hubitatEndpoints == null) return;
        hubitatEndpoints.setMode(newMode).enqueue(new RetrofitCallback<>(new RetrofitResponse<List<HubitatMode>>() {
            @Override
            public void onSuccess(List<HubitatMode> data) {
                // store result of set
                handleModeResponse(data);
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                // update devices stop spin ONLY
                handleModeResponse(null);
            }
        }));
    }

    ////////////////////////////////////////////////////////////////
    // HSM

    /**
     * get HSM status
     */
    private void fetchHsm(DeviceInfoListener listener) {
        if (hubitatEndpoints == null) return;
        HubitatDevice hsmDevice = getDeviceById("ID_HSM");
        if (hsmDevice == null) {
            log.debug("handleHsmResponse:onSuccess: NO HSM DEVICE!");
            return;
        }
        hubitatEndpoints.getHsm().enqueue(new RetrofitCallback<>(new RetrofitResponse<HubitatHsm>() {
            @Override
            public void onSuccess(HubitatHsm data) {
                handleHsmResponse(data);
                checkIfAllResponsesReceived();
                if (listener != null) listener.onResponse(true, hsmDevice);
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                handleHsmResponse(null);
                checkIfAllResponsesReceived();
                if (listener != null) listener.onResponse(false, hsmDevice);
            }
        }));
    }

    public void setHsm(String newMode) {
        if (hubitatEndpoints == null) {
            if (isTestMode()) {
                // run in test mode
                HubitatDevice hsmDevice = getDeviceById("ID_HSM");
                if (hsmDevice == null) return;

                String oldHsm = hsmDevice.getAttributeStr("hsmStatus");
                // Turns a command name into a status value, for example "armAway" into "armedAway"
                // and "disarm" into "disarmed".
                String cleanHsm = newMode.replaceAll("arm", "armed");
                log.debug("setHsm: TEST_MODE: {} -> {}", oldHsm, cleanHsm);
                hsmDevice.setAttribute("hsmStatus", cleanHsm);
                hsmDevice.setUpdating(true);
                updateWidget(hsmDevice);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(hsmDevice));
                // pretend we're communicating with Hubitat for a second..
                handler.postDelayed(() -> {
                    hsmDevice.setUpdating(false);
                    hsmDevice.isRecentlyChanged = true;
                    postMessageDelayed(MESSAGE_RECENT_UPDATE, hsmDevice.id, DELAY_RECENT_UPDATE_MS);
                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(hsmDevice));
                }, 1000);
            }
            return;
        }
        hubitatEndpoints.setHsm(newMode).enqueue(new RetrofitCallback<>(new RetrofitResponse<HubitatHsm>() {
            @Override
            public void onSuccess(HubitatHsm data) {
                // set was successful - reset modes again
                handleHsmResponse(data);
            }

            @Override
            public void onFailure(RetrofitErrorEvent errorEvent) {
                handleHsmResponse(null);
            }
        }));
    }

    private void handleHsmResponse(HubitatHsm remoteHsm) {
        HubitatDevice hsmDevice = getDeviceById("ID_HSM");
        if (hsmDevice == null) {
            log.debug("handleHsmResponse:onSuccess: NO HSM DEVICE!");
            return;
        }

        // A null response, from a failed request, keeps the last status. Either way HSM is polled
        // again in 30s.
        if (remoteHsm != null && hsmDevice.setAttribute("hsmStatus", remoteHsm.hsm)) {
            updateWidget(hsmDevice);
            saveDevice(hsmDevice);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(hsmDevice));
        }

        // schedule another update
        postMessageDelayed(MESSAGE_SYNC_DEVICE, hsmDevice.id, DELAY_MODE_UPDATE_CHECK);
    }

    ////////////////////////////////////////////////////////////////
    // Hub update

    /**
     * ask Hubitat if there's a hub update available, and create virtual tile if so
     */
    public void checkHubUpdate() {
        // don't bother in test/cloud mode
        if (isTestMode() || isCloudMode()) return;
        if (hubitatEndpoints == null) return;

        String targetUrl = NetworkUtils.fixUrl(getServerUrl()) + "hub/cloud/checkForUpdate";
        NetworkUtils.downloadUrlToString(targetUrl, (String json) -> {
            if (json == null) return;

            HubUpdateResponse response = GsonHelper.fromJson(json, HubUpdateResponse.class);
            // Any status other than UPDATE_AVAILABLE removes the update tile. This runs in the
            // download callback, not on the handler thread.
            if (response == null || !TextUtils.equals(response.status, "UPDATE_AVAILABLE")) {
                // remove the update device (user probably already updated and doesn't need to know about it)
                removeDeviceById("ID_HUB_UPDATE");
                return;
            }

            // broadcast event that hub update is available (note: we could have ignored the update - still send the event)
            EventBusHelper.post(new HubitatEvents.HubUpdateAvailableEvent(response));

            // user can "ignore" a single update
            if (TextUtils.equals(response.version, ignoredUpdateVersion)) {
                // The event above is posted even for the ignored version. Only the tile is
                // skipped, and the ignored version is held only in memory.
                log.debug("checkHubUpdate: ignoring this version: {}", response.version);
                return;
            }

            // create a virtual device to notify user of update availability
            HubitatDevice device = getDeviceById("ID_HUB_UPDATE");
            // An existing tile is reused, so repeated checks update one device instead of adding
            // more.
            if (device == null) {
                device = new HubitatDevice("ID_HUB_UPDATE");
            }
            device.label = "Hub Update";
            device.setAttribute("updateDetails", GsonHelper.toJson(response));

            // add device (no auto-move to folder)
            addDevice(device, false);
        });
    }

    ////////////////////////////////////////////////////////////////
    // Device save/preferences/memory

    /**
     * issue: must save all devices at once (since reloading and not saving will cause loss of attributes)
     */
    public void saveAllDevices() {
        log.debug("saveAllDevices: ");
        synchronized (deviceList) {
            for (HubitatDevice device : deviceList) {
                saveDevice(device, false);
            }
        }
    }

    /**
     * save device in our local storage
     * device attributes are local to the current app and aren't visible on Hubitat
     */
    public void saveDevice(HubitatDevice device) {
        saveDevice(device, true);
    }

    /**
     * save device in our local map and preferences
     *
     * @param triggerBackup true to enable auto-backup (if enabled)
     */
    public void saveDevice(HubitatDevice device, boolean triggerBackup) {
        // Each device is stored under its own key in the device file store. Devices without an ID
        // are never stored.
        if (device == null || device.id == null) return;

        // save individual files (one file per device)
        devicePreferences.setValue(device.id, GsonHelper.toJson(device));
        if (triggerBackup) autoBackup();
    }

    public void autoBackup() {
        // regenerate "backup" file
        if (DashboardConfig.getInstance().isAutoBackup()) {
            // run 2 seconds after the last request
            handler.removeMessages(MESSAGE_UPDATE_BACKUP);
            // Debounced: each save pushes the backup 2s past the latest one. Saves at 0s, 1s and
            // 1.5s give a single backup at 3.5s.
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_BACKUP, 2000);
        }
    }

    public boolean isSyncing() {
        synchronized (this) {
            return isSyncing;
        }
    }

    /**
     * set to true during a full sync so we don't have overlapping full syncs that each have their own thread
     */
    private boolean setSyncing(boolean syncingNow) {
        synchronized (this) {
            // Acts as a test-and-set. setSyncing(true) returns false when a full sync is already
            // running, so the caller bails instead of starting a second one.
            if (isSyncing == syncingNow) return false;
            isSyncing = syncingNow;
            return true;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // App manager methods (preferences)

    public static void setAccessToken(String accessToken) {
        PreferenceUtils.setPreference(PREF_ACCESS_TOKEN, accessToken);
    }

    public static String getAccessToken() {
        return PreferenceUtils.getPreferenceStr(PREF_ACCESS_TOKEN);
    }

    public static String getCookie() {
        return PreferenceUtils.getPreferenceStr(PREF_COOKIE);
    }

    public static void setCookie(String token) {
        PreferenceUtils.setPreference(PREF_COOKIE, token);
    }

    public static String getCloudToken() {
        return PreferenceUtils.getPreferenceStr(PREF_CLOUD_API_KEY);
    }

    public static void setCloudToken(String cloudApiKey) {
        PreferenceUtils.setPreference(PREF_CLOUD_API_KEY, cloudApiKey);
    }

    public static void setServerUrl(String serverUrl) {
        PreferenceUtils.setPreference(PREF_SERVER_URL, serverUrl);
    }

    public static String getServerUrl() {
        return PreferenceUtils.getPreferenceStr(PREF_SERVER_URL, null);
    }

    public static void setAppId(String appId) {
        PreferenceUtils.setPreference(PREF_APP_ID, appId);
    }

    public static String getAppId() {
        return PreferenceUtils.getPreferenceStr(PREF_APP_ID);
    }

    public static String getCloudSSID() {
        return PreferenceUtils.getPreferenceStr(PREF_CLOUD_SSID);
    }

    public static void setCloudSSID(String ssid) {
        PreferenceUtils.setPreference(PREF_CLOUD_SSID, ssid);
    }

    public static boolean isLoggedIn() {
        return PreferenceUtils.getPreferenceBool(PREF_LOGGED_IN);
    }

    public static void setLoggedIn(boolean loggedIn) {
        PreferenceUtils.setPreference(PREF_LOGGED_IN, loggedIn);
    }

    public static boolean isTestMode() {
        return PreferenceUtils.getPreferenceBool(PREF_TEST_MODE);
    }

    public static String getHubUsername() {
        return PreferenceUtils.getPreferenceStr(PREF_HUB_USERNAME);
    }

    public static void setHubUsername(String username) {
        PreferenceUtils.setPreference(PREF_HUB_USERNAME, username);
    }

    public static String getHubPassword() {
        return PreferenceUtils.getPreferenceStr(PREF_HUB_PASSWORD);
    }

    public static void setHubPassword(String password) {
        PreferenceUtils.setPreference(PREF_HUB_PASSWORD, password);
    }

    public static CloudMode getCloudModePref() {
        // Defaults to AUTO when no preference has been stored.
        return PreferenceUtils.getPreferenceEnum(PREF_CLOUD_MODE, CloudMode.class, CloudMode.MODE_AUTO);
    }

    public static void setCloudModePref(CloudMode cloudMode) {
        PreferenceUtils.setPreference(PREF_CLOUD_MODE, cloudMode);
    }

    /**
     * enter test (demo) mode: mark as logged in and use the test server address
     */
    public void setTestMode() {
        log.debug("setTestMode: ");
        PreferenceUtils.setPreference(PREF_TEST_MODE, true);
        setLoggedIn(true);
        PreferenceUtils.setPreference(PREF_SERVER_URL, TEST_SERVER);
    }

    ////////////////////////////////////////////////////////////////
    // History

    private void restoreHistory() {
        String historyJson = PreferenceUtils.getPreferenceStr(PREF_HISTORY_LIST);
        if (historyJson == null) {
            // load as-is
            List<String> historyDateList = historyPreferences.getKeys();
            // History IDs are loaded from the file store keys; each item's JSON is read only when
            // the list is requested.
            historySet.addAll(historyDateList);
            log.trace("restoreHistory: loaded: {}", historySet.size());
        } else {
            // restore OLD
            List<HistoryItem> itemList = GsonHelper.stringToList(historyJson, HistoryItem.class);
            // Migrates the old single-preference history into one file per item, then removes the
            // old preference.
            for (HistoryItem item : itemList) {
                String historyId = item.getId();
                if (historyId == null) continue;
                historySet.add(historyId);
                historyPreferences.setValue(historyId, GsonHelper.toJson(item));
            }
            log.debug("restoreHistory: OLD: loaded: {}", historySet.size());
            PreferenceUtils.removePreference(PREF_HISTORY_LIST);
        }
    }

    private void addHistoryItem(HistoryItem item) {
        String historyId = item.getId();
        if (historyId == null) return;

        synchronized (historySet) {
            historySet.add(historyId);
            historyPreferences.setValue(historyId, GsonHelper.toJson(item));
            // check if too many events
            if (historySet.size() > MAX_HISTORY_EVENTS) {
                // remove oldest X events
                int count = (historySet.size() - MAX_HISTORY_EVENTS);
                // walk our history list and remove oldest events
                Iterator<String> iterator = historySet.iterator();
                // The TreeSet iterates IDs in ascending order, so the lowest IDs are removed. For
                // example, 103 items removes 3.
                for (int i = 0; i < count && iterator.hasNext(); i++) {
                    String oldHistoryId = iterator.next();
                    historyPreferences.removeKey(oldHistoryId);
                    iterator.remove();
                }
            }
        }
        EventBusHelper.post(new HubitatEvents.HistoryListUpdated());
    }

    public List<HistoryItem> getHistoryList() {
        List<HistoryItem> itemList = new ArrayList<>();
        Set<String> historyCopy;
        // The set is copied under the lock and the files are read outside it. Items that fail to
        // parse or have no date are skipped.
        synchronized (historySet) {
            historyCopy = new TreeSet<>(historySet);
        }
        for (String historyId : historyCopy) {
            HistoryItem item = GsonHelper.fromJson(historyPreferences.getValue(historyId), HistoryItem.class);
            if (item == null || item.date == null) continue;
            itemList.add(item);
        }
        return itemList;
    }

    ////////////////////////////////////////////////////////////////
    // Handler

    private boolean handleMessage(Message msg) {
        // running on a background thread so all messages are serialized.. so we shouldn't be adding the same device multiple times
        switch (msg.what) {
            case MESSAGE_STARTUP: {
                onStartup();
                break;
            }
            case MESSAGE_SYNC_ALL: {
                // When paused, the poll is dropped without rescheduling. Polling resumes only when
                // handleResume calls scheduleNextRefresh.
                if (!isRunning) {
                    // not running.. stop scheduling refreshes
                    log.debug("handleMessage: not running: msg:{}", msg.what);
                    break;
                }
                // refresh devices no matter which mode we're in
                log.trace("handleMessage: refreshing devices..");

                // Each timed poll is a full fetch of the device list, not the partial per-device
                // refresh.
                syncDevices(true);

                return true;
            }
            case MESSAGE_RECENT_UPDATE: {
                // remove "updating" properties on a tile
                String deviceId = (String) msg.obj;
                HubitatDevice device = getDeviceById(deviceId);
                if (device != null) {
                    device.isRecentlyChanged = false;
                    syncDeviceCopies(device);
                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                }
                return true;
            }
            case MESSAGE_COMMAND_SENT:
                // This case has no braces, so deviceId and device stay in scope for the
                // MESSAGE_SYNC_DEVICE case, which reuses them.
                String deviceId = (String) msg.obj;
                HubitatDevice device = getDeviceById(deviceId);
                if (device != null && device.isUpdating()) {
                    // only retry X times (attribute is cleared after "update" is successful)
                    int retryCount = device.getAttributeInt("retryCount", 0) + 1;
                    // Before the limit, each timeout re-queries the device and waits another
                    // DELAY_COMMAND_SENT_MS.
                    if (retryCount > MAX_RETRIES_COMMAND) {
                        // failed all retries - error device
                        log.error("handleMessage: failed to update: FAILED, {}", GsonHelper.toJson(device));
                        device.setAttribute("retryCount", null);
                        Map<String, String> updatingMap = device.getUpdatingAttributes();
                        String attributeNamePending = null;
                        if (updatingMap != null && updatingMap.size() > 0) {
                            // ideally only ONE attribute should be pending, but this might have got missed.. or updated twice.. just grab ONE
                            Map.Entry<String, String> entry = updatingMap.entrySet().iterator().next();
                            attributeNamePending = entry.getKey();
                        }
                        device.setUpdating(false);
                        syncDeviceCopies(device);
                        EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                        EventBusHelper.post(new HubitatEvents.DeviceCommandEvent(false, device, attributeNamePending, null));
                        return true;
                    }

                    log.warn("handleMessage: failed to update: retry:{}, {}", retryCount, GsonHelper.toJson(device));
                    device.setAttribute("retryCount", retryCount);

                    // query device again
                    fetchDeviceInfo(device);

                    // try again in N seconds
                    postMessageDelayed(MESSAGE_COMMAND_SENT, device.id, DELAY_COMMAND_SENT_MS);
                }
                return true;
            case MESSAGE_SYNC_DEVICE: {
                // refresh device
                deviceId = (String) msg.obj;
                device = getDeviceById(deviceId);
                if (device != null) {
                    fetchDeviceInfo(device);
                }
                return true;
            }
            case MESSAGE_RESUME:
                handleResume();
                break;
            case MESSAGE_PAUSE:
                handlePause();
                break;
            case MESSAGE_CONNECT_WEBSOCKET:
                connectWebSocketInternal();
                break;
            case MESSAGE_CHECK_HUB_UPDATE:
                checkHubUpdate();
                // Reschedules only while the preference is on. Turning it off stops the checks
                // after the next run.
                if (PreferenceUtils.getPreferenceBool(PREF_CHECK_HUB_UPDATES, true)) {
                    // re-schedule another hub update
                    handler.sendEmptyMessageDelayed(MESSAGE_CHECK_HUB_UPDATE, DELAY_HUB_UPDATE_CHECK_MS);
                }
                return true;
            case MESSAGE_UPDATE_BACKUP:
                DashboardConfig.getInstance().autoBackup();
                break;
            default:
                log.warn("handleMessage: unknown message:{}", msg.what);
        }
        return false;
    }

    /**
     * Schedule the next automated device refresh
     * - cloud and local polling interval is set by user in dashboard preferences
     */
    public void scheduleNextRefresh() {
        handler.removeMessages(MESSAGE_SYNC_ALL);
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        long delayMs;
        if (isCloudMode()) {
            delayMs = dashboardConfig.getCloudPollingInterval();
        } else {
            delayMs = dashboardConfig.getLocalPollingInterval();
        }
        // DISABLED
        if (delayMs <= 0) {
            // manual refresh mode only
            return;
        } else if (log.isTraceEnabled()) {
            log.trace("scheduleNextRefresh: delay:{}", Utils.formatTime(delayMs));
        }
        // A delay of 0 or less disables timed polling, and no SYNC_ALL stays queued. The interval
        // comes from the dashboard config and differs for cloud and local mode.
        if (!handler.sendEmptyMessageDelayed(MESSAGE_SYNC_ALL, delayMs)) {
            log.error("scheduleNextRefresh: failed to schedule next refresh!");
        }
    }

    private void postMessageDelayed(int messageId, String obj, long delayMs) {
        // Each device ID has at most one pending message of a given type, so a new call restarts
        // the delay. For example, two push updates 1s apart clear the recent flag 2500ms after the
        // second. Android matches obj by reference, so it must be the same String instance.
        handler.removeMessages(messageId, obj);
        Message msg = handler.obtainMessage(messageId, obj);
        handler.sendMessageDelayed(msg, delayMs);
    }

    public void waitUntilReady() {
        synchronized (isStarted) {
            if (isStarted.get()) return;
            log.debug("waitUntilReady: WAITING..");
            Timer t = new Timer();
            try {
                // Waits at most 5000ms and then returns whether or not startup finished. An
                // interrupt also ends the wait early.
                isStarted.wait(5000);
            } catch (InterruptedException e) {
            }
            log.debug("waitUntilReady: DONE: {}", t);
        }
    }


    public void clearMemory() {
    }

    public boolean isCloudMode() {
        return isCloudMode;
    }

    public List<HubitatMode> getModeList() {
        return modeList;
    }

    public Map<Integer, String> getWidgetMap() {
        return widgetMap;
    }

    public List<HubitatDevice> getViewFolderList() {
        return viewFolderList;
    }

    public void setIgnoredUpdateVersion(String ignoredUpdateVersion) {
        this.ignoredUpdateVersion = ignoredUpdateVersion;
    }

    /**
     * network connection changed - re-check cloud mode, reconnect websocket and refresh devices if needed (after short delay)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChangedEvent(DeviceEvents.ConnectionChangedEvent event) {
        if (!isLoggedIn()) return;
        // short delay (1 sec) to let network service get ready
        handler.postDelayed(() -> {
            // The 1s delay runs on the handler thread, so cloud mode is checked again after the
            // network settles.
            if (event.isOnline) {
                checkCloudMode();

                if (!isCloudMode) {
                    connectWebSocket();
                }
                // sync devices if we were offline when app was running
                if (wasOffline && isRunning) {
                    // After an outage, a full sync runs only if the app is in the foreground.
                    syncDevices(true);
                    wasOffline = false;
                }
            } else {
                wasOffline = true;
            }
        }, 1000);
    }

    /**
     * we want to set a timeout before closing websocket on a background thread (save battery)
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCloseConnectionEvent(DeviceEvents.CloseConnectionEvent event) {
        // already pausing?
        boolean isPausing = handler.hasMessages(MESSAGE_PAUSE);
        log.debug("onCloseConnectionEvent: isRunning:{}, isPausing:{}", isRunning, isPausing);
        // only if we're not running in foreground, and we're not already pausing.. close connection now
        if (!isRunning && !isPausing) {
            // Runs on a background thread. It starts the delayed pause only when the app is not in
            // the foreground and no pause is queued.
            onPause();
        }
    }

    public enum CloudMode {
        MODE_AUTO(R.string.cloud_mode_auto),
        MODE_OFF(R.string.cloud_mode_off),
        MODE_ON(R.string.cloud_mode_on);

        public int textId;

        CloudMode(int textId) {
            this.textId = textId;
        }

        /**
         * Matches the localized label text; an unknown label falls back to AUTO.
         */
        public static CloudMode fromDesc(Context context, String modeDesc) {
            for (CloudMode mode : values()) {
                if (TextUtils.equals(context.getString(mode.textId), modeDesc))
                    return mode;
            }
            // default
            return MODE_AUTO;
        }

    }

    private enum WebSocketState {
        STATE_CLOSED, STATE_CONNECTING, STATE_CONNECTED
    }

    public interface FileListener {
        void onResponse(HubFileResponse response);
    }

    public interface DeleteFileListener {
        void onDelete(boolean isDeleted, String fileName);
    }

    public interface DeviceInfoListener {
        void onResponse(boolean success, HubitatDevice device);
    }

    public interface DeviceCommandListener {
        void onResponse(boolean success);
    }

    public interface ResponseListener {
        void onResponse(BaseEvent event);
    }

}
