package com.norviro.hubitat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubFileResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogLargeIconsBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.MultiSelectOptionsDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static builders for device selection, hidden-device and backup/restore dialogs. Most entry
 * points return early when the context fails Utils.isContextValid.
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    //region ========== DEVICE SELECTION DIALOG ==========

    public interface DeviceSelectionListener {
        /**
         * device selection changed
         *
         * @param deviceList - list of devices that are selected
         */
        void onDevicesSelected(List<HubitatDevice> deviceList);

        /**
         * whether to display the given device
         */
        boolean shouldShowDevice(HubitatDevice device);

        /**
         * whether to select the given device
         */
        boolean isDeviceSelected(HubitatDevice device);
    }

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

}
