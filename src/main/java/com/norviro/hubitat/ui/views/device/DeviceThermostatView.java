/*
 * Renders a Hubitat thermostat tile in one of three layouts, chosen from the column span and the
 * thermostat mode, and turns taps on its up/down arrows into setpoint commands. setDevice first
 * resolves the mode and operating state into fields. addCustomLayout then swaps in the matching
 * binding, and the setup methods read those fields to fill in the text, shadow colours and click
 * handlers. Arrow taps go through handleArrowClicked, which works out the next setpoint and hands
 * a command to the listener; the display-options row sends mode changes through HubitatUtils
 * instead. The static helpers getTemperatureText and getThermostatMode are also called from other
 * views.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.IncludeThermostatBinding;
import com.norviro.hubitat.databinding.LayoutDeviceThermostatAutoBinding;
import com.norviro.hubitat.databinding.LayoutDeviceThermostatBinding;
import com.norviro.hubitat.databinding.LayoutDeviceThermostatWideBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EnumUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceThermostatView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceThermostatView.class);
    /**
     * Appended to every formatted temperature by getTemperatureText. It is public so other tiles
     * build the same text.
     */
    public static final String DEGREES_SYMBOL = "°";
    // setpoints below this change in half-degree steps
    private static final int MIN_TEMP_F = 40;

    /**
     * Only the binding that matches the current span and mode is inflated. The other two go
     * through removeViewIfNecessary first, and a binding is inflated again only when its field is
     * null.
     */
    private LayoutDeviceThermostatAutoBinding autoLayout = null;
    private LayoutDeviceThermostatWideBinding wideLayout = null;
    private LayoutDeviceThermostatBinding normalLayout = null;
    /**
     * Both fields are refreshed at the start of every setDevice call. addCustomLayout and the
     * setup methods read them, so they must be assigned before either runs.
     */
    private ThermostatMode mode;
    private String operatingState;

    public DeviceThermostatView(Context context) {
        super(context);
    }

    public DeviceThermostatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceThermostatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Dashboard constructor: hides the base icon and spans two columns when useTwoRows is true,
     * which makes addCustomLayout pick the wide or auto layout.
     */
    public DeviceThermostatView(Context mContext, boolean useTwoRows) {
        super(mContext);
        hideIcon = true;
        setColSpan(useTwoRows ? 2 : 1);
    }

    /**
     * Picks the layout by span first and then by mode: span above 1 in auto gets autoLayout
     * (separate cool and heat panels), span above 1 in any other mode gets wideLayout, and span 1
     * gets normalLayout. It relies on mode already being set.
     */
    protected void addCustomLayout() {
        if (getColSpan() > 1) {
            // wide or large view
            if (mode == ThermostatMode.MODE_AUTO) {
                // thermostat with both heating and cooling
                normalLayout = removeViewIfNecessary(normalLayout);
                wideLayout = removeViewIfNecessary(wideLayout);
                // inflate
                if (autoLayout == null) {
                    // Inflating with attachToParent true adds the root to this view at once. The
                    // null check keeps repeated setDevice calls from stacking duplicate children.
                    autoLayout = LayoutDeviceThermostatAutoBinding.inflate(LayoutInflater.from(getContext()), this, true);
                }
            } else {
                // normal thermostat
                normalLayout = removeViewIfNecessary(normalLayout);
                autoLayout = removeViewIfNecessary(autoLayout);
                // inflate
                if (wideLayout == null) {
                    wideLayout = LayoutDeviceThermostatWideBinding.inflate(LayoutInflater.from(getContext()), this, true);
                }
            }
        } else {
            // normal or small view
            wideLayout = removeViewIfNecessary(wideLayout);
            autoLayout = removeViewIfNecessary(autoLayout);
            // inflate
            if (normalLayout == null) {
                normalLayout = LayoutDeviceThermostatBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        }
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);

        // The mode must be resolved before addCustomLayout, because the layout choice depends on
        // it.
        mode = getThermostatMode(device);
        // heating / pending heat / cooling / pending cool
        operatingState = device.getAttributeStr("thermostatOperatingState");
        addCustomLayout();
        // Each branch uses the binding that addCustomLayout just inflated under the same span and
        // mode tests, so the binding read here is non-null.
        if (getColSpan() > 1) {
            // wide or large view
            if (mode == ThermostatMode.MODE_AUTO) {
                // thermostat with both heating and cooling
                setupThermostat(autoLayout.coolView, true);
                setupThermostat(autoLayout.heatView, false);
                autoLayout.tempView.getRoot().setVisibility((getColSpan() > 1) ? VISIBLE : GONE);
                if (getColSpan() > 1) setupThermostatTemp(autoLayout.tempView);
            } else {
                // normal thermostat
                setupThermostatWide(wideLayout);
            }
        } else {
            // normal or small view
            if (mode == ThermostatMode.MODE_COOL) {
                // On a one-column tile, cool or heat mode shows that setpoint and any other mode
                // shows only the current temperature. The arrows are hidden just below in every
                // case, so a small tile cannot change setpoints.
                setupThermostat(normalLayout.mainView, true);
            } else if (mode == ThermostatMode.MODE_HEAT) {
                setupThermostat(normalLayout.mainView, false);
            } else {
                setupThermostatTemp(normalLayout.mainView);
            }
            // The configured text padding is in dp and is converted to pixels for the left and
            // right margins.
            int margin = (int) UiUtils.dpToPx(getContext(), DashboardConfig.getInstance().getTextPadding());
            UiUtils.setMargins(normalLayout.mainView.tempText, margin, 0, margin, 0);
            normalLayout.mainView.upLayout.setVisibility(GONE);
            normalLayout.mainView.downLayout.setVisibility(GONE);
        }

        // Outside edit mode the child views (arrows and temperature) can take focus. In edit mode
        // they are blocked, so focus stays on the tile itself.
        if (displayMode != DisplayMode.MODE_EDIT) {
            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else {
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * Tries the keys in order, takes the first attribute that has a float value, formats it with
     * the dashboard number format and adds the degree sign. It returns null when no key has a
     * value. Example: with keys coolingSetpoint and temperature, and only temperature = 71.5
     * present, it returns the formatted 71.5 followed by the degree sign.
     */
    public static String getTemperatureText(HubitatDevice device, String... keys) {
        // use the first key that has a value
        Float temperature = null;
        for (String key : keys) {
            temperature = device.getAttributeFloat(key);
            if (temperature != null) break;
        }
        if (temperature == null) return null;
        return DashboardConfig.getInstance().getTempNumberFormat().format(temperature) + DEGREES_SYMBOL;
    }

    /**
     * Maps operatingState to the shadow colour used behind the icon and the temperature text: red
     * for heating or pending heat, blue for cooling or pending cool, black for anything else.
     */
    private int getShadowColor() {
        return TextUtils.equalsAny(operatingState, true, "heating", "pending heat") ? Color.RED :
                TextUtils.equalsAny(operatingState, true, "cooling", "pending cool") ? Color.BLUE :
                        Color.BLACK;
    }

    /**
     * Fills one panel for either the cooling or the heating setpoint. The whole panel is hidden
     * when the device lacks that setpoint attribute, so an auto tile on a heat-only device shows
     * only its heat panel.
     */
    private void setupThermostat(IncludeThermostatBinding includeLayout, boolean isCooling) {
        int shadowColor = getShadowColor();
        boolean showImages = DashboardConfig.getInstance().isShowBackgroundImages();
        includeLayout.deviceImageView.setVisibility(showImages ? VISIBLE : GONE);
        includeLayout.deviceImageView.setColor(shadowColor);
        includeLayout.deviceImageView.setImageResource(isCooling ? R.drawable.device_thermostat_cool : R.drawable.device_thermostat_heat);
        includeLayout.deviceImageView.setAlpha(0.2F);

        // show up/down arrows
        int upColor = R.color.red;
        int downColor = R.color.blue;
        // Outside two-column auto mode, up is red and down is blue. In auto mode both arrows take
        // the panel's colour: blue on the cool panel, red on the heat panel.
        if (mode == ThermostatMode.MODE_AUTO && getColSpan() > 1) {
            // if thermostat is in auto mode show different arrows/colors
            upColor = isCooling ? R.color.blue : R.color.red;
            downColor = isCooling ? R.color.blue : R.color.red;
        }
        includeLayout.upImage.setColor(getColor(upColor), true);
        includeLayout.downImage.setColor(getColor(downColor), true);

        String tempAttribute = isCooling ? "coolingSetpoint" : "heatingSetpoint";
        boolean hasTemperature = device.hasAttribute(tempAttribute);
        includeLayout.getRoot().setVisibility(hasTemperature ? VISIBLE : GONE);

        // Falls back to the current temperature when the setpoint attribute has no value.
        String temperatureText = getTemperatureText(device, tempAttribute, "temperature");
        includeLayout.tempText.setText(temperatureText);
        // A zero iconColor means no colour is configured. It is replaced with white, and the field
        // keeps that value for later calls.
        if (iconColor == 0) iconColor = Color.WHITE;
        includeLayout.tempText.setTextColor(iconColor);
        includeLayout.tempText.setShadowLayer(10, 1, 1, shadowColor);
        includeLayout.upLayout.setVisibility(View.VISIBLE);
        // isCooling is captured here, so each panel's arrows change only that panel's setpoint.
        includeLayout.upLayout.setOnClickListener(v -> handleArrowClicked(true, isCooling));
        includeLayout.downLayout.setVisibility(View.VISIBLE);
        includeLayout.downLayout.setOnClickListener(v -> handleArrowClicked(false, isCooling));
        includeLayout.tempLayout.setOnClickListener(v -> handleClicked());
        includeLayout.tempLayout.setOnLongClickListener(v -> handleLongClicked());
    }

    /**
     * Single-panel wide layout: the icon and the value shown follow the mode. Cool or heat shows
     * that setpoint (falling back to the temperature); off, auto or emergency heat shows only the
     * current temperature. Image styling goes to the base view's layout, while text and arrows go
     * to the binding passed in.
     */
    private void setupThermostatWide(LayoutDeviceThermostatWideBinding normalLayout) {
        int iconResId = (mode == ThermostatMode.MODE_COOL) ? R.drawable.device_thermostat_cool
                : (mode == ThermostatMode.MODE_HEAT) ? R.drawable.device_thermostat_heat
                : R.drawable.device_temp;
        int shadowColor = getShadowColor();
        layout.deviceImageView.setColor(shadowColor);
        layout.deviceImageView.setImageResource(iconResId);
        layout.deviceImageView.setAlpha(0.2F);
        boolean showImages = DashboardConfig.getInstance().isShowBackgroundImages();
        layout.deviceImageView.setVisibility(showImages ? VISIBLE : GONE);

        String temperature;
        // current temp depends on the current mode, if supported
        if (mode == ThermostatMode.MODE_COOL) {
            temperature = getTemperatureText(device, "coolingSetpoint", "temperature");
        } else if (mode == ThermostatMode.MODE_HEAT) {
            temperature = getTemperatureText(device, "heatingSetpoint", "temperature");
        } else {
            // off, auto or emergency heat
            temperature = getTemperatureText(device, "temperature");
        }

        normalLayout.tempText.setText(temperature);
        if (iconColor == 0) iconColor = Color.WHITE;
        normalLayout.tempText.setTextColor(iconColor);
        normalLayout.tempText.setShadowLayer(10, 1, 1, shadowColor);

        // Arrows are coloured and shown only in heat or cool mode. Their handlers target the
        // cooling setpoint only in cool mode and the heating setpoint otherwise.
        int upArrowColor = (mode.isHeatingOrCooling() ? getColor(R.color.red) : getColor(R.color.darkGray));
        normalLayout.upImage.setColor(upArrowColor, true);
        int downArrowColor = (mode.isHeatingOrCooling() ? getColor(R.color.blue) : getColor(R.color.darkGray));
        normalLayout.downImage.setColor(downArrowColor, true);

        // only show arrows in heat or cool mode
        normalLayout.upLayout.setVisibility(mode.isHeatingOrCooling() ? View.VISIBLE : View.GONE);
        normalLayout.upLayout.setOnClickListener(v -> handleArrowClicked(true, (mode == ThermostatMode.MODE_COOL)));
        normalLayout.downLayout.setVisibility(mode.isHeatingOrCooling() ? View.VISIBLE : View.GONE);
        normalLayout.downLayout.setOnClickListener(v -> handleArrowClicked(false, (mode == ThermostatMode.MODE_COOL)));
        normalLayout.tempLayout.setOnClickListener(v -> handleClicked());
        normalLayout.tempLayout.setOnLongClickListener(v -> handleLongClicked());
    }

    /**
     * Read-only panel: shows the current temperature over the temperature image with no arrows.
     * Clicks and long clicks still reach the listener.
     */
    private void setupThermostatTemp(IncludeThermostatBinding includeTempLayout) {
        boolean showImages = DashboardConfig.getInstance().isShowBackgroundImages();
        includeTempLayout.deviceImageView.setVisibility(showImages ? VISIBLE : GONE);
        includeTempLayout.deviceImageView.setImageResource(R.drawable.device_temp);
        includeTempLayout.deviceImageView.setAlpha(0.2F);

        // hide arrows
        includeTempLayout.upLayout.setVisibility(GONE);
        includeTempLayout.downLayout.setVisibility(GONE);

        String temperature = getTemperatureText(device, "temperature");
        includeTempLayout.tempText.setText(temperature);
        if (iconColor == 0) iconColor = Color.WHITE;
        includeTempLayout.tempText.setTextColor(iconColor);

        int shadowColor = getShadowColor();
        includeTempLayout.tempText.setShadowLayer(10, 1, 1, shadowColor);
        includeTempLayout.tempLayout.setOnClickListener(v -> handleClicked());
        includeTempLayout.tempLayout.setOnLongClickListener(v -> handleLongClicked());
    }

    /**
     * Each value is the string matched against the thermostatMode attribute and sent as the
     * setThermostatMode parameter. toDesc returns that raw string, which becomes the label in the
     * mode picker.
     */
    public enum ThermostatMode implements EnumUtils.EnumDesc {
        MODE_OFF("off"),
        MODE_AUTO("auto"),
        MODE_COOL("cool"),
        MODE_HEAT("heat"),
        MODE_EMERGENCY_HEAT("emergency heat");

        public String value;

        // return true if this is heat/cool state
        public boolean isHeatingOrCooling() {
            // Only these two modes have a single active setpoint that the wide layout's arrows can
            // adjust.
            return this == MODE_COOL || this == MODE_HEAT;
        }

        ThermostatMode(String value) {
            this.value = value;
        }

        @Override
        public String toDesc(Context c) {
            return value;
        }
    }

    /**
     * Matches thermostatMode case-insensitively against each enum value. If nothing matches,
     * including when the attribute is missing, the mode is inferred from the setpoints: heating
     * setpoint only gives heat, cooling setpoint only gives cool, and with both or neither the
     * final test chooses between auto and off.
     */
    public static ThermostatMode getThermostatMode(HubitatDevice device) {
        // valid values: off, auto, cool, heat, emergency heat
        String mode = device.getAttributeStr("thermostatMode");
        for (ThermostatMode tm : ThermostatMode.values()) {
            if (tm.value.equalsIgnoreCase(mode)) {
                return tm;
            }
        }

        // unknown mode setting; rely on available attributes
        boolean hasHeatingSetpoint = device.hasAttribute("heatingSetpoint");
        boolean hasCoolingSetpoint = device.hasAttribute("coolingSetpoint");
        if (hasHeatingSetpoint && !hasCoolingSetpoint) {
            return ThermostatMode.MODE_HEAT;
        } else if (!hasHeatingSetpoint && hasCoolingSetpoint) {
            return ThermostatMode.MODE_COOL;
        } else if (!TextUtils.equalsIgnoreCase(mode, "off")) {
            // both or neither setpoint; treat as auto unless 'off'
            return ThermostatMode.MODE_AUTO;
        } else {
            return ThermostatMode.MODE_OFF;
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows it.
     */
    private boolean handleLongClicked() {
        if (listener != null) {
            listener.handleDeviceLongClicked(device);
        }
        return true;
    }

    private void handleClicked() {
        if (listener != null) {
            listener.handleDeviceClicked(device);
        }
    }

    /**
     * Does nothing unless a listener exists and reports the device as enabled. Picks the setpoint
     * attribute and command name from isCooling, and falls back to thermostatSetpoint when that
     * setpoint has no value. If neither has a value, it logs the device and posts an error event
     * instead of sending a command.
     */
    private void handleArrowClicked(boolean isUp, boolean isCooling) {
        if (listener == null || !listener.isEnabled(device)) return;

        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();

        String tempAttribute;
        if (isCooling) {
            tempAttribute = "coolingSetpoint";
            command.command = "setCoolingSetpoint";
        } else {
            tempAttribute = "heatingSetpoint";
            command.command = "setHeatingSetpoint";
        }

        // make sure we have a target temperature
        Float temp = device.getAttributeFloat(tempAttribute);
        if (temp == null) {
            // use regular 'thermostatSetpoint' if possible
            tempAttribute = "thermostatSetpoint";
            temp = device.getAttributeFloat(tempAttribute);
        }
        if (temp == null) {
            log.warn("handleArrowClicked: unknown setpoint: {}", GsonHelper.toJson(device));
            EventBusHelper.post(new DeviceEvents.DisplayErrorEvent(getString(R.string.thermostat_off_error)));
            return;
        }

        String newTemp;
        // Below 40 the step is 0.5: 38.5 up gives "39.0". From 40 up, the value is rounded and
        // then moved by 1: 71.6 up rounds to 72 and gives "73.0", and 71.4 down gives "70.0".
        if (temp < MIN_TEMP_F) {
            // use .5 degree increments
            newTemp = String.valueOf(temp + (isUp ? 0.5F : -0.5F));
        } else {
            // use 1 degree increments (round if needed)
            newTemp = String.valueOf(Math.round(temp) + (isUp ? 1 : -1) * 1F);
        }

        // The new value is used both as the command parameter and as a command attribute, under
        // whichever attribute was actually read, which may be thermostatSetpoint.
        command.param = newTemp;
        command.addAttribute(tempAttribute, newTemp);
        log.trace("handleArrowClicked: {}, {}", newTemp, command);
        listener.handleDeviceCommand(device, command);
    }

    /**
     * Adds a "change mode" row to the device options dialog. Tapping it dismisses that dialog and
     * opens a picker over every mode, with the current mode preselected. A non-null choice sends
     * setThermostatMode, and the device options are reopened either way.
     */
    @Override
    public void addDisplayOptions(AlertDialog dialog, ViewGroup container, AppDialog.AppDialogListener listener) {
        Context c = getContext();
        ThermostatMode curMode = getThermostatMode(device);
        SettingView settingView = new SettingView()
                .labelId(R.string.change_mode)
                .value(curMode.value)
                .iconId(R.drawable.device_thermostat_cool)
                .listener(() -> {
                    // dismiss the current dialog
                    dialog.dismiss();
                    EnumUtils.showEnumDialog(c, R.string.change_mode, 0, ThermostatMode.values(), curMode, val -> {
                        if (val != null) {
                            ThermostatMode tm = (ThermostatMode) val;
                            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                            command.command = "setThermostatMode";
                            command.param = tm.value;
                            command.addAttribute("thermostatMode", tm.value);
                            // This command goes straight through HubitatUtils rather than through
                            // the view listener that the arrows use.
                            HubitatUtils.sendDeviceCommand(getContext(), device, command, null);
                        }
                        DialogHelper.showDeviceOptions(c, device, listener);
                    });
                });
        settingView.add(container);
    }

}
