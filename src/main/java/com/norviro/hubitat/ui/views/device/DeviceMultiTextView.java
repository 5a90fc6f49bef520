/*
 * Fills one tile with up to four readings from a single device. setDevice parses the device's
 * "sensorItems" and "sensorAttributes" strings into lists and checks each known sensor type in a
 * fixed order. Each value found goes to addStatus with a running slot index. The slot array is
 * reordered in tall mode, so the same index can land in a different on-screen cell. After filling,
 * setDevice hides the cells and rows that got no item, and moves the tile name into the inflated
 * folder layout.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.IncludeFolderItemBinding;
import com.norviro.hubitat.databinding.LayoutDeviceFolderBinding;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class shows several sensor values of a device in one tile
 */
public class DeviceMultiTextView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceMultiTextView.class);

    private LayoutDeviceFolderBinding customLayout;

    public DeviceMultiTextView(Context context) {
        super(context);
    }

    public DeviceMultiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceMultiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        hideIcon = true;

        customLayout = LayoutDeviceFolderBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    @Override
    public void setDevice(final HubitatDevice device) {
        super.setDevice(device);

        // Returns only after the base class has handled the device, so a null device leaves the
        // four cells as they were.
        if (device == null) return;

        DashboardConfig config = DashboardConfig.getInstance();

        boolean isWide = isWideMode();
        // multi-view contains up to 4 items whose layout order depends on grid width
        IncludeFolderItemBinding[] deviceLayouts;
        // The array maps the item index to a cell. In tall mode index 1 goes to deviceView3 and
        // index 2 goes to deviceView2, so the first two items fill the cells that stay visible
        // when there are only two.
        if (isWide) {
            // wide mode
            deviceLayouts = new IncludeFolderItemBinding[]{
                    customLayout.deviceView1,
                    customLayout.deviceView2,
                    customLayout.deviceView3,
                    customLayout.deviceView4
            };
        } else {
            // tall mode; 2nd and 3rd items swap places
            deviceLayouts = new IncludeFolderItemBinding[]{
                    customLayout.deviceView1,
                    customLayout.deviceView3,
                    customLayout.deviceView2,
                    customLayout.deviceView4
            };
        }

        // sensor types to show
        List<DeviceType> sensorDevices = GsonHelper.stringToList(device.getAttributeStr("sensorItems"), DeviceType.class);
        // additional attributes that the user added to the tile
        List<String> attributes = GsonHelper.stringToList(device.getAttributeStr("sensorAttributes"), String.class);

        // number of status items added
        int deviceCount = 0;

        // if device has no sensors, use a default set
        if (sensorDevices.size() == 0 && attributes.size() == 0) {
            // The defaults apply only when both lists are empty. Each default still makes a cell
            // only if its attribute has a value, so the tile can end up empty.
            sensorDevices.add(DeviceType.TYPE_TEMP_SENSOR);
            sensorDevices.add(DeviceType.TYPE_HUMIDITY_SENSOR);
        }

        // temperature
        if (sensorDevices.contains(DeviceType.TYPE_TEMP_SENSOR)) {
            String tempText = DeviceThermostatView.getTemperatureText(device, "temperature");
            if (tempText != null) {
                // deviceCount advances only when a status is added, so a skipped sensor leaves no
                // gap between cells.
                addStatus(deviceCount++, deviceLayouts, tempText, R.drawable.device_temp, R.color.temp_color_1);
            }
        }

        if (sensorDevices.contains(DeviceType.TYPE_HUMIDITY_SENSOR)) {
            Float humidity = device.getAttributeFloat("humidity");
            if (humidity != null) {
                addStatus(deviceCount++, deviceLayouts, Utils.roundFloatToString(humidity) + "%", R.drawable.device_humidity, R.color.humidity_color_1);
            }
        }

        if (sensorDevices.contains(DeviceType.TYPE_SENSOR_DOOR)) {
            // Door, window, smoke and CO2 pass null text, so they show only an icon, chosen by the
            // device's on/off state for that type.
            addStatus(deviceCount++, deviceLayouts, null, getIconId(device, DeviceType.TYPE_SENSOR_DOOR), 0);
        }

        if (sensorDevices.contains(DeviceType.TYPE_SENSOR_WINDOW)) {
            addStatus(deviceCount++, deviceLayouts, null, getIconId(device, DeviceType.TYPE_SENSOR_WINDOW), 0);
        }

        if (sensorDevices.contains(DeviceType.TYPE_SMOKE_DECTECTOR)) {
            addStatus(deviceCount++, deviceLayouts, null, getIconId(device, DeviceType.TYPE_SMOKE_DECTECTOR), 0);
        }

        if (sensorDevices.contains(DeviceType.TYPE_CO2_DECTECTOR)) {
            addStatus(deviceCount++, deviceLayouts, null, getIconId(device, DeviceType.TYPE_CO2_DECTECTOR), 0);
        }

        if (sensorDevices.contains(DeviceType.TYPE_PRESENCE_SENSOR)) {
            // Presence needs the attribute to exist, but the icon itself comes from the on/off
            // state, not from the presence text.
            String state = device.getAttributeStr("presence");
            if (state != null) {
                addStatus(deviceCount++, deviceLayouts, null, getIconId(device, DeviceType.TYPE_PRESENCE_SENSOR), 0);
            }
        }

        // power
        if (sensorDevices.contains(DeviceType.TYPE_POWER_METER)) {
            String powerStr = device.getAttributeStr("power");
            if (powerStr != null) {
                addStatus(deviceCount++, deviceLayouts, powerStr, R.drawable.device_power_off, 0);
            }
        }

        // light-sensor
        if (sensorDevices.contains(DeviceType.TYPE_LIGHT_SENSOR)) {
            String lightStr = device.getAttributeStr("illuminance");
            if (lightStr != null) {
                addStatus(deviceCount++, deviceLayouts, lightStr, R.drawable.device_light_sensor, 0);
            }
        }

        if (sensorDevices.contains(DeviceType.TYPE_SENSOR_MOTION)) {
            addStatus(deviceCount++, deviceLayouts, null, getIconId(device, DeviceType.TYPE_SENSOR_MOTION), 0);
        }

        if (sensorDevices.contains(DeviceType.TYPE_ACCELERATION)) {
            addStatus(deviceCount++, deviceLayouts, null, getIconId(device, DeviceType.TYPE_ACCELERATION), 0);
        }

        if (sensorDevices.contains(DeviceType.TYPE_BATTERY)) {
            Float percent = device.getAttributeFloat("battery");
            int batteryId = HubitatUtils.getBatteryLevelIcon(percent);
            // Battery is always added, even when no battery value exists; the icon then comes from
            // getBatteryLevelIcon called with a null percent.
            addStatus(deviceCount++, deviceLayouts, null, batteryId, 0);
        }

        // additional attributes
        for (String attr : attributes) {
            String attrValue = device.getAttributeStr(attr);
            if (attrValue != null) {
                // Extra attributes pass icon id 0, so they show only their raw text and no image.
                addStatus(deviceCount++, deviceLayouts, attrValue, 0, 0);
            }
        }

        // based on # items, decide which inner layouts are visible
        if (isWideMode()) {
            // wide mode
            customLayout.bottomLayout.setVisibility(deviceCount > 2 ? View.VISIBLE : View.GONE);
            // Wide mode shows slots 1 and 2 in the top row and the rest in bottomLayout. For
            // example, a count of 3 shows deviceView1, deviceView2 and deviceView3, with
            // deviceView4 hidden.
            customLayout.deviceView2.getRoot().setVisibility(deviceCount >= 2 ? View.VISIBLE : View.GONE);
        } else {
            // tall mode
            customLayout.deviceView2.getRoot().setVisibility(deviceCount >= 3 ? View.VISIBLE : View.GONE);
            // Tall mode puts the second item in deviceView3 inside bottomLayout, so the bottom row
            // is needed from two items, and deviceView2 only from three.
            customLayout.bottomLayout.setVisibility(deviceCount > 1 ? View.VISIBLE : View.GONE);
        }
        // deviceView4 holds index 3 in both orders, so only the count decides it.
        customLayout.deviceView4.getRoot().setVisibility(deviceCount >= 4 ? View.VISIBLE : View.GONE);

        // hide folder background
        // hide main name; it's shown in the custom layout instead
        customLayout.folderBackground.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the base name's space in the layout. Its current text is copied into the
        // folder layout's name view at the configured size.
        layout.nameTextView.setVisibility(View.INVISIBLE);
        customLayout.nameTextView.setText(layout.nameTextView.getText());
        customLayout.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.getNameTextSize());
    }

    /**
     * Picks the type's on or off icon id from the device's state for that type.
     */
    private int getIconId(HubitatDevice device, DeviceType deviceType) {
        boolean deviceOn = device.isDeviceOn(deviceType);
        return deviceOn ? deviceType.iconOnId : deviceType.iconOffId;
    }

    /**
     * add status inside multi-view previews
     * NOTE: pass 'deviceLayouts' which contain all vertical and horizontal layouts. This allows the order of the devices to be changed based on wide vs tall mode
     */
    private void addStatus(int index, IncludeFolderItemBinding[] deviceLayouts, String text, int iconId, int iconColorId) {
        // Items past the fourth are dropped here, while the caller's counter keeps growing; the
        // visibility checks use at-least comparisons, so this is harmless.
        if (index >= deviceLayouts.length) return;

        IncludeFolderItemBinding deviceLayout = deviceLayouts[index];

        DashboardConfig config = DashboardConfig.getInstance();
        float iconAlpha = 1.0f;

        // if no text is provided, assume we only have an icon
        boolean hasText = (text != null);
        // An icon shows when it has an id and either background images are enabled or there is no
        // text. For example, text "45%" with background images off shows the text alone.
        boolean shouldShowImage = (iconId != 0 && (config.isShowBackgroundImages() || !hasText));

        deviceLayout.mainText.setVisibility(hasText ? View.VISIBLE : View.GONE);
        if (hasText) {
            // With text, the icon acts as a faint backdrop at 20% opacity; icon-only cells keep
            // full opacity.
            iconAlpha = 0.20f;

            deviceLayout.mainText.setText(text);

            // override text color; if color is not set, use white color
            int iconColor = config.getDeviceIconColor(device, false);
            // A device icon color of 0 means none is configured, so the text falls back to white.
            if (iconColor == 0) {
                iconColor = getResources().getColor(R.color.white);
            }
            deviceLayout.mainText.setTextColor(iconColor);
        }
        deviceLayout.deviceImageView.setVisibility(shouldShowImage ? View.VISIBLE : View.GONE);
        if (shouldShowImage) {
            deviceLayout.deviceImageView.setAlpha(iconAlpha);

            // set icon color
            deviceLayout.deviceImageView.setColor(iconColorId);

            deviceLayout.deviceImageView.setImageResource(iconId);
        }
        // The stacked image is hidden on every call, so only the single image or the text is ever
        // shown in a cell.
        deviceLayout.stackedImageView.setVisibility(View.GONE);
    }
}
