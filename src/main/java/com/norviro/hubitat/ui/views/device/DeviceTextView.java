/*
 * Renders a dashboard tile that shows a device's state as text or HTML, such as variables, dates,
 * battery, power, mode, temperature, humidity, light level, jokes or valve time remaining.
 * setDevice derives the text, an icon and an optional background gradient from the device type. It
 * then picks either the plain-text or the HTML layout and fills it. A valve with time left
 * schedules a delayed message that posts a device-updated event, so the tile re-renders as the
 * minutes run down. addEditOptions adds per-type settings that write device attributes, and
 * fetchData downloads joke text or reports success for date-time tiles.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceHtmlBinding;
import com.norviro.hubitat.databinding.LayoutDeviceTextBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceTextView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceTextView.class);
    /**
     * Message code used only by the valve countdown: setDevice schedules it and handleMessage
     * turns it into a device-updated event.
     */
    protected static final int MESSAGE_REFRESH_ORBIT = 201;

    // layout used to display text (non-HTML)
    private LayoutDeviceTextBinding customLayout;
    // layout used to display HTML content
    private LayoutDeviceHtmlBinding htmlLayout;

    /**
     * Last text padding applied to mainText, in pixels; comparing against it keeps setMargins from
     * running on every bind when the configured padding has not changed.
     */
    private int margin;
    /**
     * Recomputed on every setDevice from the derived text, and read by addCustomLayout to decide
     * which of the two layouts is attached.
     */
    private boolean hasHtml = false;

    public DeviceTextView(@NonNull Context context) {
        super(context);
    }

    public DeviceTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // Text tiles set hideIcon to true; setDevice still decides on its own whether
        // deviceImageView is shown, as a faded backdrop or as the full image.
        hideIcon = true;
    }

    /**
     * Keeps exactly one content layout per mode: the binding for the other mode is passed through
     * removeViewIfNecessary and replaced by its result, and the wanted one is inflated only if it
     * is still null, so repeated binds in the same mode reuse the existing views.
     */
    protected void addCustomLayout() {
        if (hasHtml) {
            customLayout = removeViewIfNecessary(customLayout);
            if (htmlLayout == null) {
                htmlLayout = LayoutDeviceHtmlBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        } else {
            htmlLayout = removeViewIfNecessary(htmlLayout);
            if (customLayout == null) {
                customLayout = LayoutDeviceTextBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        }
    }

    @Override
    public void setDevice(HubitatDevice d) {
        super.setDevice(d);

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        // reset background gradient
        backgroundPaint.setShader(null);

        String text = null;
        DeviceType type = dashboardConfig.getDeviceType(d);
        // Starting icon comes from the type's on/off pair; branches below override it, and 0 means
        // no icon, which later hides the image when text is present.
        int defaultIconId = isDeviceOn ? type.iconOnId : type.iconOffId;
        // One line by default; jokes raise it to 10, and text containing a space is raised to at
        // least 4 further down.
        int maxLines = 1;

        switch (type) {
            case TYPE_VARIABLE:
            case TYPE_VARIABLE_NUM:
            case TYPE_VARIABLE_DECIMAL:
                text = d.getAttributeStr("variable");
                // test mode: show a fixed true/false value
                if (isTestModeFixedOn != null) {
                    text = getString(isTestModeFixedOn ? R.string.true_str : R.string.false_str);
                }
                defaultIconId = 0;
                break;
            case TYPE_VARIABLE_DATE:
                text = HubitatUtils.getFormattedDateVariable(d);
                defaultIconId = 0;
                break;
            case TYPE_BATTERY:
                Float battery = HubitatUtils.getBatteryLevel(d);
                defaultIconId = HubitatUtils.getBatteryLevelIcon(battery);
                // intValue truncates rather than rounds, so a level of 87.6 shows as "87%"; a
                // missing level leaves the text null, and the tile then shows only the icon.
                text = (battery != null ? battery.intValue() + "%" : null);
                break;
            case TYPE_POWER_METER:
                Float power = d.getAttributeFloat("power", 0.0f);
                // A missing power reading falls back to 0.0, so this always yields text, e.g.
                // "0.0" or "12.5", and never hides the text view.
                text = String.valueOf(power);
                defaultIconId = 0;
                break;
            case TYPE_MODE:
                String mode = d.getAttributeStr("mode");
                text = mode;
                // Mode names match case-insensitively: "Day" picks the day icon, "night" or
                // "evening" the night icon, and "away" the away icon; any other mode keeps the
                // type's default on/off icon.
                if (TextUtils.equalsIgnoreCase(mode, "day")) {
                    defaultIconId = R.drawable.device_mode_day;
                } else if (TextUtils.equalsIgnoreCase(mode, "night")
                        || TextUtils.equalsIgnoreCase(mode, "evening")) {
                    defaultIconId = R.drawable.device_mode_night;
                } else if (TextUtils.equalsIgnoreCase(mode, "away")) {
                    defaultIconId = R.drawable.device_mode_away;
                }
                break;
            case TYPE_WEATHER:
                text = DeviceThermostatView.getTemperatureText(d, "temperature");
                defaultIconId = 0;
                break;
            case TYPE_TEMP_SENSOR:
                text = DeviceThermostatView.getTemperatureText(d, "temperature");
                break;
            case TYPE_DATETIME:
                Calendar calendar = Calendar.getInstance();
                // The offset in hours (limited to -23..23 by the edit dialog) shifts the current
                // time before formatting, e.g. an offset of -5 at 14:00 displays 09:00.
                calendar.add(Calendar.HOUR_OF_DAY, d.getAttributeInt("hd-dateOffset", 0));
                text = HubitatUtils.formatDeviceTime(d, calendar.getTime());
                defaultIconId = 0;
                break;
            case TYPE_HUMIDITY_SENSOR:
                Float humidity = d.getAttributeFloat("humidity");
                text = humidity != null ? Utils.roundFloatToString(humidity) + "%" : null;
                break;
            case TYPE_LIGHT_SENSOR:
                Float lux = d.getAttributeFloat("illuminance");
                text = lux != null ? Utils.roundFloatToString(lux) : null;
                // with light sensors, we'll allow the background to be colored based on the lux level
                boolean colorBg = lux != null && d.getAttributeBoolean("customBackground", true);
                if (colorBg) {
                    int color1 = getColor(R.color.darkGray);
                    // Bands are inclusive upper bounds: 50 or below, 51–100, 101–150, 151–200,
                    // else above 200; for example 120 lux falls in the 101–150 color.
                    int color2 = lux <= 50 ? getColor(R.color.lux_color_0_50) :
                            lux <= 100 ? getColor(R.color.lux_color_51_100) :
                                    lux <= 150 ? getColor(R.color.lux_color_101_150) :
                                            lux <= 200 ? getColor(R.color.lux_color_151_200) : getColor(R.color.lux_color_200_);
                    // Vertical gradient from dark gray at the top to the band color at the tile's
                    // configured height; CLAMP holds the end colors beyond that range.
                    backgroundPaint.setShader(new LinearGradient(0, 0, 0, dashboardConfig.itemHeight, color1, color2, Shader.TileMode.CLAMP));
                }
                break;
            case TYPE_DAD_JOKES:
                String jokeText = d.getAttributeStr("hd-text");
                maxLines = 10;
                text = TextUtils.isEmpty(jokeText) ? "Hmm.. nothing to see here!" : jokeText;
                break;
            case TYPE_VALVE:
                // show estimated time until device is closed
                if (isDeviceOn) {
                    Float stopTime = d.getAttributeFloat("stop_time");
                    if (stopTime != null) {
                        long now = System.currentTimeMillis();
                        long openEnd = stopTime.longValue();
                        if (openEnd > now) {
                            // toMinutes truncates, so a stop 10.5 minutes away shows "10", and
                            // under one minute gives 0, which leaves the text null and stops the
                            // 30-second refresh cycle.
                            long timeRemaining = TimeUnit.MILLISECONDS.toMinutes(openEnd - now);
                            if (timeRemaining > 0) {
                                text = String.valueOf(timeRemaining);
                                // update every 30 seconds so that we can refresh as time passes
                                sendEmptyMessageDelayed(MESSAGE_REFRESH_ORBIT, TimeUnit.SECONDS.toMillis(30));
                            }
                        }
                    }
                }

                break;
            default:
                log.error("setDevice: unhandled:{}, {}", type, d.label);
                break;
        }

        // Layout choice depends on the computed text, so a device can switch between the HTML and
        // plain layouts from one update to the next.
        hasHtml = UiUtils.hasHtmlText(text);
        addCustomLayout();

        if (hasHtml) {
            WebSettings webSettings = htmlLayout.webView.getSettings();
            // Both overview options are turned off so the HTML is laid out at the view's own width
            // instead of being scaled down to fit a wider page.
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(false);
            if (displayMode == DisplayMode.MODE_FULLSCREEN) {
                // allow "fullscreen" display to zoom in/out
                webSettings.setBuiltInZoomControls(true);
            }
            htmlLayout.webView.loadDataWithBaseURL(null, text, "text/html", "base64", null);
        } else {
            // Configured padding is in dp and is converted to pixels before it is compared with
            // the cached margin.
            int textPadding = (int) UiUtils.dpToPx(getContext(), dashboardConfig.getTextPadding());
            // update margin incase it was recently changed
            if (margin != textPadding) {
                margin = textPadding;
                UiUtils.setMargins(customLayout.mainText, textPadding, 0, textPadding, 0);
            }
            // text with a space may wrap, so allow more lines
            if (TextUtils.indexOf(text, ' ') > 0) {
                maxLines = Math.max(maxLines, 4);
            }
            boolean hasText = TextUtils.notEmpty(text);
            customLayout.mainText.setVisibility(hasText ? VISIBLE : GONE);
            if (hasText) {
                // Text uses the user's icon color when one is set (nonzero), otherwise white.
                int textColor = iconColor != 0 ? iconColor : Color.WHITE;
                HubitatUtils.setTextColor(customLayout.mainText, textColor);
                customLayout.mainText.setMaxLines(maxLines);
                customLayout.mainText.setText(text);
            }

            // with text, only show the image as a faded background when one is available and enabled
            boolean showImage = !hasText || (defaultIconId != 0 && dashboardConfig.isShowBackgroundImages());
            layout.deviceImageView.setVisibility(showImage ? VISIBLE : GONE);
            if (showImage) {
                layout.deviceImageView.setAlpha(hasText ? .20f : 1.0f);

                RequestBuilder<Drawable> icon = null;
                // A custom image URL takes priority, with the type icon as the load-error fallback
                // when one exists; with neither, no load is started.
                if (TextUtils.notEmpty(customImageUrl)) {
                    icon = Glide.with(this).load(customImageUrl);
                    if (defaultIconId != 0) {
                        icon = icon.error(defaultIconId);
                    }
                } else if (defaultIconId != 0) {
                    icon = Glide.with(this).load(defaultIconId);
                }
                if (icon != null) {
                    if (iconColor != 0) {
                        // replace white in the icon with the chosen icon color
                        icon = icon.transform(new ReplaceColorTransformation(Color.WHITE, iconColor));
                    }
                    icon.into(layout.deviceImageView);
                }
            }
        }
    }

    @Override
    protected boolean handleMessage(@NonNull Message msg) {
        // The base class still gets every message first; its result is returned for all codes
        // except the refresh code, which is always reported as handled.
        boolean handled = super.handleMessage(msg);

        switch (msg.what) {
            case MESSAGE_REFRESH_ORBIT:
                // trigger a device update so we can refresh
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                return true;
        }

        return handled;
    }

    @Override
    public void addEditOptions(AlertDialog editDialog, ViewGroup settingsContainer, AppDialog.AppDialogListener listener) {
        super.addEditOptions(editDialog, settingsContainer, listener);

        Context context = getContext();

        switch (deviceType) {
            case TYPE_LIGHT_SENSOR:
                // Same attribute and default (true) as setDevice reads, so the toggle reflects the
                // gradient that is actually shown.
                boolean showCustomColors = device.getAttributeBoolean("customBackground", true);
                new SettingToggleView()
                        .labelId(R.string.custom_background)
                        .isEnabled(showCustomColors)
                        .iconId(R.drawable.icon_info)
                        .toggleListener(checked -> {
                            // Stored as the strings "true"/"false", then saved and broadcast so
                            // the tile redraws with or without the gradient immediately.
                            device.setAttribute("customBackground", checked ? "true" : "false");
                            HubitatManager.getInstance().saveDevice(device);
                            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                        })
                        .add(settingsContainer);
                break;
            case TYPE_DAD_JOKES:
                // Only the attribute is updated here; unlike the other settings, no save or update
                // event is issued from this callback.
                int refreshRate = device.getAttributeInt("refreshInterval");
                DialogHelper.addRefreshRateSetting(context, refreshRate, value -> {
                    device.setAttribute("refreshInterval", value);
                }).add(settingsContainer);
                break;
            case TYPE_VARIABLE_DATE:
            case TYPE_DATETIME:
                String dateFormat = device.getAttributeStr("dateFormat");
                // An empty format is shown as "h:mm" in the setting row only; the attribute itself
                // is not written here.
                if (TextUtils.isEmpty(dateFormat)) dateFormat = "h:mm";
                new SettingView()
                        .labelId(R.string.edit_date_format)
                        .value(dateFormat)
                        .iconId(R.drawable.icon_clock)
                        .listener(() -> {
                            // The edit dialog is dismissed before the format dialog opens and is
                            // reopened in the callback whether or not the format changed.
                            editDialog.dismiss();
                            DialogHelper.showDateFormatDialog(context, device, changed -> {
                                if (changed) {
                                    // update device immediately
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                }
                                // show edit dialog again
                                DialogHelper.showEditDialog(context, device, listener);
                            });
                        }).add(settingsContainer);
                int offsetHours = device.getAttributeInt("hd-dateOffset", 0);
                new SettingView()
                        .labelId(R.string.time_offset)
                        .value(String.valueOf(offsetHours))
                        .iconId(R.drawable.icon_clock)
                        .listener(() -> {
                            editDialog.dismiss();
                            new InputDialog(context)
                                    .titleId(R.string.time_offset)
                                    .messageId(R.string.time_offset_msg)
                                    .inputListener(new InputDialog.NumberInputListener(-23, 23) {
                                        @Override
                                        public void onSubmit(String value) {
                                            // Non-numeric input leaves the stored offset
                                            // unchanged, but the edit dialog is still reopened
                                            // afterwards.
                                            if (TextUtils.isNumber(value)) {
                                                int newOffset = TextUtils.getNumberInt(value, 0);
                                                device.setAttribute("hd-dateOffset", newOffset);
                                                HubitatManager.getInstance().saveDevice(device);
                                                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                            }
                                            // show edit dialog again
                                            DialogHelper.showEditDialog(context, device, listener);
                                        }
                                    }).show();
                        }).add(settingsContainer);
                break;
        }
    }

    @Override
    protected boolean fetchData() {
        switch (deviceType) {
            case TYPE_DAD_JOKES:
                Map<String, String> headers = new HashMap<>();
                // Plain text is requested so the response can be stored as-is in hd-text and
                // rendered by setDevice without parsing.
                headers.put("Accept", "text/plain");
                String jokeText = NetworkUtils.downloadUrlToString("https://icanhazdadjoke.com/", headers, null, null);
                // An empty or failed download returns false and leaves the previous hd-text
                // untouched, so the tile keeps showing the old text.
                if (TextUtils.isEmpty(jokeText)) {
                    return false;
                }
                log.trace("fetchDadJoke: GOT: {}", jokeText);

                device.setAttribute("hd-text", jokeText);
                return true;
            case TYPE_DATETIME:
                // Date-time tiles need no download because setDevice builds their text from the
                // current clock; returning true reports success.
                return true;
            default:
                log.warn("fetchData: unknown device type: {}, {}", deviceType, device.getName());
                return false;
        }
    }
}
