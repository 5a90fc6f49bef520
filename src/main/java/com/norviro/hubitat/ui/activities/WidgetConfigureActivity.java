/*
 * Lets the user pick a device and display options for one home-screen widget, preview the result,
 * then save it. onCreate loads the stored prefs for the widget id, or starts a fresh set with
 * prompting on, and marks the result as canceled until createWidget succeeds. refreshUi rebuilds
 * the whole settings list and the preview from the in-memory prefs. Every setting listener edits
 * prefs and then calls refreshUi again, so nothing is persisted until the create button runs
 * createWidget. The refresh interval is one value shared by all widgets, held in milliseconds here
 * and shown in seconds.
 */
package com.norviro.hubitat.ui.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.ActivityWidgetConfigureBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.services.WidgetHelper;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.settings.SettingHeaderView;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetConfigureActivity extends BaseActivity {
    private static final Logger log = LoggerFactory.getLogger(WidgetConfigureActivity.class);

    private ActivityWidgetConfigureBinding layout;
    /**
     * In-memory copy of this widget's settings; edits reach storage only through createWidget.
     */
    private WidgetHelper.WidgetPrefs prefs;
    private int appWidgetId;
    /**
     * True when stored prefs already existed for this id; it selects the update rather than the
     * create button text.
     */
    private boolean isExistingWidget;
    /**
     * Global refresh interval in milliseconds, read once in onCreate and written back only by
     * createWidget.
     */
    private long refreshMs;

    public static Intent createIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = ActivityWidgetConfigureBinding.inflate(getLayoutInflater());
        setContentView(layout.getRoot());

        // check if we have an existing widget configuration
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
            // Prefs exist only for a widget configured before, so a non-null result marks a
            // reconfiguration.
            prefs = WidgetHelper.getWidgetPrefs(appWidgetId, false);
            if (prefs != null) {
                // existing widget
                isExistingWidget = true;
            }
        }
        // create new config ONLY if it doesn't exist!
        if (prefs == null) {
            // default to showing prompt to user on click
            prefs = new WidgetHelper.WidgetPrefs();
            prefs.prompt = true;
        }
        refreshMs = WidgetHelper.getWidgetRefresh();
        setupToolbar(layout.appBarLayout.toolbar);
        setTitle(R.string.configure_widget);

        int buttonTextId;
        if (isExistingWidget) {
            // update existing widget
            buttonTextId = R.string.update_widget;
        } else {
            // create new widget
            buttonTextId = R.string.create_widget;
        }
        layout.createWidgetButton.buttonText.setText(buttonTextId);
        layout.createWidgetButton.buttonLayout.setOnClickListener(v -> createWidget());

        // Starts as RESULT_CANCELED so that backing out reports cancellation to the widget host,
        // which then drops a newly added widget; createWidget overwrites it with RESULT_OK.
        setWidgetResult(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sanity check - a widget ID must have been passed in
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // When the intent had no extras the field keeps its default 0, which equals
            // INVALID_APPWIDGET_ID, so that case also ends here.
            log.debug("onResume: no app widgit ID!");
            finish();
        }
    }

    @Override
    protected void refreshUi() {
        // The list is cleared and rebuilt on each call, so settings callbacks can simply call
        // refreshUi to redraw both values and preview.
        layout.mainLayout.removeAllViews();
        // prefs.deviceId is null for a new widget; device is then null and the device row shows no
        // value.
        HubitatDevice device = HubitatManager.getInstance().getDeviceById(prefs.deviceId);
        DashboardConfig config = DashboardConfig.getInstance();

        // Computed once per refresh and used both to decide whether the text-size row appears and
        // to draw the preview.
        WidgetHelper.WidgetValues widgetValues = WidgetHelper.getWidgetValues(this, device, prefs);

        new SettingHeaderView()
                .labelId(R.string.configure_widget)
                .add(layout.mainLayout);

        String deviceName = device != null ? device.getName() : null;
        new SettingView()
                .labelId(R.string.select_device)
                .value(deviceName)
                .iconId(R.drawable.icon_widget)
                .listener(() -> DialogHelper.showDeviceSelectionDialog(getContext(), false,
                        new DialogHelper.DeviceSelectionListener() {
                            @Override
                            public boolean isDeviceSelected(HubitatDevice device) {
                                // No device is pre-marked in the dialog, not even the current one.
                                return false;
                            }

                            @Override
                            public void onDevicesSelected(List<HubitatDevice> devices) {
                                // Only the first returned device is used; an empty or null result
                                // leaves the selection unchanged.
                                if (devices != null && devices.size() > 0) {
                                    HubitatDevice newDevice = devices.get(0);
                                    prefs.deviceId = newDevice.id;
                                    // Picking a device also resets the custom display name to that
                                    // device's own name.
                                    prefs.deviceName = newDevice.getName();
                                    refreshUi();
                                }
                            }

                            @Override
                            public boolean shouldShowDevice(HubitatDevice device) {
                                // Physical devices are always offered; virtual ones only when
                                // their configured type is HSM, mode, image view or image capture.
                                if (device.isVirtualDevice()) {
                                    // only certain virtual types supported
                                    DeviceType deviceType = config.getDeviceType(device);
                                    switch (deviceType) {
                                        case TYPE_HSM:
                                        case TYPE_MODE:
                                        case TYPE_IMAGEVIEW:
                                        case TYPE_IMAGE_CAPTURE:
                                            return true;
                                        default:
                                            return false;
                                    }
                                }
                                return true;
                            }
                        }))
                .add(layout.mainLayout);

        new SettingToggleView()
                .labelId(R.string.prompt_to_toggle)
                .isEnabled(prefs.prompt)
                .iconId(R.drawable.icon_help)
                .toggleListener(isEnabled -> {
                    prefs.prompt = isEnabled;
                    refreshUi();
                })
                .add(layout.mainLayout);

        new SettingView()
                .labelId(R.string.device_name)
                .value(prefs.deviceName)
                .iconId(R.drawable.icon_rename)
                .listener(this::showDeviceNameDialog)
                .add(layout.mainLayout);

        String labelSize = HubitatUtils.getTextSize(this, prefs.labelSize);
        new SettingView()
                .labelId(R.string.label_size)
                .value(labelSize)
                .iconId(R.drawable.icon_text_size)
                .listener(this::showLabelSizeDialog)
                .add(layout.mainLayout);

        // The text-size row appears only when the widget values carry a text value for this
        // device.
        if (widgetValues.text != null) {
            String textSize = HubitatUtils.getTextSize(this, prefs.textSize);
            new SettingView()
                    .labelId(R.string.text_size)
                    .value(textSize)
                    .iconId(R.drawable.icon_text_size)
                    .listener(this::showTextSizeDialog)
                    .add(layout.mainLayout);
        }

        // ==================== GLOBAL WIDGET SETTINGS ===============
        new SettingHeaderView()
                .labelId(R.string.global_widget_settings)
                .add(layout.mainLayout);

        // For example, 300000 ms shows as 300 s; the listener converts back with a long multiply,
        // so large second counts do not overflow int.
        int refreshPeriod = (int) (refreshMs / 1000);
        DialogHelper.addRefreshRateSetting(getContext(), refreshPeriod,
                seconds -> refreshMs = seconds * 1000L)
                .add(layout.mainLayout);

        // isIgnoringBatteryOptimizations needs API 23, so older devices get no battery row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean ignoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(this.getPackageName());

            // The toggle shows the current system state; toggling hands off to DeviceUtils and
            // does not touch prefs.
            new SettingToggleView()
                    .labelId(R.string.ignore_battery_optimizations)
                    .isEnabled(ignoringBatteryOptimizations)
                    .iconId(R.drawable.icon_battery_level4)
                    .hintTextId(R.string.ignore_battery_optimizations_help)
                    .toggleListener(isIgnoring -> DeviceUtils.promptIgnoreBatteryOptimizations(this, isIgnoring))
                    .add(layout.mainLayout);
        }


        // ==================== PREVIEW ==================
        configureWidgetPreview(widgetValues);
    }

    private void showLabelSizeDialog() {
        // Sizes map to slider positions offset by 7: labelSize 12 starts the slider at 5, and
        // progress 5 maps back to 12.
        int minTextSize = 7;
        int start = prefs.labelSize - minTextSize;
        DialogHelper.showSliderDialog(this, R.string.display_options, R.string.label_size,
                HubitatUtils.getTextSize(this, prefs.labelSize),
                R.drawable.icon_size,
                start, 23,
                (isDone, progress) -> {
                    // Progress 0 gives size 7, which configureTextView treats as hidden, so the
                    // lowest setting removes the label.
                    int newSize = minTextSize + progress;
                    prefs.labelSize = newSize;
                    // Each slider move stores the size and rebuilds the screen, so the preview
                    // follows the slider live; the returned string is the slider's display text.
                    refreshUi();
                    return HubitatUtils.getTextSize(this, newSize);
                },
                isOk -> refreshUi());
    }

    private void showTextSizeDialog() {
        int minTextSize = 7;
        // Uses the same offset of 7 as the label slider, with 83 passed where the label slider
        // passes 23.
        int start = prefs.textSize - minTextSize;
        DialogHelper.showSliderDialog(this, R.string.display_options, R.string.text_size,
                HubitatUtils.getTextSize(this, prefs.textSize),
                R.drawable.icon_size,
                start, 83,
                (isDone, progress) -> {
                    int newSize = minTextSize + progress;
                    prefs.textSize = newSize;
                    // refresh UI to show the new text size
                    refreshUi();
                    return HubitatUtils.getTextSize(this, newSize);
                }, isOk -> refreshUi());
    }

    /**
     * configure the preview widget view (some widgets are different than others)
     */
    private void configureWidgetPreview(WidgetHelper.WidgetValues widgetValues) {
        // only show widget preview if we have a device
        layout.widgetWrapper.setVisibility(prefs.deviceId != null ? View.VISIBLE : View.GONE);
        // Without a device the preview wrapper is hidden and nothing below runs.
        if (prefs.deviceId == null) return;
        // don't render if the widget type is unknown
        if (widgetValues.type == null) return;

        // Image widgets use their own layout with only a label and an image; the other layout
        // shows label, value text and image.
        if (widgetValues.type == WidgetHelper.WidgetType.WIDGET_IMAGE) {
            configureTextView(layout.widgetImageLayout.nameTextView, widgetValues.label, prefs.labelSize);
            configureImageView(layout.widgetImageLayout.deviceImageView, widgetValues);
            layout.widgetLayout.getRoot().setVisibility(View.GONE);
            layout.widgetImageLayout.getRoot().setVisibility(View.VISIBLE);
        } else {
            layout.widgetLayout.getRoot().setVisibility(View.VISIBLE);
            layout.widgetImageLayout.getRoot().setVisibility(View.GONE);

            configureTextView(layout.widgetLayout.nameTextView, widgetValues.label, prefs.labelSize);
            // if we're showing text+image make image lighter so text would be more readable
            boolean valueVisible = configureTextView(layout.widgetLayout.deviceText, widgetValues.text, prefs.textSize);
            boolean imageVisible = configureImageView(layout.widgetLayout.deviceImageView, widgetValues);

            // The image stays fully opaque at 255 unless both value text and image are shown; then
            // it drops to 30 of 255 so the text stays readable over it.
            int alpha = 255;
            if (valueVisible && imageVisible) {
                alpha = 30;
            }
            layout.widgetLayout.deviceImageView.setAlpha(alpha);
        }
    }


    /**
     * configure image view, returns true if we were able to configure image, false otherwise
     */
    private boolean configureImageView(ImageView imageView, WidgetHelper.WidgetValues widgetValues) {
        RequestBuilder<Drawable> req = null;
        // A custom image URL wins over the built-in icon; an iconId of 0 means there is no icon.
        if (TextUtils.notEmpty(widgetValues.customImageUrl)) {
            req = Glide.with(this).load(widgetValues.customImageUrl);
        } else if (widgetValues.iconId != 0) {
            req = Glide.with(this).load(widgetValues.iconId);
        }

        if (req != null) {
            // Glide loads asynchronously, so true means a load was started, not that it succeeded.
            req.into(imageView);
            return true;
        }
        return false;
    }

    /**
     * configure text view, returns true if the view is shown
     */
    private boolean configureTextView(TextView textView, String text, int textSize) {
        // Size 7, the slider minimum, acts as "hidden": the text "On" at size 7 hides the view and
        // returns false.
        boolean visible = TextUtils.notEmpty(text) && textSize != 7;
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        return visible;
    }


    /**
     * prompt user for a new device name
     */
    private void showDeviceNameDialog() {
        new InputDialog(getContext())
                .titleId(R.string.device_name)
                .messageId(R.string.device_name_help)
                .defaultValue(prefs.deviceName)
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public void onSubmit(String value) {
                        // A null submission reverts the name to the device's own name when the
                        // device can still be found; otherwise the previous name stays.
                        if (value != null) {
                            prefs.deviceName = value;
                        } else if (prefs.deviceId != null) {
                            // revert to default
                            HubitatDevice device = HubitatManager.getInstance().getDeviceById(prefs.deviceId);
                            if (device != null)
                                prefs.deviceName = device.getName();
                        }
                        refreshUi();
                    }
                }).show();
    }

    // ====================================
    // WIDGET FUNCTIONS
    // ====================================

    /**
     * Set the widget result
     */
    private void setWidgetResult(boolean isWidgetCreated) {
        Intent data = new Intent();
        // The widget id goes back in the result, as the widget host expects from a configuration
        // activity.
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(isWidgetCreated ? RESULT_OK : RESULT_CANCELED, data);
    }


    /**
     * Create the widget, and schedule widget updates
     */
    private void createWidget() {
        // Refuses to save without a device or with a negative refresh interval, showing an error
        // snackbar instead.
        if (TextUtils.isEmpty(prefs.deviceId) || refreshMs < 0) {
            UiUtils.showSnackbar(this, R.string.invalid_values, true);
            return;
        }

        // save settings
        WidgetHelper.setWidgetPrefs(appWidgetId, prefs);

        // Prefs are stored before the view is built, since createDeviceView receives only the
        // widget id.
        WidgetHelper.setWidgetRefresh(refreshMs);

        RemoteViews views = WidgetHelper.createDeviceView(getContext(), appWidgetId);
        // tell the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
        // Pushes the first rendering right away rather than waiting for the scheduled update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // schedule widget updates
        WidgetHelper.scheduleUpdate(getContext());

        // The result must be OK before finish() so the host keeps the widget.
        setWidgetResult(true);
        finish();
    }
}
