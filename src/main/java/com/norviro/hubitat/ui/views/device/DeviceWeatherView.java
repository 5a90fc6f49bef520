/*
 * Renders a weather device tile. A one-column tile shows the city, condition and current
 * temperature over an optional condition icon; a wide tile shows current conditions plus columns
 * for today, tomorrow and the day after. setDevice inflates the right binding through
 * addCustomLayout, then fills either the base view's name, status and image views or the wide
 * binding. setupDay reads each day's attributes by a numeric suffix, and all temperature text
 * comes from DeviceThermostatView.getTemperatureText.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.IncludeWeatherColumnBinding;
import com.norviro.hubitat.databinding.LayoutDeviceTextBinding;
import com.norviro.hubitat.databinding.LayoutDeviceWeatherWideBinding;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceWeatherView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceWeatherView.class);
    /**
     * Only one of these bindings is inflated at a time; changing the span removes the other one in
     * addCustomLayout.
     */
    private LayoutDeviceTextBinding customLayout;
    private LayoutDeviceWeatherWideBinding customWideLayout;
    /**
     * Set through setShowCityName. It matters only in the wide layout, where the city is written
     * into the current-day label.
     */
    private boolean showCityName;

    public DeviceWeatherView(Context context) {
        super(context);
    }

    public DeviceWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void addCustomLayout() {
        if (getColSpan() > 1) {
            // wide view
            customLayout = removeViewIfNecessary(customLayout);
            // inflate
            if (customWideLayout == null) {
                customWideLayout = LayoutDeviceWeatherWideBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        } else {
            // normal view
            customWideLayout = removeViewIfNecessary(customWideLayout);
            // inflate
            if (customLayout == null) {
                customLayout = LayoutDeviceTextBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
            customLayout.mainText.setLimitMaxSize(false);
        }
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);
        // The base setDevice runs even for a null device; everything after this point reads device
        // attributes.
        if (device == null) return;
        addCustomLayout();

        int textColor = DashboardConfig.getInstance().getDeviceIconColor(device, false);

        if (textColor == 0) textColor = Color.WHITE;

        // Prefers condition_icon_url. When it is empty, an OpenWeatherMap icon URL is built from
        // the first comma-separated entry of weatherIcons, so the URL stays empty only if both
        // attributes are empty.
        String weatherUrl = device.getAttributeStr("condition_icon_url");
        if (TextUtils.isEmpty(weatherUrl)) {
            String weatherIcons = device.getAttributeStr("weatherIcons");
            if (TextUtils.notEmpty(weatherIcons)) {
                weatherUrl = "http://openweathermap.org/img/wn/" + weatherIcons.split(",")[0] + "@4x.png";
            }
        }

        String city = device.getAttributeStr("city");
        String condition = device.getAttributeStr("weather");

        // - temperature
        String currentTemp = DeviceThermostatView.getTemperatureText(device, "temperature");
        if (currentTemp != null) {
            // dim the image when there's a temperature shown over it
            layout.deviceImageView.setAlpha(0.2F);
        } else {
            layout.deviceImageView.setAlpha(1F);
        }

        // The wide tile hides the base image, name and status views because its own binding
        // carries the same information.
        boolean showLargeMode = (getColSpan() > 1);
        layout.deviceImageView.setVisibility(showLargeMode ? View.GONE : View.VISIBLE);
        layout.nameTextView.setVisibility(showLargeMode ? View.GONE : View.VISIBLE);
        layout.statusTextView.setVisibility(showLargeMode ? View.GONE : View.VISIBLE);
        // a text size of 7 hides the text
        if (showLargeMode) {
            if (showCityName) {
                customWideLayout.nowDayText.setText(city);
            }
            customWideLayout.nowTempText.setText(currentTemp);
            HubitatUtils.setTextColor(customWideLayout.nowTempText, textColor);

            customWideLayout.nowConditionText.setText(condition);
            customWideLayout.nowConditionText.setTextColor(textColor);
            int statusTextSize = DashboardConfig.getInstance().getStatusTextSize();
            // INVISIBLE keeps the condition line's space in the layout, whereas the name views use
            // GONE and give up their space.
            customWideLayout.nowConditionText.setVisibility((statusTextSize == 7) ? View.INVISIBLE : View.VISIBLE);
            customWideLayout.nowConditionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statusTextSize);

            // today's name
            String dayStr = getContext().getString(R.string.today);
            // Today uses an empty suffix, so it reads the unsuffixed attributes such as
            // forecastHigh; tomorrow and the day after use "1" and "2".
            setupDay(customWideLayout.todayLayout, dayStr, "", textColor);

            // tomorrow's name; suffix = 1
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            dayStr = sdf.format(tomorrow.getTime());
            setupDay(customWideLayout.tomorrowLayout, dayStr, "1", textColor);

            // next day's name; suffix = 2
            Calendar dayAfterTomorrow = Calendar.getInstance();
            dayAfterTomorrow.add(Calendar.DAY_OF_YEAR, 2);
            dayStr = sdf.format(dayAfterTomorrow.getTime());
            setupDay(customWideLayout.nextDayLayout, dayStr, "2", textColor);
        } else {
            layout.nameTextView.setText(city);
            int nameTextSize = DashboardConfig.getInstance().getNameTextSize();
            layout.nameTextView.setVisibility((nameTextSize == 7) ? View.GONE : View.VISIBLE);
            layout.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nameTextSize);

            layout.statusTextView.setText(condition);
            int statusTextSize = DashboardConfig.getInstance().getStatusTextSize();
            layout.statusTextView.setVisibility((statusTextSize == 7) ? View.INVISIBLE : View.VISIBLE);
            layout.statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statusTextSize);

            // The image shows only when an icon URL was found and background images are enabled.
            // Glide loads it into the view asynchronously.
            boolean showImages = ((TextUtils.notEmpty(weatherUrl) && DashboardConfig.getInstance().isShowBackgroundImages()));
            layout.deviceImageView.setVisibility(showImages ? View.VISIBLE : View.GONE);
            if (showImages) {
                Glide.with(this).load(weatherUrl).into(layout.deviceImageView);
                // make it more subtle
                layout.deviceImageView.setAlpha(0.2F);
            }

            // The configured text padding is in dp and is converted to pixels for the main text's
            // left and right margins.
            int margin = (int) UiUtils.dpToPx(getContext(), DashboardConfig.getInstance().getTextPadding());
            UiUtils.setMargins(customLayout.mainText, margin, 0, margin, 0);
            HubitatUtils.setTextColor(customLayout.mainText, textColor);
            customLayout.mainText.setText(currentTemp);
        }
    }

    // setup column for current day, tomorrow, next day
    private void setupDay(IncludeWeatherColumnBinding column, String dayStr, String suffix, int textColor) {
        //EG: condition_icon_url1, forecastHigh1
        String weatherUrl = device.getAttributeStr("condition_icon_url" + suffix);
        String high = DeviceThermostatView.getTemperatureText(device, "forecastHigh" + suffix, "forecastHigh+" + suffix);
        String low = DeviceThermostatView.getTemperatureText(device, "forecastLow" + suffix, "forecastLow+" + suffix);

        column.dayText.setText(dayStr);
        // The day label follows the name text size, and a size of 7 removes it from the layout.
        int nameTextSize = DashboardConfig.getInstance().getNameTextSize();
        column.dayText.setVisibility((nameTextSize == 7) ? View.GONE : View.VISIBLE);
        column.dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nameTextSize);
        column.highText.setText(high);
        column.highText.setTextColor(textColor);
        column.lowText.setText(low);
        column.lowText.setTextColor(textColor);
        Glide.with(this).load(weatherUrl).into(column.weatherImage);
    }

    private boolean showTextDropShadow = true;
    /**
     * The "EEE" pattern with Locale.US gives abbreviated English weekday names such as "Tue",
     * whatever the device locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.US);

    public void setShowCityName(boolean showCityName) {
        this.showCityName = showCityName;
    }
}
