package com.norviro.hubitat.utils;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import be.teletask.onvif.models.OnvifDevice;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.ImagePickerAdapter;
import com.norviro.hubitat.api.core.OnvifDiscovery;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceCapability;
import com.norviro.hubitat.api.models.DeviceCommand;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.api.models.HistoryItem;
import com.norviro.hubitat.api.models.HubFileResponse;
import com.norviro.hubitat.api.models.HubUpdateResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatDeviceEvent;
import com.norviro.hubitat.api.models.HubitatMode;
import com.norviro.hubitat.databinding.DialogApplyChangeToBinding;
import com.norviro.hubitat.databinding.DialogColorPickerBinding;
import com.norviro.hubitat.databinding.DialogDatePickerBinding;
import com.norviro.hubitat.databinding.DialogDeviceColorBinding;
import com.norviro.hubitat.databinding.DialogDeviceFullscreenBinding;
import com.norviro.hubitat.databinding.DialogDeviceOptionsBinding;
import com.norviro.hubitat.databinding.DialogEditDeviceBinding;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogImagePreviewBinding;
import com.norviro.hubitat.databinding.DialogLargeIconsBinding;
import com.norviro.hubitat.databinding.DialogPinEntryBinding;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.databinding.IncludeApplyToBinding;
import com.norviro.hubitat.databinding.IncludeColorFavoritesBinding;
import com.norviro.hubitat.databinding.IncludeDialogBigItemBinding;
import com.norviro.hubitat.databinding.IncludeEmptyViewBinding;
import com.norviro.hubitat.databinding.IncludeTwoIconsBinding;
import com.norviro.hubitat.databinding.LayoutManageButtonBinding;
import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.manager.UpdateManager;
import com.norviro.hubitat.services.WidgetHelper;
import com.norviro.hubitat.ui.activities.DeviceLogsActivity;
import com.norviro.hubitat.ui.activities.GeofenceActivity;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.activities.ScreenSaverActivity;
import com.norviro.hubitat.ui.activities.WidgetConfigureActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.ImagePickerDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.MultiSelectOptionsDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.fragments.LoginFragment;
import com.norviro.hubitat.ui.views.device.DeviceImageView;
import com.norviro.hubitat.ui.views.device.DeviceTextView;
import com.norviro.hubitat.ui.views.device.DeviceThermostatView;
import com.norviro.hubitat.ui.views.device.DeviceVideoView;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.ui.views.settings.SettingEventView;
import com.norviro.hubitat.ui.views.settings.SettingHeaderView;
import com.norviro.hubitat.ui.views.settings.SettingSliderView;
import com.norviro.hubitat.ui.views.settings.SettingStepperView;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that build and show the app's dialogs. Each public entry point returns early,
 * without showing anything, when the context is no longer valid.
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public static final String IMG_SRC = "<img src=\"/icons/preview/white/";

    private static final String PREF_PREV_COMMAND_ARGS = "PREF_PREV_COMMAND_ARGS";

    /**
     * Shared by every call in this class; "h:mm aa" with Locale.US renders a timestamp as, for
     * example, "3:05 PM" whatever the device language.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);
    
    public static void showHideTileDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        if (device == null) return;

        AppDialog appDialog = new AppDialog(context);
        // title
        appDialog.titleId(R.string.hide);

        // hide message
        appDialog.message(context.getString(R.string.hide_message, device.getName()));

        // listen for button presses - only hide device if "Hide" was pressed
        appDialog.cancelButtonId(R.string.cancel);
        appDialog.listener(confirmed -> {
            if (confirmed) {
                // hide device
                DashboardConfig.getInstance().setDeviceHidden(device.id, true);
                // refresh view
                EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
            }
            if (listener != null) listener.onDialogDismissed(confirmed);
        });
        appDialog.show();
    }

    public static void showDeleteTileDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        if (device == null) return;

        DashboardConfig mDashboardConfig = DashboardConfig.getInstance();
        // The folder check is made once, before the dialog opens. The listener uses that captured
        // value even if the type changes while the dialog is showing.
        boolean isFolder = (mDashboardConfig.getDeviceType(device) == DeviceType.TYPE_FOLDER);
        AppDialog appDialog = new AppDialog(context);
        // title
        appDialog.titleId(isFolder ? R.string.delete_folder : R.string.delete_file);

        // delete message
        appDialog.message(context.getString(R.string.delete_prompt, device.getName()));

        // listen for button presses - only delete device if "Delete" was pressed
        appDialog.cancelButtonId(R.string.cancel);
        appDialog.listener(confirmed -> {
            if (confirmed) {
                // Nested devices are unhidden before the folder itself is removed.
                if (isFolder) {
                    // move all nested devices out of folder and back to root-level
                    List<HubitatDevice> deviceList = device.getFolderDevices();
                    for (HubitatDevice folderDevice : deviceList) {
                        mDashboardConfig.setDeviceHidden(folderDevice.id, false);
                    }
                }

                // delete folder device
                HubitatManager.getInstance().removeDeviceById(device.id);
            }
            // listener to refresh view
            if (listener != null) listener.onDialogDismissed(confirmed);
        });
        appDialog.show();
    }

    /**
     * change the theme
     */
    public static void showThemeDialog(Context context, boolean isDarkMode) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig mDashboardConfig = DashboardConfig.getInstance();
        // save device & tile preferences incase user cancels dialog
        String previewDevicePrefs = GsonHelper.toJson(mDashboardConfig.getDevicePrefMap());
        String previewTypePrefs = GsonHelper.toJson(mDashboardConfig.getTypePrefMap());
        DashboardConfig.ThemePref previewThemePref = mDashboardConfig.themePref;

        DashboardConfig.ThemePref[] themePrefArr = DashboardConfig.ThemePref.values();
        final String[] labelArr = new String[themePrefArr.length - 1];
        // Stays -1 when the current theme is THEME_CUSTOM, because that entry is skipped below.
        int defaultIdx = -1;
        for (int i = 0; i < themePrefArr.length; i++) {
            DashboardConfig.ThemePref theme = themePrefArr[i];
            // THEME_CUSTOM is never offered. Each label keeps its position from themePrefArr, so a
            // selected idx maps straight back with themePrefArr[idx] in the preview listener.
            if (theme == DashboardConfig.ThemePref.THEME_CUSTOM) continue;
            labelArr[i] = theme.text;
            if (theme == previewThemePref) defaultIdx = i;
        }

        // show dialog to select theme
        OptionsDialog optionsDialog = new OptionsDialog(context);
        optionsDialog.titleId(R.string.themes);
        optionsDialog.iconId(R.drawable.icon_color);
        optionsDialog.choiceArr(labelArr);
        optionsDialog.selectedIndex(defaultIdx);

        // A one-element array lets the preview lambda set a flag that the option lambda later
        // reads; a plain local would have to be effectively final.
        boolean[] updateWasPressed = {false};
        // preview listener - apply changes immediately
        optionsDialog.previewListener(idx -> {
            updateWasPressed[0] = true;
            DashboardConfig.ThemePref themePref = themePrefArr[idx];
            mDashboardConfig.setTheme(themePref);
            // apply theme to UI
            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));

        });
        // The original theme and preferences are restored only on cancel (idx < 0), and only if a
        // preview was actually applied. A non-negative idx keeps whatever theme the last preview
        // already set.
        optionsDialog.optionListener(idx -> {
            // restore previous settings if user cancels
            if (idx < 0 && updateWasPressed[0]) {
                mDashboardConfig.setTheme(previewThemePref);
                // restore previous device/tile prefs
                mDashboardConfig.restoreDevicePrefMap(previewDevicePrefs);
                mDashboardConfig.restoreTypePrefMap(previewTypePrefs);
                // apply theme to UI
                // reset theme to what it was before preview
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
            }
        });
        optionsDialog.show();
    }

    /**
     * show dialog to change the widget/theme of an existing tile
     */
    public static void showChangeDeviceType(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig mDashboardConfig = DashboardConfig.getInstance();
        DeviceType curDeviceType = mDashboardConfig.getDeviceType(device);

        // get list of possible widgets for this device type
        Set<DeviceType> possibleDeviceTypes = device.getPossibleDeviceTypes(curDeviceType);
        // sort alphabetically
        List<DeviceType> possibleDeviceList = new ArrayList<>(possibleDeviceTypes);
        // Sorted by the localized label, ignoring case, so the order follows the device language
        // rather than enum order.
        Collections.sort(possibleDeviceList, (t1, t2) ->
                context.getString(t1.textId).compareToIgnoreCase(context.getString(t2.textId))
        );

        // populate list with the names and icons
        List<String> labelList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        for (DeviceType deviceType : possibleDeviceList) {
            labelList.add(context.getString(deviceType.textId));
            iconList.add(deviceType.iconOnId);
        }

        // -1 when the current type is not among the possible types.
        int idx = possibleDeviceList.indexOf(curDeviceType);

        // show dialog to select widget
        OptionsDialog optionsDialog = new OptionsDialog(context);
        // title
        optionsDialog.titleId(R.string.change_device_type);
        optionsDialog.choiceList(labelList);
        optionsDialog.selectedIndex(idx);
        optionsDialog.choiceIconList(iconList);

        optionsDialog.optionListener(selIdx -> {
            // Any selection counts as an update, even reselecting the current type. The refresh
            // event is posted only when the type really changes.
            boolean isUpdated = selIdx >= 0;
            if (selIdx >= 0) {
                // user changed the widget for this device type
                DeviceType selectedDeviceType = possibleDeviceList.get(selIdx);
                if (selectedDeviceType != curDeviceType) {
                    DashboardConfig.getInstance().setDeviceType(device.id, selectedDeviceType);
                    // refresh
                    EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
                }
            }
            // Called on both the cancel and the selection path.
            listener.onDialogDismissed(isUpdated);
        });
        optionsDialog.show();

    }

    public static void showLogoutDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogPromptBinding promptBinding = DialogPromptBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(promptBinding.getRoot());

        // title
        AppDialog.setupTitle(dialog, promptBinding.titleLayout, R.string.logout, R.drawable.icon_logout, null);

        // listen for button presses - only logout if "OK" was pressed
        AppDialog.setupButtons(dialog, promptBinding.buttonsLayout, R.string.ok, R.string.cancel, confirmed -> {
            // Settings are exported before they are reset, so the exported file still holds the
            // user's preferences. The LoginEvent is posted last, after the hub is logged out.
            if (confirmed) {
                // export settings before logging out
                DashboardConfig.getInstance().exportToFile(null);
                // remove settings
                DashboardConfig.getInstance().resetDevicePreferences();
                // logout hub
                HubitatManager.getInstance().logout();
                // switch to login screen
                EventBusHelper.post(new HubitatEvents.LoginEvent(false));
            }
        });

        // detail message
        promptBinding.detailText.setText(R.string.logout_prompt);

        AppDialog.showDialog(dialog);
    }

    /**
     * show available modes - selecting a mode prompts with the pin dialog
     */
    public static AlertDialog showModeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        List<HubitatMode> modeList = HubitatManager.getInstance().getModeList();
        // With no modes, only a snackbar is shown and null is returned; the listener is not
        // called.
        if (modeList.size() == 0) {
            UiUtils.showSnackbar(context, R.string.no_available_modes, true);
            return null;
        }
        List<String> labelList = new ArrayList<>();
        // Ends at the last mode marked active, or -1 when none is active.
        int curIdx = -1;
        for (int i = 0; i < modeList.size(); i++) {
            HubitatMode mode = modeList.get(i);
            labelList.add(mode.name);
            if (mode.active) curIdx = i;
        }

        OptionsDialog optionsDialog = new OptionsDialog(context);
        // title
        optionsDialog.titleId(R.string.type_mode);
        optionsDialog.choiceList(labelList);
        optionsDialog.selectedIndex(curIdx);

        optionsDialog.optionListener(selIdx -> {
            if (selIdx >= 0) {
                HubitatMode mode = modeList.get(selIdx);
                // Picking a mode changes nothing by itself; setMode runs only after the pin dialog
                // confirms. The listener receives the pin dialog's result.
                showPinDialog(context, device, true, confirmed -> {
                    if (confirmed) {
                        HubitatManager.getInstance().setMode(String.valueOf(mode.id));
                    }
                    if (listener != null) listener.onDialogDismissed(confirmed);

                });
            } else {
                // Cancelling the mode list reports false to the listener.
                if (listener != null) listener.onDialogDismissed(false);
            }
        });
        // The underlying AlertDialog is returned so the caller can hold or dismiss it.
        return optionsDialog.show().getDialog();

    }

    public static AlertDialog showHsmDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogLargeIconsBinding iconsBinding = DialogLargeIconsBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(iconsBinding.getRoot());

        // HSM is a single tile with the fixed id "ID_HSM". When it is missing, the listener is
        // told false and null is returned.
        HubitatDevice device = HubitatManager.getInstance().getDeviceById("ID_HSM");
        if (device == null) {
            if (listener != null) listener.onDialogDismissed(false);
            return null;
        }

        // name
        AppDialog.setupTitle(dialog, iconsBinding.titleLayout, device.getName(), 0, listener);

        // Each option pairs the status value to match for highlighting (e.g. "armedAway") with the
        // command to send (e.g. "armAway"). Keep the two strings in each call consistent.
        String hsmStatus = device.getAttributeStr("hsmStatus");
        setupHsmOption(dialog, device, iconsBinding.topLeftLayout, R.drawable.device_hsm_disarmed, R.string.disarmed, hsmStatus, "disarmed", "disarm", listener);
        setupHsmOption(dialog, device, iconsBinding.topRightLayout, R.drawable.device_hsm_armed_away, R.string.armedAway, hsmStatus, "armedAway", "armAway", listener);
        setupHsmOption(dialog, device, iconsBinding.bottomLeftLayout, R.drawable.device_hsm_armed_home, R.string.armedHome, hsmStatus, "armedHome", "armHome", listener);
        setupHsmOption(dialog, device, iconsBinding.bottomRightLayout, R.drawable.device_hsm_armed_night, R.string.armedNight, hsmStatus, "armedNight", "armNight", listener);
        return AppDialog.showDialog(dialog);
    }

    private static void setupHsmOption(AlertDialog dialog, HubitatDevice device, IncludeDialogBigItemBinding imageBinding, int imageResId, int textId, String hsmStatus, String optionStatus, String option, AppDialog.AppDialogListener listener) {
        imageBinding.deviceImageView.setImageResource(imageResId);
        imageBinding.nameTextView.setText(textId);
        // highlight current option
        if (TextUtils.equalsIgnoreCase(hsmStatus, optionStatus)) {
            imageBinding.deviceView.requestFocus();
            imageBinding.deviceView.setSelected(true);
            imageBinding.nameTextView.setTypeface(imageBinding.nameTextView.getTypeface(), Typeface.BOLD);
        }

        imageBinding.deviceView.setOnClickListener(v -> {
            // The options dialog is closed before the pin dialog opens, so only the pin prompt
            // stays on screen. setHsm is sent only after the pin is confirmed.
            dialog.dismiss();
            showPinDialog(dialog.getContext(), device, true, confirmed -> {
                if (confirmed) {
                    HubitatManager.getInstance().setHsm(option);
                }
                if (listener != null) listener.onDialogDismissed(confirmed);
            });
        });
    }

    /**
     * dialog to show optional devices to add
     */
    public static void showAddDeviceDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, null);
        // content
        DialogGenericBinding genericBinding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(genericBinding.getRoot());

        // title
        AppDialog.setupTitle(dialog, genericBinding.titleLayout, R.string.add_device, 0, null);
        // listen for button presses
        AppDialog.setupButtons(dialog, genericBinding.buttonsLayout, R.string.ok, 0, null);

        HubitatManager hubitatManager = HubitatManager.getInstance();

        // Date tiles get a fresh id from the "ID_DATE" prefix, so several can exist.
        new SettingView()
                .labelId(R.string.type_date)
                .iconId(R.drawable.icon_clock)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_DATE");
                    HubitatDevice device = new HubitatDevice(nextId, context.getString(R.string.type_date));
                    // refresh every 30 seconds
                    device.setAttribute("refreshInterval", 30);
                    addDevice(context, device);
                })
                .add(genericBinding.mainLayout);

        List<HubitatDevice> weatherList = hubitatManager.getDevicesByType(DeviceType.TYPE_WEATHER, false);
        // Weather is offered only when no weather device exists. Choosing it shows a help message
        // and adds nothing.
        if (weatherList.size() == 0) {
            new SettingView()
                    .labelId(R.string.type_weather)
                    .iconId(R.drawable.icon_cloud)
                    .listener(() -> new AppDialog(context)
                            .titleId(R.string.type_weather)
                            .messageId(R.string.type_weather_help)
                            .show())
                    .add(genericBinding.mainLayout);
        }

        HubitatDevice device = hubitatManager.getDeviceById("ID_HSM");
        // HSM, mode and battery monitor use fixed ids. Each is offered only while no device with
        // that id exists, which keeps them to one tile each.
        if (device == null) {
            new SettingView()
                    .labelId(R.string.hsm_desc)
                    .iconId(R.drawable.device_hsm_disarmed)
                    .useOriginalIconColors(true)
                    .listener(() -> {
                        dialog.dismiss();
                        addDevice(context, new HubitatDevice("ID_HSM", context.getString(R.string.hsm_desc)));
                    })
                    .add(genericBinding.mainLayout);
        }

        // mode
        device = hubitatManager.getDeviceById("ID_MODE");
        if (device == null) {
            new SettingView()
                    .labelId(R.string.type_mode)
                    .iconId(R.drawable.device_mode_day)
                    .listener(() -> {
                        dialog.dismiss();
                        addDevice(context, new HubitatDevice("ID_MODE", context.getString(R.string.type_mode)));
                    })
                    .add(genericBinding.mainLayout);
        }

        new SettingView()
                .labelId(R.string.type_radar)
                .iconId(R.drawable.device_radar)
                .listener(() -> {
                    dialog.dismiss();
                    // Cancelling any of the follow-up dialogs reopens this list, so the user lands
                    // back on the add-device menu instead of nowhere.
                    showRadarDialog(context, null, true, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.image_tile)
                .iconId(R.drawable.device_image)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_IMAGEVIEW");
                    HubitatDevice imageDevice = new HubitatDevice(nextId);
                    showImageDialog(context, imageDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.type_video)
                .iconId(R.drawable.icon_play)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_VIDEO");
                    HubitatDevice imageDevice = new HubitatDevice(nextId);
                    // Video tiles start two tiles wide.
                    imageDevice.setAttribute("tileWidth", 2);
                    discoverOnvifDevices(context, imageDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.web_tile)
                .iconId(R.drawable.device_browser)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_IMAGEVIEW");
                    showWebviewDialog(context, new HubitatDevice(nextId), confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.calendar)
                .iconId(R.drawable.device_calendar)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_CALENDAR");
                    showUrlOptions(context, new HubitatDevice(nextId), R.string.calendar, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.new_folder)
                .iconId(R.drawable.device_folder_empty)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_FOLDER");
                    HubitatDevice folderDevice = new HubitatDevice(nextId);
                    showEditNameDialog(context, folderDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.new_shortcut)
                .iconId(R.drawable.device_shortcut)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_APP_URL");
                    HubitatDevice newDevice = new HubitatDevice(nextId);
                    showAppShortcutDialog(context, newDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.empty_tile)
                .iconId(R.drawable.device_space)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_EMPTY_TILE");
                    HubitatDevice newDevice = new HubitatDevice(nextId);
                    // The name is set after construction because this constructor takes only the
                    // id.
                    newDevice.name = context.getString(R.string.empty_tile);
                    addDevice(context, newDevice);
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.section)
                .iconId(R.drawable.device_section)
                .listener(() -> {
                    // create a section tile
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_SECTION");
                    HubitatDevice newDevice = new HubitatDevice(nextId);
                    showEditNameDialog(context, newDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        // battery monitor
        device = hubitatManager.getDeviceById("ID_BATTERY_MONITOR");
        if (device == null) {
            new SettingView()
                    .labelId(R.string.type_battery_monitor)
                    .iconId(R.drawable.icon_battery_level4)
                    .listener(() -> {
                        dialog.dismiss();
                        addDevice(context, new HubitatDevice("ID_BATTERY_MONITOR", context.getString(R.string.type_battery_monitor)));
                    })
                    .add(genericBinding.mainLayout);
        }

        new SettingView()
                .labelId(R.string.type_pollen)
                .iconId(R.drawable.device_pollen)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_POLLEN");
                    showPollenDialog(context, new HubitatDevice(nextId), confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.type_dad_jokes)
                .iconId(R.drawable.device_joke)
                .showDivider(false)
                .listener(() -> {
                    // create a Dad Jokes device
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_DADJOKES");
                    HubitatDevice newDevice = new HubitatDevice(nextId, context.getString(DeviceType.TYPE_DAD_JOKES.textId));
                    newDevice.name = context.getString(R.string.type_dad_jokes);
                    // refresh every hour
                    newDevice.setAttribute("refreshInterval", (int) TimeUnit.HOURS.toSeconds(1));
                    newDevice.setAttribute("tileWidth", 2);
                    addDevice(context, newDevice);
                })
                .add(genericBinding.mainLayout);

        AppDialog.showDialog(dialog);
    }

    /**
     * Common path for tiles that need no further setup. Analytics is optional and skipped when
     * unavailable; the event records the device type's enum name.
     */
    private static void addDevice(Context context, HubitatDevice device) {
        AnalyticsHelper analyticsHelper = AnalyticsHelper.getAnalytics(context);
        if (analyticsHelper != null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_type", device.getDeviceType().name());
            analyticsHelper.logEvent(AnalyticsHelper.Event.EVENT_ADD_DEVICE, bundle);
        }

        // The backup runs after the add, so it includes the new tile.
        HubitatManager.getInstance().addDevice(device, true);
        HubitatManager.getInstance().autoBackup();
    }

    public static void showEditNameDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
        String current = device.getName();
        // set title based on device type
        int titleId = R.string.device_name;
        // Folders and sections get their own title. All other types keep device_name.
        if (deviceType == DeviceType.TYPE_FOLDER) {
            titleId = R.string.folder_name;
        } else if (deviceType == DeviceType.TYPE_SECTION) {
            titleId = R.string.section_name;
        }

        new InputDialog(context)
                .titleId(titleId)
                .defaultValue(current)
                .iconId(R.drawable.icon_rename)
                .inputListener(new InputDialog.InputListener() {
                    @Override
                    public boolean isInputValid(String input) {
                        // for folder/section name; require non-empty name!
                        if (deviceType == DeviceType.TYPE_FOLDER || deviceType == DeviceType.TYPE_SECTION) {
                            // Folders and sections cannot be saved with an empty name.
                            return TextUtils.notEmpty(input);
                        }
                        // Other device types accept any input, including an empty one, and it is
                        // stored as is.
                        return true;
                    }

                    @Override
                    public void onSubmit(String input) {
                        // A null input is handled as a cancel: nothing is saved and the listener
                        // gets false.
                        if (input == null) {
                            if (listener != null) listener.onDialogDismissed(false);
                            return;
                        }
                        // The new name is stored as the "customName" attribute. getName() above
                        // supplies the starting text.
                        device.setAttribute("customName", input);
                        addDevice(context, device);
                        if (listener != null) listener.onDialogDismissed(true);
                    }
                }).show();
    }

    /**
     * Offers preset SimpleDateFormat patterns as [label, pattern] pairs. The "Custom..." row has
     * an empty pattern and opens a free-text pattern prompt instead.
     */
    public static void showDateFormatDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        // NOTE: must be in [label,value] pairs
        String[][] optionsArr = new String[][]{
                new String[]{"Tue, 8/04 4:08 PM", "EEE, M/dd h:mm aa"},
                new String[]{"8/04 4:08 PM", "M/dd h:mm aa"},
                new String[]{"4:08 PM", "h:mm aa"},
                new String[]{"4:08", "h:mm"},
                new String[]{"23:08", "HH:mm"},
                new String[]{"Custom...", ""},
        };

        // default selection if nothing selected
        String DEFAULT_FORMAT = "h:mm";
        String currDateFormat = device.getAttributeStr("dateFormat");
        // An unset format is treated as "h:mm", so the "4:08" row is preselected.
        if (TextUtils.isEmpty(currDateFormat)) currDateFormat = DEFAULT_FORMAT;

        // Stays -1 when the stored pattern is a custom one not in the table.
        int currSelection = -1;
        String[] choiceArr = new String[optionsArr.length];
        for (int i = 0; i < optionsArr.length; i++) {
            String[] currArr = optionsArr[i];
            choiceArr[i] = currArr[0];
            if (TextUtils.equals(currDateFormat, currArr[1])) currSelection = i;
        }

        // currDateFormat is reassigned above, so the lambdas below need this effectively final
        // copy to capture it.
        String currentFormat = currDateFormat;
        new OptionsDialog(context)
                .titleId(R.string.edit_date_format)
                .choiceArr(choiceArr)
                .selectedIndex(currSelection)
                .iconId(R.drawable.icon_clock)
                .optionListener(selectedIndex -> {
                    // A negative index means the chooser was dismissed without a pick. Nothing is
                    // saved and the listener gets false.
                    if (selectedIndex < 0) {
                        if (listener != null) listener.onDialogDismissed(false);
                        return;
                    }

                    // Only the "Custom..." row has an empty pattern. Branching on the value rather
                    // than the index lets the preset rows be reordered freely.
                    String customFormat = optionsArr[selectedIndex][1];
                    if (TextUtils.notEmpty(customFormat)) {
                        // selected pre-defined format
                        device.setAttribute("dateFormat", customFormat);
                        HubitatManager.getInstance().saveDevice(device);
                        if (listener != null) listener.onDialogDismissed(true);
                    } else {
                        // selected "custom" format
                        new InputDialog(context)
                                .titleId(R.string.edit_date_format)
                                .messageId(R.string.custom_date_msg)
                                .defaultValue(currentFormat)
                                .iconId(R.drawable.icon_rename)
                                .inputListener(new InputDialog.InputListener() {
                                    @Override
                                    public boolean isInputValid(String input) {
                                        // A pattern is valid exactly when the SimpleDateFormat
                                        // constructor accepts it. An unquoted letter that is not a
                                        // pattern letter, such as "q", makes it throw and is
                                        // rejected. Locale.US only affects the check, not the
                                        // stored string.
                                        try {
                                            // ensure this is valid
                                            new SimpleDateFormat(input, Locale.US);
                                            return true;
                                        } catch (Exception e) {
                                            return false;
                                        }
                                    }

                                    @Override
                                    public void onSubmit(String format) {
                                        // An empty submission leaves the stored format as it was
                                        // and reports false to the listener.
                                        if (TextUtils.notEmpty(format)) {
                                            device.setAttribute("dateFormat", format);
                                            HubitatManager.getInstance().saveDevice(device);
                                        }
                                        if (listener != null)
                                            listener.onDialogDismissed(TextUtils.notEmpty(format));
                                    }
                                }).show();
                    }
                }).show();
    }

    /**
     * Shows the hub update notice built from the device's "updateDetails" attribute. Returns the
     * shown dialog, or null when the context check fails or the details cannot be parsed.
     */
    public static AlertDialog showHubUpdateDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogPromptBinding promptBinding = DialogPromptBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(promptBinding.getRoot());

        AppDialog.setupTitle(dialog, promptBinding.titleLayout,
                R.string.hub_update_available, 0, null);

        StringBuilder detailBuilder = new StringBuilder();

        String detailsJson = device.getAttributeStr("updateDetails");
        HubUpdateResponse hubUpdateResponse = GsonHelper.fromJson(detailsJson, HubUpdateResponse.class);
        // When the updateDetails JSON cannot be parsed, the method returns null and the dialog it
        // created is never shown.
        if (hubUpdateResponse == null) return null;

        detailBuilder.append("Version: " + hubUpdateResponse.version + "\n\n");
        if (TextUtils.notEmpty(hubUpdateResponse.releaseNotesContent)) {
            detailBuilder.append(hubUpdateResponse.releaseNotesContent);
        }

        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N).
        // Older devices fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            promptBinding.detailText.setText(Html.fromHtml(detailBuilder.toString(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            promptBinding.detailText.setText(Html.fromHtml(detailBuilder.toString()));
        }

        AppDialog.setupButtons(dialog, promptBinding.buttonsLayout,
                R.string.open_browser, R.string.cancel, confirmed -> {
                    if (confirmed) {
                        String url = NetworkUtils.fixUrl(HubitatManager.getServerUrl()) + "hub/platformUpdate";
                        // startActivity throws when no app can handle the VIEW intent. The error
                        // is only logged, and the listener below is still called.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            log.error("showHubUpdateDialog: url:{}, {}", url, e.getMessage());
                        }
                    }
                    // The listener receives the button result whether or not the browser actually
                    // opened.
                    if (listener != null) listener.onDialogDismissed(confirmed);
                });
        return AppDialog.showDialog(dialog);
    }

    public static void showSortDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        // hide "custom" sort order
        DashboardConfig.SortOrderPref[] prefValues = DashboardConfig.SortOrderPref.values();
        // The label array is one slot shorter than the enum and is filled at position i. This
        // requires SORT_CUSTOM to be the last SortOrderPref constant. Each chosen index is then
        // used directly as the enum position in prefValues.
        String[] labelArr = new String[prefValues.length - 1];
        int selection = -1;
        for (int i = 0; i < prefValues.length; i++) {
            DashboardConfig.SortOrderPref currPref = prefValues[i];
            // skip custom
            if (currPref == DashboardConfig.SortOrderPref.SORT_CUSTOM) continue;
            labelArr[i] = currPref.text;
            // Matches by label text. While the current preference is SORT_CUSTOM, nothing matches
            // and selection stays -1.
            if (dashboardConfig.sortOrderPref.text.equals(currPref.text)) {
                selection = i;
            }
        }
        new OptionsDialog(context)
                .titleId(R.string.sort_option)
                .choiceArr(labelArr)
                .iconId(R.drawable.icon_sort)
                .selectedIndex(selection)
                .optionListener(index -> {
                    if (index < 0) return;
                    // show confirmation dialog before switching away from custom order!
                    if (dashboardConfig.sortOrderPref == DashboardConfig.SortOrderPref.SORT_CUSTOM) {
                        new AppDialog(context)
                                .titleId(R.string.are_you_sure)
                                .messageId(R.string.reset_custom_order_msg)
                                .cancelButtonId(R.string.cancel)
                                .listener(confirmed -> {
                                    if (confirmed) {
                                        DashboardConfig.SortOrderPref sortPref = prefValues[index];
                                        dashboardConfig.setSortOrderPref(sortPref);
                                        // A reload is posted after the preference changes so the
                                        // list is rebuilt in the new order.
                                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, true));
                                    }
                                }).show();
                    } else {
                        DashboardConfig.SortOrderPref sortPref = prefValues[index];
                        dashboardConfig.setSortOrderPref(sortPref);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, true));
                    }
                }).show();
    }

    /**
     * Rows that open another dialog dismiss About first and pass a listener that reopens About, so
     * the user returns here afterwards.
     */
    public static void showAboutDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogGenericBinding genericBinding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(genericBinding.getRoot());

        AppDialog.setupTitle(dialog, genericBinding.titleLayout,
                R.string.about, 0, null);

        new SettingView().labelId(R.string.version).value(DeviceUtils.getAppVersionName())
                .iconId(R.drawable.icon_info)
                .add(genericBinding.mainLayout);

        String hubInfo = HubitatManager.getServerUrl();
        new SettingView().labelId(R.string.hub_info).value(hubInfo)
                .iconId(R.drawable.icon_hubitat)
                .listener(() -> {
                    dialog.dismiss();
                    showHubDetailsDialog(context, confirmed -> showAboutDialog(context));
                }).add(genericBinding.mainLayout);

        HubitatManager.CloudMode cloudMode = HubitatManager.getCloudModePref();
        String cloudText = context.getString(cloudMode.textId);
        // In AUTO mode, the connection currently in use (cloud or local) is appended after " - ".
        if (cloudMode == HubitatManager.CloudMode.MODE_AUTO) {
            // show "Cloud" or "Local" for AUTO mode
            String connectionMode = context.getString(HubitatManager.getInstance()
                    .isCloudMode() ? R.string.cloud_cloud : R.string.cloud_local);
            cloudText += " - " + connectionMode;
        }
        new SettingView().labelId(R.string.cloud_mode).value(cloudText)
                .iconId(R.drawable.icon_cloud)
                .listener(() -> {
                    dialog.dismiss();
                    showCloudModeDialog(context, confirmed -> showAboutDialog(context));
                }).add(genericBinding.mainLayout);

        if (!TextUtils.equals("google", "google")
                && !Utils.isInstalledFromAppStore(context)) {
            new SettingView().labelId(R.string.check_for_updates)
                    .iconId(R.drawable.icon_update)
                    .listener(() -> {
                        dialog.dismiss();
                        // check if there is a new version
                        UpdateManager updateManager = new UpdateManager();
                        updateManager.checkForUpdates(context);
                    }).add(genericBinding.mainLayout);
        }

        new SettingView().labelId(R.string.logs)
                .iconId(R.drawable.icon_logs)
                .listener(() -> {
                    dialog.dismiss();
                    Intent intent = DeviceLogsActivity.createIntent(context, null);
                    context.startActivity(intent);
                }).add(genericBinding.mainLayout);

        new SettingView().labelId(R.string.send_feedback)
                .iconId(R.drawable.icon_feedback)
                .listener(() -> {
                    dialog.dismiss();
                    // generate config file
                    File configFile = DashboardConfig.getInstance().exportToFile(null);
                    // share debug info (device info, latest logs, config json file)
                    FileUtils.shareFile(context, "Hubitat Dashboard Support",
                            DebugHelper.createDeviceLog(),
                            EventLogger.getInstance().getSaveFile(),
                            configFile);
                }).add(genericBinding.mainLayout);

        new SettingView().labelId(R.string.logout)
                .iconId(R.drawable.icon_logout)
                .showDivider(false)
                .listener(() -> {
                    // Unlike the other rows, this one opens the logout prompt without dismissing
                    // About first.
                    showLogoutDialog(context);
                }).add(genericBinding.mainLayout);

        AppDialog.setupButtons(dialog, genericBinding.buttonsLayout,
                R.string.ok, 0, null);

        AppDialog.showDialog(dialog);
    }

    /**
     * Same pattern as About: a row dismisses this dialog, and its sub-dialog reopens More Settings
     * when it closes.
     */
    public static void showMoreSettings(Context context) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogGenericBinding genericBinding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(genericBinding.getRoot());

        AppDialog.setupTitle(dialog, genericBinding.titleLayout,
                R.string.more_settings, 0, null);

        HubitatManager hubitatManager = HubitatManager.getInstance();

        String screenLabel = context.getString(dashboardConfig.screenOnPref.textId);
        // The between-times preference shows its on and off times as a range. Every other
        // preference shows only its label.
        String screenValue = dashboardConfig.screenOnPref == DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES
                ? dashboardConfig.sdf.format(dashboardConfig.screenOnTime) + " - " + dashboardConfig.sdf.format(dashboardConfig.screenOffTime)
                : screenLabel;

        new SettingView().labelId(R.string.stay_awake).hintTextId(R.string.stay_awake_help).value(screenValue)
                .iconId(R.drawable.icon_clock)
                .listener(() -> {
                    dialog.dismiss();
                    showStayAwakeOptionsDialog(context, confirmed -> showMoreSettings(context));
                }).add(genericBinding.mainLayout);

        // Screensaver option
        String timeoutStr = Utils.formatTime(dashboardConfig.screenSaverTimeout, "Disabled", true);
        new SettingView().labelId(R.string.screensaver).value(timeoutStr)
                .iconId(R.drawable.icon_screensaver)
                .listener(() -> {
                    dialog.dismiss();
                    showScreenSaverDialog(context, confirmed -> showMoreSettings(context));
                }).add(genericBinding.mainLayout);

        DashboardConfig.PrefClickAction clickAction = dashboardConfig.getClickPref();
        new SettingView().labelId(R.string.click_action).valueResId(clickAction.textId)
                .hintTextId(clickAction.helpId)
                .iconId(R.drawable.icon_click)
                .listener(() -> {
                    dialog.dismiss();
                    showClickActionDialog(context, confirmed -> showMoreSettings(context));
                }).add(genericBinding.mainLayout);

        // only show "full refresh" option for non-touchscreen devices
        if (!DeviceUtils.hasTouchscreenSupport(context)) {
            new SettingView().labelId(R.string.refresh_devices)
                    .iconId(R.drawable.icon_update)
                    .listener(() -> {
                        dialog.dismiss();
                        log.debug("showMoreSettings: full refresh..");
                        hubitatManager.syncDevices(true);
                    }).add(genericBinding.mainLayout);

        }

        // only show if local mode is an option
        if (!hubitatManager.isCloudMode()) {
            // Hub update checks are offered only while not in cloud mode. They default to on when
            // never set.
            boolean enabled = PreferenceUtils.getPreferenceBool("PREF_CHECK_HUB_UPDATES", true);
            new SettingToggleView().labelId(R.string.check_hub_updates)
                    .isEnabled(enabled).iconId(R.drawable.icon_update)
                    .toggleListener(checked -> {
                        // The preference is written before acting on it. Turning the option on
                        // triggers an immediate check, and turning it off removes the
                        // "ID_HUB_UPDATE" entry so no stale notice stays in the list.
                        PreferenceUtils.setPreference("PREF_CHECK_HUB_UPDATES", checked);
                        if (checked) {
                            // force check for updates
                            hubitatManager.checkHubUpdate();
                        } else {
                            // otherwise, remove the device
                            hubitatManager.removeDeviceById("ID_HUB_UPDATE");
                        }
                    }).add(genericBinding.mainLayout);
        }

        // only show if widgets available
        if (WidgetHelper.getWidgetIdArr(context).length > 0) {
            new SettingView().labelId(R.string.configure_widgets)
                    .iconId(R.drawable.icon_widget)
                    .listener(() -> {
                        dialog.dismiss();
                        showWidgetDialog(context);
                    }).add(genericBinding.mainLayout);

        }

        // only show if hidden DEVICES are available
        if (hubitatManager.getHiddenDeviceList().size() > 0) {
            new SettingView().labelId(R.string.manage_hidden_devices)
                    .iconId(R.drawable.icon_hide)
                    .listener(() -> {
                        dialog.dismiss();
                        showManageHiddenDevicesDialog(context);
                    }).add(genericBinding.mainLayout);
        }

        if (GeofenceHelper.isSupported(context)) {
            boolean enabled = GeofenceHelper.isEnabled(context);
            new SettingView().labelId(R.string.presence_tracking)
                    .iconId(R.drawable.icon_location).value(enabled ? "Enabled" : "Disabled")
                    .listener(() -> {
                        dialog.dismiss();
                        showGeofenceDialog(context, confirmed -> showMoreSettings(context));
                    }).add(genericBinding.mainLayout);
        }

        new SettingView().labelId(R.string.reset_option)
                .iconId(R.drawable.icon_reset).showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    // The reset is announced only on confirm, via FullResetEvent. Cancelling does
                    // nothing and does not reopen More Settings.
                    new AppDialog(context)
                            .titleId(R.string.reset_option)
                            .messageId(R.string.reset_option_msg)
                            .cancelButtonId(R.string.cancel)
                            .listener(confirmed -> {
                                if (confirmed) {
                                    EventBusHelper.post(new HubitatEvents.FullResetEvent());
                                }
                            }).show();
                }).add(genericBinding.mainLayout);

        AppDialog.setupButtons(dialog, genericBinding.buttonsLayout, 0, 0, null);

        AppDialog.showDialog(dialog);
    }

    /**
     * Lets the user pick the auto-home delay. There is no context check here. Both a pick and a
     * cancel end by reopening the security dialog.
     */
    private static void showAutoHomeDialog(Context context) {
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        long autoHomeMs = dashboardConfig.getAutoHomeMs();

        String[] choiceArr = new String[]{
                "30 seconds",
                "1 minute",
                "5 minutes",
                "10 minutes",
        };
        long[] delayArr = new long[]{
                TimeUnit.SECONDS.toMillis(30),
                TimeUnit.MINUTES.toMillis(1),
                TimeUnit.MINUTES.toMillis(5),
                TimeUnit.MINUTES.toMillis(10),
        };
        // choiceArr and delayArr must stay index-aligned. The stored delay is looked up among
        // 30000, 60000, 300000 and 600000 ms, and its position becomes the preselected row.
        int selected = ArrayUtils.indexOf(delayArr, autoHomeMs);

        new OptionsDialog(context)
                .titleId(R.string.auto_home)
                .choiceArr(choiceArr)
                .selectedIndex(selected)
                .optionListener(index -> {
                    // Cancelling keeps the stored delay but still returns to the security dialog.
                    if (index >= 0) {
                        // selected new delay
                        long newDelayMs = delayArr[index];
                        dashboardConfig.setAutoHomeMs(newDelayMs);
                    }
                    // show parent dialog
                    showSecurityDialog(context, null);
                }).show();
    }

    /**
     * Callback contract for the device selection dialog. The first two methods set up the list;
     * the last reports the result.
     */
    public interface DeviceSelectionListener {
        /**
         * return TRUE if we want to show device in list, FALSE otherwise
         */
        boolean shouldShowDevice(HubitatDevice device);

        /**
         * return TRUE if device should be selected, FALSE otherwise
         */
        boolean isDeviceSelected(HubitatDevice device);

        /**
         * called after device selection has been made and confirmed
         */
        void onDevicesSelected(List<HubitatDevice> devices);
    }

    /**
     * Result of the coordinate dialog. When isOk is true, a null location means the user asked to
     * delete the geofence.
     */
    public interface CoordinateListener {
        void onCoordinatesSelected(boolean isOk, GeofenceLocation location);
    }
    /**
     * Shows the presence tracking settings. The permission, notification and last-event rows
     * appear only while a geofence is enabled.
     */
    public static void showGeofenceDialog(Context context, AppDialog.AppDialogListener listener) {
        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        @SuppressLint("InflateParams") DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.presence_tracking, R.drawable.icon_location, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        boolean isGeofenceEnabled = GeofenceHelper.isEnabled(context);
        String geoFenceLocationStr = isGeofenceEnabled ? GeofenceHelper.getLocation().toString() : context.getString(R.string.geofence_select_location);
        new SettingView().labelId(R.string.geofence_location)
                .iconId(R.drawable.icon_location)
                .value(geoFenceLocationStr)
                .listener(() -> {
                    dialog.dismiss();
                    // Set the flag before leaving, so MainActivity reopens this dialog when the
                    // user returns from the map screen.
                    setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                    context.startActivity(GeofenceActivity.createIntent(context));
                })
                .longClickListener(() -> {
                    dialog.dismiss();
                    // manually enter coordinates
                    showCoordinateDialog(context, GeofenceHelper.getLocation(), (isOk, location) -> {
                        if (isOk) {
                            // (true, null) comes only from the delete prompt in the coordinate
                            // dialog.
                            if (location == null) {
                                GeofenceHelper.removeGeofence(context, success -> {
                                    showGeofenceDialog(context, listener);
                                });
                            } else {
                                GeofenceHelper.addGeofence(context, location, success -> {
                                    showGeofenceDialog(context, listener);
                                });
                            }
                        } else {
                            showGeofenceDialog(context, listener);
                        }
                    });
                })
                .add(binding.mainLayout);

        // virtual presence device
        HubitatDevice presenceDevice = GeofenceHelper.getPresenceDevice();
        String presenceDeviceStr = presenceDevice != null ? presenceDevice.getName() : context.getString(R.string.select_device);
        new SettingView().labelId(R.string.geofence_device)
                .iconId(R.drawable.device_phone_home)
                .value(presenceDeviceStr)
                .showDivider(isGeofenceEnabled)
                .listener(() -> {
                    dialog.dismiss();
                    // Opened as single-select, so only the first returned device is used.
                    showDeviceSelectionDialog(context, false, new DeviceSelectionListener() {
                        @Override
                        public boolean shouldShowDevice(HubitatDevice device) {
                            // only show Mobile Apps, devices with the "Switch" capability
                            // or devices with an "arrived" command (virtual presence device)
                            return TextUtils.equalsIgnoreCase(device.type, "Mobile App Device")
                                    || device.hasCapability("Switch")
                                    || device.hasCommand("arrived");
                        }
                        @Override
                        public boolean isDeviceSelected(HubitatDevice device) {
                            // Nothing is pre-checked, even if a presence device is already set.
                            return false;
                        }

                        @Override
                        public void onDevicesSelected(List<HubitatDevice> devices) {
                            // With a null list the stored device stays as it was, but the dialog
                            // is still reopened.
                            if (devices != null) {
                                HubitatDevice selectedDevice = devices.get(0);
                                GeofenceHelper.setPresenceDevice(selectedDevice);
                            }
                            showGeofenceDialog(context, listener);
                        }
                    });
                })
                .longClickListener(() -> {
                    // With no device set there is nothing to reset, so the dialog stays open.
                    if (presenceDevice == null) return;
                    dialog.dismiss();
                    AppDialog resetDialog = new AppDialog(context);
                    resetDialog.titleId(R.string.reset_device)
                            .messageId(R.string.reset_device_prompt)
                            .cancelButtonId(R.string.cancel)
                            .listener((isOk) -> {
                                if (isOk) {
                                    // clear virtual presence device
                                    GeofenceHelper.setPresenceDevice(null);
                                }
                                showGeofenceDialog(context, listener);
                            })
                            .show();
                })
                .add(binding.mainLayout);

        if (isGeofenceEnabled) {
            // isIgnoringBatteryOptimizations exists only from API 23 (M), so older devices get no
            // row.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Activity.POWER_SERVICE);
                String packageName = context.getPackageName();

                boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
                new SettingToggleView().labelId(R.string.ignore_battery_optimizations)
                        .isEnabled(isIgnoringBatteryOptimizations)
                        .iconId(R.drawable.icon_battery_level4)
                        .hintTextId(R.string.ignore_battery_optimizations_geofence)
                        .toggleListener((checked) -> {
                            // Set the flag and dismiss first, because both branches leave for a
                            // system screen.
                            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                            dialog.dismiss();
                            if (checked) {
                                DeviceUtils.promptIgnoreBatteryOptimizations(context, checked);
                            } else {
                                // send to settings to manually change
                                DeviceUtils.showApplicationDetails(context, context.getPackageName());
                            }
                        })
                        .add(binding.mainLayout);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Q+ requires activity recognition permission
                boolean isActivityPermission = GeofenceHelper.hasActivityPermission(context);
                new SettingToggleView().labelId(R.string.activity_permission)
                        .isEnabled(isActivityPermission)
                        .iconId(R.drawable.device_motion_on)
                        .hintTextId(R.string.activity_permission_desc)
                        .toggleListener((checked) -> {
                            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                            dialog.dismiss();
                            if (checked) {
                                // Assumes the context is an Activity; any other context fails the
                                // cast. 1006 is the request code the permission result comes back
                                // with.
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 1006);
                            } else {
                                // send to settings to manually change
                                DeviceUtils.showApplicationDetails(context, context.getPackageName());
                            }
                        }).add(binding.mainLayout);
            }
            // allow the user to show/hide notifications
            boolean showNotifications = GeofenceHelper.isShowNotifications();
            new SettingToggleView().labelId(R.string.geofence_show_notifications)
                    .iconId(R.drawable.icon_notification)
                    .isEnabled(showNotifications)
                    .toggleListener(GeofenceHelper::setShowNotifications)
                    .add(binding.mainLayout);

            int lastUpdateState = GeofenceHelper.getLastUpdateState();
            // A state of 0 means no transition has been recorded, so the row is hidden. 1 shows as
            // ENTER and any other value as EXIT.
            if (lastUpdateState != 0) {
                long lastUpdateTime = GeofenceHelper.getLastUpdateTime();
                Date date = new Date(lastUpdateTime);
                // Time of day only, for example "3:05:07 PM". Locale.US keeps the AM/PM marker in
                // English.
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a", Locale.US);
                // 1 == enter transition
                String lastUpdateValue = (lastUpdateState == 1 ? "ENTER" : "EXIT")
                        + " @ " + sdf.format(date);
                new SettingView().labelId(R.string.device_activity)
                        .iconId(R.drawable.icon_list)
                        .value(lastUpdateValue)
                        .showDivider(false)
                        .listener(() -> {
                            dialog.dismiss();
                            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                            // Opens the logs screen with the "geofence: " string.
                            context.startActivity(DeviceLogsActivity.createIntent(context, "geofence: "));
                        }).add(binding.mainLayout);
            }
        }

        AppDialog.showDialog(dialog);
    }

    /**
     * Returns false and sets nothing when the context is not MainActivity. In that case nothing
     * reopens the dialog later. All callers here ignore the result.
     */
    private static boolean setDialogToDisplayOnResume(Context context, MainActivity.DialogToDisplay dialog) {
        // set a flag so MainActivity reopens this dialog when it resumes
        if (context instanceof MainActivity) {
            ((MainActivity) context).setDialogToDisplayOnResume(dialog);
            return true;
        }
        return false;
    }

    /**
     * Edits latitude, longitude and radius, or asks to delete the location. A null location starts
     * from a default-constructed GeofenceLocation.
     */
    public static void showCoordinateDialog(Context context, GeofenceLocation location, CoordinateListener listener) {
        // Work on a copy, so the caller's location is untouched until OK succeeds.
        GeofenceLocation defValue = new GeofenceLocation();
        if (location != null) {
            defValue.lat = location.lat;
            defValue.lng = location.lng;
            defValue.rad = location.rad;
        }

        AlertDialog dialog = AppDialog.createDialog(context, null);
        @SuppressLint("InflateParams") DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.coordinates, R.drawable.icon_location,
                (isOk) -> listener.onCoordinatesSelected(false, null));
        String latStr = String.valueOf(defValue.lat);
        SettingView latSetting = new SettingView().labelId(R.string.radar_lat)
                .value(latStr)
                .iconId(R.drawable.icon_location)
                .add(binding.mainLayout);

        latSetting.listener(() -> {
            InputDialog latDialog = new InputDialog(context).titleId(R.string.radar_lat).defaultValue(latStr)
                    .messageId(R.string.radar_lat_desc).inputListener(
                            new InputDialog.FloatInputListener(-90.0f, 90.0f) {
                                @Override
                                public void onSubmit(String inputStr) {
                                    // A null input changes nothing, so the row keeps its previous
                                    // value.
                                    if (inputStr != null) {
                                        latSetting.value(inputStr);
                                    }
                                }
                            });
            latDialog.show();
        });
        String lngStr = String.valueOf(defValue.lng);
        SettingView lngSetting = new SettingView().labelId(R.string.radar_lng)
                .value(lngStr)
                .iconId(R.drawable.icon_location)
                .add(binding.mainLayout);
        lngSetting.listener(() -> {
            InputDialog lngDialog = new InputDialog(context).titleId(R.string.radar_lng).defaultValue(lngStr)
                    .messageId(R.string.radar_lng_desc).inputListener(
                            new InputDialog.FloatInputListener(-180.0f, 180.0f) {
                                @Override
                                public void onSubmit(String inputStr) {
                                    if (inputStr != null) {
                                        lngSetting.value(inputStr);
                                    }
                                }
                            });
            lngDialog.show();
        });
        String radStr = String.valueOf(defValue.rad);
        SettingView radiusSetting = new SettingView().labelId(R.string.radius)
                .value(radStr)
                .iconId(R.drawable.icon_location)
                .add(binding.mainLayout);
        radiusSetting.listener(() -> {
            InputDialog radDialog = new InputDialog(context).titleId(R.string.radius).defaultValue(radStr)
                    .messageId(R.string.radius_desc).inputListener(
                            new InputDialog.NumberInputListener(0, 10000) {
                                @Override
                                public void onSubmit(String inputStr) {
                                    if (inputStr != null) {
                                        radiusSetting.value(inputStr);
                                    }
                                }
                            });
            radDialog.show();
        });
        new SettingView().labelId(R.string.delete_location)
                .iconId(R.drawable.icon_x)
                .showDivider(false)
                .listener(() -> {
                    new AppDialog(context)
                            .titleId(R.string.delete_location).messageId(R.string.delete_location_desc)
                            .cancelButtonId(R.string.cancel)
                            .listener((isOk) -> {
                                // This closes the coordinate dialog whichever answer is given.
                                // isOk passes through, so declining reports (false, null) and the
                                // caller reopens its dialog.
                                dialog.dismiss();
                                // null == delete
                                listener.onCoordinatesSelected(isOk, null);
                            })
                            .show();
                })
                .add(binding.mainLayout);

        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel,
                (isOk) -> {
                    if (isOk) {
                        // The row texts are the only source of the entered values, so they are
                        // parsed here.
                        try {
                            defValue.lat = Float.parseFloat(latSetting.getValue());
                            defValue.lng = Float.parseFloat(lngSetting.getValue());
                            defValue.rad = Integer.parseInt(radiusSetting.getValue());
                            listener.onCoordinatesSelected(true, defValue);
                            return;
                        } catch (Exception e) {
                            log.error("promptCoordinates: {}", e.getMessage());
                        }
                    }
                    // Reached on cancel or failed parsing. It reports false with the copy, not
                    // null, so the caller does not delete anything.
                    listener.onCoordinatesSelected(false, defValue);
                });
        AppDialog.showDialog(dialog);
    }

    /**
     * Shows the screen saver settings. Every sub-dialog returns here by calling this method again.
     */
    public static void showScreenSaverDialog(Context context, AppDialog.AppDialogListener listener) {
        // Does nothing if the context is no longer valid.
        if (!Utils.isContextValid(context)) return;

        DashboardConfig config = DashboardConfig.getInstance();

        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        @SuppressLint("InflateParams") DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.screensaver, R.drawable.icon_screensaver, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        long timeOut = config.screenSaverTimeout;
        // Minutes are truncated. For example, 90000 ms becomes 1 minute, so the slider starts at
        // 1.
        int timeoutMins = (int) TimeUnit.MILLISECONDS.toMinutes(timeOut);
        String timeOutStr = Utils.formatTime(timeOut, "Disabled", true);
        new SettingView().labelId(R.string.screensaver_timeout).hintTextId(R.string.screensaver_timeout_desc).value(timeOutStr).iconId(R.drawable.icon_clock).listener(() -> {
            dialog.dismiss();
            showSliderDialog(context, R.string.screensaver, R.string.screensaver_timeout_desc,
                    R.string.screensaver_timeout, timeOutStr, R.drawable.device_image,
                    timeoutMins, 60,
                    (isOk, value) -> {
                        // Slider minutes are saved as milliseconds: 5 becomes 300000.
                        long timeoutMs = TimeUnit.MINUTES.toMillis(value);
                        config.setScreenSaverTimeout(timeoutMs);
                        return Utils.formatTime(timeoutMs, "Disabled", true);
                    },
                    (isOk) -> {
                        // show again
                        showScreenSaverDialog(context, listener);
                    });
        }).add(binding.mainLayout);

        // Wake on motion needs the front camera, so without one the motion rows are hidden.
        if (DeviceUtils.hasFrontCamera(context)) {
            boolean useMotion = DashboardConfig.getInstance().isWakeUsingMotion();
            new SettingToggleView().labelId(R.string.wake_on_motion).hintTextId(R.string.wake_on_motion_desc)
                    .isEnabled(useMotion)
                    .iconId(R.drawable.device_motion_on)
                    .toggleListener(
                            (isChecked) -> {
                                dialog.dismiss();
                                // check permission
                                config.setWakeUsingMotion(isChecked);
                                // The prompt appears only when turning on, without camera
                                // permission, from an Activity. In every other case the dialog
                                // simply reopens.
                                if (isChecked && !DeviceUtils.hasPermission(context, Manifest.permission.CAMERA) && context instanceof Activity) {
                                    log.debug("promptCameraPermission:");
                                    Activity activity = (Activity) context;
                                    AppDialog appDialog = new AppDialog(context)
                                            .titleId(R.string.camera_permission).messageId(R.string.camera_permission_desc)
                                            .cancelButtonId(R.string.cancel)
                                            .listener((isOk2) -> {
                                                if (isOk2) {
                                                    // This dialog is not reopened after the permission
                                                    // request. 2934 is the request code the result comes
                                                    // back with.
                                                    dialog.dismiss();
                                                    ActivityCompat.requestPermissions(activity,
                                                            new String[]{Manifest.permission.CAMERA},
                                                            2934);
                                                } else {
                                                    // continue without asking for permission
                                                    showScreenSaverDialog(context, listener);
                                                }
                                            });
                                    appDialog.show();
                                } else {
                                    showScreenSaverDialog(context, listener);
                                }
                            }
                    ).add(binding.mainLayout);

            // Sensitivity and minimum brightness only apply while motion wake is on, so they are
            // shown only then.
            if (useMotion) {
                int sensitivity = config.getMotionSensitivity();
                String sensitivityStr = String.valueOf(sensitivity);
                new SettingView().labelId(R.string.screensaver_motion_sensitivity).hintTextId(R.string.screensaver_motion_sensitivity_desc).iconId(R.drawable.icon_placeholder).value(sensitivityStr).listener(() -> {
                    dialog.dismiss();
                    showSliderDialog(context, R.string.screensaver, R.string.screensaver_motion_sensitivity_desc,
                            R.string.screensaver_motion_sensitivity,
                            sensitivityStr, R.drawable.device_image,
                            sensitivity, 30,
                            (isOk, value) -> {
                                config.setMotionSensitivity(value);
                                return String.valueOf(value);
                            },
                            (isOk) -> {
                                // show again
                                showScreenSaverDialog(context, listener);
                            });
                }).add(binding.mainLayout);
                int brightness = config.getMotionMinBrightness();
                String brightnessStr = String.valueOf(brightness);
                new SettingView().labelId(R.string.screensaver_motion_min_brightness).hintTextId(R.string.screensaver_motion_min_brightness_desc).iconId(R.drawable.icon_placeholder).value(brightnessStr).listener(() -> {
                    dialog.dismiss();
                    showSliderDialog(context, R.string.screensaver, R.string.screensaver_motion_min_brightness_desc,
                            R.string.screensaver_motion_min_brightness,
                            brightnessStr, R.drawable.device_image,
                            brightness, 1500,
                            (isOk, value) -> {
                                config.setMotionMinBrightness(value);
                                return String.valueOf(value);
                            },
                            (isOk) -> {
                                // show again
                                showScreenSaverDialog(context, listener);
                            });
                }).add(binding.mainLayout);
            }
        }


        List<String> deviceIds = config.getWakeOnDeviceList();
        List<HubitatDevice> deviceList = HubitatManager.getInstance().getDevicesByIdList(deviceIds);
        // Names are joined with ", ", for example "Front Door, Hallway". An empty list shows an
        // empty value.
        StringBuilder deviceStr = new StringBuilder();
        for (HubitatDevice device : deviceList) {
            if (deviceStr.length() > 0) {
                deviceStr.append(", ");
            }
            deviceStr.append(device.getName());
        }
        new SettingView().labelId(R.string.wake_on_device).hintTextId(R.string.wake_on_device_hint).value(deviceStr.toString()).iconId(R.drawable.icon_clock).listener(() -> {
            dialog.dismiss();
            // The list is read again on click. It is null-checked, since a null list means nothing
            // is pre-checked.
            List<String> idList = config.getWakeOnDeviceList();
            // Multi-select, with every device listed.
            showDeviceSelectionDialog(context, true, new DeviceSelectionListener() {
                @Override
                public boolean isDeviceSelected(HubitatDevice device) {
                    return idList != null && idList.contains(device.id);
                }

                @Override
                public void onDevicesSelected(List<HubitatDevice> devices) {
                    List<String> selectedIds = HubitatUtils.deviceListToIdList(devices);
                    config.setWakeOnDeviceList(selectedIds);
                    // Posts an event so other listeners pick up the new wake device list.
                    EventBusHelper.post(new DeviceEvents.ScreenSaverSettingsChangedEvent());
                    showScreenSaverDialog(context, listener);
                }

                @Override
                public boolean shouldShowDevice(HubitatDevice device) {
                    return true;
                }
            });
        }).add(binding.mainLayout);

        new SettingView().labelId(R.string.test_screensaver).iconId(R.drawable.icon_command).showDivider(false).listener(() -> {
            dialog.dismiss();

            // test screen saver
            Intent intent = ScreenSaverActivity.createIntent(context, false);
            // Set the flag before starting the activity, so this dialog comes back when the test
            // screen saver closes.
            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_SCREEN_SAVER);
            context.startActivity(intent);
        }).add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }

    //region ========== DEVICE SELECTION DIALOG ==========

    /**
     * show dialog allowing user to choose a device
     */
    public static void showDeviceSelectionDialog(Context context, boolean isMultiSelect, DeviceSelectionListener deviceSelectionListener) {
        DashboardConfig appConfig = DashboardConfig.getInstance();
        // The filtering and reordering below act on the list returned here, and the dialog
        // callbacks read from this same list.
        final List<HubitatDevice> deviceList = HubitatManager.getInstance().getDeviceList();

        // remove any devices not in our list
        Iterator<HubitatDevice> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            HubitatDevice device = iterator.next();
            if (!deviceSelectionListener.shouldShowDevice(device)) {
                iterator.remove();
                continue;
            }
            // remove any device types that should not be shown
            DeviceType deviceType = device.getDeviceType();
            // device.getDeviceType() must not return null, because switching on a null enum throws
            // NullPointerException. Placeholder entries are dropped here.
            switch (deviceType) {
                case TYPE_EMPTY:
                case TYPE_EXIT_FOLDER:
                    iterator.remove();
                    break;
            }
        }
        Collections.sort(deviceList, HubitatDeviceComparator::sortByName);
        List<String> selectedList = new ArrayList<>();

        // move selected devices to top of list
        if (isMultiSelect) {
            List<HubitatDevice> selectedDeviceList = new ArrayList<>();
            Iterator<HubitatDevice> iter = deviceList.iterator();
            while (iter.hasNext()) {
                HubitatDevice d = iter.next();
                if (deviceSelectionListener.isDeviceSelected(d)) {
                    selectedDeviceList.add(d);
                    selectedList.add(d.id);
                    iter.remove();
                }
            }
            // Selected devices go back in at the front, still in name order, so both groups stay
            // alphabetical. All indices built below refer to this final order.
            deviceList.addAll(0, selectedDeviceList);
        }

        List<String> deviceNames = new ArrayList<>();
        List<Integer> imageIdList = new ArrayList<>();
        List<Integer> selectedIndexList = new ArrayList<>();
        // Position i in deviceNames, imageIdList and selectedIndexList matches position i in
        // deviceList. The dialog callbacks map chosen indices back through deviceList.get(), so
        // the list must not be reordered after this loop.
        for (int i = 0; i < deviceList.size(); i++) {
            HubitatDevice device = deviceList.get(i);
            deviceNames.add(device.getName());

            // display on/off icon
            DeviceType deviceType = appConfig.getDeviceType(device);

            imageIdList.add(device.isDeviceOn(deviceType) ? deviceType.iconOnId : deviceType.iconOffId);
            // selectedList is only filled in multi-select mode, so the single-select dialog opens
            // with nothing preselected.
            if (selectedList.contains(device.id)) {
                selectedIndexList.add(i);
            }
        }

        if (isMultiSelect) {
            new MultiSelectOptionsDialog(context)
                    .titleId(R.string.select_devices)
                    .selectedList(selectedIndexList)
                    .choiceList(deviceNames)
                    .choiceIconList(imageIdList)
                    .multiOptionListener(selectedIndices -> {
                        // A null selection is passed on as null, not as an empty list, so
                        // listeners must handle null.
                        if (selectedIndices == null) {
                            deviceSelectionListener.onDevicesSelected(null);
                        } else {
                            List<HubitatDevice> selectedDeviceList = new ArrayList<>();
                            for (Integer i : selectedIndices) {
                                HubitatDevice device = deviceList.get(i);
                                selectedDeviceList.add(device);
                            }
                            deviceSelectionListener.onDevicesSelected(selectedDeviceList);
                        }
                    })
                    .show();

        } else {
            new OptionsDialog(context)
                    .titleId(R.string.select_device)
                    .choiceList(deviceNames)
                    .choiceIconList(imageIdList)
                    .optionListener(which -> {
                        // which: -1 = none selected; >= 0 = index selected

                        if (which < 0) {
                            // A negative index is reported as null, the same as a null
                            // multi-select result.
                            deviceSelectionListener.onDevicesSelected(null);
                        } else {
                            HubitatDevice selectedHubitatDevice = deviceList.get(which);
                            log.debug("showSelectDeviceDialog: {}", selectedHubitatDevice.getName());
                            List<HubitatDevice> selectedDeviceList = new ArrayList<>();
                            selectedDeviceList.add(selectedHubitatDevice);
                            deviceSelectionListener.onDevicesSelected(selectedDeviceList);
                        }
                    })
                    .show();
        }
    }
    //endregion ========== DEVICE SELECTION DIALOG ==========

    //region ========== TOGGLE HIDDEN ==========
    private static void showManageHiddenDevicesDialog(Context context) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig appConfig = DashboardConfig.getInstance();
        final List<HubitatDevice> hiddenDeviceList = HubitatManager.getInstance().getHiddenDeviceList();

        // With no hidden devices, only a message is shown, so the multi-select dialog never opens
        // empty.
        if (hiddenDeviceList.size() == 0) {
            new AppDialog(context)
                    .titleId(R.string.manage_hidden_devices)
                    .messageId(R.string.no_hidden_devices)
                    .show();
            return;
        }

        Collections.sort(hiddenDeviceList, HubitatDeviceComparator::sortByName);

        List<String> deviceNames = new ArrayList<>();
        List<Integer> imageIdList = new ArrayList<>();
        for (HubitatDevice device : hiddenDeviceList) {
            deviceNames.add(device.getName());

            // display device type icon
            DeviceType deviceType = appConfig.getDeviceType(device);

            // The icon always uses the "on" image, because this list shows device types rather
            // than device state.
            imageIdList.add(deviceType.iconOnId);
        }

        new MultiSelectOptionsDialog(context)
                .titleId(R.string.manage_hidden_devices)
                .messageId(R.string.manage_hidden_devices_msg)
                .choiceList(deviceNames)
                .choiceIconList(imageIdList)
                .multiOptionListener(selectedIndices -> {
                    // Every checked device is unhidden. A null result changes nothing and posts no
                    // event.
                    if (selectedIndices != null) {
                        for (Integer i : selectedIndices) {
                            HubitatDevice device = hiddenDeviceList.get(i);
                            appConfig.setDeviceHidden(device.id, false);
                        }

                        // notify listeners to update device list
                        EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
                    }
                })
                .show();
    }

    //endregion ========== TOGGLE HIDDEN ==========

    //region ========== BACKUP / RESTORE ==========

    /**
     * show options for backup / restore
     */
    public static void showBackupRestoreDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        // The menu dialog has no listener. Re-prompting is handled by the sub-dialog callbacks.
        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogLargeIconsBinding binding = DialogLargeIconsBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.backup_restore, 0, null);

        int colorBackup = context.getResources().getColor(R.color.colorBackup);
        int colorRestore = context.getResources().getColor(R.color.colorRestore);

        binding.bottomLayout.setVisibility(View.GONE);

        configureBigItem(binding.topLeftLayout,
                R.drawable.icon_backup,
                context.getString(R.string.backup),
                colorBackup,
                (v) -> {
                    // Each choice closes this menu first. Cancelling the sub-dialog reopens the
                    // menu, and confirming ends the flow.
                    dialog.dismiss();
                    showBackupDialog(context, confirmed -> {
                        // if you cancel backup; re-prompt backup/restore menu
                        if (!confirmed) {
                            showBackupRestoreDialog(context);
                        }
                    });
                });

        configureBigItem(binding.topRightLayout,
                R.drawable.icon_restore,
                context.getString(R.string.restore),
                colorRestore,
                (v) -> {
                    dialog.dismiss();
                    showRestoreDialog(context, confirmed -> {
                        // if you cancel restore; re-prompt backup/restore menu
                        if (!confirmed) {
                            showBackupRestoreDialog(context);
                        }
                    });
                });
        AppDialog.showDialog(dialog);
    }

    /**
     * show backup dialog with several backup options:
     * - save to device
     * - upload to hubitat
     * - share other (email/dropbox/etc)
     */
    public static void showBackupDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.backup_settings, R.drawable.icon_backup, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        DashboardConfig appConfig = DashboardConfig.getInstance();
        String backupFile = appConfig.getBackupFile();
        // With no saved name, the server URL is the default backup name.
        if (TextUtils.isEmpty(backupFile)) backupFile = HubitatManager.getServerUrl();

        SettingView inputView = new SettingView()
                .labelId(R.string.filename)
                .value(backupFile)
                .iconId(R.drawable.icon_edit)
                .add(binding.mainLayout);

        // shortcut to recent file names
        inputView.longClickListener(() -> {
            List<String> recentFiles = appConfig.getRecentBackupNames();
            // With no recent names, a long press does nothing.
            if (recentFiles.size() > 0) {
                new OptionsDialog(context)
                        .titleId(R.string.recent_names)
                        .choiceList(recentFiles)
                        .optionListener(which -> {
                            if (which >= 0) {
                                String filename = recentFiles.get(which);
                                inputView.value(filename);
                                appConfig.setBackupFile(filename);
                            }
                        })
                        .show();
            }
        });
        // prompt for filename
        inputView.listener(() -> {
            new InputDialog(context)
                    .titleId(R.string.filename)
                    .defaultValue(inputView.getValue())
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public boolean isInputValid(String input) {
                            // Empty names and names beginning with "." are rejected before submit.
                            if (TextUtils.isEmpty(input)) return false;
                            // no hidden files
                            if (input.startsWith(".")) return false;
                            return true;
                        }

                        @Override
                        public void onSubmit(String newFilename) {
                            if (newFilename != null) {
                                inputView.value(newFilename);
                                // save filename for future backup
                                appConfig.setBackupFile(newFilename);
                            }
                        }
                    }).show();
        });

        new SettingView()
                .labelId(R.string.save_to_device).iconId(R.drawable.icon_save)
                .listener(() -> {
                    String filename = inputView.getValue();
                    // An empty name leaves the dialog open and shows an error.
                    if (TextUtils.isEmpty(filename)) {
                        UiUtils.showSnackbar(context, R.string.invalid_name, true);
                        return;
                    }
                    // save to file and notify
                    dialog.dismiss();
                    appConfig.exportToFile(filename);
                    UiUtils.showSnackbar(context, context.getString(R.string.backup_success, filename), false);

                    if (listener != null) {
                        // The listener receives true here without checking what exportToFile
                        // returned.
                        listener.onDialogDismissed(true);
                    }
                }).add(binding.mainLayout);

        boolean isAutoBackupEnabled = appConfig.isAutoBackup();
        new SettingToggleView()
                .labelId(R.string.auto_backup).iconId(R.drawable.icon_refresh).hintTextId(R.string.auto_backup_help)
                .isEnabled(isAutoBackupEnabled).toggleListener(isEnabled -> {
            // save new state
            appConfig.setAutoBackup(isEnabled);
        }).add(binding.mainLayout);

        // allow upload to hubitat if we're not using cloud access
        if (HubitatManager.isLoggedIn() && !HubitatManager.getInstance().isCloudMode() && !HubitatManager.isTestMode()) {
            // Hub upload is only offered when logged in, not in cloud mode and not in test mode.
            new SettingView()
                    .labelId(R.string.backup_hub).iconId(R.drawable.icon_hubitat)
                    .listener(() -> {
                        dialog.dismiss();
                        // Spaces become underscores before export, so the exported name and the
                        // success message can differ from the name shown in the input field.
                        String backupFilename = inputView.getValue().replaceAll(" ", "_");
                        File file = appConfig.exportToFile(backupFilename);
                        // If export returns null, no message is shown and the listener is not
                        // called.
                        if (file != null) {
                            HubitatManager.getInstance().uploadFile(file, file.getName(), response -> {
                                // A null upload response means failure. Either way the listener
                                // receives true, because the dialog has already closed.
                                if (response != null) {
                                    UiUtils.showSnackbar(context, context.getString(R.string.backup_success, backupFilename), false);
                                } else {
                                    UiUtils.showSnackbar(context, R.string.backup_failed, true);
                                }
                                if (listener != null) {
                                    listener.onDialogDismissed(true);
                                }
                            });
                        }
                    }).add(binding.mainLayout);
        }

        new SettingView()
                .labelId(R.string.backup_other).iconId(R.drawable.icon_sharevia).showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    String filename = inputView.getValue();
                    // export to file and pass to system for sharing
                    File file = appConfig.exportToFile(filename);
                    // The listener gets true only when an export file was produced to share.
                    boolean isSuccess = false;
                    if (file != null) {
                        isSuccess = true;
                        FileUtils.shareFile(context, file.getName(), file);
                    }
                    if (listener != null) {
                        listener.onDialogDismissed(isSuccess);
                    }
                }).add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }

    public static void showRestoreDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.restore_settings, R.drawable.icon_restore, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        DashboardConfig appConfig = DashboardConfig.getInstance();
        List<File> fileList = appConfig.getRestoreFiles(context);
        // Local file times are shown as month/day and 12-hour time with an AM/PM marker, with no
        // year. Locale.US fixes the marker text.
        final SimpleDateFormat postFormatter = new SimpleDateFormat("M/d h:mm aa", Locale.US);

        for (File file : fileList) {
            // name to display for this file
            String filename = appConfig.getRestoreFilename(file.getName());
            log.debug("showRestoreDialog: {}, {}", filename, file.getAbsolutePath());
            // Files whose display name is empty are left out of the list.
            if (TextUtils.isEmpty(filename)) continue;

            String fileDateString = postFormatter.format(file.lastModified());

            new SettingView()
                    .label(filename).iconId(R.drawable.logo).value(fileDateString)
                    .listener(() -> {
                        dialog.dismiss();
                        String confirmMessage = context.getString(R.string.restore_prompt, filename);
                        new AppDialog(context)
                                .titleId(R.string.restore_title).message(confirmMessage)
                                .cancelButtonId(R.string.cancel)
                                .listener(confirmed -> {
                                    // Confirming starts the import without calling the listener.
                                    // Cancelling reopens the restore list.
                                    if (confirmed) {
                                        log.debug("showRestoreDialog: importing:{}", file);
                                        appConfig.importFromFile(context, file);
                                    } else {
                                        // canceled - return to restore dialog
                                        showRestoreDialog(context, listener);
                                    }
                                }).show();
                    }).longClickListener(() -> {
                String deleteConfirmMessage = context.getString(R.string.delete_prompt, filename);
                new AppDialog(context)
                        .titleId(R.string.delete_file).message(deleteConfirmMessage)
                        .cancelButtonId(R.string.cancel)
                        .listener(confirmed -> {
                            if (confirmed) {
                                // The list is rebuilt by reopening it rather than updated in
                                // place. The result of delete() is not checked.
                                dialog.dismiss();
                                file.delete();
                                showRestoreDialog(context, listener);
                            }
                        }).show();
            }).add(binding.mainLayout);
        }

        // allow restore from hubitat if connected and we're not using cloud access
        if (HubitatManager.isLoggedIn() && !HubitatManager.getInstance().isCloudMode() && !HubitatManager.isTestMode()) {
            new SettingView()
                    .labelId(R.string.restore_hub).iconId(R.drawable.icon_hubitat)
                    .listener(() -> {
                        dialog.dismiss();
                        showRestoreHubDialog(context, listener);
                    }).add(binding.mainLayout);
        }

        new SettingView()
                .labelId(R.string.select_file).iconId(R.drawable.icon_sharevia).showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    // The picker only opens from MainActivity. With any other context the dialog
                    // just closes.
                    if (context instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) context;
                        Intent intent;
                        // ACTION_OPEN_DOCUMENT exists from KitKat on. Older releases fall back to
                        // ACTION_GET_CONTENT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        } else {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                        }
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // The picker is limited to plain-text documents.
                        intent.setType("text/plain");
                        mainActivity.startActivityForResult(intent, (resultCode, data) -> {
                            // Here the result arrives as a boolean rather than an Android result
                            // code.
                            if (resultCode) {
                                // ok
                                // the returned intent holds a URI to the selected document
                                Uri dashboardUri = data.getData();
                                DashboardConfig.getInstance().importFromUri(context, dashboardUri);
                            } else {
                                // user canceled - re-show restore dialog
                                showRestoreDialog(context, listener);
                            }
                        });
                    }
                }).add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }

    public static void showImportFileDialog(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");

        // With a non-Activity context, no picker is started.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // startActivityForResult throws when no app can handle the intent; this is only
            // logged.
            try {
                // request code for importing a file
                activity.startActivityForResult(intent, 1003);
            } catch (Exception e) {
                log.error("showImportFileDialog: {}", e.getMessage());
            }
        }
    }


    /**
     * show list of files from Hubitat server to restore
     */
    private static void showRestoreHubDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        final HubitatManager hubitatManager = HubitatManager.getInstance();
        hubitatManager.listHubFiles(response -> {
            // A null response means the listing failed. The user is sent back to the restore
            // dialog instead of seeing an empty list.
            if (response == null) {
                // error listing hub files
                UiUtils.showSnackbar(context, R.string.error_list_files, true);
                showRestoreDialog(context, listener);
                return;
            }
            // An empty or missing file list is treated the same way as a failure, but with its own
            // message.
            if (response.files == null || response.files.size() == 0) {
                // no files
                UiUtils.showSnackbar(context, R.string.restore_hub_no_files, true);
                showRestoreDialog(context, listener);
                return;
            }

            // Closing the hub list by either the dialog or its title returns to the local restore
            // dialog.
            AlertDialog dialog = AppDialog.createDialog(context, confirmed -> {
                showRestoreDialog(context, listener);
            });
            DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
            dialog.setView(binding.getRoot());
            AppDialog.setupTitle(dialog, binding.titleLayout, R.string.restore_hub, R.drawable.icon_restore, confirmed -> {
                showRestoreDialog(context, listener);
            });
            AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

            // sort by date, newest first
            Collections.sort(response.files, (file, t1) -> {
                if (file.date == null)
                    return t1.date == null ? 0 : -1;
                if (t1.date == null)
                    return 1;
                return t1.date.compareToIgnoreCase(file.date);
            });

            final SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yy", Locale.US);

            for (HubFileResponse.HubFile hubFile : response.files) {
                String filename = hubFile.name;
                // show only our dashboard files
                if (!TextUtils.startsWith(filename, "dashboard-")) {
                    continue;
                }
                // show filename without extension
                // dashboard-name.txt --> name
                filename = filename.substring("dashboard-".length());
                int lastDotIndex = filename.lastIndexOf('.');
                if (lastDotIndex > 0) {
                    filename = filename.substring(0, lastDotIndex);
                }
                final String displayFilename = filename;

                String fileDateString;
                try {
                    // The hub date is expected to be epoch milliseconds. A null or non-numeric
                    // value throws NumberFormatException, and the raw text is shown instead.
                    long epochMs = Long.parseLong(hubFile.date);
                    fileDateString = dateFormatter.format(new Date(epochMs));
                } catch (NumberFormatException e) {
                    fileDateString = hubFile.date;
                }

                new SettingView()
                        .label(displayFilename).iconId(R.drawable.logo).value(fileDateString)
                        .listener(() -> {
                            dialog.dismiss();
                            String confirmMessage = context.getString(R.string.restore_prompt, displayFilename);
                            new AppDialog(context)
                                    .titleId(R.string.restore_title).message(confirmMessage)
                                    .cancelButtonId(R.string.cancel)
                                    .listener(confirmed -> {
                                        if (confirmed) {
                                            // download backup from hubitat and import it
                                            String backupUrl = NetworkUtils.fixUrl(HubitatManager.getServerUrl()) + "local/" + hubFile.name;
                                            // Every hub restore downloads into the same file name
                                            // in the app's files directory.
                                            File restoreFile = new File(context.getFilesDir(), "temp-restore.txt");
                                            NetworkUtils.downloadUrlToFile(backupUrl, restoreFile, (sizeBytes, _spent, isCompleted) -> {
                                                // The callback acts only once the download is
                                                // complete. A completed download of 0 bytes is
                                                // treated as a failed restore.
                                                if (isCompleted) {
                                                    if (sizeBytes > 0) {
                                                        DashboardConfig.getInstance().importFromFile(context, restoreFile);
                                                    } else {
                                                        UiUtils.showSnackbar(context, R.string.error_restore, true);
                                                    }
                                                }
                                            });
                                        } else {
                                            // canceled - return to hubitat list 
                                            showRestoreHubDialog(context, listener);
                                        }
                                    }).show();
                        }).longClickListener(() -> {
                    // The list closes before the confirmation dialog. Both answers reopen it
                    // through showRestoreHubDialog, which fetches the file list again.
                    dialog.dismiss();
                    String deleteConfirmMessage = context.getString(R.string.delete_prompt, hubFile.name);
                    new AppDialog(context)
                            .titleId(R.string.delete_file).message(deleteConfirmMessage)
                            .cancelButtonId(R.string.cancel)
                            .listener(confirmed -> {
                                if (confirmed) {
                                    dialog.dismiss();
                                    // The list is refetched from the hub whether the delete
                                    // succeeded or not.
                                    hubitatManager.deleteHubFile(hubFile.name, ((isSuccess, error) -> {
                                        log.debug("showRestoreHubDialog: {}", isSuccess);
                                        // refresh list
                                        showRestoreHubDialog(context, listener);
                                    }));
                                } else {
                                    // go back to hubitat list
                                    showRestoreHubDialog(context, listener);
                                }
                            }).show();
                }).add(binding.mainLayout);
            }
            // This runs inside the listing callback, so the dialog appears only after the hub has
            // answered.
            AppDialog.showDialog(dialog);
        });
    }

    //endregion ========== BACKUP / RESTORE ==========

    /**
     * This receives the chosen refresh interval in seconds; 0 means refresh is disabled.
     */
    public interface NumberInputListener {
        void onValueSubmitted(int val);
    }

    public static void showCloudModeDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;
        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding b = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        // setup title
        AppDialog.setupTitle(dialog, b.titleLayout, R.string.cloud_mode, R.drawable.icon_cloud, appDialogListener);

        // setup buttons
        AppDialog.setupButtons(null, b.buttonsLayout, 0, 0, appDialogListener);

        DashboardConfig config = DashboardConfig.getInstance();

        HubitatManager.CloudMode cloudMode = HubitatManager.getCloudModePref();
        // mode
        SettingView v = new SettingView()
                .labelId(R.string.cloud_mode)
                .valueResId(cloudMode.textId)
                .listener(() -> {
                    // Dismiss first, so the options list is the only dialog shown. It reopens this
                    // dialog whether or not an option was picked.
                    dialog.dismiss();
                    // pick from options
                    HubitatManager.CloudMode[] cloudModeList = HubitatManager.CloudMode.values();
                    List<Integer> nameList = new ArrayList<>();
                    // Stays -1 if no mode matches, which leaves nothing preselected.
                    int selectedIdx = -1;
                    for (int i = 0; i < cloudModeList.length; i++) {
                        HubitatManager.CloudMode mode = cloudModeList[i];
                        nameList.add(mode.textId);
                        if (cloudMode == mode) {
                            selectedIdx = i;
                        }
                    }
                    new OptionsDialog(context)
                            .titleId(R.string.cloud_mode)
                            .choiceIdList(nameList)
                            .selectedIndex(selectedIdx)
                            .optionListener((idx) -> {
                                // A negative index means nothing was chosen, so the stored mode is
                                // left as it was.
                                if (idx >= 0) {
                                    HubitatManager.CloudMode newMode = cloudModeList[idx];
                                    log.debug("showCloudModeDialog: {}", newMode);
                                    HubitatManager.setCloudModePref(newMode);
                                    HubitatManager.getInstance().checkCloudMode();
                                }
                                showCloudModeDialog(context, appDialogListener);
                            }).show()
                    ;
                }).add(b.mainLayout);
        // With cloud mode off, only the mode row is shown. It is then the last row, so its divider
        // is hidden, and the return skips every cloud-only row.
        if (cloudMode == HubitatManager.CloudMode.MODE_OFF) {
            v.showDivider(false);
            AppDialog.showDialog(dialog);
            return;
        }

        // cloud token
        String token = HubitatManager.getCloudToken();
        new SettingView()
                .labelId(R.string.cloud_token)
                .value(token)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.cloud_token)
                            .defaultValue(token)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String token) {
                                    // A null value means the input was cancelled. Any other value,
                                    // including an empty one, is stored and cloud mode is checked
                                    // again.
                                    if (token != null) {
                                        HubitatManager.setCloudToken(token);
                                        HubitatManager.getInstance().checkCloudMode();
                                    }
                                    showCloudModeDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // fetch cloud token
        new SettingView()
                .labelId(R.string.fetch_cloud_token)
                .valueIconId(R.drawable.icon_circle_right)
                .valueTextColorId(R.color.black)
                .listener(() -> {
                    dialog.dismiss();
                    new AppDialog(context)
                            .titleId(R.string.fetch_cloud_token)
                            .messageId(R.string.fetch_cloud_token_desc)
                            .cancelButtonId(R.string.cancel)
                            .listener((submitted) -> {
                                if (submitted) {
                                    // The app's configure page for HubitatManager's app id, under
                                    // the fixed-up server URL. The token is extracted from its
                                    // content.
                                    String getUrl = NetworkUtils.fixUrl(HubitatManager.getServerUrl()) + "installedapp/configure/json/" + HubitatManager.getAppId();
                                    // This runs after the download. A toast reports the result
                                    // either way, then the dialog is reopened.
                                    NetworkUtils.downloadUrlToString(getUrl, (content) -> {
                                        String newToken = LoginFragment.fetchCloudToken(content);
                                        if (!TextUtils.isEmpty(newToken)) {
                                            HubitatManager.setCloudToken(newToken);
                                            HubitatManager.getInstance().checkCloudMode();
                                            UiUtils.showToast(context, R.string.cloud_token_set);
                                        } else {
                                            UiUtils.showToast(context, R.string.cloud_token_found_found);
                                        }
                                        showCloudModeDialog(context, appDialogListener);
                                    });
                                } else {
                                    showCloudModeDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // if location permission is not granted, ask for it now
        boolean hasPermission = DeviceUtils.hasLocationPermission(context);
        // This row only appears while location permission is missing. The system dialog is not
        // followed by a reopen here.
        if (!hasPermission) {
            new SettingView()
                    .labelId(R.string.location_permission)
                    .valueIconId(R.drawable.icon_circle_right)
                    .listener(() -> {
                        dialog.dismiss();
                        new AppDialog(context)
                                .titleId(R.string.location_permission)
                                .messageId(R.string.location_permission_desc)
                                .listener((submitted) -> {
                                    if (submitted) {
                                        if (context instanceof Activity) {
                                            // The request code 1002 comes back in the Activity's
                                            // permission result callback. If the context is not an
                                            // Activity, no request is made.
                                            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
                                        }
                                    } else {
                                        showCloudModeDialog(context, appDialogListener);
                                    }
                                }).show();
                    }).add(b.mainLayout);
        }

        // SSID
        String ssid = HubitatManager.getCloudSSID();
        // A stored SSID always wins. The device's current SSID is only read with permission, and
        // only for display; it is stored only through the rows below.
        if (hasPermission && TextUtils.isEmpty(ssid)) {
            ssid = DeviceUtils.getSSID(context);
        }
        // A final copy, so the listener lambda can capture it.
        String finalSSID = ssid;
        new SettingView()
                .labelId(R.string.ssid)
                .value(ssid)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.ssid)
                            .messageId(R.string.ssid_desc)
                            .defaultValue(finalSSID)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newSSID) {
                                    if (newSSID != null) {
                                        HubitatManager.setCloudSSID(newSSID);
                                        HubitatManager.getInstance().checkCloudMode();
                                    }
                                    showCloudModeDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // fetch SSID
        new SettingView()
                .labelId(R.string.fetch_ssid)
                .valueIconId(R.drawable.icon_circle_right)
                .valueTextColorId(R.color.black)
                .listener(() -> {
                    dialog.dismiss();
                    new AppDialog(context)
                            .titleId(R.string.fetch_ssid)
                            .messageId(R.string.fetch_ssid_desc)
                            .cancelButtonId(R.string.cancel)
                            .listener((submitted) -> {
                                if (submitted) {
                                    // Needs location permission to return a network name. An empty
                                    // result is reported as an error and leaves the stored SSID
                                    // unchanged.
                                    String newSSID = DeviceUtils.getSSID(context);
                                    if (!TextUtils.isEmpty(newSSID)) {
                                        HubitatManager.setCloudSSID(newSSID);
                                        HubitatManager.getInstance().checkCloudMode();
                                        UiUtils.showSnackbar(context, "Set SSID to \"" + newSSID + "\"", false);
                                    } else {
                                        UiUtils.showSnackbar(context, R.string.ssid_error, true);
                                    }
                                }
                                showCloudModeDialog(context, appDialogListener);
                            }).show();
                }).add(b.mainLayout);

        // cloud polling interval
        long cloudPollingInterval = config.getCloudPollingInterval();
        // Stored in milliseconds but shown in seconds, truncated: 30000 ms shows 30, and 1500 ms
        // shows 1.
        long cloudPollingSecs = TimeUnit.MILLISECONDS.toSeconds(cloudPollingInterval);
        new SettingView()
                .labelId(R.string.refresh_interval_secs)
                .value(cloudPollingSecs)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.refresh_interval_secs)
                            .messageId(R.string.refresh_interval_cloud_msg)
                            .defaultValue(cloudPollingSecs)
                            .inputListener(new InputDialog.NumberInputListener(1, 5000) {
                                @Override
                                public void onSubmit(String newIntervalSecsStr) {
                                    if (newIntervalSecsStr != null) {
                                        // An unparseable value falls back to 0, which stores 0 ms.
                                        long newIntervalSecs = TextUtils.getNumberInt(newIntervalSecsStr, 0);
                                        config.setCloudPollingInterval(TimeUnit.SECONDS.toMillis(newIntervalSecs));
                                    }
                                }
                            }).show();
                }).add(b.mainLayout);

        // more info
        new SettingView()
                .labelId(R.string.more_info)
                .iconId(R.drawable.icon_help)
                .showDivider(false)
                .listener(() -> {
                    // This row does not dismiss the dialog, so the help dialog opens on top of it.
                    new AppDialog(context)
                            .titleId(R.string.more_info)
                            .messageId(R.string.cloud_mode_help)
                            .iconId(R.drawable.icon_cloud)
                            .show();
                }).add(b.mainLayout);

        AppDialog.showDialog(dialog);

    }

    /**
     * Hub connection settings. Changing the server, app id or access token logs in again right
     * away. Empty input is ignored but still reopens this dialog.
     */
    public static void showHubDetailsDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;
        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding b = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        AppDialog.setupTitle(dialog, b.titleLayout, R.string.hub_info, R.drawable.icon_hubitat, appDialogListener);
        AppDialog.setupButtons(null, b.buttonsLayout, 0, 0, appDialogListener);

        HubitatManager hubitatMgr = HubitatManager.getInstance();
        DashboardConfig config = DashboardConfig.getInstance();

        // server
        String server = HubitatManager.getServerUrl();
        new SettingView()
                .labelId(R.string.server)
                .value(server)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.server)
                            .defaultValue(server)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newServer) {
                                    // A null or empty value leaves the server unchanged and skips
                                    // the login.
                                    if (TextUtils.notEmpty(newServer)) {
                                        HubitatManager.setServerUrl(newServer);
                                        hubitatMgr.login();
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // appId
        String appId = HubitatManager.getAppId();
        new SettingView()
                .labelId(R.string.app_id)
                .value(appId)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.app_id)
                            .defaultValue(appId)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newAppId) {
                                    if (TextUtils.notEmpty(newAppId)) {
                                        HubitatManager.setAppId(newAppId);
                                        hubitatMgr.login();
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // accessToken
        String token = HubitatManager.getAccessToken();
        new SettingView()
                .labelId(R.string.access_token)
                .value(token)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.access_token)
                            .defaultValue(token)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newToken) {
                                    if (TextUtils.notEmpty(newToken)) {
                                        HubitatManager.setAccessToken(newToken);
                                        hubitatMgr.login();
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // polling interval
        long localPollingInterval = config.getLocalPollingInterval();
        // Stored in milliseconds but shown in whole minutes, truncated: 90000 ms shows 1.
        int localPollingMins = (int) TimeUnit.MILLISECONDS.toMinutes(localPollingInterval);
        new SettingView()
                .labelId(R.string.refresh_interval_mins)
                .value(localPollingMins)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.refresh_interval_mins)
                            .messageId(R.string.refresh_interval_msg)
                            .defaultValue(localPollingMins)
                            .inputListener(new InputDialog.NumberInputListener(0, 5000) {
                                @Override
                                public void onSubmit(String newIntervalMinsStr) {
                                    if (TextUtils.notEmpty(newIntervalMinsStr)) {
                                        int newIntervalMins = TextUtils.getNumberInt(newIntervalMinsStr);
                                        config.setLocalPollingInterval(TimeUnit.MINUTES.toMillis(newIntervalMins));
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        AppDialog.showDialog(dialog);

    }

    /**
     * Returns null when the context is invalid. Otherwise it returns the dialog from
     * AppDialog.showDialog.
     */
    public static AlertDialog showWindowShadeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return null;
        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogLargeIconsBinding b = DialogLargeIconsBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        // setup title
        AppDialog.setupTitle(dialog, b.titleLayout, device.getName(), R.drawable.device_shade_mixed, appDialogListener);

        // position slider
        final int MIN_SLIDER_POS = 0;
        final int MAX_SLIDER_POS = 100;
        device.getAttributeStr("windowShade");
        // Defaults to 0 when the device reports no position.
        int position = device.getAttributeInt("position", 0);
        new SettingSliderView()
                .labelId(R.string.set_position)
                .value(position + "%")
                .iconId(R.drawable.device_shade_mixed)
                .progress(position)
                .sliderListener((state, value) -> {
                    // The returned text is shown as the slider's value label.
                    String text = value + "%";
                    switch (state) {
                        case START_MOVING:
                            // While the slider is being dragged, the value is shown as overlay
                            // text. The overlay is hidden again when the slider stops.
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, text));
                            break;
                        case START_STOP:
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                            // The end positions send open or close instead of setPosition. They
                            // are also left out of the position history, so the shortcuts only
                            // ever offer partial positions.
                            if (value == MIN_SLIDER_POS) {
                                // helps with accuracy
                                command.command = "close";
                            } else if (value == MAX_SLIDER_POS) {
                                // will also help with accuracy
                                command.command = "open";
                            } else {
                                command.command = "setPosition";
                                command.param = String.valueOf(value);

                                // track last two position updates (stored as JSON)
                                List<Integer> prevPositionArr = GsonHelper.stringToList(device.getAttributeStr("prevPositionArr"), Integer.class);
                                // add current position to list (at start)
                                prevPositionArr.remove((Integer) value);
                                prevPositionArr.add(0, value);
                                // limit to 2 elements
                                List<Integer> newArr = prevPositionArr.size() > 2 ? prevPositionArr.subList(0, 2) : prevPositionArr;
                                // The history is saved on the device so the two shortcut buttons
                                // can read it the next time this dialog opens. The buttons in the
                                // dialog already on screen keep the values they read when it was
                                // built.
                                device.setAttribute("prevPositionArr", GsonHelper.toJson(newArr));
                                HubitatManager.getInstance().saveDevice(device);
                            }
                            // The slider keeps the dialog open and passes no listener. The four
                            // buttons below dismiss the dialog and pass appDialogListener.
                            HubitatUtils.sendDeviceCommand(context, device, command, null);
                            break;
                    }
                    return text;
                }).add(b.mainLayout);

        // last 2 positions
        List<Integer> prevPositionArr = GsonHelper.stringToList(device.getAttributeStr("prevPositionArr"), Integer.class);
        // With no stored history, the shortcuts fall back to 50% and 25%.
        int prevPos1 = (prevPositionArr.size() >= 1 ? prevPositionArr.get(0) : 50);
        int prevPos2 = (prevPositionArr.size() >= 2 ? prevPositionArr.get(1) : 25);
        int cardColor = DashboardConfig.getInstance().getDeviceBackgroundColor(device, true);
        configureBigItem(b.topLeftLayout, R.drawable.device_shade_open, context.getString(R.string.open), cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("open");
            // Sets the windowShade value expected after the command, along with the command
            // itself.
            command.addAttribute("windowShade", "open");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });
        configureBigItem(b.topRightLayout, R.drawable.device_shade_closed, context.getString(R.string.close), cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("close");
            command.addAttribute("windowShade", "closed");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });
        configureBigItem(b.bottomLeftLayout, R.drawable.device_shade_mixed, prevPos1 + "%", cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setPosition", String.valueOf(prevPos1));
            command.addAttribute("windowShade", "partially open");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });
        configureBigItem(b.bottomRightLayout, R.drawable.device_shade_mixed, prevPos2 + "%", cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setPosition", String.valueOf(prevPos2));
            command.addAttribute("windowShade", "partially open");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });

        return AppDialog.showDialog(dialog);

    }

    /**
     * initialize common settings for big layouts
     */
    static private void configureBigItem(IncludeDialogBigItemBinding b, int iconId, String name, int cardColor, View.OnClickListener listener) {
        b.deviceImageView.setImageResource(iconId);
        b.nameTextView.setText(name);
        b.deviceView.setOnClickListener(listener);
        UiUtils.setBackgroundColor(b.deviceView, cardColor);
    }

    /**
     * show dialog for editing a VARIABLE property of type "date"
     */
    public static AlertDialog showVariableDateDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener appDialogListener) {
        // Returns null without showing anything when the context is invalid or the dateTime
        // attribute cannot be parsed.
        if (!Utils.isContextValid(context)) return null;
        boolean[] boolArr = new boolean[1];
        Date dateValue = HubitatUtils.parseHubitatDate(device.getAttributeStr("dateTime"), boolArr);
        if (dateValue == null) return null;
        // parseHubitatDate sets boolArr[0] as an extra result. When it is true the value is
        // time-only, so the date picker and its label are hidden.
        boolean showDatePicker = !boolArr[0];
        Calendar c = Calendar.getInstance();
        c.setTime(dateValue);
        // The offset is applied before the pickers are filled. The same Calendar is then written
        // back on submit, so the sent value includes it. A negative offset moves time back, and
        // the date can roll over: 22:00 plus 3 hours shows 01:00 the next day.
        int dateOffsetHrs = device.getAttributeInt("hd-dateOffset", 0);
        if (dateOffsetHrs != 0) {
            // add offset to current time
            c.add(Calendar.HOUR, dateOffsetHrs);
        }

        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogDatePickerBinding b = DialogDatePickerBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        // setup title
        AppDialog.setupTitle(dialog, b.titleLayout, device.getName(), R.drawable.icon_command, appDialogListener);

        b.datePicker.setVisibility((showDatePicker ? View.VISIBLE : View.GONE));
        b.dateText.setVisibility((showDatePicker ? View.VISIBLE : View.GONE));
        if (showDatePicker) {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH); // Note: zero based!
            int day = c.get(Calendar.DAY_OF_MONTH);
            b.datePicker.updateDate(year, month, day);
        }

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The hour is always 0-23 here, even though the picker shows a 12-hour view.
        b.timePicker.setCurrentHour(hour);
        b.timePicker.setCurrentMinute(minute);
        b.timePicker.setIs24HourView(false);

        // setup buttons
        AppDialog.setupButtons(dialog, b.buttonsLayout, R.string.ok, R.string.cancel, submitted -> {
            // On cancel the listener is told directly. On submit it is passed to sendDeviceCommand
            // instead, so it is never called twice.
            if (!submitted) {
                // cancel
                appDialogListener.onDialogDismissed(false);
                return;
            }
            // For a time-only value the date fields stay as parsed, so only hour and minute are
            // taken from the pickers.
            if (showDatePicker) {
                int year = b.datePicker.getYear();
                int month = b.datePicker.getMonth();
                int day = b.datePicker.getDayOfMonth();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
            }
            int newHour = b.timePicker.getCurrentHour();
            int newMinute = b.timePicker.getCurrentMinute();
            c.set(Calendar.HOUR_OF_DAY, newHour);
            c.set(Calendar.MINUTE, newMinute);

            String newDateStr = HubitatUtils.sdfFullDate.format(c.getTime());
            // A time-only value gets a fixed placeholder date instead of the Calendar's date.
            if (!showDatePicker) {
                // time-only value: replace the date portion with a placeholder
                String dateStr = "9999-99-99";
                // Keeps everything from index 10 on and puts the fixed date text in front of it.
                // This assumes the first ten characters of sdfFullDate's output are the date part.
                newDateStr = dateStr + newDateStr.substring(10);
            }

            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setDateTime", newDateStr);
            // update attribute so UI displays immediately
            command.addAttribute("dateTime", newDateStr);
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);

        });

        return AppDialog.showDialog(dialog);
    }

    public static AlertDialog showVariableDialog(Context context, HubitatDevice device, DeviceType type, AppDialog.AppDialogListener listener) {
        // Returns null when the context can no longer show a dialog, so callers must handle a null
        // result.
        if (!Utils.isContextValid(context)) return null;
        // current variable value
        String varName = device.getAttributeStr("variable");
        int inputType = InputType.TYPE_NULL;
        if (type == DeviceType.TYPE_VARIABLE_NUM)
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        else if (type == DeviceType.TYPE_VARIABLE_DECIMAL)
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        return new InputDialog(context)
                .titleId(R.string.variable_string)
                .message(context.getString(R.string.variable_string_prompt, device.getName()))
                .defaultValue(varName)
                .inputType(inputType)
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public boolean isInputValid(String text) {
                        // Only the numeric variable types are checked. Any other type accepts any
                        // text.
                        switch (type) {
                            case TYPE_VARIABLE_NUM: return TextUtils.isNumber(text);
                            case TYPE_VARIABLE_DECIMAL: return TextUtils.isNumberFloat(text);
                        }
                        return true;
                    }

                    @Override
                    public void onSubmit(String text) {
                        if (TextUtils.notEmpty(text)) {
                            // The entered text is sent as the setVariable argument. It is also
                            // stored on the local "variable" attribute, so the tile shows it
                            // before the hub reports back.
                            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setVariable", text);
                            command.addAttribute("variable", text);
                            HubitatUtils.sendDeviceCommand(context, device, command, listener);
                        } else {
                            if (listener != null) {
                                listener.onDialogDismissed(false);
                            }
                        }
                    }
                })
                .show().getDialog();
    }

    public static AlertDialog showManageButtonDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        // With zero buttons, the dialog shows only its title and buttons.
        var numButtons = HubitatUtils.getNumButtons(device);
        var inflater = LayoutInflater.from(context);
        var dialog = AppDialog.createDialog(context, null);
        var binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        int titleId = R.string.manage_buttons;
        AppDialog.setupTitle(dialog, binding.titleLayout, titleId, 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        // Button numbers are 1-based. Each button's image, hidden flag and label are stored in
        // device attributes under that number, e.g. "hd-buttonImage3" for the third button.
        for (int i = 0; i < numButtons; i++) {
            final int buttonNum = i + 1;
            String buttonLabel = HubitatUtils.getButtonLabel(device, buttonNum);
            var buttonImage = device.getAttributeStr("hd-buttonImage"+buttonNum);
            var buttonHide = device.getAttributeBoolean("hd-buttonHide"+buttonNum);
            LayoutManageButtonBinding buttonBinding = LayoutManageButtonBinding.inflate(inflater, binding.mainLayout, true);
            buttonBinding.buttonNumberText.setText(String.valueOf(buttonNum));
            buttonBinding.checkbox.setChecked(!buttonHide);
            // The checkbox means "shown", while the stored flag means "hidden". Each change is
            // saved and broadcast right away, not on close.
            buttonBinding.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // inverse logic (show == !hide)
                device.setAttribute("hd-buttonHide"+buttonNum, !isChecked);
                HubitatManager.getInstance().saveDevice(device);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            });
            buttonBinding.buttonLabelText.setText(buttonLabel);
            buttonBinding.buttonLabelText.setOnClickListener(v -> {
                // close this dialog before opening the label editor
                dialog.dismiss();
                // edit button label
                new InputDialog(context)
                        .titleId(R.string.edit_button)
                        .message(context.getString(R.string.button_label, buttonNum))
                        .iconId(R.drawable.icon_rename)
                        .defaultValue(buttonLabel)
                        .inputListener(new InputDialog.TextInputListener(true) {
                            @Override
                            public void onSubmit(String text) {
                                // A null result skips the save but still reopens the list. An
                                // empty string is saved as the label.
                                if (text != null) {
                                    device.setAttribute("buttonLabel" + buttonNum, text);
                                    HubitatManager.getInstance().saveDevice(device);
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                }
                                // go back to parent dialog
                                showManageButtonDialog(context, device, listener);
                            }
                        }).show();
            });

            if (TextUtils.notEmpty(buttonImage)) {
                // clear color when an image is set
                buttonBinding.buttonImage.setColor(Color.TRANSPARENT);
                Glide.with(buttonBinding.buttonImage).load(buttonImage).into(buttonBinding.buttonImage);
            }
            buttonBinding.buttonImage.setOnClickListener(v -> {
                // pick button image
                dialog.dismiss();
                new ImagePickerDialog().currentUrl(buttonImage)
                        .imageListener(url -> {
                            // A null url keeps the current image. The manage dialog is reopened
                            // either way.
                            if (url!=null) {
                                device.setAttribute("hd-buttonImage" + buttonNum, url);
                                HubitatManager.getInstance().saveDevice(device);
                                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                            }
                            // go back to parent dialog
                            showManageButtonDialog(context, device, listener);
                        })
                        .show(context);
            });
        }
        return AppDialog.showDialog(dialog);
    }

    public static AlertDialog showManageRemoteControlDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        var numButtons = HubitatUtils.getNumButtons(device);
        var inflater = LayoutInflater.from(context);
        var dialog = AppDialog.createDialog(context, null);
        var binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        int titleId = R.string.manage_buttons;
        AppDialog.setupTitle(dialog, binding.titleLayout, titleId, 0, listener);
        // Here the positive button opens the device options instead of closing. Any other exit
        // reports a dismissal without changes.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.options, 0, isDonePressed -> {
            if (isDonePressed) {
                // show options
                showDeviceOptions(context, device, listener);
            } else {
                // close
                if (listener != null) listener.onDialogDismissed(false);
            }
        });

        for (int i = 0; i < numButtons; i++) {
            final int buttonNum = i + 1;
            String buttonLabel = HubitatUtils.getButtonLabel(device, buttonNum);
            var buttonImage = device.getAttributeStr("hd-buttonImage"+buttonNum);
            var buttonHide = device.getAttributeBoolean("hd-buttonHide"+buttonNum);
            LayoutManageButtonBinding buttonBinding = LayoutManageButtonBinding.inflate(inflater, binding.mainLayout, true);
            buttonBinding.buttonNumberText.setText(String.valueOf(buttonNum));
            buttonBinding.checkbox.setChecked(!buttonHide);
            buttonBinding.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // inverse logic (show == !hide)
                device.setAttribute("hd-buttonHide"+buttonNum, !isChecked);
                HubitatManager.getInstance().saveDevice(device);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            });
            buttonBinding.buttonLabelText.setText(buttonLabel);
            buttonBinding.buttonLabelText.setOnClickListener(v -> {
                // close this dialog before opening the label editor
                dialog.dismiss();
                // edit button label
                new InputDialog(context)
                        .titleId(R.string.edit_button)
                        .message(context.getString(R.string.button_label, buttonNum))
                        .iconId(R.drawable.icon_rename)
                        .defaultValue(buttonLabel)
                        .inputListener(new InputDialog.TextInputListener(true) {
                            @Override
                            public void onSubmit(String text) {
                                if (text != null) {
                                    device.setAttribute("buttonLabel" + buttonNum, text);
                                    HubitatManager.getInstance().saveDevice(device);
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                }
                                // go back to parent dialog
                                showManageRemoteControlDialog(context, device, listener);
                            }
                        }).show();
            });

            if (TextUtils.notEmpty(buttonImage)) {
                // clear color when an image is set
                buttonBinding.buttonImage.setColor(Color.TRANSPARENT);
                Glide.with(buttonBinding.buttonImage).load(buttonImage).into(buttonBinding.buttonImage);
            }
            buttonBinding.buttonImage.setOnClickListener(v -> {
                // pick button image
                dialog.dismiss();
                new ImagePickerDialog().currentUrl(buttonImage)
                        .imageListener(url -> {
                            if (url!=null) {
                                device.setAttribute("hd-buttonImage" + buttonNum, url);
                                HubitatManager.getInstance().saveDevice(device);
                                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                            }
                            // go back to parent dialog
                            showManageRemoteControlDialog(context, device, listener);
                        })
                        .show(context);
            });
        }
        return AppDialog.showDialog(dialog);
    }

    /**
     * show remote image using simple dialog
     * @param context Activity context
     * @param imageDetails ImageDetails of remote image to display
     */
    public static void showImagePreview(Context context, ImagePickerAdapter.ImageDetails imageDetails) {
        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogImagePreviewBinding binding = DialogImagePreviewBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        // set dialog title to hint or image name
        String realUrl = HubitatUtils.getRealUrl(imageDetails.url);
        String extras = imageDetails.getExtras();
        // The title uses the hint text when there is one, and otherwise the file name taken from
        // the resolved URL.
        String imgName = extras != null ? extras : FileUtils.getFileName(realUrl);
        PhotoView imageView = binding.imageView;
        binding.nameText.setText(extras);
        binding.nameText.setOnClickListener(v -> {
            if (extras != null) UiUtils.showToast(context, extras);
        });

        AppDialog.setupTitle(dialog, binding.titleLayout, imgName, 0, null);

        // The ALL disk cache keeps both the source and the transformed image, so reopening the
        // same preview does not fetch it again. On failure the app logo is shown.
        RequestBuilder<Drawable> builder = Glide.with(context).load(realUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.logo)
                .listener(new RequestListener<>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        log.debug("setupPhotoView: onResourceReady: {}, {}, {}", dataSource, isFirstResource, realUrl);
                        // scale once the PhotoView has been laid out
                        UiUtils.addGlobalLayoutListener(imageView, () -> {
                            ImageUtils.scalePhotoView(imageView);
                        });
                        // Returning false lets Glide set the drawable on the view as usual.
                        return false;
                    }
                });
        builder.into(imageView);
        AppDialog.showDialog(dialog, AppDialog.DialogSize.FULL_SCREEN);
    }

    /**
     * show dialog for a folder that turns all of its devices ON/OFF or opens the folder editor
     */
    public static void showDeviceOptionsFolder(Context context, HubitatDevice folderDevice) {
        if (!Utils.isContextValid(context)) return;
        // An empty folder has nothing to toggle, so it goes straight to the editor without
        // building this dialog.
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        List<HubitatDevice> deviceList = folderDevice.getFolderDevices();
        // no devices in folder
        if (deviceList.size() == 0) {
            showEditDialog(context, folderDevice, null);
            return;
        }

        var dialog = AppDialog.createDialog(context, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, "Folder - " + folderDevice.getName(), 0, null);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        int onColor = dashboardConfig.getDeviceBackgroundColor(folderDevice, true);
        int offColor = dashboardConfig.getDeviceBackgroundColor(folderDevice, false);
        // first device that can be turned ON determines icons
        DeviceType deviceType = null;
        for (HubitatDevice device : deviceList) {
            DeviceType type = dashboardConfig.getDeviceType(device);
            // i.e. this device can be turned ON
            if (device.getToggleCommand(type, true) != null) {
                deviceType = type;
                break;
            }
        }
        // No device in the folder can be turned ON, so the ON/OFF tiles would be meaningless and
        // the editor opens instead.
        if (deviceType == null) {
            showEditDialog(context, folderDevice, null);
            return;
        }

        IncludeTwoIconsBinding deviceBinding = IncludeTwoIconsBinding.inflate(inflater, binding.mainLayout, true);
        configureBigItem(deviceBinding.topLeftLayout, deviceType.iconOnId, context.getString(R.string.all_on),
                onColor, v -> toggleDeviceState(context, deviceList, true));
        configureBigItem(deviceBinding.topRightLayout, deviceType.iconOffId, context.getString(R.string.all_off),
                offColor, v -> toggleDeviceState(context, deviceList, false));

        new SettingView()
                .labelId(R.string.edit).iconId(R.drawable.icon_edit)
                .showDivider(false)
                .listener(() -> {
                    // close dialog
                    dialog.dismiss();
                    // check for pin
                    if (dashboardConfig.hasEditPin()) {
                        showPinConfirmation(context, dashboardConfig.getEditPin(), isPinPassed ->
                        {
                            if (isPinPassed) {
                                // show edit dialog for this device
                                showEditDialog(context, folderDevice, null);
                            }
                        });
                    } else {
                        // show edit dialog for this device
                        showEditDialog(context, folderDevice, null);
                    }
                }).add(binding.mainLayout);
        AppDialog.showDialog(dialog);
    }

    private static void toggleDeviceState(Context context, List<HubitatDevice> deviceList, boolean isOn) {
        log.debug("toggleDeviceState: toggle {} devices on:{}", deviceList.size(), isOn);
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        for (HubitatDevice device : deviceList) {
            DeviceType deviceType = dashboardConfig.getDeviceType(device);
            // Each device's own type decides which command is sent, since folders can mix device
            // types. No result listener is attached.
            HubitatUtils.toggleDeviceState(context, device, deviceType, isOn, null);
        }
    }

    public interface OnOffTimeListener {
        void onDateTimePicked(Calendar onTime, Calendar offTime);
    }

    /**
     * onTime and offTime must not be null, because their hour and minute seed the pickers.
     */
    public static void showTimePicker(Context context, Calendar onTime, Calendar offTime, OnOffTimeListener listener) {
        int hour = onTime.get(Calendar.HOUR_OF_DAY);
        int min = onTime.get(Calendar.MINUTE);
        // The two pickers are chained: the OFF picker opens only after an ON time is chosen. The
        // listener is called once, with both values, only after the OFF time is picked. The false
        // argument shows a 12-hour clock.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePickerOn, hourOn, minOn) -> {
            // on time
            Calendar onTimeResult = Calendar.getInstance();
            onTimeResult.setTime(onTime.getTime());
            onTimeResult.set(Calendar.HOUR_OF_DAY, hourOn);
            onTimeResult.set(Calendar.MINUTE, minOn);

            // off time
            int offHour = offTime.get(Calendar.HOUR_OF_DAY);
            int offMin = offTime.get(Calendar.MINUTE);
            TimePickerDialog timePickerOff = new TimePickerDialog(context, (timePickerOff1, hourOff, offMin1) -> {
                // off time
                Calendar offTimeResult = Calendar.getInstance();
                offTimeResult.setTime(offTime.getTime());
                offTimeResult.set(Calendar.HOUR_OF_DAY, hourOff);
                offTimeResult.set(Calendar.MINUTE, offMin1);
                // send result
                listener.onDateTimePicked(onTimeResult, offTimeResult);
            }, offHour, offMin, false);
            timePickerOff.setMessage(context.getString(R.string.off_time));
            // Cancelling either picker reports (null, null), so listeners must accept null for
            // both times.
            timePickerOff.setOnCancelListener(dialog -> listener.onDateTimePicked(null, null));
            timePickerOff.show();
        }, hour, min, false);
        timePickerDialog.setMessage(context.getString(R.string.on_time));
        timePickerDialog.setOnCancelListener(dialog -> listener.onDateTimePicked(null, null));
        timePickerDialog.show();
    }

    public enum CustomIconOption implements EnumUtils.EnumDesc {
        DEFAULT_NO_CROP(R.string.default_size_no_crop),
        DEFAULT_CROP(R.string.default_size_crop),
        FILL_CROP(R.string.fill_tile_crop_icon),
        FILL_NO_CROP(R.string.fill_tile_no_crop),
        ;

        CustomIconOption(int descId) {
            this.descId = descId;
        }
        @StringRes
        public int descId;

        /**
         * Values are matched against the constant names, because the dialog below stores
         * option.name(). Renaming a constant makes saved settings fall back to the default. Null,
         * empty or unknown text gives DEFAULT_NO_CROP.
         */
        public static CustomIconOption fromString(String value) {
            if (TextUtils.notEmpty(value)) {
                for (CustomIconOption option : CustomIconOption.values()) {
                    if (TextUtils.equals(value, option.name())) return option;
                }
            }
            // default
            return CustomIconOption.DEFAULT_NO_CROP;
        }

        @Override
        public String toDesc(Context context) {
            return context.getString(descId);
        }
    }

    public static void showCustomIconOptionsDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        CustomIconOption selectedOption = CustomIconOption.fromString(device.getAttributeStr("customIconCrop"));
        EnumUtils.showEnumDialog(context, R.string.crop_options, 0,
                CustomIconOption.values(), selectedOption, option -> {
                    // A null option means the picker was cancelled. In that case nothing is saved
                    // and the listener is told false.
                    if (option != null) {
                        device.setAttribute("customIconCrop", option.name());
                        HubitatManager.getInstance().saveDevice(device);
                    }
                    if (listener != null) listener.onDialogDismissed(option != null);
                });
    }

    public static void showPollenDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        new InputDialog(context)
                .titleId(R.string.type_pollen)
                .messageId(R.string.enter_zip_code)
                .inputListener(new InputDialog.NumberInputListener() {
                    @Override
                    public boolean isInputValid(String text) {
                        // Only exactly five digits pass, so a leading zero must be typed.
                        return TextUtils.isNumber(text) && TextUtils.length(text) == 5;
                    }

                    @Override
                    public void onSubmit(String text) {
                        if (TextUtils.notEmpty(text)) {
                            device.name = "Pollen - " + text;
                            device.setAttribute("zipCode", text);
                            // Refreshes every hour, stored in seconds: 1 hour = 3600.
                            device.setAttribute("refreshInterval", java.util.concurrent.TimeUnit.HOURS.toSeconds(1));
                            // clear last refresh time
                            device.setAttribute("lastRefresh", null);
                            DialogHelper.addDevice(context, device);
                        }
                        if (listener != null) {
                            // The listener is told true only when a zip code was entered and the
                            // device was added.
                            listener.onDialogDismissed(TextUtils.notEmpty(text));
                        }
                    }
                }).show();
    }

    /**
     * Add a calendar device (or update existing calendar)
     *
     * @param context  current context
     * @param device   calendar device to add or update
     * @param listener listener to call when adding is done
     */
    public static void showCalendarDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // With an invalid context this returns without showing anything, and listener is never
        // called.
        if (!Utils.isContextValid(context)) return;
        String defaultUrl = device.getAttributeStr("url");
        new InputDialog(context)
                .titleId(R.string.calendar)
                .messageId(R.string.calendar_url)
                .defaultValue(defaultUrl)
                .multiline(true)
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public boolean isInputValid(String input) {
                        // Only URI syntax is checked, so relative or scheme-less input is accepted
                        // as well.
                        try {
                            new URI(input);
                            return true;
                        } catch (URISyntaxException ignored) {
                        }
                        return false;
                    }

                    @Override
                    public void onSubmit(String input) {
                        if (input != null) {
                            device.setAttribute("url", input);
                            // update device name if not explicitly set
                            if (device.label == null) {
                                device.label = "Calendar";
                            }
                            // add/update device
                            addDevice(context, device);
                        }
                        // A null input means the dialog was cancelled, so the listener is told
                        // false and device is left unchanged.
                        listener.onDialogDismissed(input != null);
                    }
                })
                .show();
    }

    /**
     * show "add video tile" dialog to enter video URL
     */
    public static void showVideoDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        String defaultUrl = device.getAttributeStr("url");
        new InputDialog(context)
                .titleId(R.string.type_video)
                .messageId(R.string.video_url_desc)
                .defaultValue(defaultUrl)
                .multiline(true)
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public boolean isInputValid(String input) {
                        try {
                            new URI(input);
                            return true;
                        } catch (URISyntaxException ignored) {
                        }
                        return false;
                    }

                    @Override
                    public void onSubmit(String input) {
                        if (input != null) {
                            device.setAttribute("url", input);
                            // update device name if not explicitly set
                            DeviceVideoView.LoginInfo loginInfo = DeviceVideoView.parseLoginDetails(input);
                            // When the URL yields no login details, the existing label is kept.
                            if (loginInfo != null) {
                                device.label = "Video: " + loginInfo.uri;
                            }
                            // add/update device
                            addDevice(context, device);
                        }
                        listener.onDialogDismissed(input != null);
                    }
                })
                .show();
    }

    /**
     * show "add image tile" dialog to enter image URL
     */
    public static void showImageDialog(Context context, HubitatDevice device, @Nullable AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        {
            // title bar
            AppDialog.setupTitle(dialog, binding.titleLayout, R.string.image_options, R.drawable.device_image, listener);
        }
        // content
        String defaultUrl = device.getAttributeStr("url");
        final SettingView urlSetting = new SettingView()
                .labelId(R.string.url)
                .value(defaultUrl)
                .iconId(R.drawable.device_image)
                .add(binding.mainLayout);
        urlSetting.listener(() -> {
            new InputDialog(context)
                    .titleId(R.string.image_tile)
                    .defaultValue(urlSetting.getValue())
                    .multiline(true)
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public void onSubmit(String input) {
                            if (input != null) {
                                // Only the setting row is updated here. device is not changed
                                // until OK passes validation.
                                urlSetting.value(input);
                            }
                        }
                    })
                    .show();
        });
        // show a list of sample images to pick from
        new SettingView()
                .labelId(R.string.examples)
                .iconId(R.drawable.icon_help)
                .listener(() -> {
                    // imageNames and imageUrls are parallel arrays: entry i of one matches entry i
                    // of the other. Both hold 15 entries, and an addition or reordering must be
                    // made in both.
                    final String[] imageNames = new String[]{
                            "NOAA - Alaska",
                            "NOAA - Pacific North West",
                            "NOAA - Pacific South West",

                            "NOAA - Northern Rockies",
                            "NOAA - Southern Rockies",
                            "NOAA - Upper Mississippi Valley",

                            "NOAA - Southern Plains",
                            "NOAA - Southern Mississippi Valley",
                            "NOAA - Central Great Lakes",

                            "NOAA - North East",
                            "NOAA - South East",
                            "NOAA - Canada",


                            "Charlotte - 5 day",
                            "Charlotte - 7 day",
                            "Charlotte - WCNC Radar",
                    };
                    final String[] imageUrls = new String[]{
                            "https://cdn.star.nesdis.noaa.gov/GOES17/ABI/SECTOR/cak/Sandwich/GOES17-CAK-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES17/ABI/SECTOR/pnw/Sandwich/GOES17-PNW-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES17/ABI/SECTOR/psw/Sandwich/GOES17-PSW-Sandwich-600x600.gif",

                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/nr/Sandwich/GOES16-NR-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/sr/Sandwich/GOES16-SR-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/umv/Sandwich/GOES16-UMV-Sandwich-600x600.gif",

                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/sp/Sandwich/GOES16-SP-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/smv/Sandwich/GOES16-SMV-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/cgl/Sandwich/GOES16-CGL-Sandwich-600x600.gif",

                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/ne/Sandwich/GOES16-NE-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/se/Sandwich/GOES16-SE-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/can/Sandwich/GOES16-CAN-Sandwich-1125x560.gif",

                            "http://mediaweb.wsoctv.com/weather/5day.jpg",
                            "https://webpubcontent.raycommedia.com/wbtv/weather/7day.jpg",
                            "https://cdn.tegna-media.com/wcnc/weather/animated-loops/ssite/880x660/scharlotte.gif",
                    };
                    OptionsDialog optionsDialog = new OptionsDialog(context);
                    optionsDialog
                            .titleId(R.string.examples)
                            .choiceArr(imageNames)
                            .optionListener((optionIdx) -> {
                                // set URL in main dialog
                                if (optionIdx >= 0) {
                                    String url = imageUrls[optionIdx];
                                    urlSetting.value(url);
                                }
                            })
                            .show();
                })
                .add(binding.mainLayout);
        // refresh rate
        final SettingView refreshRateView = addRefreshRateSetting(context,
                device.getAttributeInt("refreshInterval"),
                null).add(binding.mainLayout);
        refreshRateView.showDivider(false);
        {
            // button bar
            AppDialog.setupButtons(null, binding.buttonsLayout, R.string.ok, R.string.cancel, (ok) -> {
                if (!ok) {
                    dialog.dismiss();
                    if (listener != null) listener.onDialogDismissed(false);
                    return;
                }
                String defaultName = device.getName();
                if (TextUtils.isEmpty(defaultName)) {
                    defaultName = context.getString(R.string.image_tile);
                }
                // verify URL is valid
                String url = urlSetting.getValue();
                // Emptiness is checked first because an empty string still parses as a URI.
                if (TextUtils.isEmpty(url)) {
                    UiUtils.showToast(context, R.string.invalid_url);
                    return;
                }
                try {
                    new URI(url);
                } catch (URISyntaxException e) {
                    log.error("showImageDialog: URISyntaxException: {}, {}", url, e.getMessage());
                    UiUtils.showToast(context, R.string.invalid_url);
                    return;
                }
                // The fallback of 300 seconds matches the 5-minute default used by
                // addRefreshRateSetting.
                int refreshInterval = refreshRateView.getExtraInt(300);

                dialog.dismiss();
                // Name and label are both overwritten. An existing name survives only because
                // defaultName starts from device.getName().
                device.name = defaultName;
                device.label = defaultName;
                device.setAttribute("url", url);
                device.setAttribute("urlType", DeviceImageView.UrlType.TYPE_IMAGEVIEW.name());
                device.setAttribute("refreshInterval", refreshInterval);
                // wide mode for image tile by default
                DashboardConfig.getInstance().setWideMode(device.id, true);
                // add/update device
                addDevice(context, device);
            });
        }
        AppDialog.showDialog(dialog);
    }

    /**
     * show "add radar tile" dialog
     */
    public static AlertDialog showRadarDialog(Context context, HubitatDevice existingDevice, boolean fetchLocation, AppDialog.AppDialogListener listener) {
        // This returns null without calling listener when the context is no longer valid.
        if (!Utils.isContextValid(context)) return null;
        final HubitatDevice device = createDeviceIfNecessary(existingDevice, "ID_RADAR");
        // This is only true when existingDevice was null and a new device was created. Only new
        // radar tiles get the defaults below; an existing device keeps its own values.
        if (device != existingDevice) {
            // new radar device
            final int defaultInterval = (int) TimeUnit.HOURS.toSeconds(1);
            device.setAttribute("refreshInterval", defaultInterval);
            device.setAttribute("tileWidth", 2);
        }

        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        {
            // title bar
            AppDialog.setupTitle(dialog, binding.titleLayout, R.string.type_radar, R.drawable.device_radar, listener);
        }

        {
            // check for location access / auto-fill lat/lng if necessary
            if (fetchLocation && DeviceUtils.hasLocationPermission(context)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                String provider = locationManager.getBestProvider(criteria, true);
                // Any exception from the provider lookup is logged and the dialog is still shown
                // without auto-filled coordinates. This includes the case where no provider is
                // enabled.
                try {
                    Location lastLocation = locationManager.getLastKnownLocation(provider);
                    // if no location is known, trigger new request
                    if (lastLocation == null) {
                        // getCurrentLocation needs API 30. On older releases the dialog is shown
                        // with whatever coordinates device already has.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            UiUtils.showToast(context, "fetching location...");
                            // The dialog is not built on this path. The callback rebuilds it with
                            // fetchLocation false, which stops it from requesting a location
                            // again. It does this even when location is null, so the user still
                            // gets the dialog, just without coordinates.
                            locationManager.getCurrentLocation(provider, null, context.getMainExecutor(), (location) -> {
                                // new location received (or null)
                                log.debug("showRadarDialog: GOT: {}", location);
                                if (location != null) {
                                    // Coordinates are stored as strings, matching the values
                                    // entered through the lat/lng input dialogs.
                                    device.setAttribute("hd-lat", String.valueOf(location.getLatitude()));
                                    device.setAttribute("hd-lng", String.valueOf(location.getLongitude()));
                                }
                                log.debug("showRadarDialog: auto-fetch location: {}", GsonHelper.toJson(device));
                                showRadarDialog(context, device, false, listener);
                            });
                            // Returning null here means the caller gets no dialog back. It is
                            // created later by the callback's call to showRadarDialog.
                            return null;
                        } else {
                            UiUtils.showToast(context, "no location found!");
                        }
                    } else {
                        // use last known location
                        device.setAttribute("hd-lat", String.valueOf(lastLocation.getLatitude()));
                        device.setAttribute("hd-lng", String.valueOf(lastLocation.getLongitude()));
                        log.debug("showRadarDialog: auto-fetch location: {}", GsonHelper.toJson(device));
                    }
                } catch (Exception e) {
                    log.error("showRadarDialog: Exception: {}", e.getMessage());
                }
            }
        }
        // content
        // location
        final String defaultLat = device.getAttributeStr("hd-lat");
        new SettingView()
                .labelId(R.string.radar_lat)
                .value(defaultLat)
                .iconId(R.drawable.device_radar)
                .listener(() -> {
                    // The radar dialog is closed before the input dialog opens and is rebuilt
                    // afterwards, so both are never open at once.
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.radar_lat)
                            .defaultValue(defaultLat)
                            .messageId(R.string.radar_lat_desc)
                            .inputListener(new InputDialog.FloatInputListener(-90, 90) {
                                @Override
                                public void onSubmit(String input) {
                                    if (input != null) {
                                        device.setAttribute("hd-lat", input);
                                    }
                                    // The radar dialog is rebuilt whether the input was submitted
                                    // or cancelled, and device carries the entered value. A
                                    // refresh rate picked in the old dialog but not confirmed is
                                    // not kept, because the rebuilt dialog reads refreshInterval
                                    // from device.
                                    showRadarDialog(context, device, false, listener);
                                }
                            })
                            .show();
                })
                .add(binding.mainLayout);
        final String defaultLng = device.getAttributeStr("hd-lng");
        new SettingView()
                .labelId(R.string.radar_lng)
                .value(defaultLng)
                .iconId(R.drawable.device_radar)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.radar_lng)
                            .defaultValue(defaultLng)
                            .messageId(R.string.radar_lng_desc)
                            .inputListener(new InputDialog.FloatInputListener(-180, 180) {
                                @Override
                                public void onSubmit(String input) {
                                    if (input != null) {
                                        device.setAttribute("hd-lng", input);
                                    }
                                    showRadarDialog(context, device, false, listener);
                                }
                            })
                            .show();
                })
                .add(binding.mainLayout);

        new SettingView()
                .labelId(R.string.current_location)
                .iconId(R.drawable.icon_command)
                .valueIconId(R.drawable.icon_circle_right)
                .listener(() -> {
                    if (!DeviceUtils.hasLocationPermission(context)) {
                        AppDialog confirmDialog = new AppDialog(context);
                        confirmDialog
                                .titleId(R.string.current_location)
                                .messageId(R.string.radar_location_needed)
                                .listener((accepted) -> {
                                    // The permission request needs a MainActivity. With any other
                                    // context, confirming does nothing and the radar dialog stays
                                    // open.
                                    if (context instanceof MainActivity) {
                                        // close dialog, set state, and request to give app permission to fetch location
                                        dialog.dismiss();
                                        MainActivity activity = (MainActivity) context;
                                        // This records which dialog to show again, because the
                                        // radar dialog is dismissed while the permission prompt is
                                        // up.
                                        setDialogToDisplayOnResume(activity, MainActivity.DialogToDisplay.DIALOG_RADAR);
                                        String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                                        // 1004 is the request code that comes back with the
                                        // permission result.
                                        ActivityCompat.requestPermissions(activity, perms, 1004);
                                    }
                                })
                                .show();
                    } else {
                        // refresh current dialog with location
                        dialog.dismiss();
                        // Permission is already granted, so the rebuilt dialog tries to fill in
                        // the coordinates right away.
                        showRadarDialog(context, device, true, listener);
                    }
                })
                .add(binding.mainLayout);

        // refresh rate
        Integer currRefreshRate = device.getAttributeInt("refreshInterval");
        final SettingView refreshRateView = addRefreshRateSetting(context, currRefreshRate, null).showDivider(false).add(binding.mainLayout);
        {
            // button bar
            AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, (ok) -> {
                if (ok) {
                    // done!
                    if (TextUtils.isEmpty(device.name)) {
                        device.name = context.getString(R.string.type_radar);
                    }
                    device.setAttribute("refreshInterval", refreshRateView.getExtraInt(60));
                    // clear image refresh time so it's fetched immediately
                    device.setAttribute("lastRefresh", null);
                    // add/update device
                    addDevice(context, device);
                }
                if (listener != null) listener.onDialogDismissed(ok);
            });
        }
        return AppDialog.showDialog(dialog);
    }

    // return given device, or a new device with an available id based on the given id
    private static HubitatDevice createDeviceIfNecessary(HubitatDevice device, String baseId) {
        // A new device is created only when none was given. Its id is derived from baseId, so
        // repeated radar tiles do not share an id.
        if (device == null) {
            String id = findAvailableId(baseId);
            device = new HubitatDevice(id);
        }
        return device;
    }


    /**
     * show "url options" dialog to allow display of custom URL in device tile
     */
    public static void showUrlOptions(Context context, HubitatDevice device, int titleId, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        {
            // title bar
            AppDialog.setupTitle(dialog, binding.titleLayout, titleId, 0, listener);
        }
        // content
        String defaultUrl = device.getAttributeStr("url");
        final SettingView urlSetting = new SettingView()
                .labelId(R.string.url)
                .value(defaultUrl)
                .iconId(R.drawable.device_image)
                .add(binding.mainLayout);
        urlSetting.listener(() -> {
            new InputDialog(context)
                    .titleId(R.string.url)
                    .defaultValue(urlSetting.getValue())
                    .multiline(true)
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public void onSubmit(String input) {
                            if (input != null) {
                                urlSetting.value(input);
                            }
                        }
                    })
                    .show();
        });
        // 15 minutes is 900 seconds. This is used when the device has no refreshInterval yet.
        final int defaultRefreshInterval = (int) TimeUnit.MINUTES.toSeconds(15);
        final SettingView refreshRateView = addRefreshRateSetting(context, device.getAttributeInt("refreshInterval", defaultRefreshInterval), null).add(binding.mainLayout);
        {
            // button bar
            AppDialog.setupButtons(null, binding.buttonsLayout, R.string.ok, R.string.cancel, buttonIdx -> {
                if (!buttonIdx) {
                    dialog.dismiss();
                    if (listener != null) listener.onDialogDismissed(false);
                    return;
                }

                // verify URL is valid (or empty)
                final String url = urlSetting.getValue();
                // An empty string parses as a URI, so an empty URL is accepted here. Catching
                // Exception rather than URISyntaxException also covers a null value.
                try {
                    new URI(url);
                } catch (Exception e) {
                    log.error("showUrlOptions: Exception: {}, {}", url, e.getMessage());
                    UiUtils.showToast(context, R.string.invalid_url);
                    return;
                }

                // The fallback is the same 900 seconds used to seed the setting.
                final int refreshInterval = refreshRateView.getExtraInt(defaultRefreshInterval);

                // default name based on type
                if (TextUtils.isEmpty(device.getName())) {
                    // The name comes from the device type only when no name is set, so an existing
                    // name is never replaced.
                    device.name = context.getString(device.getDeviceType().textId);
                }

                dialog.dismiss();
                device.setAttribute("url", url);
                device.setAttribute("refreshInterval", refreshInterval);
                // add/update device
                addDevice(context, device);
            });
        }
        AppDialog.showDialog(dialog);
    }

    // return view for "refresh rate" setting. callers need to call 'add()' to add it to a layout
    public static SettingView addRefreshRateSetting(Context context, @Nullable Integer currRefreshRate, @Nullable NumberInputListener listener) {
        // A missing interval defaults to 5 minutes, which is 300 seconds. extraData is then always
        // set from a non-null value.
        if (currRefreshRate == null) currRefreshRate = (int) TimeUnit.MINUTES.toSeconds(5);
        // formatTime takes milliseconds. The long multiply gives, for example, 300 s as 300000 ms.
        String refreshRate = Utils.formatTime(currRefreshRate * 1000L, "disabled", true);

        SettingView settingView = new SettingView();
        settingView
                .labelId(R.string.refresh_rate)
                .extraData(currRefreshRate)
                .value(refreshRate)
                .iconId(R.drawable.icon_refresh);
        settingView.listener(() -> {
            // labels and intervals are parallel and hold 12 entries each. The null interval marks
            // "custom..", which opens a free-entry dialog instead of storing a value.
            final String[] labels = new String[]{
                    "never",
                    "15 seconds",
                    "30 seconds",
                    "45 seconds",
                    "1 minute",
                    "15 minutes",
                    "30 minutes",
                    "45 minutes",
                    "1 hour",
                    "2 hours",
                    "5 hours",
                    "custom..",
            };
            // Intervals are in seconds. For example, 60 * 60 * 5 is 18000 for "5 hours", and 0 is
            // "never".
            final Integer[] intervals = new Integer[]{
                    0,
                    15,
                    30,
                    45,
                    60,
                    60 * 15,
                    60 * 30,
                    60 * 45,
                    60 * 60,
                    60 * 60 * 2,
                    60 * 60 * 5,
                    null,
            };
            // find currently selected value
            int currIdx = ArrayUtils.indexOf(intervals, settingView.getExtraInt(60 * 5));
            // show options dialog
            OptionsDialog optionsDialog = new OptionsDialog(context);
            optionsDialog
                    .titleId(R.string.refresh_rate)
                    .messageId(R.string.refresh_rate_select)
                    .choiceArr(labels)
                    .selectedIndex(currIdx)
                    .optionListener((optionIdx) -> {
                        if (optionIdx < 0) return;
                        Integer val = intervals[optionIdx];
                        if (val == null) {
                            // clicked "custom"
                            new InputDialog(context)
                                    .titleId(R.string.refresh_rate)
                                    .messageId(R.string.refresh_rate_seconds)
                                    .defaultValue(settingView.getExtraInt(60 * 5))
                                    .inputListener(new InputDialog.NumberInputListener(0, 100000) {
                                        @Override
                                        public void onSubmit(String input) {
                                            if (input != null) {
                                                int inputVal = TextUtils.getNumberInt(input);
                                                settingView.extraData(inputVal);
                                                String updateValue = Utils.formatTime(inputVal * 1000L, "never", true);
                                                settingView.value(updateValue);
                                                // The listener gets the value in seconds, just as
                                                // with a preset choice.
                                                if (listener != null) listener.onValueSubmitted(inputVal);
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            // set selected value
                            settingView.extraData(val);
                            String updateValue = Utils.formatTime(val * 1000L, "never", true);
                            settingView.value(updateValue);
                            if (listener != null) listener.onValueSubmitted(val);
                        }
                    })
                    .show();
        });
        // The returned view is not attached to any layout; callers add it themselves.
        return settingView;
    }

    // AUTO DISCOVER ONVIF DEVICES
    private static void discoverOnvifDevices(Context context, HubitatDevice onvifDevice, AppDialog.AppDialogListener listener) {
        // Every entry point returns without showing anything when the context is not valid.
        if (!Utils.isContextValid(context)) return;

        // search and display results
        AppDialog discoverDialog = new AppDialog(context).titleId(R.string.results).messageId(R.string.discovering_devices)
                .iconId(R.drawable.icon_search)
                .listener((confirmed) -> {
                    // show device details
                    showVideoDialog(context, onvifDevice, listener);
                });
        // The dialog is shown before discovery starts so that results can be added to it as they
        // arrive. If the discovery object can't be created, it stays open showing no_results.
        discoverDialog.show();

        // Single-element arrays let the anonymous listener and lambdas below change shared state
        // that they could only capture as effectively final.
        final int[] numFound = {0};
        // Stays true until the user picks a host; after that, new results and the "found N
        // devices" status are ignored so the stream list is left alone.
        final boolean[] searching = {true};

        OnvifDiscovery discovery;
        try {
            discovery = new OnvifDiscovery();
        } catch (Exception ex) {
            log.error("discoverOnvifDevices: {}", ex.getMessage());
            discoverDialog.getDialogLayout().detailText.setText(R.string.no_results);
            return;
        }

        log.debug("discoverOnvifDevices: searching..");

        discovery.discoverDevices(new OnvifDiscovery.DeviceListener() {
            @Override
            public void onDiscoveryFinished() {
                // Discovery callbacks can come after the user closed the dialog, so UI updates are
                // skipped once it is no longer showing.
                if (!discoverDialog.getDialog().isShowing()) return;
                // update status
                if (searching[0]) {
                    discoverDialog.getDialogLayout().detailText.setText(context.getString(R.string.found_devices, numFound[0]));
                }
            }

            @Override
            public void onResultFound(OnvifDevice result) {
                log.debug("onResultFound: result: {}", result);
                if (!discoverDialog.getDialog().isShowing()) return;
                // a result was already selected
                if (!searching[0]) return;

                numFound[0]++;
                String hostName = result.getHostName();

                // show child item
                new SettingView()
                        .labelId(R.string.device)
                        .listener(() -> {
                            if (!discoverDialog.getDialog().isShowing()) return;
                            // found selected item. Update UI
                            searching[0] = false;

                            // remove all children
                            DialogPromptBinding dialogLayout = discoverDialog.getDialogLayout();
                            // removeAllViews also removes detailText, so it is added back as the
                            // first child and the stream rows are appended under it.
                            dialogLayout.mainLayout.removeAllViews();
                            dialogLayout.detailText.setText(hostName);
                            dialogLayout.mainLayout.addView(dialogLayout.detailText);
                            discovery.getDeviceStreams(result, url -> {
                                if (!discoverDialog.getDialog().isShowing()) return;
                                // found multiple streams for this device; allow user to select the preferred one
                                SettingView setting = new SettingView()
                                        .labelId(R.string.device)
                                        .listener(() -> {
                                            if (!discoverDialog.getDialog().isShowing()) return;
                                            // close dialog, show details on device
                                            discoverDialog.getDialog().dismiss();
                                            // The chosen stream is stored on the device before its
                                            // settings dialog opens, so that dialog starts with
                                            // this URL.
                                            onvifDevice.setAttribute("url", url);
                                            showVideoDialog(context, onvifDevice, listener);
                                        }).add(discoverDialog.getDialogLayout().mainLayout);

                                // display only the part of the stream URL after host:port
                                Uri fullUri = Uri.parse(hostName);
                                String displayUrl = url;
                                int pos = url.indexOf(fullUri.getAuthority());
                                if (pos >= 0) {
                                    displayUrl = url.substring(pos + fullUri.getAuthority().length());
                                }
                                setting.value(displayUrl);
                            });
                        })
                        .add(discoverDialog.getDialogLayout().mainLayout)
                        .label(hostName);
            }
        });
    }

    public static void showWebviewDialog(Context context, HubitatDevice webviewDevice, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding dialogLayout = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());
        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, R.string.web_tile, R.drawable.device_browser, listener);

        String defaultUrl = webviewDevice.getAttributeStr("url");

        final SettingView urlItem = new SettingView().labelId(R.string.url_or_html).value(defaultUrl)
                .iconId(R.drawable.device_browser).add(dialogLayout.mainLayout);
        // allow entering in multi-line editor
        urlItem.listener(() -> {
            new InputDialog(context).titleId(R.string.url_or_html).messageId(R.string.url_or_html_desc).defaultValue(urlItem.getValue())
                    .multiline(true)
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public void onSubmit(String title) {
                            // A null submission leaves the current value unchanged.
                            if (title != null) {
                                urlItem.value(title);
                            }
                        }
                    })
                    .show();
        });
        // add button to provide example HTML
        new SettingView().labelId(R.string.examples)
                .iconId(R.drawable.icon_help).showDivider(false).listener(() -> {
                    // titles and examples are parallel arrays; the index picked from titles is
                    // used to read examples, so both must keep the same length and order.
                    String[] titles = {
                            "windy.com (URL)",
                            "windy.com (HTML)",
                            "Google Maps (HTML)",
                    };
                    String[] examples = {
                            "http://windy.com",
                            "<iframe width=\"1200\" height=\"1200\" src=\"https://embed.windy.com/embed2.html?lat=35.136&lon=-80.767&detailLat=35.136&detailLon=-80.767&width=600&height=600&zoom=5&level=surface&overlay=wind&product=ecmwf&menu=&message=true&marker=&calendar=now&pressure=&type=map&location=coordinates&detail=&metricWind=default&metricTemp=default&radarRange=-1\" frameborder=\"0\"></iframe>",
                            "<iframe src=\"https://www.google.com/maps/embed?pb=!1m14!1m12!1m3!1d13063.168638999703!2d-80.7716058956299!3d35.06193506517763!2m3!1f0!2f0!3f0!3m2!1i1024!2i768!4f13.1!5e0!3m2!1sen!2sus!4v1611332672882!5m2!1sen!2sus\" width=\"1200\" height=\"1200\" frameborder=\"0\" style=\"border:0;\" allowfullscreen=\"\" aria-hidden=\"false\" tabindex=\"0\"></iframe>",
                    };
                    new OptionsDialog(context).titleId(R.string.examples)
                            .choiceArr(titles)
                            .optionListener(index -> {
                                // A negative index means no example was chosen, so the current
                                // value is kept.
                                if (index >= 0) {
                                    String example = examples[index];
                                    urlItem.value(example);
                                }
                            })
                            .show();
                })
                .add(dialogLayout.mainLayout);

        // Cancel closes the dialog and reports false. Confirm with an empty URL shows a toast and
        // keeps the dialog open.
        AppDialog.setupButtons(null, dialogLayout.buttonsLayout, R.string.ok, R.string.cancel, confirm -> {
            if (!confirm) {
                dialog.dismiss();
                if (listener != null) listener.onDialogDismissed(false);
                return;
            }

            String newName = webviewDevice.getName();
            // Falls back to the web_tile string when the device has no name.
            if (TextUtils.isEmpty(newName)) newName = context.getString(R.string.web_tile);
            String newUrl = urlItem.getValue();
            if (TextUtils.isEmpty(newUrl)) {
                // invalid
                UiUtils.showToast(context, R.string.invalid_url);
                return;
            }
            webviewDevice.name = newName;
            webviewDevice.label = newName;
            webviewDevice.setAttribute("url", newUrl);
            webviewDevice.setAttribute("urlType", DeviceImageView.UrlType.TYPE_WEBVIEW.name());
            // always display in 'wide' mode
            DashboardConfig.getInstance().setWideMode(webviewDevice.id, true);

            // The device is added before the dialog is dismissed.
            addDevice(context, webviewDevice);
            dialog.dismiss();
        });
        AppDialog.showDialog(dialog);
    }

    // show dialog to add app shortcut
    public static void showAppShortcutDialog(Context context, HubitatDevice shortcutDevice, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding dialogLayout = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());
        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, R.string.new_shortcut, R.drawable.device_shortcut, listener);

        // A local holder lets the option lambdas below change the shortcut name, which a captured
        // local variable can't do.
        class ShortcutOptions {
            String name;
        }
        ShortcutOptions shortcutOptions = new ShortcutOptions();
        shortcutOptions.name = shortcutDevice.name;

        String defaultLink = shortcutDevice.getAttributeStr("url");

        // add button to pick link
        // add button to pick app
        // add button to pick dashboard backup

        final SettingView urlItem = new SettingView().labelId(R.string.link).value(defaultLink)
                .iconId(R.drawable.device_shortcut).add(dialogLayout.mainLayout);
        urlItem.listener(() -> {
            new InputDialog(context).titleId(R.string.new_shortcut).messageId(R.string.shortcut_desc).defaultValue(urlItem.getValue())
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public void onSubmit(String title) {
                            if (TextUtils.notEmpty(title)) {
                                urlItem.value(title);
                                // NOTE: if user enters label here, shortcutOptions.name won't be updated above
                            }
                        }
                    })
                    .show();
        });

        // select installed app
        new SettingView().labelId(R.string.select_app)
                .iconId(R.drawable.device_android).listener(() -> {
                    PackageManager packageManager = context.getPackageManager();
                    List<String> installedPackages = new ArrayList<>();

                    // List of installed apps
                    Intent i = new Intent(Intent.ACTION_MAIN, null);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> resolvedList;
                    // PackageManager.MATCH_ALL exists only from API 23 (M). Older versions fall
                    // back to the default flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // MATCH_ALL: don't filter the results
                        resolvedList = packageManager.queryIntentActivities(i, PackageManager.MATCH_ALL);
                    } else {
                        resolvedList = packageManager.queryIntentActivities(i, 0);
                    }
                    Collections.sort(resolvedList, new ResolveInfo.DisplayNameComparator(packageManager));
                    for (ResolveInfo resolveInfo : resolvedList) {
                        String appLabel = resolveInfo.loadLabel(packageManager).toString();
                        installedPackages.add(appLabel);
                    }

                    new OptionsDialog(context).titleId(R.string.select_app)
                            .choiceList(installedPackages)
                            .optionListener(index -> {
                                if (index < 0) return;
                                String appLabel = installedPackages.get(index);
                                // resolvedList was sorted before installedPackages was built from
                                // it, so one index points to the same app in both lists.
                                ResolveInfo resolveInfo = resolvedList.get(index);
                                // Stored as "package#activity", the link form used for installed
                                // apps.
                                String className = resolveInfo.activityInfo.packageName + "#" + resolveInfo.activityInfo.name;
                                log.debug("showAddShortcutDialog: SELECTED APP: {}, {}", appLabel, defaultLink);
                                urlItem.value(className);
                                shortcutOptions.name = appLabel;
                            })
                            .show();
                })
                .add(dialogLayout.mainLayout);

        // support selecting Dashboard configuration files
        new SettingView().labelId(R.string.select_dashboard_config)
                .iconId(R.drawable.device_android).showDivider(false).listener(() -> {
                    List<File> configFileList = dashboardConfig.getRestoreFiles(context);
                    // When there are no config files, an info dialog is shown instead of an empty
                    // chooser.
                    if (configFileList.size() == 0) {
                        new AppDialog(context).titleId(R.string.select_dashboard_config).messageId(R.string.no_config_files)
                                .show();
                        return;
                    }
                    List<String> configNameList = new ArrayList<>();
                    for (File configFile : configFileList) {
                        String configLabel = dashboardConfig.getRestoreFilename(configFile.getName());
                        if (TextUtils.isEmpty(configLabel)) continue;
                        configNameList.add(configLabel);
                    }
                    new OptionsDialog(context).titleId(R.string.select_dashboard_config)
                            .choiceList(configNameList)
                            .optionListener(index -> {
                                if (index < 0) return;
                                String configName = configNameList.get(index);
                                File configFile = configFileList.get(index);
                                Uri configUri = Uri.fromFile(configFile);
                                String configUrl = configUri.toString();
                                log.debug("showAddShortcutDialog: SELECTED FILE: {}, {}", configName, configUrl);
                                urlItem.value(configUrl);
                                shortcutOptions.name = configName;
                            })
                            .show();
                })
                .add(dialogLayout.mainLayout);

        // Confirm with an empty link shows a snackbar and keeps the dialog open. Otherwise the
        // dialog closes and the listener gets the confirm flag.
        AppDialog.setupButtons(null, dialogLayout.buttonsLayout, R.string.ok, R.string.cancel, confirm -> {
            if (confirm) {
                String newUrl = urlItem.getValue();
                if (TextUtils.isEmpty(newUrl)) {
                    // invalid
                    UiUtils.showSnackbar(context, R.string.invalid_values, true);
                    return;
                }
                // An app or config pick sets the name; a typed link does not. The default name is
                // used when neither set it.
                if (TextUtils.isEmpty(shortcutOptions.name)) {
                    shortcutOptions.name = context.getString(R.string.new_shortcut);
                }

                shortcutDevice.name = shortcutOptions.name;
                shortcutDevice.label = shortcutOptions.name;
                shortcutDevice.setAttribute("url", newUrl);
                addDevice(context, shortcutDevice);
            }
            dialog.dismiss();
            if (listener != null) listener.onDialogDismissed(confirm);
        });
        AppDialog.showDialog(dialog);
    }

    /**
     * manage folder selection; can choose one or more devices
     */
    public static void showManageFolderDialog(Context context, HubitatDevice folderDevice, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        String folderItemsJson = folderDevice.getAttributeStr("folderItems");
        // folderItems holds a JSON list of device IDs. This list is edited in place and written
        // back on confirm.
        List<String> deviceIdList = GsonHelper.stringToList(folderItemsJson, String.class);
        // The guard avoids the JSON serialization when debug logging is off.
        if (log.isDebugEnabled())
            log.debug("showManageFolderDialog: {}", GsonHelper.toJson(folderItemsJson));

        DeviceSelectionListener deviceSelectionListener = new DeviceSelectionListener() {
            @Override
            public boolean shouldShowDevice(HubitatDevice device) {
                // exclude current folder
                if (folderDevice.id.equals(device.id)) return false;
                // exclude 'exit folder' items
                if (TextUtils.startsWithAny(device.id, true, "ID_EXIT_FOLDER")) return false;
                return true;
            }

            @Override
            public boolean isDeviceSelected(HubitatDevice device) {
                return deviceIdList.contains(device.id);
            }

            @Override
            public void onDevicesSelected(List<HubitatDevice> deviceList) {
                // A null list means the selection was cancelled. The folder is left unchanged and
                // the listener gets false.
                if (deviceList == null) {
                    if (listener != null) listener.onDialogDismissed(false);
                    return;
                }

                List<String> selectedDeviceIdList = HubitatUtils.deviceListToIdList(deviceList);
                // add new device IDs to folder
                for (String selectedId : selectedDeviceIdList) {
                    if (!deviceIdList.contains(selectedId)) {
                        // add new device
                        deviceIdList.add(selectedId);
                        // hide device from dashboard
                        dashboardConfig.setDeviceHidden(selectedId, true);
                    }
                }
                // remove any device IDs from folder
                for (Iterator<String> iterator = deviceIdList.iterator(); iterator.hasNext(); ) {
                    String deviceId = iterator.next();
                    if (!selectedDeviceIdList.contains(deviceId)) {
                        // remove device
                        iterator.remove();
                        // return device to dashboard
                        dashboardConfig.setDeviceHidden(deviceId, false);
                    }
                }
                // save folder items
                folderDevice.setAttribute("folderItems", GsonHelper.toJson(deviceIdList));
                HubitatManager.getInstance().saveDevice(folderDevice);
                // Posts a sync event so views showing the device list reload after the change.
                EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
                if (listener != null) listener.onDialogDismissed(true);
            }
        };
        // show dialog
        showDeviceSelectionDialog(context, true, deviceSelectionListener);
    }

    // select HTML from custom attributes
    public static void showManageHtmlDisplay(Context context, HubitatDevice htmlDevice, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        // show dialog with list of possible values
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : htmlDevice.attributes.attributeMap.entrySet()) {
            String htmlValue = entry.getValue();
            // only show keys with HTML content
            if (UiUtils.hasHtmlText(htmlValue)) {
                labels.add(entry.getKey());
                values.add(htmlValue);
            }
        }

        // With no HTML attributes, no chooser is shown. The listener is called here without a null
        // check, so callers must pass a non-null listener.
        if (labels.size() == 0) {
            UiUtils.showToast(context, R.string.no_html_fields);
            listener.onDialogDismissed(false);
            return;
        }

        // The stored value is the attribute key, not its HTML. It is matched against labels to
        // preselect a row.
        String htmlDisplay = htmlDevice.getAttributeStr("hd-htmlDisplay");
        // Stays -1 when nothing was saved or the saved key no longer has HTML content, so no row
        // is preselected.
        int selectedIndex = -1;
        if (htmlDisplay != null) {
            selectedIndex = labels.indexOf(htmlDisplay);
        }

        new OptionsDialog(context).titleId(R.string.select_html_field)
                .choiceList(labels).valueList(values)
                .selectedIndex(selectedIndex)
                .optionListener(index -> {
                    if (index >= 0) {
                        String selectedField = labels.get(index);
                        htmlDevice.setAttribute("hd-htmlDisplay", selectedField);
                    }
                    listener.onDialogDismissed(index >= 0);
                })
                .show();
    }

    // shared dialog for manage multi sensor (or Sensor)
    public static void showManageMultiSensor(Context context, HubitatDevice multiSensorDevice, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        String sensorJson = multiSensorDevice.getAttributeStr("sensorItems");
        List<DeviceType> selectedTypeList = GsonHelper.stringToList(sensorJson, DeviceType.class);

        // exclude 'multi sensor' from possible list.
        Set<DeviceType> supportedTypeList = multiSensorDevice.getPossibleDeviceTypes(dashboardConfig.getDeviceType(multiSensorDevice));
        // Removing the multi sensor type keeps a multi sensor from listing itself as one of its
        // items.
        supportedTypeList.remove(DeviceType.TYPE_MULTI_SENSOR);

        // convert to ordered list
        List<DeviceType> deviceTypeList = new ArrayList<>(supportedTypeList);

        // add non-typical keys in custom attributes as well
        int optionIndex = 0;

        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        List<Integer> selectedList = new ArrayList<>();

        for (DeviceType deviceType : deviceTypeList) {
            labels.add(context.getString(deviceType.textId));
            values.add("");
            if (selectedTypeList.contains(deviceType)) {
                selectedList.add(optionIndex);
            }
            optionIndex++;
        }

        // include custom attributes
        // show all possible custom attributes; callback will only save the valid keys below.
        labels.add(OptionsDialog.HEADER + "Custom Attributes");
        values.add("");
        optionIndex++;

        // Previously saved keys that are no longer in attributeMap can't be selected, so they are
        // dropped the next time the dialog is saved.
        List<String> customAttributeKeys = GsonHelper.stringToList(multiSensorDevice.getAttributeStr("sensorAttributes"), String.class);
        List<String> possibleCustomAttributes = new ArrayList<>();
        for (Map.Entry<String, String> entry : multiSensorDevice.attributes.attributeMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // skip keys matched by isCustomAttributeKey()
            if (!HubitatUtils.isCustomAttributeKey(key)) {
                possibleCustomAttributes.add(key);
                labels.add(key);
                values.add(value);
                if (customAttributeKeys.contains(key)) {
                    selectedList.add(optionIndex);
                }
                optionIndex++;
            }
        }

        new MultiSelectOptionsDialog(context).titleId(R.string.manage_display_items).messageId(R.string.manage_display_items_msg)
                .choiceList(labels)
                .valueList(values)
                .selectedList(selectedList)
                .multiOptionListener(selectedIndexList -> {
                    // A null selection means the dialog was cancelled. Nothing is saved, and the
                    // listener gets false.
                    if (selectedIndexList != null) {
                        List<DeviceType> newDeviceTypeList = new ArrayList<>();
                        List<String> newCustomAttributeKeys = new ArrayList<>();
                        for (Integer selectedIndex : selectedIndexList) {
                            // Selection indexes follow the label layout built above: device types
                            // first, then one header row, then the custom attribute keys. For
                            // example, with 3 device types, indexes 0-2 are types, 3 is the header
                            // and 4 maps to possibleCustomAttributes[0].
                            if (selectedIndex < deviceTypeList.size()) {
                                DeviceType deviceType = deviceTypeList.get(selectedIndex);
                                newDeviceTypeList.add(deviceType);
                            } else {
                                // +1 => skip header
                                int customIndex = selectedIndex - deviceTypeList.size() - 1;
                                String selectedKey = possibleCustomAttributes.get(customIndex);
                                log.debug("showManageMultiSensor: index:{}, {}", customIndex, selectedKey);
                                newCustomAttributeKeys.add(selectedKey);
                            }
                        }
                        // Both saved lists are replaced entirely by the current selection.
                        multiSensorDevice.setAttribute("sensorItems", GsonHelper.toJson(newDeviceTypeList));
                        multiSensorDevice.setAttribute("sensorAttributes", GsonHelper.toJson(newCustomAttributeKeys));
                        HubitatManager.getInstance().saveDevice(multiSensorDevice);
                        EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
                    }
                    listener.onDialogDismissed(selectedIndexList != null);
                })
                .show();
    }

    // find available ID for new device (baseId followed by a number)
    private static String findAvailableId(String baseId) {
        for (int i = 1; i < 200; i++) {
            String newId = baseId + i;
            if (HubitatManager.getInstance().getDeviceById(newId) == null) {
                // ID hasn't been used yet
                return newId;
            }
        }
        // Callers get null when all 199 candidates are taken and must handle that.
        log.error("findAvailableId: no ID available! {}", baseId);
        return null;
    }

    /**
     * show a device (full-screen) popup
     */
    public static AlertDialog showDevicePopup(Context context, HubitatDevice device, DeviceType deviceType, AppDialog.AppDialogListener listener) {
        // Returns null when the context can't show a dialog, so callers must handle null.
        if (!Utils.isContextValid(context)) return null;

        // goal is to show device as a popup
        String appText = null;
        // create consistent device view
        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, null);

        // most modes are full-screen dialogs, but a few are half-screen
        AppDialog.DialogSize dialogSize = AppDialog.DialogSize.FULL_SCREEN;
        // Only these types open at half height. Every other type stays full screen.
        switch (deviceType) {
            case TYPE_THEROMOSTAT:
            case TYPE_BUTTON:
            case TYPE_POLLEN:
            case TYPE_DATETIME:
            case TYPE_REMOTE:
            case TYPE_LIGHT:
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_LIGHT_DIMMABLE_COLOR:
            case TYPE_DAD_JOKES:
            case TYPE_CALENDAR:
            case TYPE_GAMETIME_SCHEDULE:
                dialogSize = AppDialog.DialogSize.HALF_SCREEN;
                break;
            default:
                break;
        }

        final Context finalContext = context;

        // The popup view is rendered as a 2x3 tile in full-screen mode, regardless of the device's
        // saved spans.
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_FULLSCREEN);
        deviceView.setColSpan(2);
        deviceView.setRowSpan(3);
        deviceView.setListener(new DeviceView.DeviceListener() {
            @Override
            public void handleDeviceClicked(HubitatDevice device) {
                // device view clicks should do nothing
            }

            @Override
            public void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand command) {
                // send device command
                HubitatUtils.sendDeviceCommand(finalContext, device, command, null);
            }

            @Override
            public void handleDeviceLongClicked(HubitatDevice device) {
                // clear last refresh time
                log.debug("handleDeviceLongClicked: {}", GsonHelper.toJson(device));
                // Clearing lastRefresh and posting the update event lets listeners redraw the
                // device.
                device.setAttribute("lastRefresh", null);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            }

            @Override
            public boolean isEnabled(HubitatDevice device) {
                // Every control in the popup stays interactive.
                return true;
            }
        });

        deviceView.setDevice(device);

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogDeviceFullscreenBinding binding = DialogDeviceFullscreenBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        binding.mainLayout.addView(deviceView);

        // if fullscreen; use device label for title
        if (dialogSize == AppDialog.DialogSize.FULL_SCREEN) {
            appText = device.getName();
        }
        AppDialog.setupTitle(dialog, binding.titleLayout, appText, 0, listener);

        AppDialog.showDialog(dialog, dialogSize);
        return dialog;
    }

    /**
     * Show dialog for updating a KEYPAD
     */
    public static AlertDialog showKeypadDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        int[] titleArr = {
                R.string.disarmed,
                R.string.armedAway,
                R.string.armedHome,
        };
        String attr = device.getAttributeStr("securityKeypad");
        int idx = -1;
        // Bound 3 matches titleArr and keypadCmds, which must keep the same order. The attribute
        // is compared case-insensitively with the localized label. No match leaves idx at -1, so
        // no option is preselected.
        for (int i = 0; i < 3; i++) {
            if (TextUtils.equalsIgnoreCase(attr, context.getString(titleArr[i]))) {
                idx = i;
                break;
            }
        }
        String[] keypadCmds = {"disarm", "armAway", "armHome"};

        return new OptionsDialog(context)
                .titleId(R.string.type_keypad)
                .choiceIdArr(titleArr)
                .selectedIndex(idx)
                .optionListener(choice -> {
                    // A negative choice means the options dialog closed without a pick.
                    if (choice >= 0) {
                        // send updated keypad stats
                        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(keypadCmds[choice]);
                        // The attribute is sent as the localized label, which is the same form the
                        // loop above matches against.
                        command.addAttribute("securityKeypad", context.getString(titleArr[choice]));
                        HubitatUtils.sendDeviceCommand(context, device, command, listener);
                    } else {
                        if (listener != null) listener.onDialogDismissed(false);
                    }
                }).show().getDialog();
    }

    /**
     * Show dialog for updating tile size for a device
     */
    public static AlertDialog showTileSizeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        int colSpan = device.getColSpan();
        int rowSpan = device.getRowSpan();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        // width
        int maxCols = DashboardConfig.getInstance().colSpan;
        SettingStepperView widthView = new SettingStepperView()
                .labelId(R.string.tile_width)
                .value(String.valueOf(colSpan))
                .iconId(R.drawable.icon_width)
                .progress(colSpan - 1)
                .max(maxCols - 1)
                .buttonListener((progress, isPlus) -> String.valueOf(progress + 1))
                .add(binding.mainLayout);

        // height
        SettingStepperView heightView = new SettingStepperView()
                .labelId(R.string.tile_height)
                .value(String.valueOf(rowSpan))
                .iconId(R.drawable.icon_height)
                .progress(rowSpan - 1)
                .max(9)
                .showDivider(false)
                .buttonListener((progress, isPlus) -> String.valueOf(progress + 1))
                .add(binding.mainLayout);

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.tile_size, R.drawable.device_sensor_open, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            if (isOK) {
                // Steppers are zero-based, so span = progress + 1. With maxCols 4, progress 0..3
                // gives widths 1..4. Height max 9 gives rows 1..10.
                int colSpan1 = widthView.getProgress() + 1;
                int rowSpan1 = heightView.getProgress() + 1;
                log.debug("showTileSizeDialog: w:{}, h:{}", colSpan1, rowSpan1);
                device.setColSpan(colSpan1);
                device.setRowSpan(rowSpan1);
                HubitatManager.getInstance().saveDevice(device);
                // Posted after saving so the dashboard reloads with the new spans.
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
            }
            // listener is used without a null check here, so callers must pass one.
            listener.onDialogDismissed(isOK);
        });

        return AppDialog.showDialog(dialog);
    }

    /**
     * Show dialog for playing chimes
     */
    public static AlertDialog showChimeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        String soundEffects = device.getAttributeStr("soundEffects");
        // No sound list, so the generic options dialog is shown instead. The caller gets null, not
        // that dialog.
        if (TextUtils.isEmpty(soundEffects)) {
            // no soundEffects attribute; fallback to options
            showDeviceOptions(context, device, listener);
            return null;
        }

        // parse formatted string:
        // {countdown=Countdown, alarm=Alarm, chime=Chime}
        String[] labelArr = soundEffects.split(",");
        List<String> chimeLabelList = new ArrayList<>();
        List<String> chimeValueList = new ArrayList<>();
        // Example: "{countdown=Countdown, alarm=Alarm}" gives labels [countdown, alarm] and values
        // [Countdown, Alarm]. Values are shown and the matching label is sent as the command.
        // Entries without '=' are skipped from both lists, so the indexes stay aligned.
        for (String label : labelArr) {
            // "{", " ", "}" removed
            String[] keyValue = label.replaceAll("[{} ]", "").split("=");
            if (keyValue.length < 2) continue;
            chimeLabelList.add(keyValue[0]);
            chimeValueList.add(keyValue[1]);
        }

        return new OptionsDialog(context)
                .titleId(R.string.play_chime)
                .choiceList(chimeValueList)
                .optionListener(choice -> {
                    if (choice >= 0) {
                        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(chimeLabelList.get(choice));
                        HubitatUtils.sendDeviceCommand(context, device, command, listener);
                    } else {
                        if (listener != null) listener.onDialogDismissed(false);
                    }
                }).show().getDialog();
    }

    /**
     * listener for selection of 'Apply Change To'
     */
    public interface ApplyChangeToListener {
        void onOptionSelected(@Nullable ApplyChangeTo applyChangeTo);
    }

    // what is being changed
    public enum ApplyChangeFor {
        BACKGROUND_COLOR,
        ICON_COLOR,
        CUSTOM_ICON,
        CUSTOM_SOUND
    }

    /**
     * Show 'Apply changes to' dialog
     */
    public static void showApplyChangeToDialog(Context context, HubitatDevice device, ApplyChangeFor applyChangeFor, ApplyChangeToListener listener) {
        if (!Utils.isContextValid(context)) return;
        log.debug("showApplyChangeToDialog: {}", applyChangeFor);
        // Dismissing the dialog reports null, the same as Cancel.
        AlertDialog dialog = AppDialog.createDialog(context, isOK -> {
            if (listener != null) listener.onOptionSelected(null);
        });
        DialogApplyChangeToBinding binding = DialogApplyChangeToBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        // Closing from the title bar also reports null.
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.apply_to, 0, isOK -> {
            if (listener != null) listener.onOptionSelected(null);
        });

        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
        String applyToOnState = deviceType.getOnState(context);
        String applyToOffState = deviceType.getOffState(context);

        // same icon for on and off state; don't show on/off options
        if ((deviceType.iconOffId == deviceType.iconOnId)) {
            applyToOnState = null;
        }

        IncludeApplyToBinding[] allLayouts = {binding.thisDeviceLayout, binding.deviceTypeLayout, binding.allDevicesLayout};
        // Single-element array so the click lambdas can write the selection. It stays null until a
        // row is tapped, so OK with nothing chosen reports null.
        ApplyChangeTo[] tmpApplyToVar = {null};

        // "This Folder" vs "This Device"
        String thisDevice;
        if (deviceType == DeviceType.TYPE_FOLDER) {
            thisDevice = context.getString(R.string.this_folder, device.getName());
        } else {
            thisDevice = context.getString(R.string.this_device, device.getName());
        }
        // "This device" maps to DEVICE_ALL, so both states are selected by default.
        configureApplyToLayout(allLayouts, binding.thisDeviceLayout, thisDevice, applyToOnState, applyToOffState, tmpApplyToVar, ApplyChangeTo.DEVICE_ALL);
        configureApplyToLayout(allLayouts, binding.deviceTypeLayout, context.getString(R.string.device_type, context.getString(deviceType.textId)), applyToOnState, applyToOffState, tmpApplyToVar, ApplyChangeTo.DEVICE_TYPE_ALL);
        configureApplyToLayout(allLayouts, binding.allDevicesLayout, context.getString(R.string.all_devices), "ON/OPEN", "OFF/CLOSED", tmpApplyToVar, ApplyChangeTo.ALL_DEVICES);

        // custom icon: hide the device type divider and "All Devices"; otherwise hide the last divider
        if (applyChangeFor == ApplyChangeFor.CUSTOM_ICON) {
            binding.deviceTypeLayout.dividerLine.setVisibility(View.GONE);
            binding.allDevicesLayout.getRoot().setVisibility(View.GONE);
        } else {
            binding.allDevicesLayout.dividerLine.setVisibility(View.GONE);
        }

        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            // With no listener, the choice is dropped.
            if (listener == null) return;
            if (isOK) {
                listener.onOptionSelected(tmpApplyToVar[0]);
            } else {
                listener.onOptionSelected(null);
            }
        });

        AppDialog.showDialog(dialog);
    }

    /**
     * configure a single layout in 'Apply Change To'
     */
    private static void configureApplyToLayout(IncludeApplyToBinding[] allLayouts, IncludeApplyToBinding targetLayout, String title, String onText, String offText, ApplyChangeTo[] applyToReturn, ApplyChangeTo thisChangeTo) {
        targetLayout.applyToText.setText(title);
        if (onText != null) targetLayout.onValueText.setText(onText);
        if (offText != null) targetLayout.offValueText.setText(offText);

        // Whether the on/off options are shown depends only on onText. A null onText hides the
        // whole options row even when offText is set.
        final boolean isTextVisible = onText != null;
        targetLayout.applyToLayout.setOnClickListener(v -> {
            log.debug("configureApplyToLayout: clicked: {}", title);
            // Tapping a row makes it the only selected row. It also re-checks both of that row's
            // state checkboxes, so the result resets to the "both states" constant and any earlier
            // ON-only or OFF-only choice is dropped.
            for (IncludeApplyToBinding tmpLayout : allLayouts) {
                boolean isSelected = (tmpLayout == targetLayout);
                tmpLayout.applyToCheckbox.setChecked(isSelected);
                tmpLayout.applyToOptions.setVisibility(isSelected && isTextVisible ? View.VISIBLE : View.GONE);
                // default to BOTH on/off selected
                tmpLayout.onStateCheckbox.setChecked(isSelected);
                tmpLayout.offStateCheckbox.setChecked(isSelected);
            }

            applyToReturn[0] = thisChangeTo;
        });

        if (onText != null) {
            targetLayout.onState.setOnClickListener(v -> {
                targetLayout.onStateCheckbox.setChecked(!targetLayout.onStateCheckbox.isChecked());
                boolean onSelected = targetLayout.onStateCheckbox.isChecked();
                boolean offSelected = targetLayout.offStateCheckbox.isChecked();
                // main checkbox is checked if either state is checked
                targetLayout.applyToCheckbox.setChecked(onSelected || offSelected);
                // both on/off states selected
                if (onSelected && offSelected) {
                    // The ON and OFF variants come from ordinal arithmetic: ordinal + 1 is taken
                    // as the ON-only constant and ordinal + 2 as the OFF-only constant. This holds
                    // only while ApplyChangeTo declares each "all" constant directly followed by
                    // its ON and then its OFF variant.
                    applyToReturn[0] = thisChangeTo;
                } else if (onSelected) {
                    // ON state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 1];
                } else if (offSelected) {
                    // OFF state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 2];
                } else {
                    // BOTH ON/OFF unchecked; nothing selected
                    applyToReturn[0] = null;
                }
            });
        }

        if (offText != null) {
            targetLayout.offState.setOnClickListener(v -> {
                targetLayout.offStateCheckbox.setChecked(!targetLayout.offStateCheckbox.isChecked());
                boolean onSelected = targetLayout.onStateCheckbox.isChecked();
                boolean offSelected = targetLayout.offStateCheckbox.isChecked();
                // main checkbox is checked if either state is checked
                targetLayout.applyToCheckbox.setChecked(onSelected || offSelected);
                // both on/off states selected
                if (onSelected && offSelected) {
                    // Same ordinal rule as the on-state handler. Both handlers must stay in step,
                    // because either checkbox can be the last one toggled.
                    applyToReturn[0] = thisChangeTo;
                } else if (onSelected) {
                    // ON state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 1];
                } else if (offSelected) {
                    // OFF state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 2];
                } else {
                    // BOTH ON/OFF unchecked; nothing selected
                    applyToReturn[0] = null;
                }
            });
        }
    }

    /**
     * show dialog for changing background color
     */
    public static void showBackgroundColorDialog(Context context, HubitatDevice device, ApplyChangeTo applyChangeTo, int currentColor, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        if (log.isDebugEnabled()) log.debug("showBackgroundColorDialog: applyTo:{}, {}", applyChangeTo, GsonHelper.toJson(device));
        final DashboardConfig config = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogDeviceColorBinding binding = DialogDeviceColorBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        DeviceType deviceType = config.getDeviceType(device);
        AppDialog.setupTitle(dialog, binding.titleLayout, applyChangeTo.getDesc(context, device.getName(), deviceType), 0, null);
        final boolean isOn = applyChangeTo.isOn();

        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, binding.deviceView);
        // Fixes the preview in the on or off state being edited, so the color is shown against
        // that state.
        deviceView.setIsTestModeFixedOn(isOn);
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
        deviceView.setDevice(device);

        // show current color
        if (currentColor != 0) {
            deviceView.setTestBackgroundColor(currentColor);
        } else {
            currentColor = config.getDeviceBackgroundColor(device, isOn);
        }
        // array used so it can be used in other listener callbacks
        final int[] selectedColor = {currentColor};

        // custom color selected
        binding.favoritesLayout.favoriteViewCustom.setOnClickListener(v -> {
            // This dialog is dismissed before the picker opens. The picker callback rebuilds it
            // with the new color, or with 0 on cancel, which reloads the configured color.
            dialog.dismiss();
            showColorPickerDialog(context, selectedColor[0], true, newColor -> {
                if (newColor != 0) {
                    // save to favorites only if it was set
                    log.debug("showBackgroundColorDialog: selected color:{}", newColor);
                    HubitatUtils.saveFavoriteColor(context, newColor);
                }
                // even if cancelled; go back to dialog
                showBackgroundColorDialog(context, device, applyChangeTo, newColor, listener);
            });
        });

        // favorites layout
        IncludeColorFavoritesBinding favLayout = binding.favoritesLayout;
        // update background color for deviceView for favorite selected
        HubitatUtils.configureFavoriteColors(context, favLayout, currentColor, true, color -> {
            // no color selected: show the theme color
            log.debug("showBackgroundColorDialog: fav color selected:{}", color);
            // A favorite of 0 is stored as 0, meaning no custom color. Only the preview
            // substitutes the theme color, so OK saves 0.
            selectedColor[0] = color;
            if (color == 0) {
                color = config.getThemeBackgroundColor(deviceType, isOn);
            }
            deviceView.setTestBackgroundColor(color);
        });

        // setup button(s)
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            if (isOK) {
                int color = selectedColor[0];
                log.debug("showBackgroundColorDialog: changed color: {}, {}, {}", device.getName(), color, applyChangeTo);
                // change background color
                config.setDeviceBackgroundColor(color, device, deviceType, applyChangeTo);
                // notify device(s) changed
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
            }
            if (listener != null) listener.onDialogDismissed(isOK);
        });

        AppDialog.showDialog(dialog);
    }

    /**
     * show dialog for changing Icon color
     */
    public static void showIconColorDialog(Context context, HubitatDevice device, ApplyChangeTo applyChangeTo, int currentColor, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final DashboardConfig config = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogDeviceColorBinding binding = DialogDeviceColorBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        DeviceType deviceType = config.getDeviceType(device);
        AppDialog.setupTitle(dialog, binding.titleLayout, applyChangeTo.getDesc(context, device.getName(), deviceType), 0, listener);

        // setup deviceView
        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, binding.deviceView);
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
        deviceView.setDevice(device);

        // The icon preview uses the on-state color for the "all" variants as well. The background
        // dialog uses only isOn().
        final boolean isOn = applyChangeTo.isOn() || applyChangeTo.isAll();

        // show current color
        if (currentColor != 0) {
            deviceView.setTestIconColor(currentColor);
        } else {
            currentColor = config.getDeviceIconColor(device, isOn);
        }
        // array used so it can be used in other listener callbacks
        final int[] selectedColor = {currentColor};

        // custom color selected
        binding.favoritesLayout.favoriteViewCustom.setOnClickListener(v -> {
            // Dismissed first and rebuilt by the picker callback. A cancel passes 0, which falls
            // back to the configured icon color.
            dialog.dismiss();
            showColorPickerDialog(context, selectedColor[0], true, newColor -> {
                if (newColor != 0) {
                    // save to favorites only if it was set
                    HubitatUtils.saveFavoriteColor(context, newColor);
                }
                // even if cancelled; go back to dialog
                showIconColorDialog(context, device, applyChangeTo, newColor, listener);
            });
        });

        // favorites layout
        HubitatUtils.configureFavoriteColors(context, binding.favoritesLayout, currentColor, true, color -> {
            log.debug("showIconColorDialog: selected favorite:{}", color);
            selectedColor[0] = color;
            // Unlike the background dialog, 0 goes straight to the preview with no theme
            // substitution.
            deviceView.setTestIconColor(color);
        });

        // setup button(s)
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            if (isOK) {
                int color = selectedColor[0];
                log.debug("showChangeBackgroundDialog: changed color: {}, {}, {}", device.getName(), color, applyChangeTo);
                // change icon color
                config.setDeviceIconColor(color, device, deviceType, applyChangeTo);
                // notify device(s) changed
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
            }
            if (listener != null) listener.onDialogDismissed(isOK);
        });

        AppDialog.showDialog(dialog);
    }

    /**
     * show a dialog that displays a given devices attributes
     */
    public static void showDeviceAttributesDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // Returns without calling the listener, so callers get no dismiss callback when the
        // context is no longer usable.
        if (!Utils.isContextValid(context)) return;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        // view/edit details
        new SettingHeaderView().labelId(R.string.details).add(binding.mainLayout);
        new SettingView().labelId(R.string.type)
                .value(device.type)
                .iconId(R.drawable.icon_info)
                .add(binding.mainLayout);

        new SettingView().labelId(R.string.name)
                .value(device.name)
                .iconId(R.drawable.icon_info)
                .add(binding.mainLayout);
        new SettingView().labelId(R.string.label_lowercase)
                .value(device.label)
                .iconId(R.drawable.icon_info)
                .add(binding.mainLayout);
        // Last row of the group, so its divider is hidden before the next header.
        new SettingView().labelId(R.string.room)
                .value(device.room)
                .iconId(R.drawable.icon_info)
                .showDivider(false)
                .add(binding.mainLayout);

        if (device.attributes != null) {
            // show device attributes
            new SettingHeaderView().labelId(R.string.attributes).add(binding.mainLayout);
            // sort keys
            Map<String, String> attributeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // The map sorts keys case-insensitively, so keys that differ only in case share one
            // row and the later value wins.
            for (Map.Entry<String, String> stringObjectEntry : device.attributes.attributeMap.entrySet()) {
                String val = stringObjectEntry.getValue();
                String key = stringObjectEntry.getKey();
                // prevent custom JSON values from showing up in device details
                if (HubitatUtils.isCustomAttributeKey(key)) continue;
                // Null or empty values are left out, so an attribute with no value gets no row.
                if (TextUtils.notEmpty(val)) {
                    // add to map; we'll alphabetize when displaying
                    attributeMap.put(key, val);
                }
            }
            // Holds the last row added so only that row loses its divider; it stays null when
            // nothing was shown, and the header stands alone.
            SettingView sv = null;
            for (Map.Entry<String, String> stringObjectEntry : attributeMap.entrySet()) {
                Object val = stringObjectEntry.getValue();
                sv = new SettingView().label(stringObjectEntry.getKey())
                        .value((String) val)
                        .iconId(R.drawable.icon_info)
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }

        if (device.commands != null) {
            // show device commands
            new SettingHeaderView().labelId(R.string.commands).add(binding.mainLayout);
            // sort keys
            Set<String> commands = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            // The TreeSet sorts names case-insensitively and drops duplicates, so a command listed
            // twice, or in two cases, shows once.
            for (DeviceCommand command : device.commands) {
                if (command.command != null) {
                    commands.add(command.command);
                }
            }
            SettingView sv = null;
            for (String command : commands) {
                if (command == null) continue;
                sv = new SettingView().label(command)
                        .iconId(R.drawable.icon_command)
                        .listener(() -> {
                            // This dialog is closed before the confirmation opens; cancelling
                            // builds a fresh attributes dialog from the same device instead of
                            // reshowing this one.
                            dialog.dismiss();
                            showDeviceCommandDialog(context, device, command, confirm -> {
                                // if user cancels confirmation, go back to attributes dialog
                                if (!confirm) {
                                    showDeviceAttributesDialog(context, device, listener);
                                } else {
                                    // otherwise signal callback
                                    listener.onDialogDismissed(false);
                                }
                            });
                        })
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }
        if (device.capabilities != null) {
            // show device capabilities
            new SettingHeaderView().labelId(R.string.capabilities).add(binding.mainLayout);
            // sort keys
            Set<String> capabilities = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            // Null capabilities and capabilities with no name are skipped.
            for (DeviceCapability capability : device.capabilities) {
                if (capability == null) continue;
                if (capability.capability != null) {
                    capabilities.add(capability.capability);
                }
            }
            SettingView sv = null;
            for (String capability : capabilities) {
                sv = new SettingView().label(capability)
                        .iconId(R.drawable.icon_info)
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }
        new SettingHeaderView().labelId(R.string.details).add(binding.mainLayout);
        // A value of zero or less means no update time is known, so the row is left out.
        if (device.lastUpdateTime > 0) {
            new SettingView().labelId(R.string.last_updated)
                    .value(sdf.format(device.lastUpdateTime))
                    .iconId(R.drawable.icon_clock)
                    .add(binding.mainLayout);
        }
        // Tapping this row shows the whole device object as formatted JSON.
        new SettingView().labelId(R.string.raw_details_json)
                .iconId(R.drawable.icon_dot)
                .listener(() -> {
                    // show RAW JSON object on pop-up dialog
                    UiUtils.showFormattedPopupDialog(context, device);
                })
                .add(binding.mainLayout);
        AppDialog.showDialog(dialog);
    }

    /**
     * show all commands available for a given device; there should be a "confirmation" dialog for every command
     */
    public static AlertDialog showDeviceCommandsDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // Returns null when the context is not usable, so callers must check before using the
        // result.
        if (!Utils.isContextValid(context)) return null;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        new SettingHeaderView().labelId(R.string.commands).add(binding.mainLayout);
        SettingView sv = null;
        if (device.commands != null) {
            // sort keys
            Set<String> commands = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (DeviceCommand command : device.commands) {
                if (command.command != null) {
                    commands.add(command.command);
                }
            }
            for (String command : commands) {
                if (command == null) continue;
                sv = new SettingView().label(command)
                        .iconId(R.drawable.icon_command)
                        .listener(() -> {
                            // pop up confirmation dialog; if user cancels, show commands dialog
                            dialog.dismiss();
                            // Cancelling the confirmation rebuilds this commands dialog;
                            // confirming reports false to the original listener.
                            showDeviceCommandDialog(context, device, command, confirm -> {
                                if (!confirm) {
                                    showDeviceCommandsDialog(context, device, listener);
                                } else {
                                    listener.onDialogDismissed(false);
                                }
                            });
                        })
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }
        // Returns the dialog that is shown so the caller can keep or close it.
        return AppDialog.showDialog(dialog);
    }

    private static void showDeviceCommandDialog(Context context, HubitatDevice device, String command, AppDialog.AppDialogListener listener) {
        // pop up dialog with command
        String msg = context.getString(R.string.send_command, command, device.getName());
        // The order of choices is what the option listener relies on: index 0 sends with no
        // argument, index 1 asks for one, and every later index sends its own text as the
        // argument.
        List<String> choices = new ArrayList<>();
        choices.add(context.getString(R.string.no_argument));
        choices.add(context.getString(R.string.enter_argument));
        // The previously used arguments come next, up to three with the newest last; for example,
        // saved ["50", "on"] on a setDirection command gives [no argument, enter argument, "50",
        // "on", "forward", "reverse"], and index 4 sends "forward".
        choices.addAll(GsonHelper.stringToList(PreferenceUtils.getPreferenceStr("PREF_PREV_COMMAND_ARGS"), String.class));
        // include suggested options if they exist
        DashboardConfig.getInstance().getDeviceType(device);

        // Only setDirection gets built-in suggestions; any other command offers just the two fixed
        // entries plus the saved arguments.
        switch (command) {
            case "setDirection":
                choices.add("forward");
                choices.add("reverse");
                break;
        }

        new OptionsDialog(context)
                .titleId(R.string.confirm_command)
                .message(msg)
                .choiceList(choices)
                .selectedIndex(0)
                .cancelButtonId(R.string.cancel)
                .optionListener(index -> {
                    // A negative index means the cancel button; the caller is told false so it can
                    // reopen the list it came from.
                    if (index < 0) {
                        // cancel button
                        listener.onDialogDismissed(false);
                    } else if (index == 0) {
                        // send command
                        HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand(command);
                        HubitatUtils.sendDeviceCommand(context, device, hubCommand, listener);
                    } else if (index == 1) {
                        // bring up input dialog
                        new InputDialog(context)
                                .titleId(R.string.enter_argument)
                                .inputListener(new InputDialog.TextInputListener() {
                                    @Override
                                    public void onSubmit(String argument) {
                                        if (argument != null) {
                                            // send user entered command
                                            HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand(command, argument);
                                            // The command goes out before the argument is saved,
                                            // so a failure while saving does not stop the send.
                                            HubitatUtils.sendDeviceCommand(context, device, hubCommand, listener);

                                            // save argument for next time
                                            List<String> prevArgs = GsonHelper.stringToList(PreferenceUtils.getPreferenceStr("PREF_PREV_COMMAND_ARGS"), String.class);
                                            // Removing before adding keeps each argument once and
                                            // moves a reused one to the end, so the end of the
                                            // list is always the most recent.
                                            prevArgs.remove(argument);
                                            prevArgs.add(argument);
                                            // only save last 3
                                            if (prevArgs.size() > 3) {
                                                // Keeps the three most recent; for example, [a, b,
                                                // c] plus d becomes [b, c, d].
                                                prevArgs = prevArgs.subList(prevArgs.size() - 3, prevArgs.size());
                                            }
                                            PreferenceUtils.setPreference("PREF_PREV_COMMAND_ARGS", GsonHelper.toJson(prevArgs));
                                        } else {
                                            // user cancelled input dialog
                                            listener.onDialogDismissed(argument != null);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // send command to hub
                        String argument = choices.get(index);
                        // Picking a saved argument sends it as is and does not change its place in
                        // the saved list.
                        HubitatUtils.sendDeviceCommand(context, device, new HubitatDevice.HubCommand(command, argument), listener);
                    }
                })
                .show();
    }

    /**
     * show 'activity' dialog for given device
     */
    private static void showActivityDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        // The "Activity - " prefix is fixed text and is not localized.
        AppDialog.setupTitle(dialog, binding.titleLayout, "Activity - " + device.getName(), R.drawable.icon_list, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        // device events are fetched using the 'realDeviceId'
        String realDeviceId = device.getRealDeviceId();

        // setup loading empty view
        IncludeEmptyViewBinding emptyViewBinding = IncludeEmptyViewBinding.inflate(inflater, binding.mainLayout, true);
        emptyViewBinding.titleText.setText(R.string.loading);
        emptyViewBinding.loginProgressBar.setVisibility(View.VISIBLE);
        emptyViewBinding.logo.setVisibility(View.GONE);

        // fetch device events from Hubitat
        HubitatManager.getInstance().fetchDeviceEvents(realDeviceId, event -> {
            // The fetch callback may arrive off the main thread, so all view changes are posted to
            // it; the context is checked again because the screen may have closed while the fetch
            // was running.
            Utils.runOnMainThread(() -> {
                if (!Utils.isContextValid(context)) return;
                HubitatEvents.DeviceEventsLoadedEvent evt = (HubitatEvents.DeviceEventsLoadedEvent) event;
                // A successful fetch with no events shows the same empty view as a failure, with
                // the no-results text in place of an error.
                if (evt.isSuccess && evt.events.size() != 0) {
                    // Clears the loading view before the event rows are added.
                    binding.mainLayout.removeAllViews();

                    // The date pattern follows the device locale's order for month, day and year,
                    // for example "M/d/yy" in US English or "dd/MM/yy" in many other locales.
                    String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yy");
                    SimpleDateFormat dateDiffSdf = new SimpleDateFormat(pattern, Locale.US);
                    SimpleDateFormat timeSdf = new SimpleDateFormat("h:mm aa", Locale.US);
                    String date;
                    String time;
                    for (int i = 0; i < evt.events.size(); i++) {
                        HubitatDeviceEvent deviceEvent = evt.events.get(i);
                        // check if we should show date header
                        boolean showDate = false;
                        // A date header goes before the first row and wherever the day changes
                        // from the row before; this expects events grouped by day, otherwise a day
                        // can get more than one header.
                        if (i == 0) {
                            showDate = true;
                        } else {
                            HubitatDeviceEvent prevEntry = evt.events.get(i - 1);
                            if (!Utils.isDateSameDay(deviceEvent.date, prevEntry.date)) {
                                showDate = true;
                            }
                        }
                        // add date header if needed
                        if (showDate) {
                            // Today's rows are headed with the localized "today" text instead of a
                            // date.
                            date = Utils.isDateToday(deviceEvent.date) ? context.getString(R.string.today) : dateDiffSdf.format(deviceEvent.date);
                            new SettingHeaderView()
                                    .label(date)
                                    .labelFontSize(16)
                                    .add(binding.mainLayout);
                        }
                        time = timeSdf.format(deviceEvent.date);
                        new SettingEventView().time(time)
                                .label(deviceEvent.name)
                                .value(deviceEvent.value)
                                .listener(() -> UiUtils.showPopupDialog(context, GsonHelper.gsonBuilder().setPrettyPrinting().create().toJson(deviceEvent)))
                                .add(binding.mainLayout);
                    }
                } else {
                    // show empty/error view
                    String error = evt.getErrorMessage() != null ? evt.getErrorMessage() : context.getString(R.string.no_results);
                    emptyViewBinding.titleText.setText(error);
                    emptyViewBinding.loginProgressBar.setVisibility(View.GONE);
                    emptyViewBinding.logo.setVisibility(View.VISIBLE);
                }
            });
        });
        AppDialog.showDialog(dialog);
    }

    /**
     * show list of recent history for all devices
     */
    public static void showRecentHistoryDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.recent_history, R.drawable.icon_history, listener);
        // Zero for both buttons, so this dialog has no buttons of its own.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        // setup loading empty view
        IncludeEmptyViewBinding emptyViewBinding = IncludeEmptyViewBinding.inflate(inflater, binding.mainLayout, true);
        emptyViewBinding.titleText.setText(R.string.loading);
        emptyViewBinding.loginProgressBar.setVisibility(View.VISIBLE);
        emptyViewBinding.logo.setVisibility(View.GONE);

        // The history list is read off the main thread and then shown on it.
        Utils.runInBackground("history", () -> {
            // load history list in background
            List<HistoryItem> historyItems = HubitatManager.getInstance().getHistoryList();
            Utils.runOnMainThread(() -> {
                        // The screen may have closed while the list was loading, so nothing is
                        // drawn for a context that is no longer usable.
                        if (!Utils.isContextValid(context)) return;
                        // An empty list keeps the empty view and swaps the loading spinner for the
                        // logo.
                        if (historyItems.size() == 0) {
                            // show empty/error view
                            String error = context.getString(R.string.no_results);
                            emptyViewBinding.titleText.setText(error);
                            emptyViewBinding.loginProgressBar.setVisibility(View.GONE);
                            emptyViewBinding.logo.setVisibility(View.VISIBLE);
                        } else {
                            binding.mainLayout.removeAllViews();

                            String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yy");
                            SimpleDateFormat dateDiffSdf = new SimpleDateFormat(pattern, Locale.US);
                            SimpleDateFormat timeSdf = new SimpleDateFormat("h:mm aa", Locale.US);
                            String date;
                            String time;
                            for (int i = 0; i < historyItems.size(); i++) {
                                HistoryItem historyItem = historyItems.get(i);
                                // check if we should show date header
                                boolean showDate = false;
                                // Same grouping rule as the activity dialog: a header for the
                                // first item and for each change of day.
                                if (i == 0) {
                                    showDate = true;
                                } else {
                                    HistoryItem prevItem = historyItems.get(i - 1);
                                    if (!Utils.isDateSameDay(historyItem.date, prevItem.date)) {
                                        showDate = true;
                                    }
                                }
                                // add date header if needed
                                if (showDate) {
                                    date = Utils.isDateToday(historyItem.date) ? context.getString(R.string.today) : dateDiffSdf.format(historyItem.date);
                                    new SettingHeaderView()
                                            .label(date)
                                            .labelFontSize(16)
                                            .add(binding.mainLayout);
                                }
                                time = timeSdf.format(historyItem.date);
                                new SettingEventView().time(time)
                                        .label(historyItem.desc1)
                                        .value(historyItem.desc2)
                                        .labelFontSize(15)
                                        .valueFontSize(13)
                                        .listener(() -> UiUtils.showPopupDialog(context, GsonHelper.gsonBuilder().setPrettyPrinting().create().toJson(historyItem)))
                                        .add(binding.mainLayout);
                            }
                        }
                    }
            );
        });
        AppDialog.showDialog(dialog);
    }

    /**
     * show list of options to keep screen on; if 'between times' is chosen, show "set times" dialog
     */
    public static void showStayAwakeOptionsDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        // show all options
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        DashboardConfig.ScreenOnPref[] onOptions = DashboardConfig.ScreenOnPref.values();
        String[] onDescriptions = new String[onOptions.length];
        int[] helpArr = new int[onOptions.length];

        // Stays -1 when the saved setting matches no option, so no entry is preselected.
        int selectedIndex = -1;
        for (int i = 0; i < onOptions.length; i++) {
            DashboardConfig.ScreenOnPref option = onOptions[i];
            if (dashboardConfig.screenOnPref == option) {
                selectedIndex = i;
            }
            onDescriptions[i] = context.getString(option.textId);
            helpArr[i] = option.helpId;

            // The between-times entry shows the configured time range instead of its label.
            if (option == DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES) {
                onDescriptions[i] = dashboardConfig.sdf.format(new Date(dashboardConfig.screenOnTime)) + " - " + dashboardConfig.sdf.format(new Date(dashboardConfig.screenOffTime));
                // The second range is added only when both of its times are non-zero; a zero in
                // either means only one range is shown.
                if (dashboardConfig.screenOffTime2 != 0 && dashboardConfig.screenOnTime2 != 0) {
                    String screenOnTime2Str = dashboardConfig.sdf.format(new Date(dashboardConfig.screenOnTime2));
                    String screenOffTime2Str = dashboardConfig.sdf.format(new Date(dashboardConfig.screenOffTime2));
                    onDescriptions[i] += ", " + screenOnTime2Str + " - " + screenOffTime2Str;
                }
            }
        }

        new OptionsDialog(context)
                .titleId(R.string.stay_awake)
                .messageId(R.string.stay_awake_help)
                .choiceArr(onDescriptions)
                .helpIdArr(helpArr)
                .selectedIndex(selectedIndex)
                .iconId(R.drawable.icon_clock)
                .optionListener(index -> {
                    if (index < 0) {
                        listener.onDialogDismissed(false);
                        return;
                    }
                    // Choices were built from ScreenOnPref.values() in the same order, so the
                    // chosen index maps straight back to its enum value.
                    DashboardConfig.ScreenOnPref pref = onOptions[index];

                    // save new setting
                    dashboardConfig.setScreenOnPref(pref);

                    // Both events are posted before the times dialog opens, so listeners react to
                    // the new mode even if the user then cancels the times dialog.
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
                    EventBusHelper.post(new DeviceEvents.ScreenOnSettingsChangedEvent());
                    if (pref == DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES) {
                        // show dialog to set times
                        showAlwaysOnTimesDialog(context, listener);
                    } else {
                        // True tells the caller a setting was changed and saved.
                        listener.onDialogDismissed(true);
                    }
                })
                .show();
    }

    /**
     * Lets the user set two screen on/off time ranges. Does nothing when the context is not valid.
     */
    private static void showAlwaysOnTimesDialog(final Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.always_on_title, R.drawable.icon_clock, listener);

        // show dialog with 2 start/stop times
        int labelId = R.string.on_off_time1;
        String value;
        Calendar startTime;
        Calendar stopTime;
        // A range is shown only when both times are above 0. Otherwise the row has no value and
        // the picker starts at the current time.
        if (dashboardConfig.screenOnTime > 0 && dashboardConfig.screenOffTime > 0) {
            startTime = Utils.getTime(dashboardConfig.screenOnTime);
            stopTime = Utils.getTime(dashboardConfig.screenOffTime);
            value = sdf.format(startTime.getTime()) + " - " + sdf.format(stopTime.getTime());
        } else {
            value = null;
            startTime = Calendar.getInstance();
            stopTime = Calendar.getInstance();
        }
        new SettingView()
                .labelId(labelId)
                .value(value)
                .listener(() -> {
                    dialog.dismiss();
                    // A null start or stop means nothing is saved.
                    showTimePicker(context, startTime, stopTime, (start, stop) -> {
                        if (start != null && stop != null) {
                            // Saving the first range also switches the screen-on preference to
                            // between-times mode. Saving the second range below does not change
                            // the preference.
                            dashboardConfig.setScreenOnPref(DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES);
                            dashboardConfig.setScreenOnTimes(start.getTimeInMillis(), stop.getTimeInMillis());
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
                            EventBusHelper.post(new DeviceEvents.ScreenOnSettingsChangedEvent());
                        }
                        // This reopens whether or not a time was saved. Row values are read only
                        // when the dialog is built, so reopening is what shows the new range.
                        showAlwaysOnTimesDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        labelId = R.string.on_off_time2;
        Calendar startTime2;
        Calendar stopTime2;
        if (dashboardConfig.screenOnTime2 > 0 && dashboardConfig.screenOffTime2 > 0) {
            startTime2 = Utils.getTime(dashboardConfig.screenOnTime2);
            stopTime2 = Utils.getTime(dashboardConfig.screenOffTime2);
            value = sdf.format(startTime2.getTime()) + " - " + sdf.format(stopTime2.getTime());
        } else {
            value = null;
            startTime2 = Calendar.getInstance();
            stopTime2 = Calendar.getInstance();
        }
        Calendar finalStartTime = startTime2;
        Calendar finalStopTime = stopTime2;
        new SettingView()
                .labelId(labelId)
                .value(value)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    showTimePicker(context, finalStartTime, finalStopTime, (start, stop) -> {
                        if (start != null && stop != null) {
                            // This compares the two calendars the picker was seeded with, not the
                            // returned start and stop; when they are equal the second range is
                            // stored as 0, 0, which the check above treats as unset.
                            if (finalStartTime.equals(finalStopTime)) {
                                // if start/stop times are the same we're resetting
                                dashboardConfig.setScreenOnTimes2(0, 0);
                            } else {
                                dashboardConfig.setScreenOnTimes2(start.getTimeInMillis(), stop.getTimeInMillis());
                            }
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
                            EventBusHelper.post(new DeviceEvents.ScreenOnSettingsChangedEvent());
                        }
                        showAlwaysOnTimesDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        // An outside tap hands the dismissal to the caller. OK goes back to the stay-awake options
        // dialog instead.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, (outsideTap) -> {
            if (outsideTap) {
                listener.onDialogDismissed(true);
            } else {
                showStayAwakeOptionsDialog(context, listener);
            }
        });
        AppDialog.showDialog(dialog);
    }

    // dialog to change various dashboard related settings
    public static void showDisplayOptionsDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.display_options, 0, listener);

        boolean fullScreen = dashboardConfig.isFullScreen();
        new SettingToggleView()
                .labelId(R.string.full_screen)
                .isEnabled(fullScreen)
                .iconId(R.drawable.icon_fullscreen)
                .toggleListener((isEnabled) -> {
                    // The setting is always saved, but the system UI is only hidden right away
                    // when the context is MainActivity.
                    dashboardConfig.setFullScreen(isEnabled);
                    // show full screen UI
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).hideSystemUI(false);
                    }
                })
                .add(binding.mainLayout);

        // The column count depends on the context.
        int gridColumns = dashboardConfig.getNumColumns(context);
        new SettingView()
                .labelId(R.string.grid_size_cols)
                .value(gridColumns)
                .iconId(R.drawable.icon_grid_size)
                .listener(() -> {
                    dialog.dismiss();
                    showGridSizeDialog(context, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int iconId = 0;
        // A value icon of 0 shows no icon, so the checkmark appears only when a background image
        // is set.
        if (TextUtils.notEmpty(dashboardConfig.getBackgroundImage())) iconId = R.drawable.icon_checkmark;
        new SettingView()
                .labelId(R.string.background)
                .valueIconId(iconId)
                .iconId(R.drawable.device_image)
                .listener(() -> {
                    dialog.dismiss();
                    showBackgroundDialog(context, (outsideTap) -> showDisplayOptionsDialog(context, listener));
                })
                .add(binding.mainLayout);

        int textSize = dashboardConfig.getNameTextSize();
        String textSizeStr = HubitatUtils.getTextSize(context, textSize);
        new SettingView()
                .labelId(R.string.label_size)
                .value(textSizeStr)
                .iconId(R.drawable.icon_text_size)
                .listener(() -> {
                    dialog.dismiss();
                    // The slider runs 0 to 23 and maps to text sizes 7 to 30. A stored size of 14
                    // opens at progress 7, and the right end gives 30.
                    showSliderDialog(context, R.string.display_options, R.string.label_size, textSizeStr, R.drawable.icon_size, textSize - 7, 23, (state, progress) -> {
                        // This offset must match the "- 7" used for the starting progress above,
                        // or the slider will open away from the stored size.
                        int newTextSize = progress + 7;
                        dashboardConfig.setNameTextSize(newTextSize);
                        // Posted on every slider change so the tiles resize while the slider is
                        // dragged.
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        // This string replaces the slider's displayed value.
                        return HubitatUtils.getTextSize(context, newTextSize);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int textStatusSize = dashboardConfig.getStatusTextSize();
        String textStatusSizeStr = HubitatUtils.getTextSize(context, textStatusSize);
        new SettingView()
                .labelId(R.string.status_size)
                .value(textStatusSizeStr)
                .iconId(R.drawable.icon_text_size)
                .listener(() -> {
                    dialog.dismiss();
                    showSliderDialog(context, R.string.display_options, R.string.status_size, textStatusSizeStr, R.drawable.icon_size, textStatusSize - 7, 23, (state, progress) -> {
                        int newTextSize = progress + 7;
                        dashboardConfig.setStatusTextSize(newTextSize);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return HubitatUtils.getTextSize(context, newTextSize);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int currentPadding = dashboardConfig.getItemPadding();
        new SettingView()
                .labelId(R.string.tile_padding)
                .value(String.valueOf(currentPadding))
                .iconId(R.drawable.device_sensor_open)
                .listener(() -> {
                    dialog.dismiss();
                    // Tile padding uses the raw progress, from 0 to 40, with no offset.
                    showSliderDialog(context, R.string.display_options, R.string.tile_padding, String.valueOf(currentPadding), R.drawable.device_sensor_open, currentPadding, 40, (state, progress) -> {
                        dashboardConfig.setItemPadding(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int iconPadding = dashboardConfig.getIconPadding();
        new SettingView()
                .labelId(R.string.icon_padding)
                .value(String.valueOf(iconPadding))
                .iconId(R.drawable.device_sensor_open)
                .listener(() -> {
                    dialog.dismiss();
                    // Icon padding uses the raw progress, from 0 to 20.
                    showSliderDialog(context, R.string.display_options, R.string.icon_padding, String.valueOf(iconPadding), R.drawable.device_sensor_open, iconPadding, 20, (state, progress) -> {
                        dashboardConfig.setIconPadding(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int textPadding = dashboardConfig.getTextPadding();
        new SettingView()
                .labelId(R.string.text_padding)
                .value(String.valueOf(textPadding))
                .iconId(R.drawable.device_sensor_open)
                .listener(() -> {
                    dialog.dismiss();
                    // Text padding uses the raw progress, from 0 to 20.
                    showSliderDialog(context, R.string.display_options, R.string.text_padding, String.valueOf(textPadding), R.drawable.device_sensor_open, textPadding, 20, (state, progress) -> {
                        dashboardConfig.setTextPadding(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int cornerRadius = dashboardConfig.getItemCornerRadius();
        new SettingView()
                .labelId(R.string.item_corner_radius)
                .value(String.valueOf(cornerRadius))
                .iconId(R.drawable.icon_rounded_corners)
                .listener(() -> {
                    dialog.dismiss();
                    // Corner radius uses the raw progress, from 0 to 20.
                    showSliderDialog(context, R.string.display_options, R.string.item_corner_radius, String.valueOf(cornerRadius), R.drawable.icon_rounded_corners, cornerRadius, 20, (state, progress) -> {
                        dashboardConfig.setItemCornerRadius(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        boolean textDropShadow = dashboardConfig.isShowTextDropShadow();
        new SettingToggleView()
                .labelId(R.string.text_drop_shadow)
                .isEnabled(textDropShadow)
                .iconId(R.drawable.icon_shadow)
                .toggleListener((isEnabled) -> {
                    dashboardConfig.setShowDropShadow(isEnabled);
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                })
                .add(binding.mainLayout);

        boolean showBackgroundImages = dashboardConfig.isShowBackgroundImages();
        new SettingToggleView()
                .labelId(R.string.show_tile_background_images)
                .isEnabled(showBackgroundImages)
                .iconId(R.drawable.device_image)
                .hintTextId(R.string.show_tile_background_images_hint)
                .toggleListener((isEnabled) -> {
                    dashboardConfig.setShowBackgroundImages(isEnabled);
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                })
                .add(binding.mainLayout);

        boolean useDeviceNameBeforeLabel = dashboardConfig.isUseDeviceNameBeforeLabel();
        new SettingToggleView()
                .labelId(R.string.use_device_name)
                .isEnabled(useDeviceNameBeforeLabel)
                .iconId(R.drawable.icon_text_size)
                .showDivider(false)
                .hintTextId(R.string.use_device_name_hint)
                .toggleListener((isEnabled) -> {
                    dashboardConfig.setUseDeviceNameBeforeLabel(isEnabled);
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                })
                .add(binding.mainLayout);

        // No button labels and no listener for this dialog's buttons.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);
        AppDialog.showDialog(dialog);
    }

    /**
     * Builds the kiosk, auto-home and pin-lock toggles. Does nothing when the context is not
     * valid.
     */
    public static void showSecurityDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.security, 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        // Lock task mode needs API 21, so the kiosk toggle is only added from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isLockTaskMode = DeviceUtils.isAppInLockTaskMode(context);
            new SettingToggleView()
                    .labelId(R.string.kiosk_mode)
                    .iconId(R.drawable.icon_pin)
                    .isEnabled(isLockTaskMode)
                    .toggleListener((isEnabled) -> {
                        // The lock task change only happens when the context is MainActivity. With
                        // any other context the toggle just closes the dialog.
                        dialog.dismiss();
                        if (context instanceof MainActivity) {
                            if (isEnabled) {
                                ((MainActivity) context).startLockTask();
                            } else {
                                ((MainActivity) context).stopLockTask();
                            }
                        }
                    })
                    .add(binding.mainLayout);
        }

        // A value of 0 or less means auto-home is off.
        long autoHomeMs = dashboardConfig.getAutoHomeMs();
        new SettingToggleView()
                .labelId(R.string.auto_home)
                .iconId(R.drawable.icon_back)
                .isEnabled(autoHomeMs > 0)
                .toggleListener((isEnabled) -> {
                    if (isEnabled) {
                        // Turning this back on keeps the stored delay if it is positive and falls
                        // back to the default otherwise. autoHomeMs is read when the dialog is
                        // built.
                        long newAutoHomeMs = autoHomeMs <= 0 ? DashboardConfig.DEFAULT_AUTO_HOME_MS : autoHomeMs;
                        dashboardConfig.setAutoHomeMs(newAutoHomeMs);
                        EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
                    } else {
                        dashboardConfig.setAutoHomeMs(0);
                    }
                })
                .longClickListener(() -> {
                    dialog.dismiss();
                    showAutoHomeDialog(context);
                })
                .add(binding.mainLayout);

        String editPin = dashboardConfig.getEditPin();
        // A null or empty pin counts as unlocked, for both the toggle state and the icon.
        boolean hasEditPin = TextUtils.notEmpty(editPin);
        int editPinIcon = hasEditPin ? R.drawable.device_lock_locked : R.drawable.device_lock_unlocked;
        new SettingToggleView()
                .labelId(R.string.lock_edit_mode)
                .isEnabled(hasEditPin)
                .iconId(editPinIcon)
                .toggleListener((isEnabled) -> {
                    dialog.dismiss();
                    // The pin is stored only when the pin dialog reports OK. Either way, the flow
                    // returns to the settings screen rather than this dialog.
                    showEditPinDialog(context, isEnabled, editPin, (isOk, pin) -> {
                        if (isOk) dashboardConfig.setEditPin(pin);
                        // re-open settings when we're done
                        showMoreSettings(context);
                    });
                })
                .add(binding.mainLayout);

        String commandPin = dashboardConfig.getCommandPin();
        boolean hasCommandPin = TextUtils.notEmpty(commandPin);
        int commandPinIcon = hasCommandPin ? R.drawable.device_lock_locked : R.drawable.device_lock_unlocked;
        new SettingToggleView()
                .labelId(R.string.lock_command_mode)
                .isEnabled(hasCommandPin)
                .iconId(commandPinIcon)
                .showDivider(false)
                .toggleListener((isEnabled) -> {
                    dialog.dismiss();
                    showEditPinDialog(context, isEnabled, commandPin, (isOk, pin) -> {
                        if (isOk) dashboardConfig.setCommandPin(pin);
                        // re-open settings when we're done
                        showMoreSettings(context);
                    });
                })
                .add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }

    /**
     * Lets the user pick a background image, a grid color and tile transparency.
     */
    public static void showBackgroundDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.dashboard_background, 0, listener);
        // The caller's listener gets this dialog's button result, which is how the display options
        // reopen after it.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        String currentBackground = dashboardConfig.getBackgroundImage();
        new SettingView()
                .labelId(R.string.select_image)
                .value(currentBackground)
                .listener(() -> {
                    dialog.dismiss();
                    new ImagePickerDialog()
                            .currentUrl(currentBackground)
                            .defaultSource(ImagePickerDialog.ImageSource.SOURCE_UNSPLASH)
                            .imageListener((imageUrl) -> {
                                // A null URL means no image was picked. Nothing is saved, but this
                                // dialog still reopens.
                                if (imageUrl != null) {
                                    dashboardConfig.setBackgroundImage(imageUrl);
                                    EventBusHelper.post(new DeviceEvents.BackgroundChangedEvent());
                                }
                                // re-open after user is done
                                showBackgroundDialog(context, listener);
                            }).show(context);
                })
                .add(binding.mainLayout);

        int currentColor = dashboardConfig.getGridColor();
        new SettingView()
                .labelId(R.string.background_color)
                .value(UiUtils.colorToHex(currentColor))
                .listener(() -> {
                    dialog.dismiss();
                    int color = dashboardConfig.getGridColor();
                    // A result of 0 means no color was chosen, so the color value 0 is never saved
                    // from here.
                    showColorPickerDialog(context, color, true, (selectedColor) -> {
                        // only save when a color was selected
                        if (selectedColor != 0) {
                            dashboardConfig.setGridColor(selectedColor);
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        }
                        // re-open after user is done
                        showBackgroundDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int currentAlpha = dashboardConfig.getTileAlpha();
        // Tile alpha covers the full 0 to 255 range, and the slider maximum matches it.
        new SettingSliderView()
                .labelId(R.string.tile_transparency)
                .value(String.valueOf(currentAlpha))
                .showDivider(false)
                .progress(currentAlpha)
                .max(255)
                .sliderListener((state, progress) -> {
                    switch (state) {
                        // While the slider is held, the title is hidden and the dialog drops to
                        // 40% opacity so the tiles behind it show through. START_STOP restores
                        // both.
                        case STATE_START: {
                            // hide background so we can see transparency
                            binding.titleLayout.getRoot().setVisibility(View.INVISIBLE);
                            binding.getRoot().setAlpha(.4f);
                            break;
                        }
                        case START_STOP: {
                            binding.titleLayout.getRoot().setVisibility(View.VISIBLE);
                            binding.getRoot().setAlpha(1);
                            break;
                        }
                        case START_MOVING: {
                            // Each move is saved and the tiles reload, so the transparency changes
                            // live. The returned string becomes the slider's displayed value.
                            dashboardConfig.setTileAlpha(progress);
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                            return String.valueOf(progress);
                        }
                    }
                    // All other slider states return null.
                    return null;
                })
                .add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }


    /**
     * Convenience overload that passes 0 for the extra int argument after titleId.
     */
    public static void showSliderDialog(Context context, int titleId, int labelId, String currentValue, int iconId, int currentProgress, int maxProgress, SettingSliderView.SliderListener sliderListener, AppDialog.AppDialogListener listener) {
        showSliderDialog(context, titleId, 0, labelId, currentValue, iconId, currentProgress, maxProgress, sliderListener, listener);
    }

    public interface FavoriteColorListener {
        void onColorSelected(int color);
    }

    public static void showSliderDialog(Context context, int titleId, int hintId, int labelId, String valueStr, int iconId, int progress, int max, SettingSliderView.SliderListener sliderListener, AppDialog.AppDialogListener dialogListener) {
        if (!Utils.isContextValid(context)) {
            return;
        }

        final AlertDialog dialog = AppDialog.createDialog(context, dialogListener);
        DialogGenericBinding dialogLayout = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());

        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, titleId, 0, dialogListener);
        AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, 0, 0, dialogListener);

        // add slider for the field
        new SettingSliderView()
                .labelId(labelId)
                .value(valueStr)
                .iconId(iconId)
                .hintTextId(hintId)
                .progress(progress)
                .max(max)
                .showDivider(false)
                .sliderListener((state, progressVal) -> {
                    // Only START_MOVING is passed to the caller's listener. Every other state
                    // returns null.
                    switch (state) {
                        case START_MOVING:
                            return sliderListener.onSliderChanged(state, progressVal);

                        default:
                            break;
                    }
                    return null;
                }).add(dialogLayout.mainLayout);

        // A hint row is added only when a string resource was given; 0 means none.
        if (hintId != 0) {
            new SettingView()
                    .iconId(R.drawable.icon_help)
                    .labelId(hintId)
                    .lineWrap(true)
                    .showDivider(false).add(dialogLayout.mainLayout);
        }

        // Tapping outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        AppDialog.showDialog(dialog);
    }

    /**
     * change grid size dynamically
     */
    private static void showGridSizeDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) {
            return;
        }

        final AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding dialogLayout = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());

        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, R.string.grid_size, R.drawable.icon_grid_size, appDialogListener);
        AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, 0, 0, appDialogListener);

        DashboardConfig config = DashboardConfig.getInstance();
        final int numCols = config.getNumColumns(context);
        new SettingStepperView()
                .labelId(R.string.grid_size_cols)
                .value(numCols)
                .progress(numCols)
                .min(2)
                .max(config.maxColumns)
                .showDivider(false)
                .buttonListener((btnId, increase) -> {
                    // increase/decrease grid size
                    final int dir = increase ? 1 : -1;
                    // Each press moves numColumnsOffset by one. The shown column count is then
                    // read back from getNumColumns instead of being computed here.
                    final int newSize = config.numColumnsOffset + dir;
                    log.debug("showDisplayTileSizeDialog: from:{} to:{}", config.numColumnsOffset, newSize);
                    // change grid size
                    config.setNumColumnsOffset(newSize);
                    // Item size is recomputed before the reload event is posted, so the reload
                    // uses the new column count.
                    config.updateItemSize();
                    // reload data to reflect visual changes
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
                    // The returned text is the column count after the change.
                    int updatedNumCols = config.getNumColumns(context);
                    return String.valueOf(updatedNumCols);
                })
                .add(dialogLayout.mainLayout);

        dialog.setCanceledOnTouchOutside(false);
        AppDialog.showDialog(dialog);
    }

    public static void showColorPickerDialog(Context context, @ColorInt int startingColor, boolean showWhites, DialogHelper.FavoriteColorListener onChangeListener) {
        if (!Utils.isContextValid(context)) {
            return;
        }

        // Index 2 of the HSL array is lightness. Example: 0xFFFF8080 (hue 0, saturation 1,
        // lightness 0.75) becomes 0xFFFF0000.
        if (!showWhites) {
            // strip out "whites" by setting lightness to 50%
            float[] hsv = new float[3];
            ColorUtils.colorToHSL(startingColor, hsv);
            hsv[2] = .5f;
            startingColor = ColorUtils.HSLToColor(hsv);
        }

        // strip out alpha for color picker
        startingColor = ColorUtils.setAlphaComponent(startingColor, 255);
        // sanity check: if color is white/black/transparent default to a yellow color
        if (startingColor == Color.WHITE || startingColor == Color.BLACK || startingColor == Color.TRANSPARENT) {
            startingColor = 0xFFFFFF00;
        }

        // Dismissing the dialog without a button reports Color.WHITE, while the Cancel button
        // reports 0, so callers see two different "no choice" values.
        final AlertDialog dialog = AppDialog.createDialog(context, appDialogListener -> {
            // dialog was canceled
            if (onChangeListener != null) {
                onChangeListener.onColorSelected(Color.WHITE);
            }
        });
        final DialogColorPickerBinding dialogLayout = DialogColorPickerBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(dialogLayout.getRoot());

        dialogLayout.lightnessSlider.setVisibility(showWhites ? View.VISIBLE : View.GONE);
        // Effectively final copy, because startingColor is reassigned above and lambdas cannot
        // capture it.
        int finalStartingColor = startingColor;
        // The picker gets the color only after 200 ms. The preview and hex text below are set
        // right away, so they show the color before the picker does.
        dialogLayout.colorPickerView.postDelayed(() -> {
            // set the starting color after a short delay
            dialogLayout.colorPickerView.setColor(finalStartingColor, false);
        }, 200);

        // add color filter to the background
        dialogLayout.previewLayout.getBackground().setColorFilter(finalStartingColor, PorterDuff.Mode.MULTIPLY);
        dialogLayout.hexText.setText(UiUtils.colorToHex(finalStartingColor));
        // add watcher for color changes
        final int[] pickedColor = {finalStartingColor};
        dialogLayout.colorPickerView.addOnColorChangedListener(selected -> {
            pickedColor[0] = selected;
            dialogLayout.previewLayout.getBackground().setColorFilter(selected, PorterDuff.Mode.MULTIPLY);
            dialogLayout.hexText.setText(UiUtils.colorToHex(selected));
        });
        dialogLayout.hexText.setOnClickListener((view) -> {
            // open a dialog to manually enter hex color
            new InputDialog(context)
                    .titleId(R.string.enter_color)
                    .defaultValue(dialogLayout.hexText.getText().toString())
                    .inputListener(new InputDialog.InputListener() {
                        @Override
                        public boolean isInputValid(String input) {
                            // Input may be typed without '#', e.g. "FF0000" is checked as
                            // "#FF0000". Any parse exception marks the input invalid.
                            if (!TextUtils.startsWith(input, "#")) {
                                input = "#" + input;
                            }
                            try {
                                Color.parseColor(input);
                                return true;
                            } catch (Exception ex) {
                            }
                            return false;
                        }

                        @Override
                        public void onSubmit(String input) {
                            // Same '#' prefixing as the validity check, so both accept the same
                            // strings.
                            if (!TextUtils.startsWith(input, "#")) {
                                input = "#" + input;
                            }
                            try {
                                int parsedColor = Color.parseColor(input);
                                log.debug("onSubmit: picked color: {}, {}", input, parsedColor);
                                // The picker, preview, stored color and hex text are all set
                                // directly here, and the hex text keeps the input as typed.
                                dialogLayout.colorPickerView.setColor(parsedColor, false);
                                dialogLayout.previewLayout.getBackground().setColorFilter(parsedColor, PorterDuff.Mode.MULTIPLY);
                                pickedColor[0] = parsedColor;
                                dialogLayout.hexText.setText(input);
                            } catch (Exception e) {
                                log.warn("onSubmit: invalid color:{}", input);
                            }
                        }
                    })
                    .show();
        });

        AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, R.string.ok, R.string.cancel, confirmed -> {
            // 0 is sent when the Cancel button is pressed; only OK sends the picked color.
            int color = 0;
            if (confirmed) {
                color = pickedColor[0];
            }
            if (onChangeListener != null) {
                onChangeListener.onColorSelected(color);
            }
        });
        AppDialog.showDialog(dialog);
    }


    /**
     * Show device options
     */
    public static AlertDialog showDeviceOptions(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // Returns null when the context is not usable, so callers must handle a null dialog.
        if (!Utils.isContextValid(context)) {
            return null;
        }

        final DashboardConfig config = DashboardConfig.getInstance();

        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        final DialogDeviceOptionsBinding dialogLayout = DialogDeviceOptionsBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());

        DeviceType deviceType = config.getDeviceType(device);
        // DEBUG: show device json for debugging
        if (log.isDebugEnabled()) {
            log.debug("showDeviceOptions: {}, {}", deviceType, GsonHelper.toJson(device));
        }

        // Uses the device type's label when the device has no usable name.
        String deviceName = TextUtils.firstValid(device.getName(), context.getString(deviceType.textId));
        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, deviceName, 0, listener);

        // show device image as a preview so can see what the options will look like
        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, dialogLayout.deviceView);
        deviceView.setListener(new DeviceView.DeviceListener() {
            @Override
            public void handleDeviceClicked(HubitatDevice device) {
                // Taps in the preview act on the real device, not only on the preview.
                HubitatUtils.toggleDeviceState(context, device, deviceType, null, null);
            }

            @Override
            public void handleDeviceLongClicked(HubitatDevice device) {
                log.debug("handleDeviceLongClicked: {}", GsonHelper.toJson(device));
                // clear last refresh and notify listeners
                device.setAttribute("lastRefresh", null);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            }

            @Override
            public void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand hubCommand) {
                HubitatUtils.sendDeviceCommand(context, device, hubCommand, null);
            }

            @Override
            public boolean isEnabled(HubitatDevice device) {
                // The preview is always interactive, whatever the device state.
                return true;
            }
        });

        // show a preview of the device within "large" view w/ options
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
        // The preview is drawn at a fixed 3x2 span, whatever the device's span on the dashboard.
        deviceView.setColSpan(3);
        deviceView.setRowSpan(2);
        deviceView.setDevice(device);

        // show editable text options for this device
        boolean isVirtualDevice = device.isVirtualDevice();
        // Devices whose id starts with "ID_DEVICE_COPY" count as copies. They get the details and
        // activity rows even when virtual.
        boolean isDeviceCopy = TextUtils.startsWith(device.id, "ID_DEVICE_COPY");
        deviceView.addDisplayOptions(dialog, dialogLayout.mainLayout, listener);

        DelimStringBuilder statusInfo = new DelimStringBuilder();
        // Status pieces are appended only when present, so the value may be empty.
        if (!isVirtualDevice || isDeviceCopy) {
            String statusText = device.getAttributeStr("switch");
            if (TextUtils.notEmpty(statusText)) {
                statusInfo.append(statusText);
            }
            // battery level
            Float batteryLevel = HubitatUtils.getBatteryLevel(device);
            if (batteryLevel != null) {
                // The battery level is truncated, not rounded, e.g. 87.9 shows as 87.
                statusInfo.append(context.getString(R.string.battery_level, batteryLevel.intValue()));
            }
            // add thermostat readings
            String tempStr = DeviceThermostatView.getTemperatureText(device, "temperature");
            if (tempStr != null) {
                statusInfo.append(tempStr);
            }

            // show a "device details" row w/ summary info
            new SettingView()
                    .labelId(R.string.device_details)
                    .value(statusInfo.toString())
                    .iconId(R.drawable.icon_info)
                    .listener(() -> {
                        // This dialog is closed before details open. When details close, a new
                        // options dialog is built and the returned dialog is not kept.
                        dialog.dismiss();
                        showDeviceAttributesDialog(context, device, dialogClosed -> {
                            showDeviceOptions(context, device, listener);
                        });
                    })
                    .add(dialogLayout.mainLayout);
        }

        if (!isVirtualDevice || isDeviceCopy) {
            // allow user to view device event history
            new SettingView()
                    .labelId(R.string.device_activity)
                    .valueResId(R.string.device_activity_status)
                    .iconId(R.drawable.icon_list)
                    .listener(() -> {
                        // Same close-and-rebuild pattern as the details row.
                        dialog.dismiss();
                        showActivityDialog(context, device, dialogClosed -> {
                            // open previous dialog
                            showDeviceOptions(context, device, listener);
                        });
                    })
                    .add(dialogLayout.mainLayout);
        }

        // allow user to edit their item
        new SettingView()
                .labelId(R.string.edit)
                .iconId(R.drawable.icon_edit)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    // With an edit PIN set, the edit dialog opens only after a correct PIN. A
                    // wrong PIN reopens nothing, since this dialog is already dismissed.
                    if (config.hasEditPin()) {
                        showPinConfirmation(context, config.getEditPin(), isValid -> {
                            if (isValid) {
                                showEditDialog(context, device, listener);
                            }
                        });
                    } else {
                        showEditDialog(context, device, listener);
                    }
                })
                .add(dialogLayout.mainLayout);

        // Returns the dialog as shown, so the caller can dismiss it later.
        return AppDialog.showDialog(dialog);
    }

    /**
     * Builds and shows the edit dialog for one device; does nothing if the context is not valid.
     * Every option row dismisses this dialog before opening its own dialog, and most callbacks
     * call showEditDialog again. The dialog is therefore rebuilt from current config each time
     * rather than updated in place.
     */
    public static void showEditDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig config = DashboardConfig.getInstance();

        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogEditDeviceBinding uiBinding = DialogEditDeviceBinding.inflate(LayoutInflater.from(context));
        dialog.setView(uiBinding.getRoot());

        // device type
        DeviceType deviceType = config.getDeviceType(device);
        // title
        if (log.isDebugEnabled()) log.debug("showEditDialog: {}, {}", deviceType, GsonHelper.toJson(device));
        // Unnamed devices fall back to the device type's text, both in the title and in the "COPY
        // of" name of a copied tile.
        final String name = TextUtils.firstValid(device.getName(), context.getString(deviceType.textId));
        String title = context.getString(R.string.edit_device, name);
        AppDialog.setupTitle(dialog, uiBinding.titleLayout, title, 0, listener);

        // custom icon for the current on/off state
        String customIcon = config.getDeviceCustomIcon(device, device.isDeviceOn(deviceType));
        // Separate on/off icons exist only when the type's on and off icon ids differ. This one
        // flag also drives the off preview, the "Off" part of the icon and color summaries, and
        // whether custom sounds are offered.
        boolean useSeparateIcons = (deviceType.iconOnId != deviceType.iconOffId);
        boolean isVirtualDevice = device.isVirtualDevice();
        // Copies are recognised by the same id prefix that the copy-tile row passes to
        // findAvailableId. Changing one without the other stops copies from offering "change
        // device type".
        boolean isDeviceCopy = TextUtils.startsWith(device.id, "ID_DEVICE_COPY");

        // show device preview (on state)
        DeviceView onDeviceView = HubitatUtils.replaceDeviceView(context, device, uiBinding.onDeviceView);
        onDeviceView.setIsTestModeFixedOn(true);
        onDeviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
        onDeviceView.setDevice(device);
        onDeviceView.setListener(new DeviceView.DeviceListener() {
            @Override
            public void handleDeviceClicked(HubitatDevice device) {
                dialog.dismiss();
                // Tapping the on preview edits the shortcut for the on state (true); the off
                // preview below passes false. Both return here afterwards.
                showEditShortcutDialog(context, device, true, (changed) -> showEditDialog(context, device, listener));
            }

            @Override
            public void handleDeviceLongClicked(HubitatDevice device) {
                log.debug("handleDeviceLongClicked: {}", GsonHelper.toJson(device));
                // Clearing lastRefresh and posting an update lets the preview redraw from scratch.
                device.setAttribute("lastRefresh", null);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            }

            @Override
            public void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand cmd) {
                HubitatUtils.sendDeviceCommand(context, device, cmd, null);
            }

            @Override
            public boolean isEnabled(HubitatDevice device) {
                return true;
            }
        });

        // show device preview (off state)
        uiBinding.offDeviceView.setVisibility(useSeparateIcons ? View.VISIBLE : View.GONE);
        if (useSeparateIcons) {
            DeviceView offDeviceView = HubitatUtils.replaceDeviceView(context, device, uiBinding.offDeviceView);
            offDeviceView.setIsTestModeFixedOn(false);
            offDeviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
            offDeviceView.setDevice(device);
            offDeviceView.setListener(new DeviceView.SimpleDeviceListener() {
                @Override
                public void handleDeviceClicked(HubitatDevice device) {
                    dialog.dismiss();
                    showEditShortcutDialog(context, device, false, (changed) -> showEditDialog(context, device, listener));
                }
            });
        } else {
            // create "double wide" and "double tall" tile and replace on screen
            onDeviceView.setColSpan(3);
            onDeviceView.setRowSpan(2);
            ViewGroup.LayoutParams layoutParams = onDeviceView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = (int) UiUtils.dpToPx(context, 180);
            }
            onDeviceView.setLayoutParams(layoutParams);
            // refresh
            onDeviceView.setDevice(device);
        }

        // add device-specific top options
        onDeviceView.addEditOptions(dialog, uiBinding.mainLayout, listener);

        // Icon options start visible only when a custom icon exists for the device's current
        // on/off state; case 18 below forces them on regardless.
        boolean showIconOptions = TextUtils.notEmpty(customIcon);
        // devices with a toggle command get the option to enable/disable a PIN
        boolean showEditPin = (device.getToggleCommand(deviceType, true) != null);
        boolean showDecimalPlaces = false;
        boolean showName = true;
        boolean showIcon = true;
        boolean showIconColor = true;
        boolean showTileSize = true;
        boolean showBackgroundColor = true;

        // options shown depend on the device type (matched by ordinal)
        switch (deviceType.ordinal()) {
            case 0:
                // name only
                showIcon = false;
                showIconColor = false;
                showTileSize = false;
                showBackgroundColor = false;
                break;
            case 2:
            case 4:
            case 38:
                showIcon = false;
                break;
            case 3:
                showDecimalPlaces = true;
                showIcon = false;
                break;
            case 5:
            case 43:
                showEditPin = true;
                showIcon = false;
                showIconColor = false;
                break;
            case 18:
                showIconOptions = true;
                showIcon = false;
                break;
            case 20:
                showDecimalPlaces = true;
                showEditPin = true;
                showIcon = false;
                break;
            case 21:
            case 44:
            case 47:
                showEditPin = true;
                break;
            case 23:
            case 45:
                showBackgroundColor = false;
                break;
            case 26: {
                showIcon = false;

                // do we show temp/weather sensor?
                String type = device.getAttributeStr("sensorItems");
                List<DeviceType> typeList = GsonHelper.stringToList(type, DeviceType.class);
                // Stops at the first weather, temperature or thermostat item. The inner break only
                // leaves the inner switch, so the check after it is what ends the loop.
                for (DeviceType item : typeList) {
                    switch (item) {
                        case TYPE_WEATHER:
                        case TYPE_TEMP_SENSOR:
                        case TYPE_THEROMOSTAT:
                            showDecimalPlaces = true;
                            break;
                    }
                    if (showDecimalPlaces) break;
                }
                break;
            }
            case 28:
                showDecimalPlaces = true;
                break;
            case 46:
                showName = false;
                break;
            case 48:
                showIcon = false;
                showIconColor = false;
                showBackgroundColor = false;
                break;
            case 57:
            case 59:
                showIcon = false;
                showIconColor = false;
                break;
            case 58:
                showIcon = false;
                showTileSize = false;
                break;
        }

        // CUSTOM ICON options
        if (showIconOptions) {
            String customIconCropStr = device.getAttributeStr("customIconCrop");
            CustomIconOption crop = CustomIconOption.fromString(customIconCropStr);
            // default option = not transparent? crop : no crop
            if (customIconCropStr == null && ImageUtils.isNonTransparentImage(customIcon)) {
                crop = CustomIconOption.DEFAULT_CROP;
            }
            new SettingView().labelId(R.string.custom_icon_options)
                    .valueResId(crop.descId)
                    .iconId(R.drawable.icon_size)
                    .listener(() -> {
                        dialog.dismiss();
                        showCustomIconOptionsDialog(context, device, (changed) -> {
                            if (changed) {
                                // sort list of devices
                                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                            }
                            // show again
                            showEditDialog(context, device, listener);
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        // DECIMAL PLACES for temperature
        if (showDecimalPlaces) {
            // Captured when the dialog is built; it is both the row's summary and the input
            // default. The input listener is given the bounds 0 and 3.
            String decimals = String.valueOf(config.getTempDecimalPlaces());
            new SettingView().labelId(R.string.temp_decimal_places)
                    .iconId(R.drawable.device_temp)
                    .value(decimals)
                    .listener(() -> {
                        dialog.dismiss();
                        new InputDialog(context)
                                .titleId(R.string.temp_decimal_places)
                                .messageId(R.string.temp_decimal_places_desc)
                                .defaultValue(decimals)
                                .inputListener(new InputDialog.NumberInputListener(0, 3) {
                                    @Override
                                    public void onSubmit(String input) {
                                        if (input != null) {
                                            // Input that is not a number is stored as 0. A null
                                            // input leaves the setting unchanged, but the edit
                                            // dialog is still shown again.
                                            int value = TextUtils.getNumberInt(input, 0);
                                            config.setTempDecimalPlaces(value);
                                            // update all temperature devices
                                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                                        }
                                        // show again
                                        showEditDialog(context, device, listener);
                                    }
                                })
                                .show();
                    })
                    .add(uiBinding.mainLayout);
        }

        // NAME
        if (showName) {
            // name
            int nameId = R.string.device_name;
            // The label depends on what the item is: folder, section, virtual tile, or real
            // device.
            if (deviceType == DeviceType.TYPE_FOLDER) {
                nameId = R.string.folder_name;
            } else if (deviceType == DeviceType.TYPE_SECTION) {
                nameId = R.string.section_name;
            } else if (isVirtualDevice) {
                nameId = R.string.tile_name;
            }
            // LABEL
            String value = device.getName();
            new SettingView().labelId(nameId)
                    .iconId(R.drawable.icon_rename)
                    .value(value)
                    .listener(() -> {
                        dialog.dismiss();
                        showEditNameDialog(context, device, (changed) -> {
                            if (changed) {
                                // update parent
                                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                            }
                            // show again
                            showEditDialog(context, device, listener);
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        if (showIcon) {
            // CHANGE ICONS
            String customIconOn = config.getDeviceCustomIcon(device, true);
            String customIconOff = config.getDeviceCustomIcon(device, false);
            // The summary shows which states have a custom icon, for example "On/Off" when both
            // are set, or just "Off" when only the off icon is set. The off part is shown only
            // when separate icons exist.
            String value = "";
            if (TextUtils.notEmpty(customIconOn)) value = context.getString(R.string.on);
            if (TextUtils.notEmpty(customIconOff) && useSeparateIcons) {
                if (value.length() > 0) value += "/";
                value += context.getString(R.string.off);
            }
            new SettingView().labelId(R.string.change_icons)
                    .iconId(R.drawable.device_image)
                    .value(value)
                    .listener(() -> {
                        dialog.dismiss();
                        showCustomIconChoice(dialog, context, device, listener, customIcon, deviceType);
                    })
                    .add(uiBinding.mainLayout);
        }

        if (showIconColor) {
            // CHANGE ICON COLORS
            int onIconColor = config.getDeviceIconColor(device, true);
            int offIconColor = config.getDeviceIconColor(device, false);
            String value = "";
            // A color of 0 counts as "not set" and is left out of the summary.
            if (onIconColor != 0) value = context.getString(R.string.on);
            if (offIconColor != 0 && useSeparateIcons) {
                if (value.length() > 0) value += "/";
                value += context.getString(R.string.off);
            }
            // text or icon, based on control type
            // "change icon color" vs "change text color"
            final int labelId = (onDeviceView instanceof DeviceTextView) ? R.string.change_text_color : R.string.change_icon_color;
            new SettingView().labelId(labelId)
                    .iconId(R.drawable.icon_color)
                    .value(value)
                    .listener(() -> {
                        dialog.dismiss();
                        showApplyChangeToDialog(context, device, ApplyChangeFor.ICON_COLOR, to -> {
                            // A null target means the apply-to choice was cancelled, so return to
                            // this dialog.
                            if (to == null) {
                                // show again
                                showEditDialog(context, device, listener);
                                return;
                            }
                            showIconColorDialog(context, device, to, 0, (changed) -> {
                                // show again
                                showEditDialog(context, device, listener);
                            });
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        if (showBackgroundColor) {
            new SettingView().labelId(R.string.change_background)
                    .iconId(R.drawable.icon_color)
                    .listener(() -> {
                        dialog.dismiss();
                        showApplyChangeToDialog(context, device, ApplyChangeFor.BACKGROUND_COLOR, to -> {
                            if (to == null) {
                                // show again
                                showEditDialog(context, device, listener);
                                return;
                            }
                            showBackgroundColorDialog(context, device, to, 0, (changed) -> {
                                // show again
                                showEditDialog(context, device, listener);
                            });
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        // Custom sounds are offered only for types with distinct on/off icons. Unlike the icon
        // summary, the "Off" part here needs no extra check.
        if (useSeparateIcons) {
            // CUSTOM SOUNDS
            String customSoundOn = config.getDeviceSound(device, true);
            String customSoundOff = config.getDeviceSound(device, false);
            String value = "";
            if (TextUtils.notEmpty(customSoundOn)) value = "" + context.getString(R.string.on);
            if (TextUtils.notEmpty(customSoundOff)) {
                if (value.length() > 0) value += "/";
                value += context.getString(R.string.off);
            }
            new SettingView().labelId(R.string.custom_sounds)
                    .value(value)
                    .iconId(R.drawable.device_chime_on)
                    .listener(() -> {
                        dialog.dismiss();
                        showApplyChangeToDialog(context, device, ApplyChangeFor.CUSTOM_SOUND, to -> {
                            if (to == null) {
                                // show again
                                showEditDialog(context, device, listener);
                                return;
                            }
                            SoundHelper.showSoundPickerDialog(context, device, to, (changed) -> {
                                // show again
                                showEditDialog(context, device, listener);
                            });
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        if (showTileSize) {
            // CHANGE DEVICE SIZE
            int width = device.getColSpan();
            int height = device.getRowSpan();
            // Summary as columns x rows, for example "2x1".
            String value = width + "x" + height;
            new SettingView().labelId(R.string.tile_size)
                    .value(value)
                    .iconId(R.drawable.device_sensor_open)
                    .listener(() -> {
                        dialog.dismiss();
                        showTileSizeDialog(context, device, changed -> {
                            // show again
                            showEditDialog(context, device, listener);
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        // CHANGE DEVICE TYPE - for real devices and device copies
        if (!isVirtualDevice || isDeviceCopy) {
            // add "change device type" option when other device types are available
            List<DeviceType> allTypes = new ArrayList<>(device.getPossibleDeviceTypes(deviceType));
            // Offered only when more than one type is possible for this device.
            if (allTypes.size() > 1) {
                new SettingView().labelId(R.string.change_device_type)
                        .valueResId(deviceType.textId)
                        .iconId(deviceType.iconOnId)
                        .listener(() -> {
                            dialog.dismiss();
                            showChangeDeviceType(context, device, (changed) -> {
                                // show again
                                showEditDialog(context, device, listener);
                            });
                        })
                        .add(uiBinding.mainLayout);
            }
        }

        // REQUIRE PIN
        if (showEditPin) {
            final String pin = device.getAttributeStr("pin");
            new SettingToggleView().labelId(R.string.require_pin)
                    .isEnabled(TextUtils.notEmpty(pin))
                    .iconId(R.drawable.device_keypad)
                    .toggleListener((enabled -> {
                        dialog.dismiss();
                        // The pin attribute is written and saved only when the PIN dialog reports
                        // enabled. This callback does not reopen the edit dialog.
                        showEditPinDialog(context, enabled, pin, (enabled1, newPin) -> {
                            if (enabled1) {
                                device.setAttribute("pin", newPin);
                                HubitatManager.getInstance().saveDevice(device);
                            }
                        });
                    }))
                    .add(uiBinding.mainLayout);
        }

        //  COPY TILE
        if (!isVirtualDevice) {
            new SettingView().labelId(R.string.copy_device)
                    .iconId(R.drawable.icon_copy)
                    .listener(() -> {
                        dialog.dismiss();
                        // create NEW (temp) device
                        String deviceId = findAvailableId("ID_DEVICE_COPY");
                        HubitatDevice newDevice = new HubitatDevice(deviceId);
                        // copy everything
                        newDevice.copyDevice(device);
                        // update label/name
                        newDevice.setAttribute("customName", "COPY of " + name);
                        // tie copied device to current device ID
                        newDevice.setAttribute("copyDeviceId", device.id);
                        // add to device list (to allow it to find neighbors)
                        addDevice(context, newDevice);
                        // show again
                        showEditDialog(context, newDevice, listener);
                    })
                    .add(uiBinding.mainLayout);
        }

        // UNGROUP
        List<HubitatDevice> viewFolderList = HubitatManager.getInstance().getViewFolderList();
        // The last entry of the view folder list is taken as the open folder; an empty list means
        // top level. This decides between the "remove from folder" and "group devices" rows, and
        // whether "hide" is offered.
        HubitatDevice selectedFolder = viewFolderList.size() > 0 ? viewFolderList.get(viewFolderList.size() - 1) : null;
        if (selectedFolder != null && !isVirtualDevice) {
            // find parent folder in list and remove
            final HubitatDevice parentFolder = selectedFolder;
            new SettingView().labelId(R.string.remove_from_folder)
                    .iconId(R.drawable.icon_reset)
                    .showDivider(false)
                    .listener(() -> {
                        dialog.dismiss();
                        // remove device from parent folder
                        log.debug("showEditDialog: removing:{} from folder:{}", device.getName(), parentFolder.label);
                        // Only the first matching id is removed. If the id is not in the list, the
                        // same list is still written back and saved. folderNumItems is rewritten
                        // from the list size so it stays in step with folderItems.
                        List<String> deviceList = GsonHelper.stringToList(parentFolder.getAttributeStr("folderItems"), String.class);
                        deviceList.remove(device.id);
                        parentFolder.setAttribute("folderItems", GsonHelper.toJson(deviceList));
                        parentFolder.setAttribute("folderNumItems", String.valueOf(deviceList.size()));
                        // unhide device...otherwise it will be removed from folder/group and not shown
                        config.setDeviceHidden(device.id, false);
                        // save parent folder
                        HubitatManager.getInstance().saveDevice(parentFolder);
                        // force device list update
                        EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
                    })
                    .add(uiBinding.mainLayout);
        }

        // GROUPS
        if (selectedFolder == null && !isVirtualDevice) {
            new SettingView().labelId(R.string.group_devices)
                    .iconId(R.drawable.device_stacked)
                    .listener(() -> {
                        dialog.dismiss();
                        // After grouping, the edit dialog is reopened only if nothing changed; the
                        // same rule applies to delete and hide below.
                        showGroupDevicesDialog(context, device, (changed) -> {
                            if (!changed) {
                                showEditDialog(context, device, listener);
                            }
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        // DELETE
        if (isVirtualDevice && deviceType != DeviceType.TYPE_EXIT_FOLDER) {
            // virtual items can be deleted
            boolean isFolder = (deviceType == DeviceType.TYPE_FOLDER);
            int titleId = isFolder ? R.string.delete_folder : R.string.delete_tile;
            new SettingView().labelId(titleId)
                    .iconId(R.drawable.icon_reset)
                    .showDivider(false)
                    .listener(() -> {
                        dialog.dismiss();
                        showDeleteTileDialog(context, device, changed -> {
                            if (!changed) {
                                // show again
                                showEditDialog(context, device, listener);
                            }
                        });
                    })
                    .add(uiBinding.mainLayout);
        } else if (!isVirtualDevice && selectedFolder == null) {
            // real items can be hidden (move to hidden group)
            new SettingView().labelId(R.string.hide)
                    .iconId(R.drawable.icon_reset)
                    .showDivider(false)
                    .listener(() -> {
                        dialog.dismiss();
                        showHideTileDialog(context, device, changed -> {
                            if (!changed) {
                                // show again
                                showEditDialog(context, device, listener);
                            }
                        });
                    })
                    .add(uiBinding.mainLayout);
        }

        // show dialog
        AppDialog.showDialog(dialog);
    }

    /**
     * isSet is true on success; pin carries a value only when a new pin was confirmed twice.
     */
    private interface PinListener {
        void onPinSet(boolean isSet, String pin);
    }

    /**
     * The current dialog is dismissed first. A null scope means the user backed out, so the edit
     * dialog is shown again. After the picker closes, the edit dialog reopens whether or not an
     * image was chosen.
     */
    static void showCustomIconChoice(AlertDialog dialog, Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener, String smallUrl, DeviceType type) {
        dialog.dismiss();

        // ask what to apply to...
        showApplyChangeToDialog(context, hubitatDevice, DialogHelper.ApplyChangeFor.CUSTOM_ICON, to -> {
            // show edit dialog again
            if (to == null) {
                showEditDialog(context, hubitatDevice, appDialogListener);
                return;
            }
            new ImagePickerDialog()
                    .currentUrl(smallUrl)
                    .imageListener(resultUrl -> {
                        log.debug("showEditDialog: GOT: {}", resultUrl);
                        // A null URL means the picker was cancelled, so nothing is saved or
                        // reloaded.
                        if (resultUrl != null) {
                            DashboardConfig.getInstance().setDeviceIcon(resultUrl, hubitatDevice, type, to);
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        }
                        showEditDialog(context, hubitatDevice, appDialogListener);
                    }).show(context);
        });
    }

    // show a dialog that lets the user group multiple devices into folders by type, room, or type+room
    private static void showGroupDevicesDialog(Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(hubitatDevice);
        List<HubitatDevice> itemDevices = HubitatManager.getInstance().getDevicesByType(deviceType, true);

        // choiceNames and choiceTypes are parallel lists, and the dialog's index picks from both,
        // so every option must be added to both in the same order. The string resource id doubles
        // as the action key in the listener.
        List<String> choiceNames = new ArrayList<>();
        List<Integer> choiceTypes = new ArrayList<>();
        // group by type -- only for more than one device of this type
        if (itemDevices.size() > 1) {
            choiceNames.add(context.getString(R.string.group_devices_by_type, deviceType.getDescription(context, true)));
            choiceTypes.add(R.string.group_devices_by_type);
        }
        // group by room
        if (TextUtils.notEmpty(hubitatDevice.room)) {
            choiceNames.add(context.getString(R.string.group_devices_by_room, hubitatDevice.room));
            choiceTypes.add(R.string.group_devices_by_room);
        }
        // group by type AND room -- only for more than one device
        if (itemDevices.size() > 1 && TextUtils.notEmpty(hubitatDevice.room)) {
            choiceNames.add(context.getString(R.string.group_devices_by_type_and_room, hubitatDevice.room, deviceType.getDescription(context, true)));
            choiceTypes.add(R.string.group_devices_by_type_and_room);
        }

        OptionsDialog optionsDialog = new OptionsDialog(context)
                .titleId(R.string.group_devices)
                .choiceList(choiceNames)
                .optionListener(choice -> {
                    // A negative index means the dialog was dismissed; the optional listener is
                    // still told, with false.
                    if (choice >= 0) {
                        int type = choiceTypes.get(choice);
                        if (type == R.string.group_devices_by_type) {
                            groupDevicesByType(context, deviceType, itemDevices);
                        } else if (type == R.string.group_devices_by_room) {
                            groupDevicesByRoom(context, hubitatDevice);
                        } else if (type == R.string.group_devices_by_type_and_room) {
                            groupDevicesByTypeAndRoom(context, hubitatDevice, deviceType, itemDevices);
                        }
                    }
                    if (appDialogListener != null) {
                        appDialogListener.onDialogDismissed(choice >= 0);
                    }
                });
        optionsDialog.show();
    }

    private static void groupDevicesByRoom(Context context, HubitatDevice hubitatDevice) {
        HubitatManager hubitatManager = HubitatManager.getInstance();
        DashboardConfig dashConfig = DashboardConfig.getInstance();

        // create folder device
        String folderRoom = hubitatDevice.room;
        log.debug("groupDevicesByRoom: {}", folderRoom);
        // An existing folder with the same name is reused, so grouping the same room twice adds to
        // one folder instead of creating a duplicate.
        HubitatDevice folderDevice = getOrCreateFolderByName(folderRoom);

        // get "hubitatDevice" device(s) for this room...
        List<HubitatDevice> roomDevices = new ArrayList<>();
        for (HubitatDevice tmpDevice : hubitatManager.getDeviceList()) {
            // skip hidden/inactive devices
            if (dashConfig.isDeviceHidden(tmpDevice.id)) {
                continue;
            }
            if (TextUtils.equals(folderRoom, tmpDevice.room)) {
                roomDevices.add(tmpDevice);
            }
        }
        // sort by type
        Collections.sort(roomDevices, HubitatDeviceComparator::sortByType);

        // add devices to folder
        for (HubitatDevice tmpDevice : roomDevices) {
            folderDevice.addToFolder(tmpDevice.id);
            // The device is hidden once it is in the folder, so it appears on the dashboard only
            // inside the folder.
            dashConfig.setDeviceHidden(tmpDevice.id, true);
        }
        addFolder(context, folderDevice);
    }

    /**
     * Unlike the room variants, this does not filter hidden devices; the list is taken as given
     * and is sorted in place, which reorders the caller's list.
     */
    private static void groupDevicesByType(Context context, DeviceType deviceType, List<HubitatDevice> roomDevices) {
        DashboardConfig dashConfig = DashboardConfig.getInstance();

        // create folder device
        HubitatDevice folderDevice = getOrCreateFolderByName(deviceType.getDescription(context, true));

        // sort by name
        Collections.sort(roomDevices, HubitatDeviceComparator::sortByName);

        // add devices to folder
        for (HubitatDevice tmpDevice : roomDevices) {
            folderDevice.addToFolder(tmpDevice.id);
            dashConfig.setDeviceHidden(tmpDevice.id, true);
        }
        addFolder(context, folderDevice);
    }

    private static void groupDevicesByTypeAndRoom(Context context, HubitatDevice hubitatDevice, DeviceType deviceType, List<HubitatDevice> roomDevices) {
        HubitatManager hubitatManager = HubitatManager.getInstance();
        DashboardConfig dashConfig = DashboardConfig.getInstance();

        // get folder name ("room name" + "type")
        String folderName = hubitatDevice.room + " " + deviceType.getDescription(context, true);
        log.debug("groupDevicesByTypeAndRoom: {}", folderName);

        // create folder device
        HubitatDevice folderDevice = getOrCreateFolderByName(folderName);

        // get "hubitatDevice" device(s) for this room of this type
        List<HubitatDevice> typeAndRoomDevices = new ArrayList<>();
        for (HubitatDevice tmpDevice : hubitatManager.getDeviceList()) {
            // skip hidden/inactive devices
            if (dashConfig.isDeviceHidden(tmpDevice.id)) {
                continue;
            }
            // Restricts the room's visible devices to those in the type list; contains relies on
            // HubitatDevice equality.
            if (TextUtils.equals(hubitatDevice.room, tmpDevice.room) && roomDevices.contains(tmpDevice)) {
                typeAndRoomDevices.add(tmpDevice);
            }
        }

        // sort by name
        Collections.sort(typeAndRoomDevices, HubitatDeviceComparator::sortByName);

        // add devices to folder
        for (HubitatDevice tmpDevice : typeAndRoomDevices) {
            folderDevice.addToFolder(tmpDevice.id);
            // hide this device
            dashConfig.setDeviceHidden(tmpDevice.id, true);
        }
        addFolder(context, folderDevice);
    }

    // Locate an existing folder device by name, or create a new one with an available ID.
    private static HubitatDevice getOrCreateFolderByName(String folderName) {
        HubitatManager hubitatManager = HubitatManager.getInstance();
        HubitatDevice folderDevice = null;
        for (HubitatDevice existingFolder : hubitatManager.getDeviceList()) {
            if (TextUtils.startsWith(existingFolder.id, "ID_FOLDER")
                    && TextUtils.equals(folderName, existingFolder.name)) {
                folderDevice = existingFolder;
                break;
            }
        }
        if (folderDevice == null) {
            // create folder
            String fakeId = findAvailableId("ID_FOLDER");
            folderDevice = new HubitatDevice(fakeId);
            folderDevice.name = folderName;
        }
        return folderDevice;
    }

    // Add the folder to the dashboard (mirroring grouped device settings) and reload.
    private static void addFolder(Context context, HubitatDevice folderDevice) {
        // Copies the background color and sort order of the first device that getFolderDevices
        // returns, so the folder takes that device's look and place. For an empty folder, both are
        // left unset.
        DashboardConfig dashConfig = DashboardConfig.getInstance();
        // if the folder holds devices, copy the first device's background color and sort order
        List<HubitatDevice> folderDevices = folderDevice.getFolderDevices();
        if (folderDevices.size() > 0) {
            HubitatDevice firstDevice = folderDevices.get(0);
            int bgColorId = dashConfig.getDeviceBackgroundColor(firstDevice, false);
            dashConfig.setDeviceBackgroundColor(bgColorId, folderDevice, null, DialogHelper.ApplyChangeTo.DEVICE_ALL);

            int sortKey = dashConfig.getSortOrder(firstDevice.id);
            dashConfig.setSortOrder(folderDevice.id, sortKey);
        }
        // add folder to devices
        addDevice(context, folderDevice);
        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
    }

    public static void showMapOptions(Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig.getInstance();
        // Closing the dialog this way always reports false to the listener.
        AlertDialog alertDialog = AppDialog.createDialog(context, (AppDialog.AppDialogListener) isPositive -> listener.onDialogDismissed(false));
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        alertDialog.setView(binding.getRoot());
        AppDialog.setupTitle(alertDialog, binding.titleLayout, R.string.map_options, R.drawable.icon_google_maps, null);
        AppDialog.setupButtons(alertDialog, binding.buttonsLayout, R.string.ok, 0, listener);

        // zoom level
        int currentZoomLevel = hubitatDevice.getAttributeInt("MAP_ZOOM_LEVEL", 15);
        SettingSliderView zoomSetting = new SettingSliderView()
                .labelId(R.string.zoom_level)
                .value(String.valueOf(currentZoomLevel))
                .iconId(R.drawable.icon_size)
                .progress(currentZoomLevel)
                .max(20)
                .sliderListener((action, progress) -> {
                    // Only STATE_START is handled. It stores the zoom on the device object in
                    // memory and fades the dialog to 40% alpha so the map behind stays visible.
                    // Other slider actions return null.
                    String newVal = null;
                    switch (action) {
                        case STATE_START:
                            newVal = String.valueOf(progress);
                            // save in-memory only;
                            hubitatDevice.setAttribute("MAP_ZOOM_LEVEL", progress);

                            // hide title and fade dialog to show preview
                            binding.titleLayout.getRoot().setVisibility(View.INVISIBLE);
                            binding.getRoot().setAlpha(0.4f);
                            break;
                        default:
                            break;
                    }
                    return newVal;
                });
        zoomSetting.add(binding.mainLayout);

        // api key
        SettingView settingView = new SettingView()
                .labelId(R.string.maps_api_key)
                .iconId(R.drawable.icon_google_maps)
                .listener(() -> new InputDialog(context)
                        .titleId(R.string.maps_api_key)
                        .messageId(R.string.maps_api_key_desc)
                        .iconId(R.drawable.icon_google_maps)
                        .inputListener(new InputDialog.TextInputListener() {
                            @Override
                            public void onSubmit(String text) {
                                // The entered text is stored as given under this preference key.
                                PreferenceUtils.setPreference("PREF_GOOGLE_MAPS_API_KEY", text);
                            }
                        }).show()
                );
        settingView.add(binding.mainLayout);

        AppDialog.showDialog(alertDialog);
    }

    //region Update Tile/Device dialog
    private static void showEditShortcutDialog(Context context, HubitatDevice hubitatDevice, boolean deviceOn, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashConfig = DashboardConfig.getInstance();

        int[] choices = {R.string.change_background, R.string.change_icon_color, R.string.icon};
        new OptionsDialog(context)
                .titleId(R.string.change)
                .choiceIdArr(choices)
                .optionListener(choice -> {
                    if (choice < 0) {
                        // This method calls the listener without a null check, so callers must
                        // pass one.
                        appDialogListener.onDialogDismissed(false);
                        return;
                    }
                    // Edits from this menu apply only to the on or off state that the caller
                    // passed in.
                    ApplyChangeTo applyTo = deviceOn ? ApplyChangeTo.DEVICE_ON : ApplyChangeTo.DEVICE_OFF;

                    int textId = choices[choice];
                    if (textId == R.string.change_background) {
                        // pick background color
                        showBackgroundColorDialog(context, hubitatDevice, applyTo, 0, appDialogListener);
                    } else if (textId == R.string.change_icon_color) {
                        // pick icon color
                        showIconColorDialog(context, hubitatDevice, applyTo, 0, appDialogListener);
                    } else if (textId == R.string.icon) {
                        // pick a custom icon
                        DeviceType deviceType = dashConfig.getDeviceType(hubitatDevice);
                        // The current icon is looked up by isDeviceOn, but the choice is saved for
                        // applyTo, which comes from deviceOn.
                        String currentUrl = dashConfig.getDeviceCustomIcon(hubitatDevice, hubitatDevice.isDeviceOn(deviceType));
                        new ImagePickerDialog()
                                .currentUrl(currentUrl)
                                .imageListener(resultUrl -> {
                                    if (resultUrl != null) {
                                        DashboardConfig.getInstance().setDeviceIcon(resultUrl, hubitatDevice, deviceType, applyTo);
                                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                                    }
                                    showEditDialog(context, hubitatDevice, appDialogListener);
                                }).show(context);
                    } else {
                        log.debug("showEditShortcutDialog: unknown option:{}", textId);
                        appDialogListener.onDialogDismissed(false);
                    }
                }).show();
    }
    //endregion

    public static void showPinDialog(Context context, HubitatDevice hubitatDevice, boolean isGlobal, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        // The device's own "pin" attribute is the default. When isGlobal is set, a non-empty
        // global command pin overrides it. If neither gives a pin, the command goes ahead with no
        // prompt.
        String correctPin = hubitatDevice.getAttributeStr("pin");
        // use the global command pin if one is set
        if (isGlobal) {
            DashboardConfig dashConfig = DashboardConfig.getInstance();
            String globalPin = dashConfig.getCommandPin();
            if (TextUtils.notEmpty(globalPin)) {
                correctPin = globalPin;
            }
        }

        // if no pin was set; allow command to continue
        if (TextUtils.isEmpty(correctPin)) {
            appDialogListener.onDialogDismissed(true);
            return;
        }
        // Only the success flag is passed on; in verify mode the pin argument is always null.
        showEditPinDialog(context, false, correctPin, (isSet, pin) -> appDialogListener.onDialogDismissed(isSet));
    }

    // confirm=false: verify entered pin against currentPin; confirm=true: enter a new pin twice
    private static void showEditPinDialog(Context context, boolean confirm, String currentPin, PinListener pinListener) {
        if (!Utils.isContextValid(context)) return;

        // Verify mode with no pin reports failure without showing anything.
        if (!confirm && TextUtils.isEmpty(currentPin)) {
            pinListener.onPinSet(false, null);
            return;
        }

        // Dismissing or cancelling reports failure with no pin.
        final AlertDialog alertDialog = AppDialog.createDialog(context, (AppDialog.AppDialogListener) e -> {
            pinListener.onPinSet(false, null);
        });
        DialogPinEntryBinding binding = DialogPinEntryBinding.inflate(LayoutInflater.from(context), null, false);
        alertDialog.setView(binding.getRoot());

        int titleId = R.string.enter_pin;
        AppDialog.setupTitle(alertDialog, binding.titleLayout, titleId, R.drawable.device_keypad,
                (AppDialog.AppDialogListener) isPositive -> pinListener.onPinSet(false, null));
        // Runs once all digits are entered. In verify mode a wrong pin shows a toast and leaves
        // the dialog open for another try.
        binding.pinView.setOtpCompletionListener(s -> {
            if (!confirm) {
                if (TextUtils.equals(currentPin, s)) {
                    alertDialog.dismiss();
                    // correct pin was entered; allow caller to perform action
                    pinListener.onPinSet(true, null);
                } else {
                    UiUtils.showToast(context, R.string.pin_doesnt_match);
                }
                return;
            }
            // make sure both pins match
            alertDialog.dismiss();

            if (!Utils.isContextValid(context)) return;
            AlertDialog alertDialog2 = AppDialog.createDialog(context, (AppDialog.AppDialogListener) e -> pinListener.onPinSet(false, null));
            DialogPinEntryBinding binding2 = DialogPinEntryBinding.inflate(LayoutInflater.from(context), null, false);
            alertDialog2.setView(binding2.getRoot());
            int titleId2 = R.string.reenter_pin;
            AppDialog.setupTitle(alertDialog2, binding2.titleLayout, titleId2, R.drawable.device_keypad,
                    (AppDialog.AppDialogListener) isPositive -> pinListener.onPinSet(false, null));
            binding2.pinView.setOtpCompletionListener(s2 -> {
                // The second entry is compared with the first entry, not with currentPin. On a
                // mismatch the second dialog stays open, and only a match returns the new pin.
                if (TextUtils.equals(s, s2)) {
                    alertDialog2.dismiss();
                    // both pins match; return the new pin
                    pinListener.onPinSet(true, s);
                } else {
                    UiUtils.showToast(context, R.string.pin_doesnt_match);
                }
            });
            AppDialog.showDialog(alertDialog2);
            UiUtils.showKeyboard(binding2.pinView);
        });
        binding.pinView.setOnClickListener(v -> UiUtils.showKeyboard(binding.getRoot()));
        AppDialog.showDialog(alertDialog);
        UiUtils.showKeyboard(binding.pinView);
    }

    /**
     * Unlike showEditPinDialog, a wrong pin reports false at once while the dialog stays open. The
     * listener can therefore fire several times, for example false, false, then true once the
     * right pin is entered.
     */
    public static void showPinConfirmation(Context context, String correctPin, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        final AlertDialog alertDialog = AppDialog.createDialog(context, appDialogListener);
        DialogPinEntryBinding binding = DialogPinEntryBinding.inflate(LayoutInflater.from(context), null, false);
        alertDialog.setView(binding.getRoot());

        int titleId = R.string.enter_pin;
        AppDialog.setupTitle(alertDialog, binding.titleLayout, titleId, 0, appDialogListener);
        binding.pinView.setOtpCompletionListener(s -> {
            if (TextUtils.equals(correctPin, s)) {
                alertDialog.dismiss();
                // correct pin was entered; allow caller to perform action
                appDialogListener.onDialogDismissed(true);
            } else {
                UiUtils.showToast(context, R.string.pin_doesnt_match);
                appDialogListener.onDialogDismissed(false);
            }
        });
        AppDialog.showDialog(alertDialog);
        UiUtils.showKeyboard(binding.pinView);
    }

    // update tile behavior
    private static void showClickActionDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashPrefs = DashboardConfig.getInstance();
        DashboardConfig.PrefClickAction currentAction = dashPrefs.getClickPref();
        List<Integer> choices = new ArrayList<>();
        List<Integer> helpMsgs = new ArrayList<>();
        // This stays -1 when the stored action matches no enum value.
        int currentIdx = -1;

        // Choices are listed in enum order without filtering, so the selected index maps straight
        // back to actionValues[idx].
        DashboardConfig.PrefClickAction[] actionValues = DashboardConfig.PrefClickAction.values();
        for (int i = 0; i < actionValues.length; i++) {
            DashboardConfig.PrefClickAction action = actionValues[i];
            choices.add(action.textId);
            helpMsgs.add(action.helpId);
            if (action == currentAction) currentIdx = i;
        }

        new OptionsDialog(context)
                .titleId(R.string.click_action)
                .messageId(R.string.click_action_desc)
                .selectedIndex(currentIdx)
                .choiceIdList(choices)
                .helpIdList(helpMsgs)
                .optionListener(idx -> {
                    if (idx >= 0) {
                        DashboardConfig.PrefClickAction newAction = actionValues[idx];
                        dashPrefs.setClickActionPref(newAction);
                    }
                    appDialogListener.onDialogDismissed(idx >= 0);
                }).show();
    }

    public static AlertDialog showFanDialog(Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return null;

        AlertDialog alertDialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        alertDialog.setView(binding.getRoot());
        AppDialog.setupTitle(alertDialog, binding.titleLayout, hubitatDevice.getName(), 0, appDialogListener);
        AppDialog.setupButtons(alertDialog, binding.buttonsLayout, 0, 0, appDialogListener);

        // The slider position is the index in this list. For example, "medium" is position 3, and
        // the maximum is 5.
        String[] fan_speeds = new String[]{"off", "low", "medium-low", "medium", "medium-high", "high"};

        // speed
        String currentFanSpeed = hubitatDevice.getAttributeStr("speed");
        int progress = ArrayUtils.indexOf(fan_speeds, currentFanSpeed);
        SettingSliderView sliderSettingView = new SettingSliderView()
                .labelId(R.string.fan_speed)
                .value(currentFanSpeed)
                .iconId(R.drawable.device_fan_off_light_off)
                .progress(progress)
                .max(fan_speeds.length - 1)
                .sliderListener((action, newProg) -> {
                    // newProg indexes fan_speeds directly, which relies on the slider max being
                    // length - 1.
                    String newVal = fan_speeds[newProg];
                    switch (action) {
                        // Dragging only shows overlay text. The overlay is cleared and one
                        // setSpeed command is sent when the drag stops.
                        case START_MOVING:
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, newVal));
                            break;
                        case START_STOP:
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                            HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                            hubCommand.command = "setSpeed";
                            hubCommand.param = newVal;
                            // send command to hub
                            HubitatUtils.sendDeviceCommand(context, hubitatDevice, hubCommand, null);
                            break;
                        default:
                            break;
                    }
                    return newVal;
                });
        sliderSettingView.add(binding.mainLayout);

        // light (optional)
        if (hubitatDevice.hasCapability("Light")) {
            Integer lightLevel = hubitatDevice.getAttributeInt("level");
            if (lightLevel != null) {
                SettingSliderView lightSetting = new SettingSliderView()
                        .labelId(R.string.light_dimmable)
                        .value(String.valueOf(lightLevel))
                        .iconId(R.drawable.device_light_off)
                        .progress(lightLevel)
                        .sliderListener((action, newProg) -> {
                            String newVal = null;
                            switch (action) {
                                case START_MOVING:
                                    // Text is returned only while moving; for example, 40 gives
                                    // "40%". Otherwise the result is null.
                                    newVal = newProg + "%";
                                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, newVal));
                                    break;
                                case START_STOP:
                                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                                    HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                                    // special case; 0=off
                                    if (newProg == 0) {
                                        hubCommand.command = "off";
                                        hubCommand.addAttribute("switch", "off");
                                    } else {
                                        hubCommand.command = "setLevel";
                                        hubCommand.param = String.valueOf(newProg);
                                        hubCommand.addAttribute("level", hubCommand.param);
                                    }

                                    // send command to hub
                                    HubitatUtils.sendDeviceCommand(context, hubitatDevice, hubCommand, null);
                                    break;
                                default:
                                    break;
                            }
                            return newVal;
                        });
                lightSetting.add(binding.mainLayout);
            } else {
                String deviceSwitch = hubitatDevice.getAttributeStr("switch");
                // Any switch value other than "off", ignoring case, shows the toggle as on.
                boolean isOn = !TextUtils.equalsIgnoreCase(deviceSwitch, "off");
                SettingToggleView toggleSettingView = new SettingToggleView()
                        .labelId(R.string.light_switch)
                        .isEnabled(isOn)
                        .iconId(R.drawable.device_light_off)
                        .toggleListener(newVal -> {
                            HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                            hubCommand.command = newVal ? "on" : "off";
                            HubitatUtils.sendDeviceCommand(context, hubitatDevice, hubCommand, null);
                        });
                toggleSettingView.add(binding.mainLayout);
            }
        }

        // Returns the shown dialog, or null when the context was invalid.
        return AppDialog.showDialog(alertDialog);
    }

    public static void openShortcut(Context context, HubitatDevice device) {
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        String url = device.getAttributeStr("url");
        Uri appUri = Uri.parse(url);

        if (TextUtils.startsWithAny(url, true, "http")) {
            log.debug("openShortcut: {}, {}", device.getName(), url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
                // NEW_TASK lets this start from a non-Activity context; without it startActivity
                // throws there.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            } catch (Exception e) {
                log.error("openShortcut: bad url:{}, {}", url, e.getMessage());
                UiUtils.showSnackbar(context, "invalid URL: " + url, true);
            }
        } else if (TextUtils.startsWithAny(url, true, "file://")) {
            // Any file URL containing "dashboard-" anywhere is imported as a dashboard rather than
            // opened.
            if (TextUtils.containsIgnoreCase(url, "dashboard-")) {
                // import dashboard
                log.debug("openShortcut: open dashboard: {}", appUri);
                dashboardConfig.importFromUri(context, appUri);
            } else {
                // open file
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                } catch (Exception e) {
                    log.error("openApplicationUrl: bad file:{}, {}", url, e.getMessage());
                    UiUtils.showSnackbar(context, "invalid file: " + url, true);
                }
            }
        } else {
            // execute activity
            String[] items = url.split("#");
            // Only the first two '#'-separated parts are used, so "pkg#pkg.Main#x" launches
            // pkg.Main. A value with no '#' gets the "invalid shortcut" message instead.
            if (items.length >= 2) {
                try {
                    // url format: <package>#<activity>
                    String activityPackage = items[0];
                    String activityName = items[1];
                    ComponentName componentName = new ComponentName(activityPackage, activityName);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(componentName);
                    // The catch covers an unknown package or activity and a non-exported activity,
                    // so a bad shortcut shows a snackbar instead of crashing.
                    context.startActivity(intent);
                } catch (Exception e) {
                    log.error("openApplicationUrl: bad url:{}, {}", url, e.getMessage());
                    UiUtils.showSnackbar(context, "invalid application: " + url, true);
                }
            } else {
                UiUtils.showSnackbar(context, "invalid shortcut: " + url, true);
            }
        }
    }

    /**
     * Zero usable widgets shows an info dialog. Exactly one opens its configuration directly. More
     * than one shows a picker.
     */
    public static void showWidgetDialog(Context context) {
        if (!Utils.isContextValid(context)) return;
        // show a list of devices
        int[] widgetIds = WidgetHelper.getWidgetIdArr(context);
        List<String> choiceList = new ArrayList<>();
        List<Integer> choiceIconList = new ArrayList<>();
        List<Integer> choiceWidgetList = new ArrayList<>();
        // Widgets without prefs, or whose device is no longer known, are skipped and cannot be
        // chosen here.
        for (int widgetId : widgetIds) {
            WidgetHelper.WidgetPrefs widgetPrefs = WidgetHelper.getWidgetPrefs(widgetId, false);
            HubitatDevice device = HubitatManager.getInstance().getDeviceById(widgetPrefs != null ? widgetPrefs.deviceId : null);
            if (device == null) {
                continue;
            }
            // The three lists are appended together so a picker index refers to the same widget in
            // each.
            choiceWidgetList.add(widgetId);
            choiceList.add(widgetPrefs.deviceName);
            DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
            int iconId = device.isDeviceOn(deviceType) ? deviceType.iconOnId : deviceType.iconOffId;
            choiceIconList.add(iconId);
        }

        if (choiceWidgetList.size() == 0) {
            // no widgets defined
            new AppDialog(context)
                    .titleId(R.string.no_widgets)
                    .messageId(R.string.no_widgets_desc)
                    .show();
        } else if (choiceWidgetList.size() == 1) {
            // only 1 widget defined - open settings
            Intent intent = WidgetConfigureActivity.createIntent(context, choiceWidgetList.get(0));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                log.error("showWidgetDialog: {}", e.getMessage());
            }
        } else {
            new OptionsDialog(context)
                    .titleId(R.string.select_widget)
                    .iconId(R.drawable.icon_edit)
                    .choiceList(choiceList)
                    .choiceIconList(choiceIconList)
                    .optionListener((optionValue) -> {
                        // A negative value means nothing was picked. Only non-negative values
                        // index into choiceWidgetList.
                        if (optionValue >= 0) {
                            int widgetId = choiceWidgetList.get(optionValue);
                            Intent intent = WidgetConfigureActivity.createIntent(context, widgetId);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                log.error("showWidgetDialog: {}", e.getMessage());
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Lists non-virtual devices that report a battery level, skipping ids stored as a JSON list in
     * this device's "batteryMonitorExclude" attribute. Long-press adds a device to that list.
     */
    public static void showBatteryMonitorDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        // list of devices to exclude from list
        List<String> excludeIds = GsonHelper.stringToList(device.getAttributeStr("batteryMonitorExclude"), String.class);

        List<HubitatDevice> batteryDevices = new ArrayList<>();
        for (HubitatDevice d : HubitatManager.getInstance().getDeviceList()) {
            if (d.isVirtualDevice()) continue;
            if (excludeIds.contains(d.id)) continue;
            // add devices that have a battery level
            if (HubitatUtils.getBatteryLevel(d) != null) {
                batteryDevices.add(d);
            }
        }

        // Lowest level first; equal levels fall back to case-insensitive name order. The null
        // branch keeps the comparator total even though the filter above already requires a level.
        Collections.sort(batteryDevices, (o1, o2) -> {
            // sort first by level, then by name
            Float v1 = HubitatUtils.getBatteryLevel(o1);
            Float v2 = HubitatUtils.getBatteryLevel(o2);
            if (v1 == null || v2 == null) {
                if (v1 == v2) return 0;
                // nulls are considered 'larger' to force 'null' values last
                return v1 == null ? 1 : -1;
            }
            // if values are equal, sort next by name
            int compare = v1.compareTo(v2);
            return compare == 0 ? o1.getName().compareToIgnoreCase(o2.getName()) : compare;
        });

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.type_battery_monitor, 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        SettingView lastSetting = null;
        for (HubitatDevice battDevice : batteryDevices) {
            Float battLevel = HubitatUtils.getBatteryLevel(battDevice);
            // Falls back to -1, shown as "-1%", if the level reads null now although it did not
            // while filtering.
            if (battLevel == null) battLevel = -1f;
            int iconId = HubitatUtils.getBatteryLevelIcon(battLevel);
            String valueStr = battLevel.intValue() + "%";
            lastSetting = new SettingView()
                    .iconId(iconId).label(battDevice.getName()).value(valueStr)
                    .useOriginalIconColors(true)
                    .ensureValueFits(true)
                    // show device options on tap
                    .listener(() -> showDeviceOptions(context, battDevice, listener))
                    // exclude item from list
                    .longClickListener(() -> {
                        String message = context.getString(R.string.exclude_from_list, battDevice.getName());
                        new AppDialog(context)
                                .titleId(R.string.type_battery_monitor)
                                .message(message)
                                .cancelButtonId(R.string.cancel)
                                .listener((ok) -> {
                                    if (!ok) return;
                                    // The exclusion is saved on the monitor device, not on the
                                    // excluded one. The dialog is then closed and rebuilt, so the
                                    // new list reads the updated attribute and the device
                                    // disappears.
                                    excludeIds.add(battDevice.id);
                                    device.setAttribute("batteryMonitorExclude", GsonHelper.toJson(excludeIds));
                                    HubitatManager.getInstance().saveDevice(device);
                                    dialog.dismiss();
                                    showBatteryMonitorDialog(context, device, listener);
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                })
                                .show();
                    })
                    .add(binding.mainLayout);
        }
        // The last row drops its divider so the list does not end with a stray line. An empty list
        // leaves this null.
        if (lastSetting != null) {
            lastSetting.showDivider(false);
        }
        AppDialog.showDialog(dialog);
    }

    public static void showFolderListView(Context context, HubitatDevice device) {
        if (!Utils.isContextValid(context)) return;

        List<HubitatDevice> folderDevices = device.getFolderDevices();
        // An empty folder shows nothing. The sort below reorders the returned list in place.
        if (folderDevices.size() == 0) return;

        // sort by name
        Collections.sort(folderDevices, HubitatDeviceComparator::sortByName);

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), 0, null);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, null);

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        SettingView lastSetting = null;
        for (HubitatDevice d : folderDevices) {
            DeviceType deviceType = dashboardConfig.getDeviceType(d);
            boolean deviceOn = d.isDeviceOn(deviceType);
            int iconId = deviceOn ? deviceType.iconOnId : deviceType.iconOffId;

            // A device with a toggle command gets a switch row, and long-press opens its full
            // options. Any other device gets a plain row that opens options on tap.
            boolean isToggle = d.getToggleCommand(deviceType, null) != null;
            if (isToggle) {
                lastSetting = new SettingToggleView()
                        .isEnabled(deviceOn)
                        .toggleListener((isEnabled) -> {
                            // The command is looked up again with the new switch state, so turning
                            // the switch on sends the matching on command.
                            HubitatDevice.HubCommand toggleCommand = d.getToggleCommand(deviceType, isEnabled);
                            HubitatUtils.sendDeviceCommand(context, d, toggleCommand, null);
                        })
                        .longClickListener(() -> {
                            // long-click shows full options dialog
                            showDeviceOptions(context, d, null);
                        });
            } else {
                lastSetting = new SettingView()
                        .ensureValueFits(true)
                        .listener(() -> {
                            // tap shows full options dialog
                            showDeviceOptions(context, d, null);
                        });
            }

            // update any 'original icon colors' for given types (cases are DeviceType ordinals)
            switch (deviceType.ordinal()) {
                case 13:
                case 14:
                case 15:
                case 16:
                    if (deviceOn) {
                        lastSetting.useOriginalIconColors(true);
                    }
                    break;
            }
            lastSetting.iconId(iconId)
                    .label(d.getName())
                    .add(binding.mainLayout);
        }
        if (lastSetting != null) {
            lastSetting.showDivider(false);
        }
        AppDialog.showDialog(dialog);
    }

    /**
     * Returns the shown dialog, or whatever the type-specific dialog returns. Returns null when
     * the context is invalid (after telling the listener false) or when the type has no toggle
     * action.
     */
    public static AlertDialog showTogglePrompt(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) {
            if (listener != null) listener.onDialogDismissed(false);
            return null;
        }

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        DeviceType deviceType = dashboardConfig.getDeviceType(device);

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogLargeIconsBinding binding = DialogLargeIconsBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());
        // hide bottom section
        binding.bottomLayout.setVisibility(View.GONE);

        int onColor = dashboardConfig.getDeviceBackgroundColor(device, true);
        int offColor = dashboardConfig.getDeviceBackgroundColor(device, false);

        // left : on
        // right: off
        int leftIcon = deviceType.iconOnId;
        int rightIcon = deviceType.iconOffId;

        int leftLabel = 0;
        int rightLabel = 0;
        boolean isOn = device.isDeviceOn(deviceType);
        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), isOn ? deviceType.iconOnId : deviceType.iconOffId, listener);

        // cases are DeviceType ordinals
        switch (deviceType.ordinal()) {
            case 1:
                return showHubUpdateDialog(context, device, listener);

            case 5:
                return showHsmDialog(context, listener);

            case 6:
                leftLabel = R.string.unlock;
                rightLabel = R.string.lock;
                break;

            case 7:
            case 49:
                leftLabel = R.string.open;
                rightLabel = R.string.close;
                break;

            case 10:
            case 11:
                leftLabel = R.string.arm;
                rightLabel = R.string.disarm;
                break;

            case 12:
                if (device.hasCapability("FanControl")) {
                    return showFanDialog(context, device, listener);
                }
                // default toggle prompt
                leftLabel = R.string.on;
                rightLabel = R.string.off;
                break;

            case 13:
            case 14:
            case 15:
            case 16:
            case 33:
            case 37:
                leftLabel = R.string.on;
                rightLabel = R.string.off;
                break;

            case 19:
                return showKeypadDialog(context, device, listener);

            case 21:
                return showWindowShadeDialog(context, device, listener);

            case 25:
                if (device.hasCommand("arrived")) {
                    // ask user to indicate departed or arrived
                    leftLabel = R.string.away;
                    rightLabel = R.string.home;
                }
                break;

            case 42:
                leftLabel = R.string.away;
                rightLabel = R.string.home;
                break;

            // custom dialog
            case 34:
            case 35:
            case 36:
                return showVariableDialog(context, device, deviceType, listener);

            case 38:
                return showVariableDateDialog(context, device, listener);

            case 43:
                return showModeDialog(context, device, listener);

            case 51:
                return showChimeDialog(context, device, listener);

            case 52:
                return showDeviceCommandsDialog(context, device, listener);
        }

        // Reached with a label still 0 for any type without a case, and for case 25 when the
        // device has no "arrived" command. Returns null without showing the dialog.
        if (leftLabel == 0 || rightLabel == 0) {
            if (log.isDebugEnabled()) {
                log.debug("showTogglePrompt: no toggle action: {}", GsonHelper.toJson(device));
            }
            return null;
        }

        AlertDialog finalDialog = dialog;
        DeviceType finalDeviceType = deviceType;
        // Left always requests the on state (true) with the on icon and on color. Right always
        // requests off. Keep the labels in the switch above in that same on/off order.
        configureBigItem(binding.topLeftLayout, leftIcon, context.getString(leftLabel), onColor,
                (v) -> {
                    finalDialog.dismiss();
                    HubitatUtils.toggleDeviceState(context, device, finalDeviceType, true, listener);
                });
        configureBigItem(binding.topRightLayout, rightIcon, context.getString(rightLabel), offColor,
                (v) -> {
                    finalDialog.dismiss();
                    HubitatUtils.toggleDeviceState(context, device, finalDeviceType, false, listener);
                });

        // focus on the option that changes the current state
        (isOn ? binding.topRightLayout : binding.topLeftLayout)
                .getRoot().requestFocus();

        return AppDialog.showDialog(dialog);
    }

    public enum ApplyChangeTo {
        DEVICE_ALL,
        DEVICE_ON,
        DEVICE_OFF,
        DEVICE_TYPE_ALL,
        DEVICE_TYPE_ON,
        DEVICE_TYPE_OFF,
        // special options
        ALL_DEVICES,
        ALL_DEVICES_ON,
        ALL_DEVICES_OFF;

        /**
         * True only for the three single-device options.
         */
        public boolean isDevice() {
            switch (this) {
                case DEVICE_ALL:
                case DEVICE_ON:
                case DEVICE_OFF:
                    return true;
            }
            return false;
        }

        /**
         * True for the "all states" variant at each scope. An OFF variant is neither isAll nor
         * isOn.
         */
        public boolean isAll() {
            switch (this) {
                case DEVICE_ALL:
                case DEVICE_TYPE_ALL:
                case ALL_DEVICES:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isOn() {
            switch (this) {
                case DEVICE_ON:
                case DEVICE_TYPE_ON:
                case ALL_DEVICES_ON:
                    return true;
            }
            return false;
        }

        /**
         * Builds "<scope> - <state>", for example a device named "Porch" with DEVICE_ON gives
         * "Porch - " followed by the type's on-state text.
         */
        public String getDesc(Context context, String deviceName, DeviceType deviceType) {
            switch (this) {
                case DEVICE_ALL:
                    return deviceName;
                case DEVICE_ON:
                    return deviceName + " - " + deviceType.getOnState(context);
                case DEVICE_OFF:
                    return deviceName + " - " + deviceType.getOffState(context);
                case DEVICE_TYPE_ALL:
                    return context.getString(deviceType.textId);
                case DEVICE_TYPE_ON:
                    return context.getString(deviceType.textId) + " - " + deviceType.getOnState(context);
                case DEVICE_TYPE_OFF:
                    return context.getString(deviceType.textId) + " - " + deviceType.getOffState(context);
                case ALL_DEVICES:
                    return context.getString(R.string.all_devices);
                case ALL_DEVICES_ON:
                    return context.getString(R.string.all_devices) + " - " + deviceType.getOnState(context);
                case ALL_DEVICES_OFF:
                    return context.getString(R.string.all_devices) + " - " + deviceType.getOffState(context);
            }
            // Reached only if a constant is added without a case above.
            return context.getString(R.string.all_devices);
        }
    }

}
