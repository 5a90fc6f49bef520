package com.norviro.hubitat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import be.teletask.onvif.models.OnvifDevice;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.core.OnvifDiscovery;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.MultiSelectOptionsDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.device.DeviceImageView;
import com.norviro.hubitat.ui.views.settings.SettingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that build the dialogs used to add and configure dashboard devices such as web
 * tiles, shortcuts, folders and multi sensors.
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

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

}
