/*
 * Draws a dashboard tile for a dimmable light and turns user input into hub commands. setDevice
 * caches the on state, the level and the accent colour; dispatchDraw uses them to paint a level
 * arc around the device image, or setDevice shows a dimmer seekbar, depending on the dashboard's
 * dimmer setting. Display options add brightness, colour-temperature and colour controls that send
 * commands at once through HubitatUtils. Edit options let the user choose slider, circular control
 * or hidden controls. That choice is kept in the global DashboardConfig, so it applies to every
 * light tile and is followed by update and reload events.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceLightBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingColorView;
import com.norviro.hubitat.ui.views.settings.SettingSliderBrightnessView;
import com.norviro.hubitat.ui.views.settings.SettingSliderColorTempView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.ArrayUtils;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLightView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceLightView.class);
    /**
     * Arc stroke width in dp, converted to pixels once in init.
     */
    public static final int STROKE_SIZE_SMALL = 3;
    private LayoutDeviceLightBinding customLayout;
    /**
     * Kept apart from lineOnColor so setDevice can restore yellow after a device leaves colour
     * mode.
     */
    private int colorYellow;
    /**
     * Changed on every setDevice; it colours both the arc and the seekbar handle.
     */
    private int lineOnColor;
    private int lineOffColor;
    private int lineUnfilledColor;
    /**
     * The device's level attribute, 0 when missing; the arc math treats it as a percentage from 0
     * to 100.
     */
    private int userLevel;
    private Paint linePaint;
    /**
     * Reused on every draw to avoid allocating during dispatchDraw.
     */
    private RectF boundsF;
    private float strokeWidth;
    /**
     * Compared without regard to case against the device's colorMode attribute.
     */
    public static final String MODE_COLOR_TEMP = "CT";
    private boolean isOn;

    public DeviceLightView(Context context) {
        super(context);
    }

    public DeviceLightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceLightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        customLayout = LayoutDeviceLightBinding.inflate(inflater, this, true);

        boundsF = new RectF();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setShadowLayer(0.0f, 0.0f, 0.0f, getColor(android.R.color.black));
        lineOnColor = getColor(R.color.yellow);
        lineOffColor = getColor(R.color.lightGray2);
        lineUnfilledColor = getColor(R.color.darkGray);

        // yellow
        colorYellow = getColor(R.color.yellow);
        // Converted once here because every draw uses the same width.
        strokeWidth = dpToPx(STROKE_SIZE_SMALL);

    }

    @Override
    public void setDevice(final HubitatDevice device) {
        super.setDevice(device);
        isOn = device.isDeviceOn(DeviceType.TYPE_LIGHT_DIMMABLE);
        userLevel = device.getAttributeInt("level", 0);

        // Only a colour-capable device that is not in colour-temperature mode takes its own
        // colour; every other case uses yellow.
        boolean isColorDevice = (deviceType == DeviceType.TYPE_LIGHT_DIMMABLE_COLOR);
        boolean isColorTempDevice = TextUtils.equalsIgnoreCase(device.getAttributeStr("colorMode"), MODE_COLOR_TEMP);
        if (isColorDevice && !isColorTempDevice) {
            // color mode: use device color
            lineOnColor = HubitatUtils.getDeviceColor(device);
        } else {
            lineOnColor = colorYellow;
        }

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        // show dimmer slider on dashboard when slider mode is enabled
        boolean isLightbulbLayout = displayMode == DisplayMode.MODE_DASHBOARD && dashboardConfig.isDimmerSlider();
        // The seekbar appears only on the dashboard with slider mode on, and the hide flag
        // overrides slider mode.
        boolean showDimmerControls = isLightbulbLayout && !dashboardConfig.isHideDimmerControls();
        customLayout.dimmerSeekbar.setVisibility(showDimmerControls ? VISIBLE : GONE);
        if (showDimmerControls) {

            customLayout.dimmerSeekbar.setLevel(userLevel);
            customLayout.dimmerSeekbar.setHandleColor(lineOnColor);
            // The overlay text is cleared first, so it disappears even when no listener is set and
            // no command goes out.
            customLayout.dimmerSeekbar.setOnSliderChangedListener(level -> {
                EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                if (listener != null) {
                    HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                    // Level 0 becomes an "off" command instead of setLevel 0, so sliding to the
                    // bottom turns the light off; level 40 sends setLevel with param "40" and a
                    // level attribute of "40".
                    if (level == 0) {
                        command.command = "off";
                        command.addAttribute("switch", "off");
                    } else {
                        command.command = "setLevel";
                        command.param = String.valueOf(level);
                        command.addAttribute("level", command.param);
                    }
                    listener.handleDeviceCommand(device, command);
                }
            });
            // While dragging, the percent shows in both the status and the overlay, e.g. 40 gives
            // "40%".
            customLayout.dimmerSeekbar.setOnPreviewListener(percent -> {
                String text = percent + "%";
                setStatus(text);
                EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, text));
            });
        }

    }

    /** draw level arc */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the arc lands on top of them.
        super.dispatchDraw(canvas);

        // don't show circular slider in lightbulb mode
        if (displayMode == DisplayMode.MODE_DASHBOARD) {
            DashboardConfig dashboardConfig = DashboardConfig.getInstance();
            // Only dashboard mode can skip the arc; in every other mode the arc is always drawn.
            if (dashboardConfig.isDimmerSlider() || dashboardConfig.isHideDimmerControls()) {
                return;
            }
        }
        // draw an arc from 135-405
        boundsF.left = layout.deviceImageView.getLeft();
        // The arc box takes the image's horizontal extent and extends 10 px above and below it.
        boundsF.right = layout.deviceImageView.getRight();
        boundsF.top = layout.deviceImageView.getTop() - 10;
        boundsF.bottom = layout.deviceImageView.getBottom() + 10;
        float w = boundsF.width();
        float h = boundsF.height();
        // A wide box is narrowed to an h-by-h square whose left edge is w/2 − h/2, computed from
        // the width alone; for w 200 and h 120 that gives left 40 and right 160.
        if (w > h) {
            boundsF.left = (w / 2) - (h / 2);
            boundsF.right = boundsF.left + h;
        }

        linePaint.setStrokeWidth(strokeWidth);

        // draw background line
        linePaint.setColor(lineUnfilledColor);
        // The full oval in the unfilled colour forms the track that the level arc covers.
        canvas.drawOval(boundsF, linePaint);
        // The arc starts at 135° (lower left, since angles run clockwise from 3 o'clock) and
        // covers up to 270°: level 50 ends at 270, so the sweep is 135, and level 100 sweeps the
        // full 270 to 405.
        float sweepAngle = ((userLevel / 100f) * 270) + 135;
        // An off light draws its level in gray, so the arc still shows the last level.
        int strokeColor = isOn ? lineOnColor : lineOffColor;
        linePaint.setColor(strokeColor);
        canvas.drawArc(boundsF, 135, sweepAngle - 135, false, linePaint);
    }

    @Override
    public void addDisplayOptions(AlertDialog dialog, ViewGroup settingsLayout, AppDialog.AppDialogListener listener) {
        final Context context = getContext();

        // Without a default this returns null for a missing attribute, and the slider is then left
        // out.
        Integer level = device.getAttributeInt("level");
        if (level != null) {
            // -- brightness slider
            new SettingSliderBrightnessView()
                    .progress(level)
                    .sliderListener(value -> {
                        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                        command.command = "setLevel";
                        command.param = String.valueOf(value);
                        command.addAttribute("level", command.param);
                        // The command goes straight to the hub with no callback, and the listener
                        // passed to this method is not used.
                        HubitatUtils.sendDeviceCommand(context, device, command, null);
                    }).add(settingsLayout);
        }

        // color temp slider
        Integer colorTemp = device.getAttributeInt("colorTemperature");
        // The colour-temperature command carries only the param, with no attribute, unlike the
        // brightness command.
        if (colorTemp != null) {
            new SettingSliderColorTempView()
                    .progress(colorTemp)
                    .sliderListener(value -> {
                        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                        command.command = "setColorTemperature";
                        command.param = String.valueOf(value);
                        HubitatUtils.sendDeviceCommand(context, device, command, null);
                    }).add(settingsLayout);
        }

        // color picker
        if (DeviceType.TYPE_LIGHT_DIMMABLE_COLOR == deviceType && device.hasCapability("ColorControl")) {
            // The picker needs both the colour device type and the ColorControl capability.
            int color = HubitatUtils.getDeviceColor(device);
            new SettingColorView()
                    .color(color)
                    .colorListener(newColor -> sendDeviceCommandColor(context, device, newColor))
                    .add(settingsLayout);
        }
    }

    /**
     * show dimmer options
     */
    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup settingsLayout, AppDialog.AppDialogListener listener) {
        // The base class options are added first, so the dimmer setting appears below them.
        super.addEditOptions(dialog, settingsLayout, listener);
        Context context = getContext();

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        final boolean isSliderHigh = dashboardConfig.isDimmerSlider();
        final int selectedId;
        // The hide flag takes priority over the slider flag when choosing which option shows as
        // selected.
        if (dashboardConfig.isHideDimmerControls()) {
            // hide dimmer controls
            selectedId = R.string.hide_dimmer_controls;
        } else {
            selectedId = (isSliderHigh ? R.string.slider : R.string.circluar_control);
        }
        new SettingView()
                .labelId(R.string.dimmer_control).valueResId(selectedId)
                .iconId(R.drawable.device_light_sensor)
                .listener(() -> {
                    // need to close this dialog before showing next one..
                    dialog.dismiss();
                    // The order of this array must match the switch cases 0, 1 and 2 below, so
                    // both have to change together.
                    int[] optionsArr = new int[]{R.string.slider, R.string.circluar_control, R.string.hide_dimmer_controls};
                    int selectedIndex = ArrayUtils.indexOf(optionsArr, selectedId);
                    new OptionsDialog(context)
                            .titleId(R.string.dimmer_control)
                            .messageId(R.string.dimmer_control_help)
                            .choiceIdArr(optionsArr)
                            .selectedIndex(selectedIndex)
                            .optionListener(selectedOption -> {
                                switch (selectedOption) {
                                    case 0:
                                        // slider
                                        dashboardConfig.setDimmerSlider(true);
                                        dashboardConfig.setHideDimmerControls(false);
                                        break;
                                    case 1:
                                        // circular control
                                        dashboardConfig.setDimmerSlider(false);
                                        dashboardConfig.setHideDimmerControls(false);
                                        break;
                                    // Hiding sets only the hide flag, so dimmerSlider keeps its
                                    // previous value and is restored if the user later picks
                                    // slider or circular again.
                                    case 2:
                                        // hide
                                        dashboardConfig.setHideDimmerControls(true);
                                        break;
                                }
                                // The choice is global, so a reload is posted as well as the
                                // update for this device, letting every light tile pick up the new
                                // style.
                                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
                                // re-open edit dialog
                                DialogHelper.showEditDialog(context, device, listener);
                            })
                            .show();
                })
                .add(settingsLayout);
    }

    /** set device color */
    private void sendDeviceCommandColor(Context context, HubitatDevice device, int color) {
        // A transparent colour is treated as no selection, and no command is sent.
        if (color == Color.TRANSPARENT) return;

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // HSL hue runs from 0 to 360 and is scaled and truncated to 0–100: a hue of 180 gives 50,
        // 359 gives 99, and a saturation of 0.75 gives 75.
        int hue = (int) ((hsl[0] / 360.0) * 100.0);
        int saturation = (int) (hsl[1] * 100.0);
        Integer level = device.getAttributeInt("level");
        // A device with no level attribute is sent at full level 100.
        if (level == null) level = 100;
        log.debug("sendDeviceCommandColor: COLOR:{}, H:{}, S:{}, L:{}, level:{}", UiUtils.colorToHex(color), hue, saturation, level, level);

        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
        command.command = "setColor";
        // The hue value is in the range 0-100 (not 0-360)
        command.param = String.format(Locale.US, "{\"hue\":%d,\"saturation\":%d,\"level\":%d}\"", hue, saturation, level);
        // Sent with no callback, so the result of the colour command is not checked here.
        HubitatUtils.sendDeviceCommand(context, device, command, null);
    }
}
