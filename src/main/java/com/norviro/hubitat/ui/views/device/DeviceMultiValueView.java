/*
 * Renders one device as a tile of up to four small cells, each showing a value as text, an icon or
 * an HTML snippet. setDevice reads the device's "sensorItems" and "sensorAttributes" lists,
 * falling back to temperature and humidity when both are empty. It fills cells in a fixed type
 * order through setCustomItem, then shows or hides the second cell, the bottom row and the fourth
 * cell by how many cells were requested. setDevice relies on the customLayout binding that init
 * inflates. addEditOptions adds a settings entry for choosing the shown items, and
 * onInterceptTouchEvent keeps touches from child views outside fullscreen mode.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.IncludeFolderItemBinding;
import com.norviro.hubitat.databinding.LayoutDeviceFolderBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.CustomWebView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceMultiValueView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceMultiValueView.class);

    /**
     * Inflated in init and attached to this view; holds the four item cells, the bottom row, the
     * name text and the background used for spacing.
     */
    private LayoutDeviceFolderBinding customLayout;

    public DeviceMultiValueView(Context context) {
        super(context);
    }

    public DeviceMultiValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceMultiValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // hide the normal image
        hideIcon = true;

        // Attaching to this view puts the folder layout over the base layout, whose name text
        // setDevice later hides.
        customLayout = LayoutDeviceFolderBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    @Override
    public void setDevice(final HubitatDevice device) {
        super.setDevice(device);
        if (device == null) return;

        DashboardConfig config = DashboardConfig.getInstance();
        // Holds both the index of the next cell and the count of cells requested; it can exceed
        // four, because setCustomItem ignores indexes past the array while the visibility checks
        // below still treat any count of 4 or more as a full tile.
        int numItems = 0;

        // put 4 items into array
        IncludeFolderItemBinding[] folderItems;
        // The array maps item index to cell; with width 1 the second item goes to deviceView3, so
        // two items use deviceView1 and deviceView3 and deviceView2 stays hidden until a third
        // item arrives.
        if (getColSpan() > 1) {
            // if widget is width 2+, 2 items across 2 rows
            folderItems = new IncludeFolderItemBinding[]{
                    customLayout.deviceView1, customLayout.deviceView2, customLayout.deviceView3,
                    customLayout.deviceView4};
        } else {
            // if widget is width 1, row #1 has 1 item
            folderItems = new IncludeFolderItemBinding[]{
                    customLayout.deviceView1, customLayout.deviceView3, customLayout.deviceView2,
                    customLayout.deviceView4};
        }

        // search for values to show based on lists:
        // - device types and attribute names to search for
        List<DeviceType> sensorItemList = GsonHelper.stringToList(device.getAttributeStr("sensorItems"), DeviceType.class);
        // The defaults below are added to the list returned here, so it must be non-null and
        // mutable even when the attribute is missing.
        List<String> sensorAttributeList = GsonHelper.stringToList(device.getAttributeStr("sensorAttributes"), String.class);

        // Defaults apply only when both lists are empty, so a device configured with attributes
        // alone gets no temperature or humidity cell.
        if (sensorItemList.size() == 0 && sensorAttributeList.size() == 0) {
            // add some defaults
            sensorItemList.add(DeviceType.TYPE_TEMP_SENSOR);
            sensorItemList.add(DeviceType.TYPE_HUMIDITY_SENSOR);
        }

        // Cells are filled in the order of these checks, not the order of the sensorItems list:
        // temperature, humidity, door, window, smoke, CO2, presence, power, light, motion,
        // acceleration, battery, water, then custom attributes.
        if (sensorItemList.contains(DeviceType.TYPE_TEMP_SENSOR)) {
            // A null text skips the cell without consuming an index.
            String tempStr = DeviceThermostatView.getTemperatureText(device, "temperature");
            if (tempStr != null) {
                setCustomItem(numItems++, folderItems, tempStr, R.drawable.device_temp, R.color.temp_color_1);
            }
        }
        if (sensorItemList.contains(DeviceType.TYPE_HUMIDITY_SENSOR)) {
            Float humidity = device.getAttributeFloat("humidity");
            if (humidity != null)
                setCustomItem(numItems++, folderItems, Utils.roundFloatToString(humidity) + "%", R.drawable.device_humidity, R.color.humidity_color_1);
        }
        if (sensorItemList.contains(DeviceType.TYPE_SENSOR_DOOR)) {
            // Door, window, smoke and CO2 cells pass null text, so they show only the on or off
            // icon and keep full opacity.
            setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_SENSOR_DOOR), 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_SENSOR_WINDOW)) {
            setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_SENSOR_WINDOW), 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_SMOKE_DECTECTOR)) {
            setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_SMOKE_DECTECTOR), 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_CO2_DECTECTOR)) {
            setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_CO2_DECTECTOR), 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_PRESENCE_SENSOR)) {
            String presence = device.getAttributeStr("presence");
            if (presence != null) {
                setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_PRESENCE_SENSOR), 0);
            }
        }
        if (sensorItemList.contains(DeviceType.TYPE_POWER_METER)) {
            // Always consumes a cell; a missing power value becomes 0F and displays as "0.0",
            // while 12.5 displays as "12.5".
            setCustomItem(numItems++, folderItems, String.valueOf(device.getAttributeFloat("power", 0F)), R.drawable.device_power_off, 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_LIGHT_SENSOR)) {
            String illuminance = device.getAttributeStr("illuminance");
            if (illuminance != null) {
                setCustomItem(numItems++, folderItems, illuminance, R.drawable.device_light_sensor, 0);
            }
        }
        if (sensorItemList.contains(DeviceType.TYPE_SENSOR_MOTION)) {
            setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_SENSOR_MOTION), 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_ACCELERATION)) {
            setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_ACCELERATION), 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_BATTERY)) {
            Float batteryLevel = HubitatUtils.getBatteryLevel(device);
            int batteryIconId = HubitatUtils.getBatteryLevelIcon(batteryLevel);
            // intValue truncates, so 87.9 shows "87%"; an unknown level gives null text, leaving
            // an icon-only cell.
            String batteryStr = batteryLevel != null ? batteryLevel.intValue() + "%" : null;
            setCustomItem(numItems++, folderItems, batteryStr, batteryIconId, 0);
        }
        if (sensorItemList.contains(DeviceType.TYPE_WATER_SENSOR)) {
            setCustomItem(numItems++, folderItems, null, getIconId(device, DeviceType.TYPE_WATER_SENSOR), 0);
        }

        for (String attrName : sensorAttributeList) {
            // Each listed attribute consumes a cell even when its value is null; with null text
            // and icon 0 the cell shows neither text nor image.
            setCustomItem(numItems++, folderItems, device.getAttributeStr(attrName), 0, 0);
        }

        // Fallback runs only when nothing was filled and the device has attributes; the break
        // keeps it to the first matching key.
        if (numItems == 0 && device.attributes != null && device.attributes.attributeMap.size() > 0) {
            for (Map.Entry<String, String> entry : device.attributes.attributeMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.equalsAny(key, true, "bpt-watchdogActivity1", "bpt-abacusContact1",
                                        "bpt-abacusSwitch1", "bpt-abacusMotion1")) {
                    setCustomItem(numItems++, folderItems, value, 0, 0);
                    break;
                }
            }
            // With null or empty attributes this block is skipped, so the placeholder text is not
            // shown.
            if (numItems == 0) {
                setCustomItem(numItems++, folderItems, getString(R.string.nothing_to_display), 0, 0);
            }
        }

        // True only for a single cell showing plain text; HTML and icon-only cells leave mainText
        // gone.
        boolean displayImage = numItems == 1 && folderItems[0].mainText.getVisibility() == View.VISIBLE;

        // Width 2+: deviceView2 joins the top row at two items and the bottom row appears at
        // three; width 1: the bottom row appears at two items and deviceView2 at three.
        if (getColSpan() > 1) {
            customLayout.bottomLayout.setVisibility(numItems > 2 ? View.VISIBLE : View.GONE);
            customLayout.deviceView2.getRoot().setVisibility(numItems >= 2 ? View.VISIBLE : View.GONE);
        } else {
            customLayout.deviceView2.getRoot().setVisibility(numItems >= 3 ? View.VISIBLE : View.GONE);
            customLayout.bottomLayout.setVisibility(numItems > 1 ? View.VISIBLE : View.GONE);
        }
        // The fourth cell appears only at four or more requested items, for both widths.
        customLayout.deviceView4.getRoot().setVisibility(numItems < 4 ? View.GONE : View.VISIBLE);

        // hide the main background (not needed since we have main text)
        customLayout.folderBackground.setVisibility(View.INVISIBLE);
        // hide standard icon/text since it's not going to be used
        layout.nameTextView.setVisibility(View.INVISIBLE);
        // Copies the name from the base layout, whose own name view was hidden just above.
        customLayout.nameTextView.setText(layout.nameTextView.getText());
        // match name text size from config
        customLayout.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.getNameTextSize());
        // since main image isn't showing (but is used for spacing), show the first/only item centered instead
        RelativeLayout.LayoutParams layoutMain = (RelativeLayout.LayoutParams) customLayout.folderLayout.getLayoutParams();
        // Dropping the BELOW rule lets the single text cell take the space of the hidden
        // background instead of sitting under it.
        if (displayImage) {
            layoutMain.removeRule(RelativeLayout.BELOW);
        } else {
            // Both branches set the rule explicitly, so the layout does not depend on what an
            // earlier setDevice call left.
            layoutMain.addRule(RelativeLayout.BELOW, customLayout.folderBackground.getId());
        }
    }

    private int getIconId(final HubitatDevice device, final DeviceType deviceType) {
        // Picks the on or off icon of the given type from the device's state for that type.
        return device.isDeviceOn(deviceType) ? deviceType.iconOnId : deviceType.iconOffId;
    }

    private void setCustomItem(int itemIndex, final IncludeFolderItemBinding[] customViews,
                               String text, int iconId, int colorId) {
        // Requests past the last cell are dropped, so a fifth or later item is silently not shown.
        if (itemIndex >= customViews.length) return;

        IncludeFolderItemBinding view = customViews[itemIndex];

        DashboardConfig config = DashboardConfig.getInstance();
        // Three modes follow: null text shows the icon at full opacity, plain text shows the text
        // over an icon dimmed to 0.2, and HTML loads into a web view inside the cell with no icon.
        boolean isHtml = UiUtils.hasHtmlText(text);
        float opacity = 1.0F;

        view.mainText.setVisibility(text != null && !isHtml ? View.VISIBLE : View.GONE);
        CustomWebView webView = view.deviceView.findViewById(R.id.webView);
        if (webView != null && !isHtml) {
            // A web view left from an earlier HTML value is removed when the cell now holds plain
            // text or nothing.
            view.deviceView.removeView(webView);
        }

        if (text != null) {
            // dim the image behind text
            opacity = 0.2F;
            if (isHtml) {
                // Created once per cell; the id lets findViewById find and reuse it on the next
                // call.
                if (webView == null) {
                    webView = new CustomWebView(getContext());
                    webView.setId(R.id.webView);

                    final WebSettings settings = webView.getSettings();
                    settings.setUseWideViewPort(false);
                    settings.setLoadWithOverviewMode(false);
                    if (displayMode == DisplayMode.MODE_FULLSCREEN) {
                        settings.setBuiltInZoomControls(true);
                    }
                    view.deviceView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                webView.loadHtmlSnippet(text);
                // Zeroing the icon makes displayImage false, so HTML cells never show the image.
                iconId = 0;
            } else {
                int paddingPx = (int) UiUtils.dpToPx(getContext(), config.getTextPadding());
                // The margin is a quarter of the padding: 16 dp at density 2 gives 32 px padding
                // and 8 px side margins.
                int marginPx = paddingPx / 4;
                UiUtils.setMargins(view.mainText, marginPx, 0, marginPx, 0);
                // if text contains a space, allow 2 lines
                int spaceIndex = TextUtils.indexOf(text, ' ');
                // Only a space after the first character counts, so "72 °F" gets two lines and
                // "72%" one.
                int numLines = spaceIndex > 0 ? 2 : 1;
                HubitatUtils.setTextColor(view.mainText, iconColor);
                view.mainText.setMaxLines(numLines);
                view.mainText.setText(text);
            }
        }

        // A text cell shows its icon only when background images are enabled; an icon-only cell
        // shows it regardless of that setting.
        boolean displayImage = (iconId != 0) && (config.isShowBackgroundImages() || text == null);
        view.deviceImageView.setVisibility(displayImage ? View.VISIBLE : View.GONE);
        if (displayImage) {
            view.deviceImageView.setAlpha(opacity);
            // Only temperature and humidity pass a non-zero color.
            view.deviceImageView.setColor(colorId);
            view.deviceImageView.setImageResource(iconId);
        }

        view.stackedImageView.setVisibility(View.GONE);
    }

    @Override
    public void addEditOptions(final AlertDialog dialog, final ViewGroup layout, final AppDialog.AppDialogListener listener) {
        final Context context = getContext();
        // Tapping dismisses the edit dialog and opens the multi-sensor manager; on close it posts
        // a device reload only when something changed, then reopens the edit dialog with the same
        // listener.
        new SettingView().labelId(R.string.manage_display_items).iconId(R.drawable.icon_info).listener(() -> {
            // cancel current dialog
            dialog.dismiss();
            // displays sensor type selection dialog
            DialogHelper.showManageMultiSensor(context, device, reload -> {
                if (reload) {
                    // reload device list to get updated device info
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                }
                // bring back parent dialog
                DialogHelper.showEditDialog(context, device, listener);
            });
        }).add(layout);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true outside fullscreen routes every touch to this view, so cell web views get
        // touches only in fullscreen mode.
        return displayMode != DisplayMode.MODE_FULLSCREEN;
    }
}
