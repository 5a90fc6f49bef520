/*
 * Shows the device dashboard as a grid, lets the user open nested folders, rearrange tiles in edit
 * mode and reach settings from a side drawer. Device lists are built on a background AsyncTask in
 * loadDevices, which reads the folder stack kept in HubitatManager.getViewFolderList(). The
 * finished list goes to DashboardAdapter, and createLayoutManager then chooses between a plain
 * grid and a spanned grid. Lifecycle callbacks register this fragment on the event bus only
 * between onResume and onPause, and sync, update and settings events trigger reloads or redraws.
 * Touch, long-press and D-pad key handlers all route through startEditing and showFolder, which
 * share the edit-mode flag, the move target and the saved scroll position.
 */
package com.norviro.hubitat.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.spannedgridlayoutmanager.SpanSize;
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager;
import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.DashboardAdapter;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.FragmentDashboardBinding;
import com.norviro.hubitat.databinding.IncludeNavDrawerBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.DragAndDropHelper;
import com.norviro.hubitat.utils.EqualSpaceItemDecoration;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatDeviceComparator;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;
import me.dkzwm.widget.srl.indicator.IIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.norviro.hubitat.utils.DeviceUtils.hasLocationPermission;
import static com.norviro.hubitat.utils.DeviceUtils.hasTouchscreenSupport;
import static com.norviro.hubitat.utils.TextUtils.equalsIgnoreCase;
import static com.norviro.hubitat.utils.TextUtils.notEmpty;
import static com.norviro.hubitat.utils.TextUtils.startsWith;
import static com.norviro.hubitat.utils.UiUtils.showSnackbar;
import static com.norviro.hubitat.utils.UiUtils.showToast;
import static com.norviro.hubitat.utils.Utils.isContextValid;
import static com.norviro.hubitat.utils.Utils.isDebugMode;
import static com.norviro.hubitat.utils.Utils.runOnMainThreadDelayed;
import static com.norviro.hubitat.utils.Utils.setDebugMode;

/**
 * Receives tile clicks, long-clicks and commands from device views, tracks the drawer's slide
 * state, and takes key events forwarded by MainActivity for D-pad navigation and moving tiles with
 * the keyboard.
 */
public class DashboardFragment extends BaseFragment implements DeviceView.DeviceListener, DrawerLayout.DrawerListener, MainActivity.KeyEventListener {
    private static final Logger log = LoggerFactory.getLogger(DashboardFragment.class);

    /**
     * Bundle keys for state kept across re-creation; the orientation key is written in
     * onSaveInstanceState, and the other three are read back in onCreateView.
     */
    public static final String EXTRA_PREV_ORIENTATION = "EXTRA_PREV_ORIENTATION";
    public static final String EXTRA_IS_CONFIG_CHANGED = "EXTRA_IS_CONFIG_CHANGED";
    private static final String EXTRA_POPUP_DEVICE_ID = "EXTRA_POPUP_DEVICE_ID";
    public static final String EXTRA_FOLDER_ID_LIST = "EXTRA_FOLDER_ID_LIST";

    /**
     * View binding created in onCreateView; every handler below touches it, so they rely on
     * onCreateView having run first.
     */
    private FragmentDashboardBinding layout;

    /**
     * Preference flag set the first time edit mode starts, so the edit-mode help dialog is shown
     * once; resetPreferences removes it so the dialog appears again.
     */
    public static final String PREF_HAS_SEEN_EDIT_DIALOG = "PREF_HAS_SEEN_EDIT_DIALOG";

    // permission request for location (used for SSID name)
    public static final int REQUEST_LOCATION_PERMISSION = 1002;
    // permission request for location after login (used for SSID name)
    public static final int REQUEST_LOCATION_PERMISSION_LOGIN = 1003;
    // permission request for radar
    public static final int REQUEST_LOCATION_PERMISSION_RADAR = 1004;

    // adapter associated with recycler view
    private DashboardAdapter adapter;
    // col span of devices displayed
    private int spanColumns;
    // previous position to scroll to
    private int scrollToPosition = -1;
    // previous offset to scroll to
    private int scrollToOffset;
    /**
     * Grid spacing decoration; its padding is updated in place by resetPreferences and
     * onReloadDevicesEvent, so it is never re-added to the recycler view.
     */
    private EqualSpaceItemDecoration itemDecoration;
    /**
     * Makes the drawer peek happen once per fragment instance; resetPreferences clears it so the
     * next onResume peeks again.
     */
    private boolean hasSeenNavDrawer;
    // true if SpannedGridLayoutManager is used, false if GridLayoutManager, null if not created yet
    private Boolean isSpannedLayout;
    /**
     * At most one of these two managers is non-null after createLayoutManager runs; showFolder and
     * onPostExecute pick whichever one exists.
     */
    private GridLayoutManager gridLayoutManager;
    private SpannedGridLayoutManager spannedGridLayoutManager;
    // flag indicating we're in the process of changing device orientation (i.e. portrait -> landscape)
    private boolean isDeviceRotated;
    // ID of device with onScreenPopup showing (i.e. openApp, openVideo, etc)
    private String popupDeviceId;
    // drag and drop support in edit mode
    private ItemTouchHelper itemTouchHelper;
    // true if editing, i.e. dragging, moving, hiding, etc
    private boolean isEditMode;
    // task to load devices
    private AsyncTask<HubitatDevice, Void, List<HubitatDevice>> loadTask;
    // indicates we're starting after login
    private boolean isInitialLogin;
    /**
     * Last image location handed to Glide; loadBackgroundImage compares against it so an unchanged
     * location is not reloaded.
     */
    private String backgroundImage;
    private String backgroundImageDeviceId;
    // device being focused
    private DeviceView focusedDevice;
    // hold the device we're moving via keyboard
    private DeviceView moveDevice;

    /**
     * Message code for the auto-return-home timer that onUserInteractionEvent schedules and
     * handleMessage handles.
     */
    private static final int MESSAGE_RETURN_HOME = 2666;
    /**
     * Created lazily by the first user-interaction event; onPause removes any pending message so
     * the timer never fires while paused.
     */
    private Handler handler;
    /**
     * Three states: true when fully open, false when shut, and null while sliding; onBackPressed
     * reads null as "in motion" and leaves the press to the activity.
     */
    private Boolean isDrawerOpen = false;

    /**
     * Restores rotation state and the folder stack, inflates the layout, and wires the recycler
     * view, pull-to-refresh header, scroll button and drawer before any devices are loaded.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        HubitatManager manager = HubitatManager.getInstance();

        // Only present when the fragment is re-created; a fresh start leaves isDeviceRotated false
        // and popupDeviceId null.
        if (savedInstanceState != null) {
            // orientation of device changed
            isDeviceRotated = savedInstanceState.getBoolean(EXTRA_IS_CONFIG_CHANGED);
            popupDeviceId = savedInstanceState.getString(EXTRA_POPUP_DEVICE_ID);

            // Folders are saved as ids and rebuilt by lookup, and an id the manager no longer
            // knows is dropped; an empty or absent saved list leaves the manager's current stack
            // untouched.
            List<String> bundleFolderIdList = savedInstanceState.getStringArrayList(EXTRA_FOLDER_ID_LIST);
            if (bundleFolderIdList != null && bundleFolderIdList.size() > 0) {
                manager.getViewFolderList().clear();
                for (String folderId : bundleFolderIdList) {
                    HubitatDevice folderDevice = manager.getDeviceById(folderId);
                    if (folderDevice != null) {
                        manager.getViewFolderList().add(folderDevice);
                    }
                }
            }

            log.debug("onCreateView: isConfigChanged:{}, popupDeviceId:{}", isDeviceRotated, popupDeviceId);
        }

        layout = FragmentDashboardBinding.inflate(inflater);
        layout.emptyLayout.titleText.setText(R.string.no_devices);

        // setup recycler view
        DashboardConfig prefs = DashboardConfig.getInstance();

        // update item/column sizes based on device orientation
        prefs.updateItemSize();

        // The dashboard's size does not depend on its contents, so the recycler view can skip a
        // full relayout when items change.
        layout.recyclerView.setHasFixedSize(true);
        itemDecoration = new EqualSpaceItemDecoration(prefs.getItemPadding());
        layout.recyclerView.addItemDecoration(itemDecoration);
        // Hides the scroll-to-bottom button once scrolling stops at the end;
        // canScrollVertically(1) returning false means nothing more is below.
        layout.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    layout.fab.setVisibility(View.GONE);
                }
            }
        });
        // The adapter is still null at this point, so this returns at its first check; the real
        // layout manager is built when loadDevices finishes.
        createLayoutManager(false);
        // This fragment is the adapter's listener, so tile clicks arrive in handleDeviceClicked
        // and handleDeviceLongClicked.
        adapter = new DashboardAdapter(getContext());
        adapter.setListener(this);

        // init refresh layout
        {
            ClassicHeader header = new ClassicHeader<>(getContext());
            header.setTitleTextColor(Color.WHITE);
            layout.refreshLayout.setHeaderView(header);
            layout.refreshLayout.setRatioOfHeaderToRefresh(2f);
            layout.refreshLayout.setResistanceOfHeader(2f);
            layout.refreshLayout.setDurationToClose(350);
            // A release that has not pulled past the header's own height closes at once without
            // syncing; for example, with an 80px header, a pull to 60px is dropped and a pull to
            // 120px starts a sync.
            layout.refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
                @Override
                public void onRefreshing() {
                    super.onRefreshing();
                    IIndicator indicator = layout.refreshLayout.getIndicator();
                    float headerHeight = indicator.getHeaderHeight();
                    float currentPos = indicator.getCurrentPos();
                    if (currentPos <= headerHeight) {
                        layout.refreshLayout.refreshComplete();
                    } else {
                        log.debug("onRefreshing: pull-to-refresh started");
                        // The spinner stays until a DeviceListSyncedEvent or ReloadDevicesEvent
                        // arrives, since both handlers call refreshComplete.
                        manager.syncDevices(true);
                    }
                }
            });
        }

        layout.fab.setOnClickListener(v -> scrollToBottom());

        // Drawer items are built now and rebuilt later by several event handlers, because
        // setupNavigationDrawer clears and re-adds every item.
        setupNavigationDrawer();

        // Shows the empty-state view right away, since the adapter has no devices until the first
        // load completes.
        refreshUi();

        setHasOptionsMenu(true);

        return layout.getRoot();
    }

    /**
     * Registers for events, starts a device load, configures the activity chrome, and replays work
     * that a rotation or a first login left pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        // Registration is paired with the unregister call in onPause, so bus events reach this
        // fragment only while it is resumed.
        EventBusHelper.register(this);
        loadDevices();

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.hideActionBar();
            mainActivity.getDrawerLayout().addDrawerListener(this);
        }

        // The flag comes from setInitialLogin and is consumed once; the cloud-mode offer is made
        // only when a cloud token is present.
        if (isInitialLogin) {
            isInitialLogin = false;
            if (notEmpty(HubitatManager.getCloudToken())) {
                // this is the first time a user logged in, we can potentially switch them to cloud mode
                // leave some time so progress dialog can be dismissed
                runOnMainThreadDelayed(() -> {
                    // The check is repeated inside the delayed block because the fragment may have
                    // been detached during the one-second wait.
                    Context context = getContext();
                    if (!isContextValid(context)) return;
                    // With permission already granted the SSID is read at once; otherwise the
                    // dialog asks first, and on OK the permission request returns through
                    // onRequestPermissionsResult with the login code, which calls fetchSSID.
                    if (hasLocationPermission(context)) {
                        fetchSSID();
                    } else {
                        AppDialog appDialog = new AppDialog(context);
                        appDialog.titleId(R.string.enable_cloud_mode).
                                messageId(R.string.enable_cloud_mode_desc).iconId(R.drawable.icon_cloud)
                                .okButtonId(R.string.ok)
                                .cancelButtonId(R.string.cancel)
                                .listener(confirmed -> {
                                    // requestPermissions is only valid on a fragment attached to
                                    // its activity, hence the isAdded check after the dialog
                                    // closes.
                                    if (confirmed && isContextValid(context) && isAdded()) {
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION_LOGIN);
                                    }
                                }).show();
                    }
                }, 1000);
            }
        }

        // give user just enough peek to open navigation drawer
        peekNavDrawer();

        // isDeviceRotated is true only when the saved bundle recorded a configuration change, so a
        // return from the background does not reopen the popup.
        HubitatManager manager = HubitatManager.getInstance();
        // device orientation changed - show popup again, if necessary
        if (isDeviceRotated && popupDeviceId != null) {
            HubitatDevice device = manager.getDeviceById(popupDeviceId);
            if (device != null) {
                // device onScreenPopup was open - lets show it again
                handleDeviceClicked(device);
            }
        }

        loadBackgroundImage();
    }

    /**
     * Leaves a clean state for the next resume: events off, spinner and edit mode closed, adapter
     * detached, timers cancelled, drawer listener removed.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);

        isDeviceRotated = false;
        // if 'refresh' is visible - rotating orientation of device will make 'refresh layout' stick around
        // after resuming activity. this will ensure the spinner is hidden
        layout.refreshLayout.refreshComplete();

        // Ending edit mode here detaches the drag helper and unlocks the drawer before the
        // fragment goes away.
        startEditing(false);

        // see "resetPreferences" notes
        layout.recyclerView.setAdapter(null);
        isSpannedLayout = null;

        if (handler != null) handler.removeCallbacksAndMessages(null);

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.getDrawerLayout().removeDrawerListener(this);
        }
    }

    /**
     * Maps the slide offset to the three-state flag; for example, 0.0 gives false, 1.0 gives true
     * and 0.4 gives null.
     */
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        if (slideOffset == 0.0f) {
            // drawer is shut
            isDrawerOpen = false;
        } else if (slideOffset == 1.0) {
            // drawer is open
            isDrawerOpen = true;
        } else {
            isDrawerOpen = null;
        }
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        isDrawerOpen = true;
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        isDrawerOpen = false;
        // scroll to top - if drawer is re-opened from previous time, let's start at the top again
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // Resets the drawer's scroll position so the next opening starts at the first item.
            mainActivity.getNavDrawerLayout().scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    // this activity can be re-created on rotation, but we want to retain some information
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(EXTRA_PREV_ORIENTATION, getResources().getConfiguration().orientation);
        outState.putString(EXTRA_POPUP_DEVICE_ID, popupDeviceId);

        // Device objects are not put in the bundle; only their ids are saved, and onCreateView
        // looks them up again in the manager.
        ArrayList<String> bundleFolderIdList = new ArrayList<>();
        List<HubitatDevice> manageFolderList = HubitatManager.getInstance().getViewFolderList();
        for (HubitatDevice folderDevice : manageFolderList) {
            bundleFolderIdList.add(folderDevice.id);
        }
        outState.putStringArrayList(EXTRA_FOLDER_ID_LIST, bundleFolderIdList);

        // figure out if this is a 'configuration change' or an 'app going to background'
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // isChangingConfigurations is true during a rotation and false when the app goes to
            // the background, and onResume uses it to decide whether to reopen a popup.
            outState.putBoolean(EXTRA_IS_CONFIG_CHANGED, activity.isChangingConfigurations());
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dashboard, menu);

        menu.findItem(R.id.action_add).setOnMenuItemClickListener(item -> {
            DialogHelper.showAddDeviceDialog(getContext());
            return true;
        });

        menu.findItem(R.id.action_done).setOnMenuItemClickListener(item -> {
            startEditing(false);
            return true;
        });
    }

    // give user a subtle peek into the navigation drawer so they know it's there
    private void peekNavDrawer() {
        // Peeks once; if the activity is not available yet, the flag stays false and the next
        // onResume tries again.
        if (!hasSeenNavDrawer) {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.peekDrawer();
                hasSeenNavDrawer = true;
            }
        }
    }

    /**
     * Scrolls to the last adapter index and hides the button at once, without waiting for the
     * scroll listener to notice the end.
     */
    private void scrollToBottom() {
        layout.recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        layout.fab.setVisibility(View.GONE);
    }

    /**
     * Initialize or re-initialize layout manager
     * This will be called in the following scenarios:
     * - app is resumed (create empty one if needed)
     * - preferences updated
     * - new devices refreshed
     * - screen rotated
     */
    private void createLayoutManager(boolean force) {
        // Chooses a spanned grid when any tile is taller than one row and a plain grid otherwise,
        // and skips the rebuild when neither the column count nor that choice has changed; force
        // skips that check.
        if (adapter == null) {
            // adapter is not created yet
            return;
        }

        final DashboardConfig prefs = DashboardConfig.getInstance();

        // check if any devices have row span > 1
        boolean hasSpannedRow = false;
        // The scan stops at the first tile whose row span is above 1, since a single tall tile is
        // enough to need the spanned manager.
        for (HubitatDevice device : adapter.getDeviceList()) {
            if (device.getRowSpan() > 1) {
                hasSpannedRow = true;
                break;
            }
        }
        // For example, with 4 columns before and after, no tall tiles, and a plain grid in place,
        // nothing is rebuilt; changing to 5 columns or adding one 2-row tile triggers a rebuild.
        if (isSpannedLayout != null
                && spanColumns == prefs.colSpan
                && isSpannedLayout == hasSpannedRow
                && !force) {
            // don't re-create layout manager if col span hasn't changed, and device row span type didn't change
            return;
        }

        spanColumns = prefs.colSpan;

        if (hasSpannedRow) {
            // has mix of devices with 1 row span and 1+ row span - use SpannedGridLayoutManager
            spannedGridLayoutManager = new SpannedGridLayoutManager(
                    SpannedGridLayoutManager.Orientation.VERTICAL,
                    prefs.colSpan);
            spannedGridLayoutManager.setItemOrderIsStable(true);
            // Widths are capped at the grid's column count, so a 6-wide tile in a 4-column grid
            // gets 4; section dividers get a fixed 30dp height, and a position with no device gets
            // 1x1.
            spannedGridLayoutManager.setSpanSizeLookup(new SpannedGridLayoutManager.SpanSizeLookup(position -> {
                HubitatDevice device = adapter.getDevice(position);
                if (device != null) {
                    int colSpan = Math.min(device.getColSpan(), prefs.colSpan);
                    int rowSpan = device.getRowSpan();
                    if (device.getDeviceType() == DeviceType.TYPE_SECTION) {
                        // for section dividers - pass a fixed pixel size
                        return new SpanSize(colSpan, rowSpan, UiUtils.dpToPx(getContext(), 30));
                    } else {
                        return new SpanSize(colSpan, rowSpan, null);
                    }
                }
                return new SpanSize(1, 1, null);
            }));
            // The other manager is nulled so later code that checks which one exists picks the one
            // actually attached.
            layout.recyclerView.setLayoutManager(spannedGridLayoutManager);
            isSpannedLayout = true;
            gridLayoutManager = null;
        } else {
            // all devices are row span 1 - use regular GridLayoutManager
            gridLayoutManager = new GridLayoutManager(getContext(), prefs.colSpan);
            // Same width cap as the spanned lookup, without row spans, since every tile here is
            // one row tall.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    HubitatDevice device = adapter.getDevice(position);
                    if (device != null) {
                        return Math.min(device.getColSpan(), prefs.colSpan);
                    }
                    return 1;
                }
            });
            layout.recyclerView.setLayoutManager(gridLayoutManager);
            isSpannedLayout = false;
            spannedGridLayoutManager = null;
        }

        // The adapter is attached after the manager, which also reattaches it after onPause set it
        // to null.
        layout.recyclerView.setAdapter(adapter);
    }

    /** start/stop editing devices - rearranging order and hiding them */
    public void startEditing(boolean startEditing) {
        MainActivity mainActivity = getMainActivity();
        // Without an activity nothing changes, and isEditMode keeps its old value.
        if (mainActivity == null) return;

        // Repeated calls with the same value do nothing, so onPause and the back and key handlers
        // can call this freely.
        if (isEditMode == startEditing) return;

        isEditMode = startEditing;
        adapter.setEditMode(startEditing);
        // Pull-to-refresh is disabled while editing, so a downward drag moves tiles instead of
        // starting a sync.
        layout.refreshLayout.setEnabled(!isEditMode);
        log.debug("startEditing: {}", startEditing);

        if (startEditing) {
            // update title
            setTitle();
            // configure drag and drop support
            DragAndDropHelper callback = new DragAndDropHelper(this.adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(layout.recyclerView);
            mainActivity.showActionBar();
            mainActivity.lockNavDrawer(true);

            // on first time editing - show helper dialog
            if (!PreferenceUtils.getPreferenceBool(PREF_HAS_SEEN_EDIT_DIALOG)) {
                PreferenceUtils.setPreference(PREF_HAS_SEEN_EDIT_DIALOG, true);
                AppDialog dialog = new AppDialog(getContext());
                dialog.titleId(R.string.edit_mode)
                        .messageId(R.string.rearrange_msg).show();
            }
        } else {
            // update title
            setTitle();
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            itemTouchHelper = null;
            // Clearing the move target stops the arrow keys from moving tiles once editing ends.
            moveDevice = null;
            mainActivity.hideActionBar();
            mainActivity.lockNavDrawer(false);
            // also refresh items in case any were hidden or moved
            loadDevices();
        }

        mainActivity.invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    private void setTitle() {
        int titleId;
        // The edit-mode title takes priority over the test-mode title.
        if (isEditMode) {
            titleId = R.string.edit_mode;
        } else {
            titleId = HubitatManager.isTestMode() ? R.string.test_mode : R.string.app_name;
        }
        getActivity().setTitle(titleId);
    }

    /**
     * A folder argument opens that folder; null goes up one level. The stack lives in the manager,
     * so loadDevices always reads the current top.
     */
    private void showFolder(HubitatDevice deviceFolder) {
        List<HubitatDevice> viewFolderList = HubitatManager.getInstance().getViewFolderList();

        if (deviceFolder != null) {
            // if "always show custom listView is enabled" - open custom listView dialog
            if (deviceFolder.getAttributeBoolean("hd-showListView")) {
                DialogHelper.showFolderListView(getContext(), deviceFolder);
                return;
            }
            viewFolderList.add(deviceFolder);

            // remember current scroll position (of parent folder)
            if (gridLayoutManager != null) {
                scrollToPosition = gridLayoutManager.findFirstVisibleItemPosition();
            } else {
                scrollToPosition = spannedGridLayoutManager.getFirstVisiblePosition();
            }
            View child = layout.recyclerView.getChildAt(0);
            // remember where in top device view
            scrollToOffset = child != null ? child.getTop() - layout.recyclerView.getPaddingTop() : 0;
        } else {
            // return "home" - remove last folder
            if (viewFolderList.size() > 0) {
                viewFolderList.remove(viewFolderList.size() - 1);
            }
        }

        loadDevices();
    }

    @Override
    public void refreshUi() {
        // With no tiles, shows a spinner and "loading" while a sync runs and the logo and "no
        // devices" otherwise; the grid background colour is applied in every case.
        boolean isEmpty = adapter.getItemCount() == 0;
        layout.emptyLayout.getRoot().setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (isEmpty) {
            boolean isSyncing = HubitatManager.getInstance().isSyncing();
            layout.emptyLayout.logo.setVisibility(isSyncing ? View.GONE : View.VISIBLE);
            layout.emptyLayout.loginProgressBar.setVisibility(isSyncing ? View.VISIBLE : View.GONE);
            layout.emptyLayout.titleText.setText(isSyncing ? R.string.loading : R.string.no_devices);
        }
        @ColorInt int backgroundColor = DashboardConfig.getInstance().getGridColor();
        layout.backgroundLayout.setBackgroundColor(backgroundColor);
    }

    @Override
    public void handleDeviceClicked(HubitatDevice device) {
        // In edit mode a tap opens the edit dialog, unless a keyboard move is in progress, in
        // which case it is ignored.
        if (isEditMode) {
            // if a device is being moved, ignore click
            if (moveDevice != null) {
                log.debug("handleDeviceClicked: ignore move: {}", moveDevice.getDevice().getName());
                return;
            }
            DialogHelper.showEditDialog(getContext(), device, null);
            return;
        }

        DashboardConfig prefs = DashboardConfig.getInstance();
        // The type comes from the dashboard settings, so it can differ from the type stored on the
        // device.
        DeviceType deviceType = prefs.getDeviceType(device);
        // Cleared first so only the popup types below record an id to reopen after rotation.
        popupDeviceId = null;
        switch (deviceType) {
            case TYPE_FOLDER:
                // The folder opens only after the PIN dialog reports confirmation.
                DialogHelper.showPinDialog(getContext(), device, false, confirm -> {
                    if (confirm) {
                        showFolder(device);
                    }
                });
                break;
            case TYPE_EXIT_FOLDER:
                showFolder(null);
                break;
            // Section dividers open the edit dialog even outside edit mode.
            case TYPE_SECTION:
                DialogHelper.showEditDialog(getContext(), device, null);
                break;
            case TYPE_EMPTY:
                break;
            case TYPE_APPURL:
                DialogHelper.showPinDialog(getContext(), device, false, confirm -> {
                    if (confirm) {
                        DialogHelper.openShortcut(getContext(), device);
                    }
                });
                break;
            // These types record the popup's device and then fall through to the shared click
            // handling in default.
            case TYPE_IMAGEVIEW:
            case TYPE_IMAGE_CAPTURE:
            case TYPE_LIFE360:
            case TYPE_MUSICPLAYER:
            case TYPE_SPEAKER:
            case TYPE_RADAR:
            case TYPE_VIDEO:
            case TYPE_CALENDAR:
            case TYPE_GAMETIME_SCHEDULE:
                // remember which device onScreenPopup is showing so it can be shown again
                // if the activity and fragments are re-created (i.e. orientation change)
                popupDeviceId = device.id;
                // fall through
            default: {
                // check user preferences for a specific click action
                DashboardConfig.PrefClickAction clickAction = prefs.getClickPref();
                boolean promptUser = false;
                // ACTION_PROMPT_SOME asks before every type except switches, lights and boolean
                // variables; ACTION_READ_ONLY shows a notice and returns before any command is
                // sent.
                switch (clickAction) {
                    case ACTION_PROMPT_ALL:
                        // prompt for all device types
                        promptUser = true;
                        break;
                    case ACTION_PROMPT_SOME:
                        // prompt for all device types except switches/lights
                        switch (deviceType) {
                            case TYPE_SWITCH:
                            case TYPE_LIGHT:
                            case TYPE_LIGHT_DIMMABLE:
                            case TYPE_LIGHT_DIMMABLE_COLOR:
                            case TYPE_VARIABLE_BOOLEAN:
                                break;
                            default:
                                promptUser = true;
                                break;
                        }
                        break;
                    case ACTION_READ_ONLY: {
                        showSnackbar(getContext(), R.string.read_only_mode, true);
                        return;
                    }
                }

                // The callback clears the popup id, so a rotation after the popup has finished
                // does not reopen it.
                HubitatUtils.handleDeviceClicked(getContext(), device, promptUser, success -> popupDeviceId = null);
                break;
            }
        }
    }

    @Override
    public void handleDeviceLongClicked(HubitatDevice device) {
        // Without a touchscreen, a long press in edit mode picks the focused tile for arrow-key
        // moving; touch devices drag instead. Either way nothing else happens in edit mode.
        if (isEditMode) {
            if (!hasTouchscreenSupport(getContext())) {
                if (focusedDevice != null) {
                    // set this device for moving
                    log.debug("handleDeviceLongClicked: {}", focusedDevice.getDevice().getName());
                    moveDevice = focusedDevice;
                    UiUtils.showToast(getContext(), R.string.move_mode_enabled);
                }
            }
            return;
        }

        Context context = getContext();
        DashboardConfig prefs = DashboardConfig.getInstance();

        DeviceType deviceType = prefs.getDeviceType(device);
        boolean isVirtualDevice = device.isVirtualDevice();
        // Ids with this prefix mark copies of devices; these get the device options dialog even
        // when virtual.
        boolean isSynthetic = startsWith(device.id, "ID_DEVICE_COPY");

        // The guard avoids serialising the device to JSON when debug logging is off.
        if (log.isDebugEnabled()) log.debug("handleDeviceLongClicked: {}, {}", deviceType, GsonHelper.toJson(device));
        switch (deviceType) {
            // A folder shows group options only if it holds more than one item, every counted item
            // has a toggle command, and at least two items are counted; for example, two lights
            // and an exit tile qualify, while a light and an item with no toggle command do not.
            case TYPE_FOLDER: {
                // check if any devices are friendly (aka supports 'on'/'off')
                List<HubitatDevice> folderDevices = device.getFolderDevices();
                // only folders with multiple items should show options
                boolean canShowOptions = folderDevices.size() > 1;
                if (canShowOptions) {
                    int friendlyCount = 0;
                    for (HubitatDevice folderDevice : folderDevices) {
                        DeviceType deviceTypeFolder = prefs.getDeviceType(folderDevice);
                        switch (deviceTypeFolder) {
                            case TYPE_EXIT_FOLDER:
                            case TYPE_EMPTY:
                            case TYPE_SECTION:
                                // skip
                                break;
                            default: {
                                // check if folder has a friendly command for this device type
                                if (device.getToggleCommand(deviceTypeFolder, true) != null) {
                                    friendlyCount++;
                                } else {
                                    // as soon as we come across a non-friendly device, we'll show the 'edit' dialog
                                    canShowOptions = false;
                                }
                                break;
                            }
                        }
                        if (!canShowOptions) {
                            break;
                        }
                    }
                    // only show device options if we have 2 or more devices that are "friendly"
                    canShowOptions = canShowOptions && friendlyCount > 1;
                }

                // The break is reached only when options are shown; otherwise control falls
                // through into default, and the folder is treated like any other device.
                if (canShowOptions) {
                    DialogHelper.showDeviceOptionsFolder(context, device);
                    break;
                }
            }
            default: {
                // Virtual devices belong to this app and open its edit dialog, behind the edit PIN
                // when one is set; other devices, copies included, get the device options dialog.
                if (isVirtualDevice && !isSynthetic) {
                    // edit internal to this app
                    if (prefs.hasEditPin()) {
                        DialogHelper.showPinConfirmation(context, prefs.getEditPin(), confirm -> {
                            if (confirm) {
                                DialogHelper.showEditDialog(context, device, null);
                            }
                        });
                    } else {
                        DialogHelper.showEditDialog(context, device, null);
                    }
                } else {
                    DialogHelper.showDeviceOptions(context, device, null);
                }
                break;
            }
        }
    }

    @Override
    public void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand command) {
        HubitatUtils.sendDeviceCommand(getContext(), device, command, null);
    }

    @Override
    public boolean isEnabled(HubitatDevice device) {
        // Every tile is disabled in edit mode, whatever the device.
        return !isEditMode;
    }

    /**
     * Builds the tile list for the current folder level on a background thread and applies it on
     * the main thread; a newer call cancels a running task so a stale list is never shown.
     */
    public void loadDevices() {
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                // onPostExecute checks isCancelled, so a cancelled task's result is thrown away
                // even if its background work already finished.
                loadTask.cancel(true);
            }
        }
        loadTask = new AsyncTask<HubitatDevice, Void, List<HubitatDevice>>() {
            @Override
            protected List<HubitatDevice> doInBackground(HubitatDevice... params) {
                List<HubitatDevice> updatedList;

                DashboardConfig prefs = DashboardConfig.getInstance();
                // params[0] is the top of the folder stack, or null for the root level.
                HubitatDevice folderDevice = params[0];
                if (folderDevice != null) {
                    // load folder devices
                    List<String> folderIdList = folderDevice.getFolderDeviceIdList();
                    updatedList = HubitatManager.getInstance().getDevicesByIdList(folderIdList);

                    // add "exit" tile to custom folder
                    int exitPosition = 0;
                    int exitIndex = folderIdList.indexOf("ID_EXIT_FOLDER");
                    if (exitIndex >= 0) {
                        exitPosition = exitIndex;
                        if (exitPosition > updatedList.size()) {
                            exitPosition = updatedList.size();
                        }
                    }
                    HubitatDevice device = new HubitatDevice("ID_EXIT_FOLDER");
                    // The exit tile is labelled with the folder's name.
                    device.name = device.label = folderDevice.getName();
                    updatedList.add(exitPosition, device);
                } else {
                    // load all devices
                    updatedList = HubitatManager.getInstance().getDeviceList();

                    // hide hidden devices and reset some state
                    {
                        // Hidden devices are dropped, and each remaining one has its
                        // recently-changed and updating flags reset, so old highlights do not
                        // carry over into the new list.
                        Iterator<HubitatDevice> iterator = updatedList.iterator();
                        while (iterator.hasNext()) {
                            HubitatDevice device = iterator.next();
                            if (prefs.isDeviceHidden(device.id)) {
                                iterator.remove();
                            } else {
                                device.isRecentlyChanged = false;
                                device.setUpdating(false);
                            }
                        }
                    }

                    // room dividers show only while sorted by room
                    removeRoomDividers(updatedList);

                    // sort devices
                    try {
                        // A comparator that throws leaves the list in whatever order it reached;
                        // the error is logged and the list is still returned.
                        switch (prefs.sortOrderPref) {
                            case SORT_CUSTOM:
                                Collections.sort(updatedList, HubitatDeviceComparator::sortByCustom);
                                break;
                            case SORT_NAME:
                                Collections.sort(updatedList, HubitatDeviceComparator::sortByName);
                                break;
                            case SORT_TYPE:
                                Collections.sort(updatedList, HubitatDeviceComparator::sortByType);
                                break;
                            case SORT_ROOM_ASC:
                                Collections.sort(updatedList, HubitatDeviceComparator::sortByRoom);
                                // Dividers are inserted only after sorting by room, since they
                                // depend on neighbouring tiles sharing a room.
                                addRoomDividers(updatedList);
                                break;
                            case SORT_RECENT:
                                // last changed first
                                Collections.sort(updatedList, HubitatDeviceComparator::sortByDate);
                                break;
                        }
                    } catch (Exception ex) {
                        log.error("doInBackground: Exception: {}", ex.getMessage());
                    }
                    log.trace("doInBackground: sorting {} devices by order: {}", updatedList.size(), prefs.sortOrderPref);
                }
                return updatedList;
            }

            // Only dividers whose id has the room prefix are removed; sections the user created
            // stay in place.
            private void removeRoomDividers(List<HubitatDevice> updatedList) {
                // make sure ROOM devices are removed
                Iterator<HubitatDevice> iterator = updatedList.iterator();
                while (iterator.hasNext()) {
                    HubitatDevice device = iterator.next();
                    if (device.getDeviceType() == DeviceType.TYPE_SECTION && startsWith(device.id, "ID_SECTION-ROOM-")) {
                        log.debug("addRoomDividers: removing ROOM:{}", device.getName());
                        iterator.remove();
                    }
                }
            }

            // Inserts a divider before each run of devices in the same room; for example, [A
            // kitchen, B kitchen, C office] becomes [Kitchen, A, B, Office, C].
            private void addRoomDividers(List<HubitatDevice> updatedList) {
                // add ROOM dividers
                for (int i = 0; i < updatedList.size(); i++) {
                    HubitatDevice device = updatedList.get(i);
                    if (!notEmpty(device.room)) {
                        // sorted by room - and as soon as we come across a device without a room, we're done adding dividers
                        break;
                    }

                    // check if we need to add a room divider
                    boolean addDivider = i == 0;
                    if (i > 0) {
                        HubitatDevice prevDevice = updatedList.get(i - 1);
                        // Skips when the tile above is already a section, such as a divider just
                        // inserted or a section the user placed there.
                        if (prevDevice.getDeviceType() == DeviceType.TYPE_SECTION) {
                            // OK - previous device is a section, so no need to add it
                            continue;
                        }
                        // Rooms are compared ignoring case, so "Kitchen" and "kitchen" share one
                        // divider, which is labelled with the first device's spelling.
                        addDivider = !equalsIgnoreCase(device.room, prevDevice.room);
                    }

                    if (addDivider) {
                        log.debug("addRoomDividers: ADDING ROOM:{} at {}", device.room, i);
                        HubitatDevice roomDividerDevice = new HubitatDevice("ID_SECTION-ROOM-" + device.room);
                        roomDividerDevice.label = roomDividerDevice.name = device.room;
                        updatedList.add(i, roomDividerDevice);
                        // The divider is also registered with the manager, so lookups by id can
                        // find it.
                        HubitatManager.getInstance().addDevice(roomDividerDevice, false);
                        // increment i since we just added a divider
                        i++;
                    }
                }
            }

            @Override
            protected void onPostExecute(List<HubitatDevice> updatedList) {
                if (isCancelled()) {
                    return;
                }

                // The list is set before createLayoutManager, because the choice of layout depends
                // on the new tiles' row spans.
                adapter.setDeviceList(updatedList);

                createLayoutManager(false);

                refreshUi();

                // The saved scroll is restored only back at the root and only once, because it is
                // reset to -1 afterwards; the spanned manager restores the position without the
                // offset.
                if (scrollToPosition >= 0 && HubitatManager.getInstance().getViewFolderList().size() == 0) {
                    log.debug("onPostExecute: scroll to pos:{}, offset:{}", scrollToPosition, scrollToOffset);
                    if (gridLayoutManager != null) {
                        gridLayoutManager.scrollToPositionWithOffset(scrollToPosition, scrollToOffset);
                    } else {
                        spannedGridLayoutManager.scrollToPosition(scrollToPosition);
                    }
                    // reset
                    scrollToPosition = -1;
                }
            }
        };

        List<HubitatDevice> viewFolderList = HubitatManager.getInstance().getViewFolderList();
        // The last entry in the stack is the folder currently shown.
        HubitatDevice topFolderDevice = viewFolderList.size() > 0 ? viewFolderList.get(viewFolderList.size() - 1) : null;
        loadTask.execute(topFolderDevice);
    }

    /**
     * called when back button is pressed
     *
     * @return true if the back press was handled, false otherwise (i.e. pass control to Activity)
     */
    @Override
    public boolean onBackPressed() {
        // With a keyboard move in progress, back ends edit mode at once.
        if (isEditMode && moveDevice != null) {
            // on back button, stop moving devices
            startEditing(false);
            return true;
        } else {
            List<HubitatDevice> viewFolderList = HubitatManager.getInstance().getViewFolderList();
            // Only touchscreen devices go up a folder level with back; other devices leave the
            // folder through its exit tile.
            if (viewFolderList.size() > 0 && hasTouchscreenSupport(getContext())) {
                // return "home" - remove last folder
                showFolder(null);
                return true;
            }
        }

        if (isEditMode) {
            // on back button, end "edit" mode
            startEditing(false);
            return true;
        }

        // if drawer is currently opening/closing - just let user press back button again.
        if (isDrawerOpen == null) {
            return false;
        }

        // When the drawer is shut, back opens it and is consumed; when it is open, the press goes
        // to the activity.
        if (!isDrawerOpen) {
            // open navigation drawer if user presses back button again
            openNavDrawer();
            return true;
        } else {
            return false;
        }
    }

    public void closeNavDrawer() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) return;
        mainActivity.closeDrawer();
    }

    public void openNavDrawer() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) return;
        mainActivity.openDrawer();

        // give focus to the "main" area of the drawer after it opens
        IncludeNavDrawerBinding navDrawerLayout = mainActivity.getNavDrawerLayout();
        // The 500ms delay lets the opening drawer settle before focus moves into it for D-pad
        // users.
        navDrawerLayout.mainLayout.postDelayed(() -> {
            navDrawerLayout.mainLayout.requestFocus();
        }, 500);
    }

    public boolean isNavDrawerOpen() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) return false;
        return mainActivity.isDrawerOpen();
    }

    /**
     * Clears and rebuilds every drawer item, so values such as the sort label and theme reflect
     * the settings at the time of each call; event handlers call this again after settings change.
     */
    public void setupNavigationDrawer() {
        Context context = getContext();
        if (!isContextValid(context)) return;

        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) return;
        IncludeNavDrawerBinding navDrawerLayout = mainActivity.getNavDrawerLayout();
        DashboardConfig prefs = DashboardConfig.getInstance();

        boolean isLandscape = UiUtils.isLandscape(context);

        // configure logo; reduce logo size in landscape mode
        navDrawerLayout.logo.getLayoutParams().height = (int) UiUtils.dpToPx(context, isLandscape ? 50 : 100);

        LinearLayout mainLayout = navDrawerLayout.mainLayout;
        mainLayout.removeAllViews();

        // devices without touchscreen get an 'add device' item
        if (!hasTouchscreenSupport(context)) {
            new SettingView()
                    .labelId(R.string.add_device)
                    .iconId(R.drawable.icon_edit)
                    .listener(() -> {
                        closeNavDrawer();
                        // require PIN if one is set
                        if (prefs.hasEditPin()) {
                            DialogHelper.showPinConfirmation(getContext(), prefs.getEditPin(), confirm -> {
                                if (confirm) {
                                    DialogHelper.showAddDeviceDialog(getContext());
                                }
                            });
                        } else {
                            DialogHelper.showAddDeviceDialog(getContext());
                        }
                    })
                    .add(mainLayout);
        }

        new SettingView()
                .labelId(R.string.edit_mode)
                .iconId(R.drawable.icon_edit)
                .listener(() -> {
                    closeNavDrawer();
                    // require PIN if one is set
                    if (prefs.hasEditPin()) {
                        DialogHelper.showPinConfirmation(getContext(), prefs.getEditPin(), confirm -> {
                            if (confirm) {
                                startEditing(true);
                            }
                        });
                    } else {
                        startEditing(true);
                    }
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.sort_option)
                .value(prefs.sortOrderPref.text)
                .iconId(R.drawable.icon_sort)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showSortDialog(getContext());
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.themes)
                .value(prefs.themePref.text)
                .iconId(R.drawable.icon_color)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showThemeDialog(getContext(), true);
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.display_options)
                .iconId(R.drawable.device_image)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showDisplayOptionsDialog(getContext(), null);
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.security)
                .iconId(R.drawable.device_lock_locked)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showSecurityDialog(getContext(), null);
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.more_settings)
                .iconId(R.drawable.icon_more)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showMoreSettings(getContext());
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.recent_history)
                .iconId(R.drawable.icon_history)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showRecentHistoryDialog(context, null);
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.backup_restore)
                .iconId(R.drawable.icon_save)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showBackupRestoreDialog(context);
                })
                .add(mainLayout);

        new SettingView()
                .labelId(R.string.about)
                .value(DeviceUtils.getAppVersionName())
                .iconId(R.drawable.icon_info)
                .showDivider(false)
                .listener(() -> {
                    closeNavDrawer();
                    DialogHelper.showAboutDialog(getContext());
                })
                .add(mainLayout);

        // toggle debug mode by clicking on logo 5 times
        AtomicInteger hubitatClickCount = new AtomicInteger(0);
        navDrawerLayout.logo.setOnClickListener(v -> {
            int clicks = hubitatClickCount.incrementAndGet();
            if (clicks >= 5) {
                boolean enableDebug = !isDebugMode();
                setDebugMode(enableDebug);
                // The mode is read back after setting it, so the toast reports the state actually
                // in effect.
                boolean isNewDebugMode = isDebugMode();
                showToast(getContext(), "Debug Mode " + (isNewDebugMode ? "Enabled" : "Disabled"));
                hubitatClickCount.set(0);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (log.isDebugEnabled())
                log.debug("onRequestPermissionsResult: results:{} = {}", GsonHelper.toJson(permissions), GsonHelper.toJson(grantResults));
            DialogHelper.showCloudModeDialog(getContext(), null);
        } else if (requestCode == REQUEST_LOCATION_PERMISSION_LOGIN) {
            if (log.isDebugEnabled())
                log.debug("onRequestPermissionsResult: LOGIN: results:{} = {}", GsonHelper.toJson(permissions), GsonHelper.toJson(grantResults));
            fetchSSID();
        }
    }

    /**
     * Stores the current Wi-Fi SSID as the cloud SSID and confirms with a snackbar; without
     * permission, or with an empty SSID, nothing changes.
     */
    private void fetchSSID() {
        boolean hasLocationPermission = hasLocationPermission(getContext());
        // SSID can only be read with location permission
        if (hasLocationPermission) {
            String ssid = DeviceUtils.getSSID(getContext());
            if (notEmpty(ssid)) {
                log.debug("fetchSSID: SET SSID:{}", ssid);
                HubitatManager.setCloudSSID(ssid);
                String cloudMode = getString(R.string.cloud_mode_enabled, ssid);
                showSnackbar(getActivity(), cloudMode, false);
            }
        }
    }

    /**
     * Remove all UI preferences, reset default theme
     */
    public void resetPreferences() {
        DashboardConfig prefs = DashboardConfig.getInstance();

        // 1) erase all device preferences
        prefs.resetDevicePreferences();

        // 2) remove other preferences
        PreferenceUtils.removePreference(PREF_HAS_SEEN_EDIT_DIALOG);

        // 3) force navigation drawer to update if it's open
        hasSeenNavDrawer = false;
        setupNavigationDrawer();
        Context context = getContext();
        if (isContextValid(context)) {
            Glide.get(context).clearMemory();
            // Glide's disk cache must be cleared off the main thread, hence the separate thread;
            // the memory cache is cleared here on the main thread.
            new Thread(() -> Glide.get(context).clearDiskCache()).start();
        }

        // 4) create a new layout manager so items are laid out with the new sizes

        // get new item dimensions for grid spacing
        prefs.updateItemSize();
        createLayoutManager(true);
        itemDecoration.setPadding(prefs.getItemPadding());

        refreshUi();

        loadBackgroundImage();
        loadDevices();
    }

    // load background image; may be based on a device image
    private void loadBackgroundImage() {
        String newImageLocation = DashboardConfig.getInstance().getBackgroundImage();
        if (startsWith(newImageLocation, "device://")) {
            // get device id
            backgroundImageDeviceId = newImageLocation.substring(9);
            HubitatDevice imageDevice = HubitatManager.getInstance().getDeviceById(backgroundImageDeviceId);
            if (imageDevice != null) {
                // get device image
                newImageLocation = HubitatUtils.getDeviceImage(imageDevice);
            }
        }
        // Reloading only on change keeps the background from flickering when events call this
        // repeatedly.
        if (!TextUtils.equals(backgroundImage, newImageLocation)) {
            backgroundImage = newImageLocation;
            if (TextUtils.isEmpty(newImageLocation)) {
                // no background image
                layout.backgroundImage.setImageBitmap(null);
                layout.backgroundImage.setVisibility(View.GONE);
            } else {
                layout.backgroundImage.setVisibility(View.VISIBLE);
                // Glide.with(this) ties the load to the fragment's lifecycle, so a load still
                // running is cancelled when the fragment is destroyed.
                Glide.with(this)
                        .load(newImageLocation)
                        .into(layout.backgroundImage);
            }
        }
    }

    // return true if this event was handled
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // Enter saves the new tile order and then ends edit mode; with no keyboard move in
                // progress, the key falls through to normal click handling.
                if (isEditMode && moveDevice != null) {
                    // if we're in "edit" mode and the user presses enter/center -
                    // then we're going to save the order and stop moving devices
                    log.debug("handleOnKeyEvent: SAVE device order");
                    adapter.saveUpdatedPositions();
                    startEditing(false);
                    return true;
                }
                return false;
            }

            // The menu key ends edit mode, or else toggles the drawer, returning focus to the grid
            // when it closes; it is always consumed.
            case KeyEvent.KEYCODE_MENU:
                if (isEditMode) {
                    startEditing(false);
                } else {
                    if (isNavDrawerOpen()) {
                        closeNavDrawer();
                        layout.recyclerView.requestFocus();
                    } else {
                        openNavDrawer();
                    }
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isEditMode && moveDevice != null) {
                    // move selected device
                    int moveFromPosition = adapter.getPositionOfDevice(moveDevice.getDevice().id);
                    int moveToPosition = 0;
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            moveToPosition = moveFromPosition - DashboardConfig.getInstance().colSpan;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            moveToPosition = moveFromPosition + DashboardConfig.getInstance().colSpan;
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            moveToPosition = moveFromPosition - 1;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            moveToPosition = moveFromPosition + 1;
                            break;
                    }
                    // A missing tile (-1) or a negative target leaves the key unhandled; for
                    // example, position 2 moving up with 4 columns gives -2.
                    if (moveFromPosition >= 0 && moveToPosition >= 0) {
                        log.debug("handleOnKeyEvent: from:{}, to:{}, {}", moveFromPosition, moveToPosition, moveDevice.getDevice().getName());
                        adapter.moveDevice(moveFromPosition, moveToPosition);
                        // scroll to the new position and put focus back on the moved device
                        final int finalMoveToPosition = moveToPosition;
                        // The short delay lets the recycler view rebind after the move before it
                        // scrolls and focus returns to the moved tile.
                        moveDevice.postDelayed(() -> {
                            layout.recyclerView.scrollToPosition(finalMoveToPosition);
                            moveDevice.requestFocus();
                        }, 10);
                        return true;
                    }
                }
                return false;
        }
        return false;
    }

    public DashboardAdapter getAdapter() {
        return adapter;
    }

    /**
     * Must be set before onResume runs, since onResume reads the flag once and then clears it.
     */
    public void setInitialLogin(boolean isInitialLogin) {
        this.isInitialLogin = isInitialLogin;
    }

    /**
     * Runs on the main looper; returning false lets the Handler's own handleMessage run as well.
     */
    private boolean handleMessage(Message message) {
        switch (message.what) {
            // Open dialogs are closed first. Then every folder level is popped, and any saved scroll
            // position is cleared so the view does not jump.
            case MESSAGE_RETURN_HOME:
                EventBusHelper.post(new DeviceEvents.DismissDialogEvent());
                // return to home folder
                List<HubitatDevice> viewFolderList = HubitatManager.getInstance().getViewFolderList();
                // At the root there is nothing to pop, so no reload happens.
                if (viewFolderList.size() > 0) {
                    scrollToPosition = -1;
                    scrollToOffset = 0;
                    viewFolderList.clear();
                    loadDevices();
                }
                break;
            default:
                log.debug("handleMessage: unhandled message:{}", message.what);
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListSyncedEvent(HubitatEvents.DeviceListSyncedEvent event) {
        layout.refreshLayout.refreshComplete();
        if (event.isListUpdated && event.errorMsgId == 0) {
            loadDevices();
        }
    }

    // device was manually added - if user in 'custom' mode, show FAB to scroll to bottom
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceAddedEvent(HubitatEvents.DeviceAddedEvent event) {
        // The scroll-to-bottom button appears only in custom sort order and only when more content
        // lies below.
        DashboardConfig prefs = DashboardConfig.getInstance();
        if (prefs.sortOrderPref == DashboardConfig.SortOrderPref.SORT_CUSTOM && layout.recyclerView.canScrollVertically(1)) {
            layout.fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reload all devices, or refresh UI elements when user has changed theme/options
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDevicesEvent(HubitatEvents.ReloadDevicesEvent event) {
        // A full refresh rebuilds the list; otherwise the existing tiles are redrawn with the new
        // theme and options.
        layout.refreshLayout.refreshComplete();

        DashboardConfig prefs = DashboardConfig.getInstance();
        itemDecoration.setPadding(prefs.itemPadding);

        if (event.fullRefresh) {
            loadDevices();
        } else {
            adapter.notifyDataSetChanged();
            refreshUi();
        }
        if (event.refreshNavDrawer) {
            setupNavigationDrawer();
        }
    }

    /**
     * A specific device has changed - update that item in the adapter
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdatedEvent(HubitatEvents.DeviceUpdatedEvent event) {
        // In recent-first order only a device flagged as recently changed moves to the top;
        // updates to the device behind the background image reload that image.
        String deviceId = event.device.id;

        // if user is sorting by 'recent' - move this device to top
        DashboardConfig prefs = DashboardConfig.getInstance();
        if (prefs.sortOrderPref == DashboardConfig.SortOrderPref.SORT_RECENT) {
            if (event.device.isRecentlyChanged) {
                adapter.moveDeviceToTop(deviceId);
            }
        }

        if (TextUtils.equals(backgroundImageDeviceId, deviceId)) {
            // device that 'background image' is based on
            loadBackgroundImage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullResetEvent(HubitatEvents.FullResetEvent event) {
        // Every device preference and cached image is erased, and the layout is rebuilt from
        // defaults.
        resetPreferences();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceCommandEvent(HubitatEvents.DeviceCommandEvent event) {
        // if command failed, show snackbar with error
        if (!event.isSuccess && notEmpty(event.command)) {
            String msg = getString(R.string.command_failed, event.command, event.device.label);
            showSnackbar(getActivity(), msg, true);
        }
    }

    // user changed debug mode - refresh navigation drawer
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDebugChangedEvent(DeviceEvents.DebugChangedEvent event) {
        setupNavigationDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusedChangedEvent(DeviceEvents.FocusedChangedEvent event) {
        // Tracks the focused tile so a long press in edit mode on a device without a touchscreen
        // knows which tile to move.
        focusedDevice = event.view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayTextEvent(HubitatEvents.DisplayTextEvent event) {
        // An update shows the text in white; when done, the text stays one second before hiding.
        if (event.isUpdating) {
            layout.progressText.setTextColor(getResources().getColor(R.color.white));
            layout.progressText.setVisibility(View.VISIBLE);
            layout.progressText.setText(event.text);
        } else {
            // leave this on screen for a second before hiding
            runOnMainThreadDelayed(() -> layout.progressText.setVisibility(View.GONE), 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudModeChangedEvent(HubitatEvents.CloudModeChangedEvent event) {
        log.debug("onCloudModeChangedEvent:cloud:{}", event.isCloudMode);
        setupNavigationDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayErrorEvent(DeviceEvents.DisplayErrorEvent event) {
        showSnackbar(getActivity(), event.errorMsg, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackgroundChangedEvent(DeviceEvents.BackgroundChangedEvent event) {
        loadBackgroundImage();
        setupNavigationDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(HubitatEvents.LoginEvent event) {
        log.debug("onLoginEvent: ");
        createLayoutManager(false);
        refreshUi();
        loadBackgroundImage();
        setupNavigationDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInteractionEvent(DeviceEvents.UserInteractionEvent event) {
        // A zero delay turns auto-return off; otherwise every interaction restarts the timer, so
        // with 60000ms the dashboard returns to the root a minute after the last interaction.
        long autoHomeMs = DashboardConfig.getInstance().getAutoHomeMs();
        if (autoHomeMs == 0) return;
        if (handler == null) {
            // use 'Main' thread since device events come from it
            handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        }
        // each time user interacts with app, remove any pending messages and delay for X time before sending home message
        handler.removeMessages(MESSAGE_RETURN_HOME);
        handler.sendEmptyMessageDelayed(MESSAGE_RETURN_HOME, autoHomeMs);
    }

}
