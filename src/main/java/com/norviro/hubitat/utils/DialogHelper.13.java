package com.norviro.hubitat.utils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogEditDeviceBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.device.DeviceTextView;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public enum ApplyChangeFor {
        BACKGROUND_COLOR,
        ICON_COLOR,
        CUSTOM_ICON,
        CUSTOM_SOUND
    }

    public interface NumberInputListener {
        void onValueSubmitted(int value);
    }

    public enum CustomIconOption implements EnumUtils.EnumDesc {
        DEFAULT_NO_CROP(R.string.default_size_no_crop),
        DEFAULT_CROP(R.string.default_size_crop),
        FILL_CROP(R.string.fill_tile_crop_icon),
        FILL_NO_CROP(R.string.fill_tile_no_crop);

        public int descId;

        CustomIconOption(int descId) {
            this.descId = descId;
        }

        /**
         * Matches the enum name exactly. Null, empty or unknown values give DEFAULT_NO_CROP, so
         * stored text that no longer matches falls back instead of failing.
         */
        public static CustomIconOption fromString(String value) {
            if (TextUtils.notEmpty(value)) {
                for (CustomIconOption option : values()) {
                    if (TextUtils.equals(value, option.name())) {
                        return option;
                    }
                }
            }
            return DEFAULT_NO_CROP;
        }

        @Override
        public String toDesc(Context context) {
            return context.getString(descId);
        }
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
                        showCustomIconDialog(context, device, customIcon, deviceType, (changed) -> {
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
            List<DeviceType> allTypes = device.getPossibleDeviceTypes(deviceType);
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

}
