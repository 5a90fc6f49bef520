/*
 * Hosts the app's main screen, which swaps between a login fragment and a dashboard fragment. The
 * dashboard is chosen when the hub manager reports a login or a sync in progress, and both sit
 * under a toolbar with a navigation drawer that is locked while login shows. Between onResume and
 * onPause the activity listens on the event bus. Login, sync, settings, update and device events
 * refresh the screen, reschedule a main-looper screensaver message, or start an in-app update
 * download and install. Work that cannot finish at once is parked in fields (a dialog to show,
 * files awaiting upload, a downloaded update file) and retried in onResume. The screen, drawer
 * lock, pending dialog and pending uploads survive recreation through the saved-state bundle.
 */
package com.norviro.hubitat.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.customview.widget.ViewDragHelper;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.ActivityMainBinding;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.IncludeNavDrawerBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.manager.UpdateManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.fragments.BaseFragment;
import com.norviro.hubitat.ui.fragments.DashboardFragment;
import com.norviro.hubitat.ui.fragments.LoginFragment;
import com.norviro.hubitat.utils.AnalyticsHelper;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.FileUtils;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every bus subscriber here uses ThreadMode.MAIN, so events posted from other threads are handled
 * on the main thread, where all the UI fields are touched.
 */
public class MainActivity extends BaseActivity {
    /**
     * Identifies the delayed screensaver message on the handler, so it can be removed or replaced
     * without touching other messages.
     */
    private static final int MESSAGE_SCREENSAVER = 2636;
    /**
     * Saved-state key for the ordinal of the current MainScreen; on restore it is used only if it
     * falls inside the enum's range.
     */
    public static final String EXTRA_MAIN_SCREEN = "EXTRA_MAIN_SCREEN";
    public static final String EXTRA_NAV_DRAWER_LOCKED = "EXTRA_NAV_DRAWER_LOCKED";
    /**
     * Saved-state key holding the enum constant's name, which is turned back into a value with
     * valueOf.
     */
    public static final String EXTRA_DIALOG_TO_DISPLAY = "EXTRA_DIALOG_TO_DISPLAY";
    /**
     * Boolean intent extra; when true, handleIntentParams copies EXTRA_FILENAME_ARR into the
     * pending upload list.
     */
    public static final String EXTRA_UPLOAD_HUB = "EXTRA_UPLOAD_HUB";
    /**
     * Intent extra with file paths, read for hub uploads and, from the launch intent, for the
     * save-to-storage results.
     */
    public static final String EXTRA_FILENAME_ARR = "EXTRA_FILENAME_ARR";
    public static final String EXTRA_UPLOAD_FILES = "EXTRA_UPLOAD_FILES";
    /**
     * Request codes checked in onActivityResult; the two save codes choose between a
     * directory-tree result and a single-document result.
     */
    public static final int REQUEST_SAVE_TO_SD_MULTIPLE = 1002;
    public static final int REQUEST_SAVE_TO_SD_ONE = 1001;
    public static final int REQUEST_CODE_IMPORT_FILE = 1003;
    /**
     * Also sent by installUpdate when it opens the unknown-sources settings screen; a RESULT_OK
     * return retries the install.
     */
    public static final int REQUEST_INSTALL_APP = 1004;
    public static final int REQUEST_SELECT_GEOFENCE = 1006;
    private static final Logger log = LoggerFactory.getLogger(MainActivity.class);
    /**
     * Registered in onCreate, since activity result launchers must be registered before the
     * activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Holds the callback for the single outstanding launch and is cleared once the result arrives;
     * a second launch before the first returns replaces it.
     */
    private ActivityResultListener activityResultListener;
    /**
     * The progress bar inside updateDialog, set to null together with the dialog so later download
     * callbacks skip it.
     */
    private ProgressBar progressBar;
    /**
     * The screen currently in the container, null until the first showMainScreen; its name doubles
     * as the fragment tag that getBaseFragment searches for.
     */
    private MainScreen mainScreen;
    private boolean isNavDrawerLocked;
    private ActivityMainBinding layout;
    /**
     * Created lazily on the main looper the first time the screensaver is enabled; its callback
     * starts the screensaver.
     */
    private Handler handler;
    private AlertDialog updateDialog;
    /**
     * Set by permission results or by callers, shown once in onResume and then cleared.
     */
    private DialogToDisplay dialogToDisplayAfterResume;
    /**
     * Set by each login event; a newly created DashboardFragment receives it as its initial-login
     * flag.
     */
    private boolean showCloudModePrompt;
    /**
     * Downloaded APK still waiting to be installed. It stays set while install permission is
     * requested or if starting the installer fails, so onResume can retry. It is cleared once the
     * installer starts or the permission screen returns without RESULT_OK.
     */
    private File updateFile;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * File paths to offer for upload to the hub; uploadLogs consumes the list once.
     */
    private ArrayList<String> pendingUploadFileList;
    /**
     * Devices whose updates restart the screensaver countdown. Built from the configured id list
     * at creation and rebuilt only on a ScreenSaverSettingsChangedEvent.
     */
    private List<HubitatDevice> wakeDeviceList;

    /**
     * A plain explicit intent; callers add extras such as EXTRA_UPLOAD_HUB themselves.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create view binding and set content view
        layout = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(layout.getRoot());

        // Set our toolbar from the binded layout
        setSupportActionBar(layout.appBarLayout.toolbar);
        setTitle(R.string.app_name);

        // Setup drawer view
        drawerToggle = new ActionBarDrawerToggle(this, layout.drawerLayout, R.string.open, R.string.close);
        layout.drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        // Allow dragging drawer from further inside the left edge of the screen by doubling mEdgeSize
        try {
            // Reads DrawerLayout's private left-edge ViewDragHelper by reflection; if the field is
            // missing or inaccessible, the exception is only logged and the default edge width
            // stays.
            Field mDragger = layout.drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(layout.drawerLayout);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);
            // For example, a 20 px edge becomes 40 px, so a swipe starting anywhere in the
            // leftmost 40 px can pull the drawer out.
            mEdgeSize.setInt(draggerObj, edge * 2);
        } catch (Exception e) {
            log.error("onCreate: {}", e.getMessage());
        }

        // ensure when viewing full screen that we see the status / nav bars, but also hide when user returns
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    // Note that system bars will only be "visible" if none of the
                    // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        // Any change that reveals the bars leads straight back into hideSystemUI,
                        // which this class inherits.
                        hideSystemUI(false);
                    }
                });

        // Resolves the configured wake-device ids into device objects once at creation; the
        // settings-changed subscriber repeats this later.
        List<String> wakeOnDevices = DashboardConfig.getInstance().getWakeOnDeviceList();
        wakeDeviceList = HubitatManager.getInstance().getDevicesByIdList(wakeOnDevices);

        // setup result listener
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK counts as success; cancellation and any other code reach the
                    // listener as false.
                    boolean isOk = result.getResultCode() == Activity.RESULT_OK;
                    log.debug("OK:{}, RESULT:{}", isOk, Utils.intentToString(result.getData()));
                    if (activityResultListener != null) {
                        // The listener is nulled after one call, so a later result with no new
                        // listener is only logged.
                        activityResultListener.onResult(isOk, result.getData());
                        activityResultListener = null;
                    }
                }
        );

        // restore state
        if (savedInstanceState != null) {
            // The -1 default marks a missing value, and the range check keeps an out-of-range
            // ordinal from throwing when values() is indexed.
            int mainScreenIndex = savedInstanceState.getInt(EXTRA_MAIN_SCREEN, -1);
            if (mainScreenIndex >= 0 && mainScreenIndex < MainScreen.values().length) {
                mainScreen = MainScreen.values()[mainScreenIndex];
            }
            isNavDrawerLocked = savedInstanceState.getBoolean(EXTRA_NAV_DRAWER_LOCKED);
            String dialogTypeNameStr = savedInstanceState.getString(EXTRA_DIALOG_TO_DISPLAY);
            if (dialogTypeNameStr != null) {
                // valueOf throws IllegalArgumentException for a name that is not a DialogToDisplay
                // constant.
                dialogToDisplayAfterResume = DialogToDisplay.valueOf(dialogTypeNameStr);
            }
            // Null when the list was empty at save time, because onSaveInstanceState stores only a
            // non-empty list.
            pendingUploadFileList = savedInstanceState.getStringArrayList(EXTRA_UPLOAD_FILES);
        }

        // The intent is handled only on a fresh start; after a restore the saved list is kept.
        if (savedInstanceState == null) {
            // On a fresh start the activity is not yet resumed, so any upload request only fills
            // the pending list and onResume shows the prompt.
            handleIntentParams(getIntent());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining window focus re-hides the system bars as well.
            hideSystemUI(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI(false);
        // Registered here and unregistered in onPause, so bus events posted while paused do not
        // reach this activity.
        EventBusHelper.register(this);
        // refreshUi may replace the fragment and set the drawer lock for a new screen. When
        // nothing changes, the following lockNavDrawer call reapplies the stored or restored lock
        // to the drawer views.
        refreshUi();

        // setup nav drawer lock/unlock
        lockNavDrawer(isNavDrawerLocked);
        // Reapplies the configured screen on/off schedule through DashboardConfig on every resume.
        setupAlwaysOnTime();

        // onPause removed any pending screensaver message, so the countdown starts over each time
        // the activity returns.
        updateScreensaverTimeout();
        // updateFile is still set only after an early return to request permission or a failed
        // installer start, so each resume retries once.
        if (updateFile != null) {
            // recheck permission since this may have gone from false->true
            installUpdate();
        }

        // offer to upload any pending files
        uploadLogs();

        // handle dialog that might have been waiting for activity to resume
        showPreviousDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to a running instance goes through the same extras handling; the upload
        // prompt appears right away only if the activity is already resumed, otherwise onResume
        // shows it.
        handleIntentParams(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
        // Closes the update progress dialog; download callbacks that arrive later find progressBar
        // null and skip the bar.
        dismissDialog();
        // dismiss any open dialogs
        EventBusHelper.post(new DeviceEvents.DismissDialogEvent());
        // cancel pending screensaver timer
        if (handler != null) {
            // Removing the message keeps the screensaver from starting while this activity is not
            // in the foreground; onResume schedules it again.
            handler.removeMessages(MESSAGE_SCREENSAVER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mainScreen != null) {
            // Stored as an ordinal, so reordering the MainScreen constants changes what an
            // existing saved bundle restores to.
            outState.putInt(EXTRA_MAIN_SCREEN, mainScreen.ordinal());
        }
        outState.putBoolean(EXTRA_NAV_DRAWER_LOCKED, isNavDrawerLocked);
        if (dialogToDisplayAfterResume != null) {
            outState.putString(EXTRA_DIALOG_TO_DISPLAY, dialogToDisplayAfterResume.name());
        }
        // An empty list is not saved, so it comes back as null, which uploadLogs treats the same
        // way.
        if (pendingUploadFileList != null && pendingUploadFileList.size() > 0) {
            outState.putStringArrayList(EXTRA_UPLOAD_FILES, pendingUploadFileList);
        }
    }

    @Override
    public void onUserInteraction() {
        // Each touch or key posts UserInteractionEvent; this activity's own subscriber turns it
        // into a screensaver reset while registered.
        super.onUserInteraction();
        // reset screensaver timeout
        EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log.debug("onActivityResult: {}, {}, {}", requestCode, resultCode, Utils.intentToString(data));
        // Handles results started with request codes (file import, save to storage and the
        // install-permission screen); launches through activityResultLauncher report to its
        // callback instead.
        if (requestCode == REQUEST_CODE_IMPORT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            // Storage Access Framework - import selected file
            Uri uri = data.getData();
            // The Storage Access Framework URI is handed to DashboardConfig, which performs the
            // import.
            DashboardConfig.getInstance().importFromUri(getContext(), uri);
        } else if ((requestCode == REQUEST_SAVE_TO_SD_ONE || requestCode == REQUEST_SAVE_TO_SD_MULTIPLE)
                && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The source paths come from the launch intent's EXTRA_FILENAME_ARR, not from the
            // result; without them nothing is saved and no toast appears.
            ArrayList<String> fileNames = getIntent().getStringArrayListExtra(EXTRA_FILENAME_ARR);
            if (fileNames == null) return;

            // check single file vs multiple files
            boolean success = false;
            if (requestCode == REQUEST_SAVE_TO_SD_MULTIPLE) {
                // A tree URI names a user-picked directory, and each source file is created inside
                // it under its own base name as text/plain.
                DocumentFile dirFile = DocumentFile.fromTreeUri(this, uri);
                // Starts true only for a non-empty list, so zero files reports failure, and each
                // copy result is then ANDed in. With three files where the second copy fails,
                // success ends false but the third copy is still attempted.
                success = !fileNames.isEmpty();
                for (String fileName : fileNames) {
                    File fileIn = new File(fileName);
                    DocumentFile fileOut = dirFile.createFile("text/plain", fileIn.getName());
                    success &= FileUtils.copyFile(this, fileIn, fileOut);
                }
            } else {
                DocumentFile fileOut = DocumentFile.fromSingleUri(this, uri);
                // Only the first path is written when a single document was picked.
                String fileName = fileNames.get(0);
                File fileIn = new File(fileName);
                success = FileUtils.copyFile(this, fileIn, fileOut);
            }

            if (success) {
                UiUtils.showToast(this, R.string.save_complete);
            } else {
                UiUtils.showToast(this, R.string.save_failed);
            }
        } else if (requestCode == REQUEST_INSTALL_APP) {
            // RESULT_OK retries the install, which checks the permission again. Any other code
            // drops the pending file, so onResume does not keep reopening the settings screen.
            if (resultCode == RESULT_OK) {
                // recheck permission since this may have gone from false->true
                installUpdate();
            } else {
                updateFile = null;
            }
        }
    }

    /**
     * Exposes the drawer's included layout binding to code outside the activity.
     */
    public IncludeNavDrawerBinding getNavDrawerLayout() {
        return layout.navDrawer;
    }

    public DrawerLayout getDrawerLayout() {
        return layout.drawerLayout;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home button opens or closes the drawer, and the item is still passed to the
        // superclass afterward.
        if (item.getItemId() == android.R.id.home) {
            toggleDrawer();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance at back; only when it returns false, or no
        // BaseFragment is showing, does the activity finish.
        BaseFragment mainFragment = getBaseFragment();
        if (mainFragment != null && mainFragment.onBackPressed()) {
        } else {
            log.debug("onBackPressed: EXITING app..");
            finish();
        }
    }

    /**
     * Looks the fragment up by the MainScreen-name tag that showMainScreen gave it. Returns null
     * before any screen is shown, before the commit has run, or if the tagged fragment is not a
     * BaseFragment.
     */
    private BaseFragment getBaseFragment() {
        if (mainScreen != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mainScreen.name());
            if (fragment instanceof BaseFragment) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted; key-up and other actions go straight to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // D-pad right closes an open drawer, which slides in from the left, and the event is
            // consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isDrawerOpen()) {
                closeDrawer();
                return true;
            }

            // Auto-repeat events from a held key are not forwarded, so a fragment sees one down
            // event per press.
            if (event.getRepeatCount() == 0) {
                BaseFragment fragmentFromContainer = getBaseFragment();
                // Fragments opt in by implementing KeyEventListener, and a true return consumes
                // the event.
                if (fragmentFromContainer instanceof KeyEventListener) {
                    // send to fragment
                    if (((KeyEventListener) fragmentFromContainer).handleKeyEvent(event)) {
                        return true;
                    }
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Neither branch acts on the grant results beyond logging; each only queues the related
        // dialog, which onResume then shows.
        if (requestCode == 1004) {
            // radar permission request
            if (log.isDebugEnabled()) log.debug("onRequestPermissionsResult: RADAR: results:{} = {}",
                    GsonHelper.toJson(permissions),
                    GsonHelper.toJson(grantResults));
            dialogToDisplayAfterResume = DialogToDisplay.DIALOG_RADAR;
        } else if (requestCode == 2934) {
            // camera permission request
            if (log.isDebugEnabled()) log.debug("onRequestPermissionsResult: CAMERA: results:{} = {}",
                    GsonHelper.toJson(permissions),
                    GsonHelper.toJson(grantResults));
            dialogToDisplayAfterResume = DialogToDisplay.DIALOG_SCREEN_SAVER;
        }
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
    }

    public boolean hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Hides the toolbar only when it is showing, and returns true whatever the earlier state.
        if (actionBar.isShowing()) {
            actionBar.hide();
        }
        return true;
    }

    public boolean isDrawerOpen() {
        // Checks the navigation view, which is the drawer child of the DrawerLayout.
        return layout.drawerLayout.isDrawerOpen(layout.navDrawer.navigationView);
    }

    public void closeDrawer() {
        layout.drawerLayout.closeDrawer(layout.navDrawer.navigationView);
        // syncState after opening or closing keeps the toolbar's drawer indicator in step with the
        // drawer.
        drawerToggle.syncState();
    }

    public void openDrawer() {
        layout.drawerLayout.openDrawer(layout.navDrawer.navigationView);
        drawerToggle.syncState();
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * handle params passed in the intent
     */
    private void handleIntentParams(Intent intent) {
        if (intent == null) return;
        boolean uploadLogsClicked = intent.getBooleanExtra(EXTRA_UPLOAD_HUB, false);
        if (uploadLogsClicked) {
            // The file list is taken only when the upload flag is true and replaces any earlier
            // pending list; a missing extra leaves it null.
            pendingUploadFileList = intent.getStringArrayListExtra(EXTRA_FILENAME_ARR);
        }
        // check to see if we should upload the log
        if (uploadLogsClicked && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            // When the activity is not yet resumed, this call is skipped and onResume calls
            // uploadLogs instead.
            uploadLogs();
        }
    }

    /**
     * prompt to upload any pending files to the Hub
     */
    private void uploadLogs() {
        // A null list and an empty list both mean there is nothing to offer.
        if (pendingUploadFileList != null && pendingUploadFileList.size() > 0) {
            if (log.isDebugEnabled()) log.debug("handleUploadLogs: upload log selected! {}", GsonHelper.toJson(pendingUploadFileList));
            // we want to use this data one time.  Store it in a local variable and clear class variable
            ArrayList<String> fileToUpload = pendingUploadFileList;
            pendingUploadFileList = null;
            new AppDialog(this)
                    .titleId(R.string.backup_hub)
                    .messageId(R.string.save_to_hub_msg)
                    .cancelButtonId(R.string.cancel)
                    .listener(userConfirmed -> {
                        if (!userConfirmed) return;
                        // After confirmation one upload starts per file, each reporting its own
                        // result.
                        UiUtils.showToast(this, "uploading to Hub...");
                        for (String filePath : fileToUpload) {
                            File file = new File(filePath);
                            // upload file to Hub file manager
                            HubitatManager.getInstance().uploadFile(file, null, fileResponse -> {
                                // A null response counts as failure, and the toast names the file
                                // so the results of several uploads can be told apart.
                                UiUtils.showToast(this, "upload " + (fileResponse != null ? "success" : "failed") + " - " + file.getName());
                            });
                        }
                    })
                    .show()
                    .getDialog()
                    .autoClose(false);
        }
    }

    @Override
    protected void refreshUi() {
        // Routes the inherited refresh hook to showMainScreen, so every refresh decides again
        // which screen belongs in the container.
        showMainScreen();
    }

    public void showMainScreen() {
        BaseFragment showFragment = null;
        MainScreen showScreen = null;
        boolean isLoggedIn = HubitatManager.isLoggedIn();
        boolean isSyncing = HubitatManager.getInstance().isSyncing();

        // A sync in progress also counts as logged in, so the dashboard appears while devices are
        // still syncing.
        if (isLoggedIn || isSyncing) {
            // A fragment is created only when the screen changes; if the dashboard already shows,
            // nothing is replaced and the initial-login flag is not passed again.
            if (mainScreen != MainScreen.SCREEN_DASHBOARD) {
                showFragment = new DashboardFragment();
                ((DashboardFragment) showFragment).setInitialLogin(showCloudModePrompt);
                showScreen = MainScreen.SCREEN_DASHBOARD;
            }
        } else {
            if (mainScreen != MainScreen.SCREEN_LOGIN) {
                showFragment = new LoginFragment();
                showScreen = MainScreen.SCREEN_LOGIN;
            }
        }
        // No change means no transaction and no drawer-lock update.
        if (showScreen == null) return;

        // mainScreen is set before committing, and commit only schedules the transaction, so
        // getBaseFragment can return null until it has run.
        mainScreen = showScreen;
        log.trace("setupFragment: showing: {}", showScreen);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The MainScreen name becomes the fragment tag that getBaseFragment relies on.
        ft.replace(R.id.mainFragment, showFragment, showScreen.name());
        ft.commit();

        // lock/unlock nav drawer
        lockNavDrawer(mainScreen == MainScreen.SCREEN_LOGIN);
    }

    public void lockNavDrawer(boolean isLocked) {
        // The flag is stored so onResume and the saved state can reapply it.
        isNavDrawerLocked = isLocked;
        // LOCKED_CLOSED keeps the drawer shut and blocks swiping it open; the login screen uses
        // this.
        layout.drawerLayout.setDrawerLockMode(isLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);

        // setup AppBar to match
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Without the home button, the toolbar offers no way to open a locked drawer.
            actionBar.setDisplayHomeAsUpEnabled(!isLocked);
        }
        // Disabling the indicator stops the toggle from drawing the drawer icon.
        drawerToggle.setDrawerIndicatorEnabled(!isLocked);
        drawerToggle.syncState();
    }

    private void dismissDialog() {
        // Clearing both references records that no update progress UI exists; download callbacks
        // check progressBar for null.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
            progressBar = null;
        }
    }

    /**
     * open drawer, and then close a moment later
     */
    public void peekDrawer() {
        // The down event is placed at x 0, y 100, on the drawer's left edge, with an event time
        // 100 ms after its down time, so DrawerLayout starts tracking an edge touch.
        long down = SystemClock.uptimeMillis() + 100;
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), down, MotionEvent.ACTION_DOWN, 0, 100, 0);
        layout.drawerLayout.dispatchTouchEvent(motionEvent);
        // recycle returns the event to the pool once dispatch, which runs synchronously, has
        // finished with it.
        motionEvent.recycle();

        // One second later a matching up event at the same point ends the touch, letting the
        // drawer settle closed again.
        Utils.runOnMainThreadDelayed(() -> {
            MotionEvent motionEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 100, 0);
            layout.drawerLayout.dispatchTouchEvent(motionEvent2);
            motionEvent2.recycle();
        }, 1000);
    }

    /**
     * prompt user to download update
     */
    private void promptUpdateApp(UpdateManager.UpdateBuildInfo buildInfo) {
        // The message is built from the version, and release notes are appended after a blank line
        // only when they are not empty.
        String msg = getString(R.string.update_to_ver, buildInfo.version);
        if (TextUtils.notEmpty(buildInfo.releaseNotes)) {
            msg += "\n\n" + getString(R.string.release_notes, buildInfo.releaseNotes);
        }
        new AppDialog(this)
                .titleId(R.string.update)
                .message(msg)
                .cancelButtonId(R.string.cancel)
                .listener(okPressed -> {
                    // Cancelling does nothing; a later UpdateCheckEvent can offer the update
                    // again.
                    if (!okPressed) return;
                    updateApp(buildInfo);
                })
                .show();
    }

    private void updateApp(UpdateManager.UpdateBuildInfo buildInfo) {
        // show progress dialog
        log.info("updateApp: {}", GsonHelper.toJson(buildInfo));
        // Any earlier progress dialog is dismissed first, so updateDialog refers to the only one
        // on screen.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogTheme);
        // Not cancelable; it closes when the download finishes or fails, or when the activity
        // pauses.
        builder.setCancelable(false);
        updateDialog = builder.create();
        DialogGenericBinding dialogLayout = DialogGenericBinding.inflate(LayoutInflater.from(this), null, false);
        updateDialog.setView(dialogLayout.getRoot());
        AppDialog.setupTitle(updateDialog, dialogLayout.titleLayout, R.string.updating, 0, null);
        AppDialog.setupButtons(updateDialog, dialogLayout.buttonsLayout, 0, 0, null);

        // A horizontal determinate bar scaled 0 to 100, filled in by the download callbacks.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.mainLayout.addView(progressBar);
        AppDialog.showDialog(updateDialog);

        // download update file locally
        File downloadFile;
        // From Android N on, the APK goes to the app cache and is later shared through
        // FileUtils.getUriForFile; older versions use external storage and a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The fixed file name means each download overwrites the previous one.
            downloadFile = new File(getCacheDir(), "hubitat-dashboard.apk");
        } else {
            downloadFile = new File(Environment.getExternalStorageDirectory(), "hubitat-dashboard.apk");
        }

        // As read here, completed false carries progress, while completed true ends the download,
        // with a negative size meaning failure.
        NetworkUtils.downloadUrlToFile(buildInfo.url, downloadFile, (downloadSize, totalSize, completed) -> {
            Context context = getContext();
            // Once the context is no longer valid, the callback ignores everything, completion
            // included, so updateFile stays unset.
            if (!Utils.isContextValid(context)) {
                return;
            }
            if (completed && downloadSize < 0) {
                log.debug("updateApp: download failed! {}", downloadFile.getAbsolutePath());
                dismissDialog();
                new AppDialog(context)
                        .messageId(R.string.update_failed)
                        .show();
            } else if (completed) {
                dismissDialog();
                // updateFile is set before installUpdate so that, if install permission must be
                // requested first, onResume and onActivityResult can retry with it.
                updateFile = downloadFile;
                installUpdate();
            } else {
                // The percentage is computed in float; for example 2,500,000 of 10,000,000 bytes
                // gives 0.25 × 100 = 25.
                int progress = (int) (((float) downloadSize / (float) totalSize) * 100f);
                log.debug("updateApp: {}/{}, {}", downloadSize, totalSize, progress);
                if (progressBar != null) {
                    progressBar.setMax(100);
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    private void installUpdate() {
        if (updateFile == null) return;
        // In lock task mode the system installer may be unable to come to the front, so lock task
        // is stopped first on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DeviceUtils.isAppInLockTaskMode(this)) {
            stopLockTask();
        }
        Intent installIntent;
        // On Android O and later without the install-unknown-apps grant, the user is sent to that
        // settings page and the method returns; REQUEST_INSTALL_APP brings the outcome back to
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            log.debug("installUpdate: requesting install permission");
            // wait for onActivityResult to restart this method
            installIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            // The package: URI points the settings page at this app's own entry.
            installIntent.setData(Uri.parse(String.format("package:%s", getPackageName())));
            startActivityForResult(installIntent, REQUEST_INSTALL_APP);
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            log.debug("installApp: installing (N+): {}", updateFile);
            // On N and later the installer receives a URI from FileUtils plus
            // FLAG_GRANT_READ_URI_PERMISSION, so it can read the file kept in this app's cache.
            Uri apkUri = FileUtils.getUriForFile(this, updateFile);
            installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            installIntent.setData(apkUri);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            log.debug("installApp: installing (OLD): {}", updateFile);
            // Before N, a file URI with the APK MIME type is opened through ACTION_VIEW.
            Uri apkUri = Uri.fromFile(updateFile);
            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            startActivity(installIntent);
            // Cleared only after the installer starts, so a failed start leaves the file for the
            // next onResume to retry.
            updateFile = null;
            UiUtils.showToast(this, R.string.download_success);
        } catch (Exception e) {
            log.error("installApp: {}, {}", updateFile, e.getMessage());
            UiUtils.showToast(this, R.string.download_failed);
        }
    }

    /**
     * setup alarms if the device screen should turn off/on at a certain time
     */
    private void setupAlwaysOnTime() {
        DashboardConfig config = DashboardConfig.getInstance();
        // DashboardConfig does the scheduling; this method only supplies the context.
        config.setupAlwaysOnTime(getContext());
    }

    /**
     * update screensaver/dim timeouts
     */
    private void updateScreensaverTimeout() {
        DashboardConfig config = DashboardConfig.getInstance();
        boolean isEnabled;
        // With the between-times preference, the screensaver is off during the on period;
        // otherwise any positive timeout enables it.
        if (config.screenOnPref == DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES) {
            // no screensaver while between the on/off times
            isEnabled = !config.isBetweenOnOffTimes && (config.screenSaverTimeout > 0);
        } else {
            isEnabled = (config.screenSaverTimeout > 0);
        }
        if (isEnabled) {
            // start screensaver timer
            if (handler == null) {
                // The handler's callback runs startScreensaver for each message, and
                // MESSAGE_SCREENSAVER is the only message sent to it.
                handler = new Handler(Looper.getMainLooper(), this::startScreensaver);
            }
            // Removing before sending makes each call restart the countdown instead of queuing
            // another message; this is how interactions and wake events postpone the screensaver.
            handler.removeMessages(MESSAGE_SCREENSAVER);

            // ensure timer is >= 10s
            long timeoutMs = Math.max(config.screenSaverTimeout, TimeUnit.SECONDS.toMillis(10));
            // The timeout is in milliseconds with a 10 s floor; a configured 5,000 ms becomes
            // 10,000 ms, while 60,000 ms is kept.
            handler.sendEmptyMessageDelayed(MESSAGE_SCREENSAVER, timeoutMs);
        } else {
            if (handler != null) {
                // When disabled, any countdown already queued is cancelled.
                handler.removeMessages(MESSAGE_SCREENSAVER);
            }
        }
    }

    private boolean startScreensaver(Message msg) {
        DashboardConfig config = DashboardConfig.getInstance();
        log.debug("startScreensaver: START SCREENSAVER! {}", config.screenSaverTimeout);
        // Launches ScreenSaverActivity with its flag set to true; the timer is not rescheduled
        // here, and onResume does that when this activity returns.
        Intent intent = ScreenSaverActivity.createIntent(this, true);
        startActivity(intent);
        // Returning false lets Handler.handleMessage run as well, which does nothing for a plain
        // Handler.
        return false;
    }

    /**
     * use this instead of startActivityForResult
     */
    public void startActivityForResult(Intent intent, ActivityResultListener listener) {
        // Only one listener is held, so a second call before the first result replaces the pending
        // callback.
        this.activityResultListener = listener;
        try {
            activityResultLauncher.launch(intent);
        } catch (Exception e) {
            log.error("startActivityForResult: Exception:{}", e.getMessage());
            // If launching throws, for example when no activity matches the intent, the listener
            // receives a failure with no data at once.
            listener.onResult(false, null);
        }
    }

    /**
     * dialog to show the next time this activity resumes
     */
    public void setDialogToDisplayOnResume(DialogToDisplay type) {
        // Overwrites any earlier pending choice, so only the last dialog set is shown on resume.
        dialogToDisplayAfterResume = type;
    }

    private void showPreviousDialog() {
        // Cleared after showing, so each queued dialog appears once even if the activity resumes
        // repeatedly.
        if (dialogToDisplayAfterResume != null) {
            log.debug("onResume: showing {}", dialogToDisplayAfterResume);
            switch (dialogToDisplayAfterResume) {
                case DIALOG_GEOFENCE:
                    DialogHelper.showGeofenceDialog(this, null);
                    break;
                case DIALOG_RADAR:
                    DialogHelper.showRadarDialog(this, null, true, null);
                    break;
                case DIALOG_SCREEN_SAVER:
                    DialogHelper.showScreenSaverDialog(this, null);
                    break;
                default:
                    log.debug("onResume: unknown dialog:{}", dialogToDisplayAfterResume);
                    break;
            }
            // only show it once
            dialogToDisplayAfterResume = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(HubitatEvents.LoginEvent event) {
        log.debug("onLoginEvent: {}, loggedIn:{}", event.isSuccess, HubitatManager.isLoggedIn());

        HubitatManager hubitatManager = HubitatManager.getInstance();
        Bundle data = new Bundle();
        data.putBoolean("success", event.isSuccess);
        data.putBoolean("cloud_mode", hubitatManager.isCloudMode());
        // Analytics logs a login event on success and a logout event otherwise, with the
        // cloud-mode flag in the payload.
        AnalyticsHelper.logEvent(this, event.isSuccess ? AnalyticsHelper.Event.EVENT_LOGIN : AnalyticsHelper.Event.EVENT_LOGOUT, data);

        // This flag reaches a fragment only when showMainScreen builds a new dashboard, which
        // happens on the switch from login to dashboard.
        showCloudModePrompt = event.isSuccess;
        refreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenOnSettingsChangedEvent(DeviceEvents.ScreenOnSettingsChangedEvent event) {
        // The schedule and the screensaver countdown both depend on screen-on settings, so both
        // are recomputed.
        setupAlwaysOnTime();
        updateScreensaverTimeout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCheckEvent(DeviceEvents.UpdateCheckEvent event) {
        // check for app update
        if (event.isError()) {
            // The error case is checked before update availability, so a failed check never shows
            // the update prompt.
            UiUtils.showSnackbar(this, R.string.update_failed, true);
        } else if (event.isUpdateAvailable) {
            promptUpdateApp(event.buildInfo);
        } else {
            UiUtils.showSnackbar(this, getString(R.string.no_update_available), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListSyncedEvent(HubitatEvents.DeviceListSyncedEvent event) {
        // Refreshing first lets a finished sync switch screens; an error id of 0 means no error.
        refreshUi();

        if (event.errorMsgId != 0) {
            UiUtils.showSnackbar(this, getString(event.errorMsgId), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDebugChangedEvent(DeviceEvents.DebugChangedEvent event) {
        // update any UI based on debugMode
        invalidateOptionsMenu();
        // invalidateOptionsMenu rebuilds the menu for the new debug mode before the main screen is
        // evaluated again.
        refreshUi();
    }

    /**
     * sent by any dialog that wants to reset the screensaver timeout
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogUserInteractionEvent(DeviceEvents.UserInteractionEvent event) {
        // Restarts the countdown from now; this also handles the events that onUserInteraction
        // posts.
        updateScreensaverTimeout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenSaverSettingsChangedEvent(DeviceEvents.ScreenSaverSettingsChangedEvent event) {
        // in case the user changed the list of "wake devices", update our list
        List<String> wakeOnDevices = DashboardConfig.getInstance().getWakeOnDeviceList();
        // All subscribers run on the main thread, so replacing the list here cannot race with
        // onDeviceUpdatedEvent reading it.
        wakeDeviceList = HubitatManager.getInstance().getDevicesByIdList(wakeOnDevices);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdatedEvent(HubitatEvents.DeviceUpdatedEvent event) {
        // if we have a device list, see if this update should wake the screen up
        if (event.update != null && wakeDeviceList != null && wakeDeviceList.size() != 0) {
            // Only updates that HubitatUtils classifies as wake events for a listed device restart
            // the countdown; a null update or an empty or missing list skips the check.
            if (HubitatUtils.isWakeEvent(wakeDeviceList, event.update)) {
                updateScreensaverTimeout();
            }
        }
    }

    /**
     * Saved by ordinal, so the declaration order matters for restored state.
     */
    public enum MainScreen {
        SCREEN_LOGIN,
        SCREEN_DASHBOARD
    }

    /**
     * Saved by constant name, so renaming a constant makes an older saved name fail valueOf.
     */
    public enum DialogToDisplay {
        DIALOG_GEOFENCE,
        DIALOG_RADAR,
        DIALOG_SCREEN_SAVER,
    }

    /**
     * Callback for startActivityForResult(Intent, ActivityResultListener); isOk is true only for
     * RESULT_OK, and data may be null.
     */
    public interface ActivityResultListener {
        void onResult(boolean isOk, Intent data);
    }

    /**
     * Implemented by the current fragment to see non-repeated key-down events before the activity;
     * returning true consumes the event.
     */
    public interface KeyEventListener {
        boolean handleKeyEvent(KeyEvent keyEvent);
    }
}
