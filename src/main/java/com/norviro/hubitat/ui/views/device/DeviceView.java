/*
 * Renders one dashboard tile for a hub device. setDevice reads the device's attributes and the
 * dashboard settings, picks an icon, colors and a slash-joined status line, and loads the icon
 * through Glide. dispatchDraw paints the rounded background, pressed tint and focus border around
 * the inflated child views. setDisplayMode must be called before setDevice, because both the tile
 * alpha and the refresh check read the display mode. While attached, the view listens on the event
 * bus, and every setDevice call schedules the next auto-refresh on a lazily created Handler. A due
 * refresh calls the overridable fetchData, stamps refresh times and a retry count on the device,
 * and posts an update event that comes back through setDevice.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubUpdateResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceViewBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.SquareRelativeLayout;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.ImageUtils;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tile view showing device icon, name, and status. Icon is determined by device type
 * and state.
 * <p>
 * State is drawn below the device name (on / off, level, temperature, humidity, power, etc).
 * <p>
 * A status icon is shown on devices that are updating, recently changed or low on battery
 */
public class DeviceView extends SquareRelativeLayout implements View.OnAttachStateChangeListener,
        View.OnFocusChangeListener {
    /**
     * Focus border width in dp. With the 2dp borderInset, the stroke is centred on the inset
     * rectangle, so its outer edge lands exactly on the tile edge (4dp wide, half of it 2dp).
     */
    public static final int FOCUSED_STROKE_WIDTH = 4;
    private static final Logger log = LoggerFactory.getLogger(DeviceView.class);
    /**
     * What-code of the refresh message, posted from isRefreshNeeded and consumed by handleMessage;
     * subclasses that add messages must use other codes.
     */
    protected static final int MESSAGE_REFRESH = 199;
    /**
     * bounds, boundsF and path are reused by every dispatchDraw call instead of being allocated
     * per frame. boundsF is rebuilt from the clip on each draw, so the focus inset applied to it
     * never accumulates.
     */
    private final Rect bounds = new Rect();
    protected RectF boundsF = new RectF();
    private final Path path = new Path();
    protected HubitatDevice device;
    protected LayoutDeviceViewBinding layout;
    // tile background
    protected Paint backgroundPaint;
    /**
     * Fill color from the dashboard config for the current on/off state; 0 means no background is
     * painted at all.
     */
    protected int backgroundColor;
    /**
     * Opacity 0–255 applied to the background paint; it uses the tile alpha setting on main
     * screens and is fully opaque in other display modes.
     */
    protected int alpha;
    // highlight used to show which item user is currently clicking
    private int pressedColor;
    // rounded corner
    protected float cornerRadius;
    // Highlight color used when an item is focused
    private Paint focusedPaint;
    private int focusedColor;
    /**
     * Distance in pixels that the focus rectangle is pulled in from the padded tile bounds.
     */
    private float borderInset;
    /**
     * Created on the first date-time render and then kept for the life of the view, like
     * sdfDateTitle below.
     */
    private SimpleDateFormat sdfDate;
    private SimpleDateFormat sdfDateTitle;
    protected DisplayMode displayMode;
    // callback for various events
    protected DeviceListener listener;
    /**
     * Read from the copyDeviceId attribute; update events for a device with this id also re-render
     * the tile.
     */
    protected String deviceCopyId;
    // SETTINGS
    protected DeviceType deviceType;
    /**
     * When true, the icon view is hidden no matter which icon setDevice resolved.
     */
    protected boolean hideIcon;
    /**
     * Color that replaces filterColor in the loaded icon. A value of 0 skips recoloring, and
     * several device types force it to 0 to keep their own artwork colors.
     */
    protected int iconColor;
    protected String customImageUrl;
    /**
     * Created only on demand by getOrCreateHandler, so tiles outside the main screens normally
     * never get one and never auto-refresh.
     */
    private Handler handler;
    /**
     * A non-zero value overrides the computed background in dispatchDraw and is drawn without the
     * tile alpha.
     */
    private int testBackgroundColor;
    /**
     * A non-null value replaces the config icon color on the next setDevice.
     */
    private Integer testIconColor;
    /**
     * Tri-state on/off override: null uses the device's real state.
     */
    protected Boolean isTestModeFixedOn;
    /**
     * On/off state from the last setDevice call, after the test override has been applied.
     */
    protected boolean isDeviceOn;

    /**
     * Every constructor runs the same init, so the binding, paints and listeners exist whichever
     * constructor the layout inflater uses.
     */
    public DeviceView(Context context) {
        super(context);

        init();
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * used to show a specific background color in the device (device copy)
     */
    public void setTestBackgroundColor(int testBackgroundColor) {
        this.testBackgroundColor = testBackgroundColor;
        invalidate();
    }

    /**
     * used to show a specific icon color in the device (device copy)
     */
    public void setTestIconColor(Integer testIconColor) {
        // A device must already be set, because setDevice reads its attributes straight away.
        this.testIconColor = testIconColor;

        // recompute icon
        setDevice(device);
    }

    /**
     * Inflates the binding attached to this view, caches the colors and paints, and wires the
     * listeners. The click lambdas read the device field when the click happens, so they report
     * whatever device the last setDevice installed.
     */
    protected void init() {
        // setup layout binding
        layout = LayoutDeviceViewBinding.inflate(LayoutInflater.from(getContext()), this, true);

        pressedColor = getColor(R.color.itemPressed);
        focusedColor = getColor(R.color.itemFocused);

        // Default radius, used until setDevice replaces it with the configured corner radius.
        cornerRadius = dpToPx(5);

        // background fill and focused border
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        focusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusedPaint.setStyle(Paint.Style.STROKE);
        focusedPaint.setStrokeWidth(dpToPx(FOCUSED_STROKE_WIDTH));
        borderInset = dpToPx(2);

        // handle click/long click events
        setOnClickListener(view -> {
            if (listener != null) {
                listener.handleDeviceClicked(device);
            }
        });
        setOnLongClickListener(view -> {
            if (listener != null) {
                listener.handleDeviceLongClicked(device);
            }
            // Returning true consumes the long press, so a normal click is not also delivered when
            // the finger lifts.
            return true;
        });
        // Focusable so that key navigation can move between tiles; each gain of focus is reported
        // through onFocusChange.
        setFocusable(true);

        // Attach and detach callbacks drive event-bus registration and the refresh timer.
        addOnAttachStateChangeListener(this);
        setOnFocusChangeListener(this);
    }

    /**
     * Detaches the binding's root view when there is one, and always returns null typed to
     * whatever the caller assigns.
     */
    protected <T> T removeViewIfNecessary(ViewBinding view) {
        if (view != null) {
            removeView(view.getRoot());
        }
        return null;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // register for events
        EventBusHelper.register(this);
        // Detach dropped any pending refresh message, so reattaching restarts the timer from the
        // lastRefresh time stored on the device.
        if (device != null) {
            // start listening for refresh events
            isRefreshNeeded(true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // After this, update events no longer reach a tile that has left the window.
        EventBusHelper.unregister(this);
        // The handler is null when it was never created. A null token passed to
        // removeCallbacksAndMessages matches every pending callback and message.
        if (handler != null) {
            // make sure all pending messages are cleared
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // don't dispatch pressed events for empty devices...
        if (deviceType != DeviceType.TYPE_EMPTY) {
            super.dispatchSetPressed(pressed);
            invalidate();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is posted; losing focus sends nothing.
        if (hasFocus) {
            // notify dashboard view
            EventBusHelper.post(new DeviceEvents.FocusedChangedEvent(this));
        }
    }

    /**
     * Rebuilds the whole tile in order: type and on/off state, a per-type switch adjusting icon,
     * colors, name and status, the shared extras, icon layout and Glide load, status badges, and
     * finally the refresh schedule. It runs again on every matching update event, so each step
     * sets views both ways (visible/gone, rules added/removed) rather than only switching things
     * on.
     */
    public void setDevice(HubitatDevice device) {
        this.device = device;
        deviceCopyId = device.getAttributeStr("copyDeviceId");
        DashboardConfig appConfig = DashboardConfig.getInstance();

        // icon rounding and device type
        cornerRadius = dpToPx(appConfig.getItemCornerRadius());
        deviceType = appConfig.getDeviceType(device);

        String name = device.getName();
        isDeviceOn = device.isDeviceOn(deviceType);
        // The test override replaces the real state and, further down, also suppresses the
        // presence text.
        if (isTestModeFixedOn != null) isDeviceOn = isTestModeFixedOn;

        // Icon and status default to the type's on or off resources; cases below may replace them,
        // and 0 means none.
        int iconId = isDeviceOn ? deviceType.iconOnId : deviceType.iconOffId;
        int statusId = isDeviceOn ? deviceType.statusOnId : deviceType.statusOffId;

        backgroundColor = appConfig.getDeviceBackgroundColor(device, isDeviceOn);
        iconColor = appConfig.getDeviceIconColor(device, isDeviceOn);
        // displayMode must already be set here; non-main screens always draw the tile fully
        // opaque.
        alpha = displayMode.isMainScreen() ? appConfig.getTileAlpha() : 255;
        // Applied before the type switch, so types that reset iconColor to 0 below still render
        // uncolored in test mode.
        if (testIconColor != null) {
            iconColor = testIconColor;
        }

        customImageUrl = appConfig.getDeviceCustomIcon(device, isDeviceOn);

        // status: show multiple states if needed
        StringBuilder status = new StringBuilder();

        // first want to show when it's on..
        if (statusId != 0) {
            status.append(getContext().getString(statusId));
        }

        // default to showing device state
        Drawable iconDrawable = null;
        Integer level;
        Float batteryLevel;

        // extra attributes appended to the status
        boolean showPresence = true;
        boolean showTemp = true;
        boolean showHumidity = true;
        boolean showPower = true;
        boolean showBattery = true;

        boolean isLowBattery = false;

        // color in the icon which gets replaced by the icon color
        int filterColor = Color.WHITE;
        switch (deviceType) {
            case TYPE_LIGHT:
            case TYPE_SWITCH:
            case TYPE_LIGHT_DIMMABLE_COLOR:
            case TYPE_LIGHT_DIMMABLE: {
                // The colorable variant is used only when a color is configured, no custom image
                // overrides the icon and the device is on; off devices keep the type's off icon.
                if (iconColor != 0 && TextUtils.isEmpty(customImageUrl) && isDeviceOn) {
                    // colorable icon variant
                    if (deviceType == DeviceType.TYPE_SWITCH) {
                        iconId = R.drawable.device_switch_on_color;
                    } else {
                        iconId = R.drawable.device_light_color;
                    }
                    filterColor = Color.BLACK;
                }
                Integer levelPct = device.getAttributeInt("level");
                if (levelPct != null) {
                    addStatus(status, levelPct + "%");
                }
                break;
            }
            case TYPE_FAN: {
                String switchState = device.getAttributeStr("switch");
                boolean isSwitchOn = TextUtils.equalsIgnoreCase(switchState, "on");
                // With fan control, the switch attribute drives the light half of the icon and the
                // speed attribute drives the fan half, giving four combinations. For example,
                // switch "on" with speed "off" picks the fan-off, light-on icon.
                if (device.hasCapability("FanControl")) {
                    // fan speed text
                    String fanSpeedText = device.getAttributeStr("speed");
                    if (TextUtils.notEmpty(fanSpeedText)) {
                        addStatus(status, fanSpeedText);
                    }
                    boolean isFanOn = !TextUtils.equalsIgnoreCase(fanSpeedText, "off");
                    if (isSwitchOn && isFanOn) {
                        iconId = R.drawable.device_fan_on_light_on;
                    } else if (isSwitchOn) {
                        iconId = R.drawable.device_fan_off_light_on;
                    } else if (isFanOn) {
                        iconId = R.drawable.device_fan_on_light_off;
                    } else {
                        iconId = R.drawable.device_fan_off_light_off;
                    }
                    // add level %
                    level = device.getAttributeInt("level");
                    if (level != null) {
                        addStatus(status, level + "%");
                    }
                } else {
                    // Without fan control, the switch alone decides the fan icon, the light is
                    // always drawn off, and the status is plain on/off text.
                    iconId = isSwitchOn ? R.drawable.device_fan_on_light_off : R.drawable.device_fan_off_light_off;
                    // fan with no light
                    addStatus(status, isSwitchOn ? R.string.on : R.string.off);
                }
                break;
            }
            case TYPE_THEROMOSTAT: {
                // Temperature is hidden for thermostats and re-enabled only in heat or cool mode
                // below.
                showTemp = false;
                // operating state is more interesting than mode
                String thermostatOperatingState = device.getAttributeStr("thermostatOperatingState");
                if (TextUtils.notEmpty(thermostatOperatingState)) {
                    // only show if there's a state that's better than "idle" (which is same as HEAT/COOL off)
                    if (!TextUtils.equals(thermostatOperatingState, "idle")) {
                        addStatus(status, thermostatOperatingState);
                    }
                }
                // if HEAT/COOL is on, show current temp when it differs from the setpoint
                DeviceThermostatView.ThermostatMode thermostatMode = DeviceThermostatView.getThermostatMode(device);
                switch (thermostatMode) {
                    case MODE_COOL:
                    case MODE_HEAT: {
                        String currentTemp, setpoint;
                        currentTemp = DeviceThermostatView.getTemperatureText(device, "temperature");
                        switch (thermostatMode) {
                            case MODE_COOL:
                                setpoint = DeviceThermostatView.getTemperatureText(device, "coolingSetpoint");
                                break;
                            case MODE_HEAT:
                            default: {
                                setpoint = DeviceThermostatView.getTemperatureText(device, "heatingSetpoint");
                                break;
                            }
                        }
                        // Compares the formatted texts, not numbers. A current reading of 68
                        // against a heat setpoint of 70 gives different strings, so the
                        // temperature is appended; equal texts leave it hidden.
                        if (!TextUtils.equals(currentTemp, setpoint)) {
                            showTemp = true;
                        }
                        break;
                    }
                }
                break;
            }
            case TYPE_WEATHER:
                showTemp = false;
                break;
            case TYPE_BUTTON:
            // Buttons and multi-sensors keep only the power extra.
            case TYPE_MULTI_SENSOR:
                // show power only
                showPresence = false;
                showTemp = false;
                showHumidity = false;
                showBattery = false;
                break;
            case TYPE_HUMIDITY_SENSOR:
                showHumidity = false;
                break;
            case TYPE_TEMP_SENSOR:
                showTemp = false;
                break;
            case TYPE_BATTERY:
                showBattery = false;
                break;
            case TYPE_WINDOWSHADE: {
                showPower = false;
                String windowShadeText = device.getAttributeStr("windowShade");
                int windowShadeIconId;
                // Open and closed use the attribute text. Any other state gets the mixed icon, and
                // its status prefers "closing"/"opening", then the position percentage, then the
                // raw text; for example, an unrecognized state with position 40 shows "40%".
                if (TextUtils.equalsIgnoreCase(windowShadeText, "open")) {
                    addStatus(status, windowShadeText);
                    windowShadeIconId = R.drawable.device_shade_open;
                } else if (TextUtils.equalsIgnoreCase(windowShadeText, "closed")) {
                    addStatus(status, windowShadeText);
                    windowShadeIconId = R.drawable.device_shade_closed;
                } else {
                    windowShadeIconId = R.drawable.device_shade_mixed;
                    if (TextUtils.equalsIgnoreCaseAny(windowShadeText, "closing", "opening")) {
                        addStatus(status, windowShadeText);
                    } else {
                        Integer position = device.getAttributeInt("position");
                        if (position != null) {
                            addStatus(status, position + "%");
                        } else {
                            addStatus(status, windowShadeText);
                        }
                    }
                }
                // The resolved shade icon always replaces the type's generic on/off icon.
                iconDrawable = null;
                iconId = windowShadeIconId;
                break;
            }
            case TYPE_APPURL: {
                // icon: depends on URL
                iconColor = 0;
                String urlString = device.getAttributeStr("url");
                if (TextUtils.startsWithAny(urlString, true, "http")) {
                    // not customizable
                    iconId = R.drawable.device_browser;
                } else if (TextUtils.startsWithAny(urlString, true, "file")) {
                    // not customizable
                    iconId = R.drawable.device_shortcut;
                } else {
                    // this is treated like an app shortcut for PACKAGE#FQDN
                    String[] splits = urlString.split("#");
                    if (splits.length >= 2) {
                        try {
                            iconDrawable = getContext().getPackageManager().getActivityIcon(
                                    new ComponentName(splits[0], splits[1]));
                            iconId = 0;
                            break;
                        } catch (PackageManager.NameNotFoundException e) {
                            log.debug("setDevice: bad url:{}, {}", urlString, e.getMessage());
                        }
                    }
                    // customizable
                    iconId = R.drawable.device_generic;
                }
                break;
            }
            case TYPE_SECTION: {
                // custom "Section" header
                name = null;

                // no fancy rounding
                cornerRadius = 0;

                iconDrawable = null;
                break;
            }
            case TYPE_DATETIME: {
                // custom "Time & Date" device

                // "hd-dateOffset" attribute represents any "offsets" (in hours)
                Date date;
                Calendar cal = Calendar.getInstance();
                // The offset is in hours. For example, an offset of -5 at 03:00 shows the previous
                // day's weekday and date.
                int dateOffset = device.getAttributeInt("hd-dateOffset", 0);
                cal.add(Calendar.HOUR_OF_DAY, dateOffset);
                date = cal.getTime();
                // day of week
                if (sdfDate == null) {
                    // getBestDateTimePattern localizes the skeleton, so field order and wording
                    // follow the default locale.
                    String skeleton = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE");
                    sdfDate = new SimpleDateFormat(skeleton, Locale.getDefault());
                }
                addStatus(status, sdfDate.format(date));
                // A user-set customName stays in the name view; otherwise the tile name becomes
                // the (offset) date.
                if (!device.hasAttribute("customName")) {
                    // show today's date as name (unless user renamed)
                    if (sdfDateTitle == null) {
                        String skeleton = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMM dd");
                        sdfDateTitle = new SimpleDateFormat(skeleton, Locale.getDefault());
                    }
                    name = sdfDateTitle.format(date);
                }
                break;
            }
            case TYPE_UPDATE_AVAILABLE: {
                // The update details are stored as a JSON string; the version is shown only when
                // the parse returns an object.
                HubUpdateResponse updateDetails = GsonHelper.fromJson(device.getAttributeStr("updateDetails"), HubUpdateResponse.class);
                if (updateDetails != null) {
                    addStatus(status, updateDetails.version);
                }
                break;
            }
            case TYPE_KEYPAD: {
                String securityKeypad = device.getAttributeStr("securityKeypad");
                // addStatus ignores empty text, so a missing attribute adds nothing to the status.
                addStatus(status, securityKeypad);
                break;
            }
            case TYPE_MOON_PHASE: {
                showTemp = false;
                String moonPhaseStr = device.getAttributeStr("moonPhase");
                addStatus(status, moonPhaseStr);
                String imageUrl = device.getAttributeStr("moonPhaseImg");
                // The URL extracted from the attribute text becomes the custom image. Writing
                // FILL_CROP onto the device makes the crop logic below fill the whole tile with
                // it.
                customImageUrl = UiUtils.getUrlInText(imageUrl);
                if (TextUtils.notEmpty(customImageUrl)) {
                    device.setAttribute("customIconCrop", DialogHelper.CustomIconOption.FILL_CROP.name());
                }
                break;
            }
            case TYPE_HSM: {
                // show a message and HSM icon
                iconColor = 0;
                // The helper supplies both the status text and the icon; when it returns null, the
                // type's defaults remain.
                HubitatUtils.TextIconCombo message = HubitatUtils.getHsmStatus(device, getContext());
                if (message != null) {
                    addStatus(status, message.text);
                    iconId = message.iconId;
                }
                break;
            }
            case TYPE_ALARM: {
                iconColor = 0;
                String alarmState = device.getAttributeStr("alarm");
                // The alarm attribute falls back to the system attribute when empty.
                if (TextUtils.isEmpty(alarmState)) {
                    alarmState = device.getAttributeStr("system");
                }
                // Switching on a null String throws a NullPointerException, so null is mapped to
                // "". An empty state then adds no status, and unrecognized states keep their raw
                // text and the type's icon.
                if (alarmState == null) alarmState = "";
                switch (alarmState) {
                    case "off":
                        iconId = R.drawable.device_alarm_off;
                        break;
                    case "strobe":
                    case "both":
                    case "siren":
                        iconId = R.drawable.device_alarm_on;
                        break;
                    case "armingHome":
                    case "armingStayInstant":
                    case "armingStayDelay":
                        iconId = R.drawable.device_hsm_armed_home;
                        alarmState = getContext().getString(R.string.armingHome);
                        break;
                    case "armedHome":
                    case "armedStay":
                    case "armedStayInstant":
                        iconId = R.drawable.device_hsm_armed_home;
                        alarmState = getContext().getString(R.string.armedHome);
                        break;
                    case "armingAway":
                        iconId = R.drawable.device_hsm_armed_away;
                        alarmState = getContext().getString(R.string.armingAway);
                        break;
                    case "armedAway":
                        iconId = R.drawable.device_hsm_armed_away;
                        alarmState = getContext().getString(R.string.armedAway);
                        break;
                    case "armedNight":
                        iconId = R.drawable.device_hsm_armed_night;
                        alarmState = getContext().getString(R.string.armedNight);
                        break;
                    case "allDisarmed":
                    case "disarmed":
                        iconId = R.drawable.device_hsm_disarmed;
                        alarmState = getContext().getString(R.string.disarmed);
                        break;
                }
                addStatus(status, alarmState);
                break;
            }
            case TYPE_SPEAKER: {
                // show volume
                Integer volume = device.getAttributeInt("volume");
                if (volume != null) {
                    // A volume of 0 or less is reported as muted.
                    if (volume > 0) {
                        addStatus(status, "Volume: " + volume);
                    } else {
                        addStatus(status, "Muted");
                    }
                }
                break;
            }
            case TYPE_BLINK_API:
            case TYPE_BLINK_CAMERA: {
                String armed = device.getAttributeStr("Armed");
                String motionEnabled = device.getAttributeStr("Motion Detection Enabled");
                // The tile shows armed only when both attributes equal "true"; for example, armed
                // with motion detection off shows disarmed with the plain camera icon.
                boolean isArmed = TextUtils.equalsIgnoreCase(armed, "true");
                boolean isMotionEnabled = TextUtils.equalsIgnoreCase(motionEnabled, "true");
                int textId;
                if (isArmed && isMotionEnabled) {
                    textId = R.string.armed;
                    iconId = R.drawable.device_camera_armed;
                } else {
                    textId = R.string.disarmed;
                    iconId = R.drawable.device_camera;
                }
                addStatus(status, textId);
                break;
            }
            case TYPE_MOBILE_DEVICE: {
                // only show last notification text
                String notificationText = device.getAttributeStr("notificationText");
                addStatus(status, notificationText);
                break;
            }
            case TYPE_GARAGE: {
                String doorState = device.getAttributeStr("door");
                String doorText;
                // A door that is opening or closing takes priority; otherwise the on/off state
                // decides between the open and closed icons.
                if (TextUtils.equalsIgnoreCase(doorState, "opening")) {
                    iconId = R.drawable.device_garage_opening;
                    doorText = "opening";
                } else if (TextUtils.equalsIgnoreCase(doorState, "closing")) {
                    iconId = R.drawable.device_garage_closing;
                    doorText = "closing";
                } else if (isDeviceOn) {
                    iconId = R.drawable.device_garage_open;
                    doorText = "open";
                } else {
                    iconId = R.drawable.device_garage_closed;
                    doorText = "closed";
                }
                addStatus(status, doorText);
                break;
            }
            case TYPE_PRESENCE_SENSOR: {
                // presence is already the device state
                showPresence = false;
                break;
            }
            case TYPE_ACCELERATION: {
                // show the latest acceleration: active / inactive
                String text = device.getAttributeStr("acceleration");
                addStatus(status, text);
                break;
            }
            case TYPE_POWER_METER: {
                // show the on/off state
                String text = device.getAttributeStr("switch");
                addStatus(status, text);
                break;
            }
            case TYPE_EMPTY: {
                // On the dashboard an empty slot is blank; in other modes it shows the type's
                // label on the generic background so it can still be found and edited.
                if (displayMode == DisplayMode.MODE_DASHBOARD) {
                    iconColor = 0;
                    name = null;
                    iconDrawable = null;
                    iconId = 0;
                } else {
                    name = getString(deviceType.textId);
                    backgroundColor = getColor(R.color.background_generic);
                }
                break;
            }
            case TYPE_HTML:
                // no icon for HTML
                iconId = 0;
                showTemp = false;
                break;
            case TYPE_IMAGE_CAPTURE:
            case TYPE_IMAGEVIEW: {
                // no icon for custom image
                iconId = 0;
                break;
            }
            case TYPE_EXIT_FOLDER: {
                addStatus(status, getContext().getString(R.string.exit_folder_view));
                break;
            }
            case TYPE_BATTERY_MONITOR: {
                // monitor selected devices for low batteries
                List<String> excludeList = GsonHelper.stringToList(device.getAttributeStr("batteryMonitorExclude"), String.class);
                List<HubitatDevice> deviceList = HubitatManager.getInstance().getDeviceList();
                int numDevices = 0;

                // find the lowest battery value
                Float minValue = null;
                for (HubitatDevice hd : deviceList) {
                    // ignore virtual devices
                    if (hd.isVirtualDevice()) continue;
                    // skip any excluded devices
                    if (excludeList.contains(hd.id)) continue;
                    Float curValue = HubitatUtils.getBatteryLevel(hd);
                    if (curValue != null) {
                        numDevices++;
                        // lowest is the value that's less than MIN value (or first valid value)
                        if (minValue == null || (curValue < minValue)) {
                            minValue = curValue;
                        }
                    }
                }
                // show battery icon based on minimum battery level
                iconId = HubitatUtils.getBatteryLevelIcon(minValue);
                addStatus(status, getString(R.string.num_devices, numDevices));
                break;
            }
            default:
                break;
        }

        // A null name, from section and empty tiles, clears the text.
        layout.nameTextView.setText(name);
        int textSize = appConfig.getNameTextSize();
        // text size setting 7 hides the name
        layout.nameTextView.setVisibility(textSize == 7 ? View.GONE : View.VISIBLE);
        layout.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // add any "extra" attributes
        if (showPresence && device.hasCapability("PresenceSensor") && isTestModeFixedOn == null) {
            String presence = device.getAttributeStr("presence");
            if (TextUtils.notEmpty(presence)) {
                addStatus(status, presence);
            }
        }
        if (showTemp) {
            String temperature = DeviceThermostatView.getTemperatureText(device, "temperature");
            if (temperature != null) {
                addStatus(status, temperature);
            }
        }
        if (showHumidity) {
            Float humidityPct = device.getAttributeFloat("humidity");
            if (humidityPct != null) {
                addStatus(status, Utils.roundFloatToString(humidityPct) + "%");
            }
        }
        if (showPower) {
            // show power usage?
            Float powerUsage = device.getAttributeFloat("power");
            // Only positive readings are shown; for example, 12.5 becomes "12.5W", while 0 or a
            // missing value adds nothing.
            if (powerUsage != null && powerUsage > 0) {
                addStatus(status, powerUsage + "W");
            }
        }
        if (showBattery) {
            // low battery check
            batteryLevel = HubitatUtils.getBatteryLevel(device);
            if (batteryLevel != null) {
                // A level of 29 counts as low and 30 does not. The badge icon is prepared here but
                // shown only if no higher-priority badge applies below.
                isLowBattery = batteryLevel <= 29;
                if (isLowBattery) {
                    int batteryLevelIcon = HubitatUtils.getBatteryLevelIcon(batteryLevel);
                    layout.lowBatteryImageView.setImageResource(batteryLevelIcon);
                }
            }
        }

        layout.statusTextView.setText(status);
        int statusTextSize = appConfig.getStatusTextSize();
        // text size setting 7 hides the status
        layout.statusTextView.setVisibility(statusTextSize == 7 ? View.INVISIBLE : View.VISIBLE);
        layout.statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statusTextSize);

        // icon is placed between name and bottom view; 0 lets it fill the whole tile
        int prevIconBottomRule = RelativeLayout.ABOVE;
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        int iconPadding = appConfig.getIconPadding();
        // Crop options apply only to custom images; built-in icons always fit-center with the
        // configured padding.
        if (!TextUtils.isEmpty(customImageUrl)) {
            String cropValue = device.getAttributeStr("customIconCrop");
            DialogHelper.CustomIconOption customIconOption = DialogHelper.CustomIconOption.fromString(cropValue);

            // see if we should use default crop instead of no crop
            if (cropValue == null && ImageUtils.isNonTransparentImage(customImageUrl)) {
                customIconOption = DialogHelper.CustomIconOption.DEFAULT_CROP;
            }

            // Both FILL options drop the padding and the layout rules so the image covers the
            // whole tile. DEFAULT_CROP crops but keeps the icon between the name and the bottom
            // row.
            switch (customIconOption) {
                case FILL_CROP:
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    iconPadding = 0;
                    prevIconBottomRule = 0;
                    break;
                case DEFAULT_CROP:
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    break;
                case FILL_NO_CROP:
                    iconPadding = 0;
                    prevIconBottomRule = 0;
                    break;
            }
        }

        // update icon scaling and padding
        layout.deviceImageView.setScaleType(scaleType);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.deviceImageView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = layoutParams.bottomMargin = (int) UiUtils.dpToPx(getContext(), iconPadding);

            // Rules change only when the current state differs, so repeated renders of the same
            // tile leave the layout params untouched.
            int[] rules = layoutParams.getRules();
            if (prevIconBottomRule != 0 && rules[RelativeLayout.ABOVE] == 0) {
                // put ICON *above* bottom view
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomLayout);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.nameTextView);
            } else if (prevIconBottomRule == 0 && rules[RelativeLayout.ABOVE] != 0) {
                // let the icon fill the tile - remove rules
                layoutParams.removeRule(RelativeLayout.ABOVE);
                layoutParams.removeRule(RelativeLayout.BELOW);
            }
        }

        // NOTE: this may not be very efficient - is getting called way too often (every refresh of every device)
        boolean showIcon = !hideIcon && (TextUtils.notEmpty(customImageUrl) || iconId != 0 || iconDrawable != null);
        layout.deviceImageView.setVisibility(showIcon ? View.VISIBLE : View.GONE);

        if (showIcon) {
            RequestBuilder<Drawable> glideRequest = null;
            // Load priority is custom URL, then resource id, then drawable; a failed custom URL
            // falls back to the resource icon when one exists.
            if (TextUtils.notEmpty(customImageUrl)) {
                glideRequest = Glide.with(this)
                        .load(customImageUrl);
                if (iconId != 0) {
                    // in case we have a custom url that fails - use default icon
                    glideRequest = glideRequest.error(iconId);
                }
            } else if (iconId != 0) {
                glideRequest = Glide.with(this).load(iconId);
            } else if (iconDrawable != null) {
                glideRequest = Glide.with(this).load(iconDrawable);
            }
            // change color of image?
            if (glideRequest != null) {
                // With iconColor 0 the image is loaded untouched, so the colors of real app icons
                // and custom images are preserved.
                if (iconColor != 0) {
                    glideRequest
                            .transform(new ReplaceColorTransformation(filterColor, iconColor))
                            .into(layout.deviceImageView);
                } else {
                    glideRequest
                            .into(layout.deviceImageView);
                }
            }
        }

        // At most one badge is visible, in priority order: updating, then recently changed, then
        // low battery.
        boolean showUpdating = device.isUpdating();
        boolean showRecent = !showUpdating && device.isRecentlyChanged;
        boolean showLowBattery = !showUpdating && !showRecent && isLowBattery;

        layout.updatingProgressBar.setVisibility(showUpdating ? View.VISIBLE : View.GONE);
        layout.recentImageView.setVisibility(showRecent ? View.VISIBLE : View.GONE);
        layout.lowBatteryImageView.setVisibility(showLowBattery ? View.VISIBLE : View.GONE);
        if (showLowBattery) {
            // Reloads the icon for the current battery level.
            layout.lowBatteryImageView.setImageResource(HubitatUtils.getBatteryLevelIcon(HubitatUtils.getBatteryLevel(device)));
        }

        // Needed because icon rules, margins and visibilities may have changed.
        requestLayout();

        // check to see if we need to auto-refresh this device (if that option is enabled)
        isRefreshNeeded(true);
    }

    protected void addStatus(StringBuilder status, int statusTextId) {
        // A resource id of 0, meaning none, adds nothing.
        if (statusTextId == 0) return;
        String statusText = getContext().getString(statusTextId);
        addStatus(status, statusText);
    }

    protected void addStatus(StringBuilder status, String statusText) {
        addStatus(status, statusText, " / ");
    }

    protected void addStatus(StringBuilder status, String statusText, String delimiter) {
        // Empty text is skipped, and the delimiter is written only between two parts, never
        // leading.
        if (TextUtils.isEmpty(statusText)) return;
        if (status.length() > 0) {
            status.append(delimiter);
        }
        status.append(statusText);
    }

    /**
     * Adds rows only for window-shade and camera types; other types add nothing. Each row
     * dismisses the current dialog before opening its follow-up, and the shade dialog's callback
     * reopens the device options.
     */
    public void addDisplayOptions(AlertDialog dialog, ViewGroup viewGroup, AppDialog.AppDialogListener appDialogListener) {
        Context context = getContext();

        // add options related to displaying this device
        switch (deviceType) {
            case TYPE_WINDOWSHADE:
                new SettingView()
                        .labelId(R.string.shade_options)
                        .iconId(R.drawable.device_shade_mixed)
                        .listener(() -> {
                            dialog.dismiss();
                            DialogHelper.showWindowShadeDialog(context, device, status -> {
                                DialogHelper.showDeviceOptions(context, device, appDialogListener);
                            });
                        })
                        .add(viewGroup);
                break;
            case TYPE_BLINK_API:
            case TYPE_BLINK_CAMERA: {
                // show arm/disarm option
                String armed = device.getAttributeStr("Armed");
                boolean isArmed = TextUtils.equalsIgnoreCase(armed, "true");
                new SettingToggleView()
                        .labelId(R.string.arm_system)
                        .isEnabled(isArmed)
                        .iconId(R.drawable.icon_command)
                        .toggleListener(isEnabled -> {
                            // The command is sent as soon as the toggle flips, with the Armed
                            // attribute set to match the new state.
                            HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                            hubCommand.command = isEnabled ? "ArmSystem" : "DisarmSystem";
                            hubCommand.addAttribute("Armed", isEnabled ? "true" : "false");
                            HubitatUtils.sendDeviceCommand(context, device, hubCommand, null);
                        })
                        .add(viewGroup);

                // not all cameras will have motion detection
                String md = device.getAttributeStr("Motion Detection Enabled");
                // The motion-detection row appears only when the device reports that attribute.
                if (TextUtils.notEmpty(md)) {
                    boolean motionDetection = TextUtils.equalsIgnoreCase(md, "true");
                    new SettingToggleView()
                            .labelId(R.string.motion_detection)
                            .isEnabled(motionDetection)
                            .iconId(R.drawable.icon_command)
                            .toggleListener(isEnabled -> {
                                HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                                hubCommand.command = isEnabled ? "EnableMotionDetection" : "DisableMotionDetection";
                                hubCommand.addAttribute("Motion Detection Enabled", isEnabled ? "true" : "false");
                                HubitatUtils.sendDeviceCommand(context, device, hubCommand, null);
                            })
                            .add(viewGroup);
                }
                new SettingView()
                        .labelId(R.string.open_blink_app)
                        .iconId(R.drawable.icon_command)
                        .listener(() -> {
                            dialog.dismiss();
                            // pop open blink app
                            try {
                                // A launcher intent with an explicit component opens the camera
                                // vendor's app. NEW_TASK lets the launch work from any Context,
                                // and failures such as the app not being installed are only
                                // logged.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setComponent(new ComponentName("com.immediasemi.android.blink", "com.immediasemi.blink.activities.MainActivity"));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                log.error("showDeviceOptions: Exception: {}", e.getMessage());
                            }
                        })
                        .add(viewGroup);
                break;
            }
        }
    }

    /**
     * Adds rows only for app-shortcut and update-available types; each dismisses this dialog and
     * reopens the edit dialog afterwards.
     */
    public void addEditOptions(AlertDialog dialog, ViewGroup viewGroup, AppDialog.AppDialogListener appDialogListener) {
        Context context = getContext();
        // add options related to editing this device
        switch (deviceType) {
            case TYPE_APPURL:
                String urlString = device.getAttributeStr("url");
                new SettingView()
                        .labelId(R.string.new_shortcut)
                        .value(urlString)
                        .iconId(R.drawable.icon_info)
                        .listener(() -> {
                            dialog.dismiss();
                            // The device list is reloaded only when the shortcut dialog reports a
                            // change; the edit dialog reopens either way.
                            DialogHelper.showAppShortcutDialog(context, device, reload -> {
                                if (reload) {
                                    // reload URL shortcut
                                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                                }
                                DialogHelper.showEditDialog(context, device, appDialogListener);
                            });
                        })
                        .add(viewGroup);
                break;
            case TYPE_UPDATE_AVAILABLE:
                new SettingView()
                        .labelId(R.string.ignore_update)
                        .iconId(R.drawable.icon_update)
                        .listener(() -> {
                            dialog.dismiss();
                            // ignore this version and hide "update" device
                            HubUpdateResponse updateDetails = GsonHelper.fromJson(device.getAttributeStr("updateDetails"), HubUpdateResponse.class);
                            if (updateDetails != null) {
                                HubitatManager.getInstance().setIgnoredUpdateVersion(updateDetails.version);
                            }
                            DashboardConfig.getInstance().setDeviceHidden(device.id, true);
                            // refresh device list
                            EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
                            // reopen device dialog
                            DialogHelper.showEditDialog(context, device, appDialogListener);
                        })
                        .add(viewGroup);
                break;
        }
    }

    // use clipping to render round corners and paint background before rest of children
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a device, no background, pressed tint or border is drawn.
        if (device == null) {
            super.dispatchDraw(canvas);
            return;
        }

        // use canvas to draw rounded corner (much faster than rendering an image)
        canvas.getClipBounds(bounds);
        boundsF.set(bounds);
        boundsF.top += getPaddingTop();
        boundsF.bottom -= getPaddingBottom();
        boundsF.left += getPaddingLeft();
        boundsF.right -= getPaddingRight();

        // if we have a rounded corner, make sure we render it
        if (cornerRadius > 0) {
            // make sure background doesn't overlap corners
            path.reset();
            path.addRoundRect(boundsF, cornerRadius, cornerRadius, Path.Direction.CW);
            // The clip also applies to super.dispatchDraw, so child icons and images are cut to
            // the rounded shape too.
            canvas.clipPath(path);
        }

        // The test color takes precedence and ignores the tile alpha. With both colors 0, the tile
        // stays transparent behind its children.
        if (testBackgroundColor != 0) {
            // used to show a specific background color
            backgroundPaint.setColor(testBackgroundColor);
            canvas.drawRect(boundsF, backgroundPaint);
        } else if (backgroundColor != 0) {
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(boundsF, backgroundPaint);
        }

        // render children...
        super.dispatchDraw(canvas);

        // pressed state?
        if (isPressed()) {
            backgroundPaint.setColor(pressedColor);
            canvas.drawRect(boundsF, backgroundPaint);
        }

        // focused state?
        boolean isFocused = isFocused();
        if (isFocused) {
            // Insetting by half the stroke width keeps the border wholly inside the clipped tile
            // instead of losing its outer half.
            boundsF.inset(borderInset, borderInset);
            focusedPaint.setColor(focusedColor);
            canvas.drawRect(boundsF, focusedPaint);
        }
    }

    /**
     * Check to see if this device needs to auto-refresh its content, based on the device's
     * refresh interval (main screen only)
     */
    public boolean isRefreshNeeded(boolean scheduleMessage) {
        // Returns true only when a refresh is already due. handleMessage passes false to re-check
        // without scheduling another message.
        if (device == null) return false;

        // for now, ONLY auto-refresh devices on the main screen
        if (!displayMode.isMainScreen()) return false;

        Integer refreshInterval = device.getAttributeInt("refreshInterval");
        if (refreshInterval == null || refreshInterval == 0) return false;

        // With an interval of 60, refreshMs is 60000. A lastRefresh 45 s ago gives elapsed 45000
        // and a refresh in 15000 ms; a missing lastRefresh counts as 0, so the first render
        // refreshes at once.
        long refreshMs = refreshInterval * 1000;
        long now = System.currentTimeMillis();
        long lastRefreshMs = device.getAttributeLong("lastRefresh", 0);
        long elapsed = now - lastRefreshMs;
        if (elapsed >= refreshMs) {
            if (scheduleMessage) {
                if (log.isDebugEnabled()) {
                    log.debug("scheduleRefresh: NOW: {}: {} > {}", device.getName(), Utils.formatTime(elapsed), Utils.formatTime(refreshMs));
                }
                // refresh needed NOW
                sendEmptyMessage(MESSAGE_REFRESH);
            }
            return true;
        }

        if (scheduleMessage) {
            long inMs = refreshMs - elapsed;

            // after failed attempts, retry based on the number of retries instead
            int retryCount = device.getAttributeInt("retryCount", 0);
            // After failures, the delay ignores the interval; for example, retryCount 2 waits
            // 10000 ms.
            if (retryCount > 0) {
                inMs = retryCount * TimeUnit.SECONDS.toMillis(5);
            }

            if (log.isTraceEnabled()) {
                log.trace("scheduleRefresh: LATER: {}: in:{}, refresh:{}", device.getName(), Utils.formatTime(inMs), Utils.formatTime(refreshMs));
            }

            sendEmptyMessageDelayed(MESSAGE_REFRESH, inMs);
        }
        return false;
    }

    protected Handler getOrCreateHandler() {
        return getOrCreateHandler(false);
    }

    protected Handler getOrCreateHandler(boolean force) {
        if (handler == null) {
            // only allow handler to be setup on main screen
            if (force || displayMode.isMainScreen()) {
                // Outside main screens the handler is created only when forced, otherwise this
                // returns null.
                handler = Utils.createHandler(getClass().getSimpleName(), msg -> handleMessage(msg));
            }
        }
        return handler;
    }

    protected void sendEmptyMessage(int what) {
        Handler handler = getOrCreateHandler();
        if (handler != null) {
            // remove any existing message, and schedule a new one
            handler.removeMessages(what);
            handler.sendEmptyMessage(what);
        } else {
            // Reached when no handler could be created for this display mode.
            log.debug("sendEmptyMessage: no handler: {}, {}", what, device.getName());
        }
    }

    protected void sendEmptyMessageDelayed(int what, long delay) {
        Handler handler = getOrCreateHandler();
        if (handler != null) {
            // remove any existing message, and schedule a new one
            handler.removeMessages(what);
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * may be overridden by sub classes to handle additional messages
     */
    protected boolean handleMessage(Message msg) {
        if (device == null) {
            log.error("handleMessage: device is null! what:{}", msg.what);
            return false;
        }

        if (msg.what == MESSAGE_REFRESH) {
            // A queued message can be stale if an earlier refresh already moved lastRefresh, so
            // the due check is repeated before fetching.
            if (!isRefreshNeeded(false)) {
                log.trace("handleMessage: REFRESH not needed for {}", device.getName());
                return false;
            }

            if (log.isTraceEnabled()) {
                log.trace("handleMessage: MESSAGE_REFRESH: {}", device.getName());
            }

            // time to refresh this device
            boolean success = fetchData();
            // make sure next refresh is scheduled properly
            long lastRefreshMs = device.getAttributeLong("lastRefresh", 0);
            device.setAttribute("prevRefresh", lastRefreshMs);
            device.setAttribute("lastRefresh", System.currentTimeMillis());

            // on failure, count retries (used to schedule the next attempt)
            int retryCount = success ? 0 : device.getAttributeInt("retryCount", 0) + 1;
            device.setAttribute("retryCount", retryCount);
            // update UI
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            return true;
        }
        return false;
    }

    /**
     * set top margin of the content view to be just below the LABEL - so we use HEIGHT of
     * title. some devices allow user to hide the title, in which case there's no margin.
     */
    protected void adjustContentToLabel(View contentView) {
        // The per-device hide flag and the global size setting of 7 both hide the name.
        boolean hideNameAttr = device.getAttributeBoolean("hd-hideTitle", false);
        int nameSize = DashboardConfig.getInstance().getNameTextSize();
        // text size setting 7 hides the name
        boolean hideName = hideNameAttr || nameSize == 7;
        layout.nameTextView.setVisibility(hideName ? View.GONE : View.VISIBLE);

        // readjust content directly below the label view
        // NOTE: this isn't correct if name is more than one line!
        final boolean hideNameFinal = hideName;
        // Waits until the name view has been measured, so getHeight returns its real height rather
        // than 0.
        UiUtils.runOnceAfterMeasured(layout.nameTextView, () -> {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, hideNameFinal ? 0 : layout.nameTextView.getHeight(), 0, 0);
                contentView.requestLayout();
            }
        });
    }

    /**
     * custom views can update status directly whenever they need to refresh
     */
    public void setStatus(String statusText) {
        layout.statusTextView.setText(statusText);
    }

    /**
     * The deprecated Resources.getColor resolves the color without a theme.
     */
    protected int getColor(int id) {
        //noinspection deprecation
        return getResources().getColor(id);
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }

    protected String getString(int id, Object... args) {
        return getContext().getString(id, args);
    }

    protected float dpToPx(int dp) {
        return UiUtils.dpToPx(getContext(), dp);
    }

    public HubitatDevice getDevice() {
        return device;
    }

    /**
     * true if the user marked this device's tile as wide
     */
    protected boolean isWideMode() {
        // Needs a device to be set, since it reads the device id.
        return DashboardConfig.getInstance().isWideMode(device.id);
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * if set, state for on/off will be overridden for devices that allow on/off
     *
     * @param onValue Overridden state: null=default, true=On, false=Off
     */
    public void setIsTestModeFixedOn(Boolean onValue) {
        // Takes effect on the next setDevice call.
        this.isTestModeFixedOn = onValue;
    }

    public Boolean getIsTestModeFixedOn() {
        return isTestModeFixedOn;
    }

    /**
     * changes how to show/hide certain UI elements based on how the device is being shown
     */
    public void setDisplayMode(DisplayMode mode) {
        // Must come before setDevice; alpha, refresh checks and handler creation all read it.
        this.displayMode = mode;
    }

    /**
     * Runs on the main thread, because it updates views through setDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdatedEvent(HubitatEvents.DeviceUpdatedEvent event) {
        if (device == null) return;

        // Matches this tile's device or the device recorded as its copy source, then re-renders
        // from this view's own device object.
        if (TextUtils.equalsAny(event.device.id, true, device.id, deviceCopyId)) {
            // same device is updated - let's update UI status and icon
            setDevice(device);
            return;
        }

        // for blink cameras, we listen for is-armed event change for other blink cameras
        DeviceType deviceType = device.getDeviceType();
        if (deviceType == DeviceType.TYPE_BLINK_API || deviceType == DeviceType.TYPE_BLINK_CAMERA) {
            DeviceType updateDeviceType = event.device.getDeviceType();
            // The Armed value of any camera-type device is copied onto this one, so all camera
            // tiles show the same armed state.
            if ((updateDeviceType == DeviceType.TYPE_BLINK_API || updateDeviceType == DeviceType.TYPE_BLINK_CAMERA)) {
                String armedStr = event.device.getAttributeStr("Armed");
                if (armedStr != null) {
                    device.setAttribute("Armed", armedStr);
                    setDevice(device);
                }
            }
        } else if (deviceType == DeviceType.TYPE_BATTERY_MONITOR) {
            // virtual device that monitors battery level
            if (event.device.hasCapability("Battery")) {
                setDevice(device);
            }
        }
    }

    public enum DisplayMode {
        MODE_DASHBOARD,            // main dashboard
        MODE_EDIT,                 // main dashboard in edit mode
        MODE_POPUP_OPTIONS,        // device options dialog
        MODE_FULLSCREEN;           // fullscreen, try to fill the screen with as much content as possible

        /**
         * Gates tile alpha, auto-refresh and handler creation.
         */
        public boolean isMainScreen() {
            // ONLY auto-refresh devices on the main screen
            return this == MODE_DASHBOARD || this == MODE_EDIT;
        }
    }

    /**
     * The base tile has nothing to fetch and reports success. Subclasses override it, and a false
     * return increments the retry count used to schedule the next attempt.
     */
    protected boolean fetchData() {
        return true;
    }

    /**
     * Callbacks from the tile to its host. Only the click and long-click methods are invoked in
     * this class.
     */
    public interface DeviceListener {
        /**
         * handle app specific tasks when a device is clicked
         */
        void handleDeviceClicked(HubitatDevice device);

        /**
         * handle app specific tasks when a device is long clicked
         */
        void handleDeviceLongClicked(HubitatDevice device);

        /**
         * send command to hub
         */
        void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand hubCommand);

        /**
         * may be used to tell user if additional setup or info is required
         */
        boolean isEnabled(HubitatDevice device);
    }

    /**
     * No-op adapter for hosts that override only some callbacks; isEnabled returns false.
     */
    public static class SimpleDeviceListener implements DeviceListener {

        @Override
        public void handleDeviceClicked(HubitatDevice device) {

        }

        @Override
        public void handleDeviceLongClicked(HubitatDevice device) {

        }

        @Override
        public void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand hubCommand) {

        }

        @Override
        public boolean isEnabled(HubitatDevice device) {
            return false;
        }
    }

}
