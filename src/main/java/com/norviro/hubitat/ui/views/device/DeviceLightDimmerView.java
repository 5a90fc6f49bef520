package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceLightDimmerBinding;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View representing a Dimmer light device
 */
public class DeviceLightDimmerView extends DeviceView {
    /**
     * Fill/unfilled arcs span 135°..405° clockwise from 3 o'clock; the gap sits at the bottom.
     */
    private static final Logger log = LoggerFactory.getLogger(DeviceLightDimmerView.class);

    // size of light level stroke (in dp)
    public static final int STROKE_SIZE_SMALL = 3;
    // % of the width to allow dimmer to be changed using a swipe
    protected static final float TOUCH_WIDTH_PERCENTAGE = 0.5f;

    /**
     * Reused on every draw so dispatchDraw allocates nothing.
     */
    private RectF boundsF;

    // paint to draw the light level circle
    private Paint linePaint;

    // line color when power is ON
    private int lineOnColor;

    // overrides line-on color when set
    private int overrideLineOnColor;

    // line color when power is OFF
    private int lineOffColor;

    // line color for the unfilled part
    private int lineUnfilledColor;

    // default color when light is ON
    private int colorYellow;

    // current level of dimmer
    private int currentLevel;

    // current level based on UI changes
    private int userLevel;

    // current stroke width
    private float strokeWidth;

    // current on/off state
    private boolean isOn;
    private boolean isColor;
    private boolean isColorTemp;

    private LayoutDeviceLightDimmerBinding customLayout;

    public DeviceLightDimmerView(Context context) {
        super(context);
    }

    public DeviceLightDimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceLightDimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        customLayout = LayoutDeviceLightDimmerBinding.inflate(LayoutInflater.from(getContext()), this, true);

        boundsF = new RectF();

        // normal sized line
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setShadowLayer(0f, 0f, 0f, getColor(android.R.color.black));

        // Same color as colorYellow, but setDevice may replace lineOnColor with the device color;
        // colorYellow stays as the fallback.
        lineOnColor = getColor(R.color.yellow);
        lineOffColor = getColor(R.color.lightGray2);
        lineUnfilledColor = getColor(R.color.darkGray);

        colorYellow = getColor(R.color.yellow);

        // 3 dp converted once to pixels for the arc stroke.
        strokeWidth = dpToPx(STROKE_SIZE_SMALL);
    }

    public void setOverrideLineOnColor(int overrideLineOnColor) {
        // Unchanged value returns early so the image isn't reloaded needlessly.
        if (this.overrideLineOnColor == overrideLineOnColor) return;
        this.overrideLineOnColor = overrideLineOnColor;

        // set new line on color
        loadImage();

        // refresh canvas
        invalidate();
    }

    @Override
    public void setDevice(final HubitatDevice device) {
        super.setDevice(device);

        isOn = device.isDeviceOn(DeviceType.TYPE_LIGHT_DIMMABLE);

        // A missing level reads as 0, so the arc shows empty.
        currentLevel = device.getAttributeInt("level", 0);
        // Any in-progress swipe value is discarded whenever the device is refreshed.
        userLevel = currentLevel;

        isColor = device.hasCapability("ColorControl");

        // Color-temperature mode shows the plain bulb instead of the recolored color bulb.
        isColorTemp = TextUtils.equalsIgnoreCase(device.getAttributeStr("colorMode"), "CT");

        if (isColor) {
            // use device color
            lineOnColor = device.getColor();
        } else {
            lineOnColor = colorYellow;
        }
        // set light image and color
        loadImage();

        DashboardConfig config = DashboardConfig.getInstance();

        // show color popup for any light with a color
        boolean hasPopup = (isColor && !isPreviewMode && config.isShowColorPopup());
        customLayout.popupLayout.setVisibility(hasPopup ? View.VISIBLE : View.GONE);
        if (hasPopup) {
            customLayout.popupImage.setColor(backgroundColor, true);
            customLayout.popupImage.setOnClickListener(v -> {
                // The dialog opens only while a dashboard fragment is present.
                if (MainActivity.getDashboardFragment(getContext()) != null) {
                    // open color picker popup
                    DialogHelper.showLightColorDialog(getContext(), device, 0, null,
                            color -> DialogHelper.sendDeviceCommandColor(getContext(), device, color));
                }
            });
        }

        boolean isUseSeekbar = config.isDimmerSlider();
        customLayout.dimmerSeekbar.setVisibility(isUseSeekbar ? View.VISIBLE : View.GONE);
        if (isUseSeekbar) {
            // set initial progress
            int sliderColor = (iconColor != 0 ? iconColor : colorYellow);
            customLayout.dimmerSeekbar.getThumb().setColorFilter(sliderColor, PorterDuff.Mode.SRC_ATOP);
            customLayout.dimmerSeekbar.setProgress(currentLevel);
            customLayout.dimmerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignore programmatic changes such as setProgress(currentLevel) above; only
                    // drags update the status text.
                    if (!fromUser) return;

                    String levelText = progress + "%";
                    setStatus(levelText);
                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, levelText));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                    if (listener != null) {
                        // level was updated; notify so it can be sent to hub
                        int newProgress = seekBar.getProgress();
                        HubitatDevice.HubCommand cmd = new HubitatDevice.HubCommand();
                        // A level of 0 is sent as "off" rather than setLevel 0; the arc path does
                        // the same.
                        if (newProgress == 0) {
                            cmd.command = "off";
                            cmd.addAttribute("switch", "off");
                        } else {
                            cmd.command = "setLevel";
                            cmd.param = String.valueOf(newProgress);
                            cmd.addAttribute("level", cmd.param);
                        }
                        listener.handleDeviceCommand(device, cmd);
                    }
                }
            });
        } else {
            // Slider hidden, so redraw the arc for the new level.
            invalidate();
        }
    }

    private int currentImageColor;

    private void loadImage() {
        // The image view is made visible here if needed; the image is refreshed on every call.
        if (layout.deviceImageView.getVisibility() != View.VISIBLE) {
            layout.deviceImageView.setVisibility(View.VISIBLE);
        }

        // null means no test override; false forces the off image even when the light is on.
        Boolean fixedOn = getIsTestModeFixedOn();
        if (isOn && (fixedOn == null || fixedOn)) {
            // if iconColor is set, use that until we get a color from the device
            if (isColor && !isColorTemp && (isPreviewMode || iconColor == 0)) {
                int currentColor = lineOnColor;
                if (overrideLineOnColor != 0) {
                    currentColor = overrideLineOnColor;
                }

                // currentImageColor is reset to 0 by the other branches, so switching back always
                // reloads; same color skips the Glide load.
                if (currentImageColor == currentColor) return;
                currentImageColor = currentColor;

                // clear tint so the image's own colors show
                layout.deviceImageView.setColor(0);
                Glide.with(this)
                        .load(R.drawable.device_light_color)
                        .transform(new ReplaceColorTransformation(Color.BLACK, currentColor))
                        .into(layout.deviceImageView);
            } else {
                // light bulb
                layout.deviceImageView.setColor(0);
                if (iconColor != 0) {
                    // replace black in the color image with the icon color
                    Glide.with(this)
                            .load(R.drawable.device_light_color)
                            .transform(new ReplaceColorTransformation(Color.BLACK, iconColor))
                            .into(layout.deviceImageView);
                } else {
                    Glide.with(this).load(R.drawable.device_light_on).into(layout.deviceImageView);
                }
                currentImageColor = 0;
            }
        } else {
            // light bulb off
            if (iconColor == 0) {
                // This writes the iconColor field, not a local; the arc fill and slider thumb read
                // it afterwards.
                iconColor = Color.WHITE;
            }
            layout.deviceImageView.setColor(iconColor);
            Glide.with(this).load(R.drawable.device_light_off).into(layout.deviceImageView);
            currentImageColor = 0;
        }
    }

    /**
     * draw the light dimmer circle
     *
     * @param canvas canvas to draw on
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        boolean isUseSeekbar = DashboardConfig.getInstance().isDimmerSlider();
        // Slider mode draws no arc.
        if (isUseSeekbar) return;

        // not using a slider; show as an arc circle
        boundsF.left = layout.deviceImageView.getLeft();
        boundsF.right = layout.deviceImageView.getRight();
        // Extends the circle 10 px above and below the image.
        boundsF.top = layout.deviceImageView.getTop() - 10;
        boundsF.bottom = layout.deviceImageView.getBottom() + 10;

        // if it's too wide (like horizontal cards), limit the width using the height
        float w = boundsF.width();
        float h = boundsF.height();
        if (w > h) {
            // Centers a square of side h. Example: w=200, h=120 gives left 40 px right of the image's left edge.
            boundsF.left = boundsF.left + (w / 2 - h / 2);
            boundsF.right = boundsF.left + h;
        }
        // always start at 7pm and cover 270 degrees (to 5pm)
        final int startAngle = 135;
        final int totalAngle = 270;

        linePaint.setStrokeWidth(strokeWidth);

        // draw "unfilled" part of arc
        linePaint.setColor(lineUnfilledColor);
        // Full 270° arc as background; the filled arc is drawn over it.
        canvas.drawArc(boundsF, startAngle, totalAngle, false, linePaint);

        // draw "filled" part of arc
        float percent = (userLevel / 100f);
        // Example: level 40 gives 0.4 * 270 = 108°, so the arc runs from 135° to 243°.
        float filledAngle = (startAngle + (totalAngle * percent));

        // color to indicate dimmer percentage
        int fillColor = (isOn ? (iconColor != 0 ? iconColor : colorYellow) : lineOffColor);

        // set stroke to match new light color
        linePaint.setColor(fillColor);
        canvas.drawArc(boundsF, startAngle, filledAngle - startAngle, false, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // A command is sent only if the swipe changed the level; a tap leaves userLevel
                // equal to currentLevel.
                if (userLevel != currentLevel && listener != null) {
                    HubitatDevice.HubCommand cmd = new HubitatDevice.HubCommand();
                    if (userLevel == 0) {
                        cmd.command = "off";
                        cmd.addAttribute("switch", "off");
                    } else {
                        cmd.command = "setLevel";
                        cmd.param = String.valueOf(userLevel);
                        cmd.addAttribute("level", cmd.param);
                    }
                    listener.handleDeviceCommand(device, cmd);
                }
                if (device != null) {
                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                }
                break;
            default:
                setPressed(false);
        }
        // Every event also goes to the gesture detector, which handles tap, long press and swipe.
        return mGestureDetectorCompat.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isUseSeekbar = DashboardConfig.getInstance().isDimmerSlider();
        // Children keep their touches in slider mode or when the device is disabled.
        boolean canTouch = !isUseSeekbar && listener != null && listener.isEnabled(device);

        if (canTouch) {
            // Determine if touch event is in popup area to allow them to click the button instead of adjusting the level
            Rect popupRect = UiUtils.getViewRectInParent(customLayout.popupLayout, customLayout.getRoot());
            int startX = popupRect.left;
            int endY = popupRect.top + popupRect.height();
            float evX = ev.getX();
            float evY = ev.getY();

            // Touches right of the popup's left edge and above its bottom are left to the popup
            // button.
            if (evX >= startX && evY <= endY) {
                // in popup area; don't intercept touch events
                canTouch = false;
            }
        }

        return canTouch;
    }


    private final GestureDetectorCompat mGestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is required for the detector to report later scroll and tap
            // events.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (device != null && listener != null) {
                // toggle local on/off state
                isOn = !isOn;
                listener.handleDeviceClicked(device);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.handleDeviceLongClicked(device);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // move level based on swipe amount
            if (device == null || listener == null || !listener.isEnabled(device) || getWidth() == 0) return true;
            // Stop parents such as scrolling lists from taking over a horizontal swipe.
            getParent().requestDisallowInterceptTouchEvent(true);

            // Half the view width equals a full 0-100 change. Example: width 400, 100 px right
            // gives 0.5, so +50 levels.
            final float percentToTravel = (e2.getX() - e1.getX()) / (getWidth() * TOUCH_WIDTH_PERCENTAGE);
            final int range = 100 - 0;
            // e1 is the down event and the base is currentLevel, so the level follows total
            // displacement since the gesture started.
            int travelDistance = (int) (currentLevel + (percentToTravel * range));
            // clamp to min/max level
            if (travelDistance < 0) travelDistance = 0;
            else if (travelDistance > 100) travelDistance = 100;

            // Redraw and post only when the integer level actually changes.
            if (userLevel != travelDistance) {
                userLevel = travelDistance;

                String levelText = userLevel + "%";
                setStatus(levelText);

                // trigger redraw
                invalidate();

                if (device != null) {
                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, levelText));
                }
            }

            return true;
        }
    });
}
