/*
 * A dashboard tile for button devices that maps the device's visible buttons onto six fixed slots
 * and sends a command for each tap or gesture. setDevice first calls addCustomLayout, which
 * inflates either a one-column tall layout or the normal layout and attaches handlers to every
 * slot. It then walks the slots in order, skipping buttons flagged hidden, and gives each visible
 * slot a text label or a Glide-loaded image. In dashboard mode a slot click goes to
 * handleButtonClicked, which sends "push" or opens a popup, depending on the click preference. In
 * other modes ButtonListener's GestureDetector turns taps, double taps and long presses into
 * on/off, push, doubleTap or hold commands.
 */
package com.norviro.hubitat.ui.views.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.IncludeDeviceButtonBinding;
import com.norviro.hubitat.databinding.LayoutDeviceButtonBinding;
import com.norviro.hubitat.databinding.LayoutDeviceButtonVerticalBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two bindings below hold whichever layout addCustomLayout chose; getButtons checks tallLayout
 * first, so a non-null tallLayout decides which six slots are used.
 */
public class DeviceButtonView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceButtonView.class);
    private LayoutDeviceButtonBinding customLayout;
    private LayoutDeviceButtonVerticalBinding tallLayout;

    public DeviceButtonView(Context context) {
        super(context);
    }

    public DeviceButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // Set after super.init(), since the button slots draw their own images in place of the
        // tile's icon.
        hideIcon = true;
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup settingsList, AppDialog.AppDialogListener listener) {
        // Captured once so the lambdas below still have a context after the edit dialog is
        // dismissed.
        Context context = getContext();
        // manage buttons
        new SettingView().labelId(R.string.manage_buttons).iconId(R.drawable.device_button_ok)
                .listener(() -> {
                    dialog.dismiss();
                    // The edit dialog is dismissed before the manage dialog opens, and it is
                    // opened again from the callback whether or not anything changed, so the user
                    // returns to the same options.
                    DialogHelper.showManageButtonDialog(context, device, changed -> {
                        if (changed) {
                            // A DeviceUpdatedEvent is posted only when the manage dialog reports a
                            // change.
                            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                        }
                        // re-show main dialog
                        DialogHelper.showEditDialog(context, device, listener);
                    });
                }).add(settingsList);
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);

        // The layout must be chosen before any binding is read, because getButtons and the row and
        // name lookups below read customLayout and tallLayout.
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        // get appropriate layout to use based on size
        addCustomLayout();

        // get maximum number of buttons supported
        int maxButtons = HubitatUtils.getNumButtons(device);
        // get actual number of buttons visible
        int numButtonsToShow = 0;
        // Button numbers are 1-based, hence i + 1. For example, with maxButtons 4 and only
        // hd-buttonHide2 true, numButtonsToShow becomes 3.
        for (int i = 0; i < maxButtons; i++) {
            if (!device.getAttributeBoolean("hd-buttonHide" + (i + 1))) {
                numButtonsToShow++;
            }
        }

        // show at least one button if the device has any
        if (numButtonsToShow == 0 && maxButtons > 0) {
            numButtonsToShow = 1;
        }

        TextView nameTextView;
        RelativeLayout.LayoutParams imageLayoutParams;

        if (customLayout != null) {
            // max 2 buttons per row - always show first row, show second row if >= 3 button, show third row if >= 5 buttons
            customLayout.secondLayout.setVisibility(numButtonsToShow > 2 ? View.VISIBLE : View.GONE);
            customLayout.thirdLayout.setVisibility((numButtonsToShow > 4 && getRowSpan() > 1) ? View.VISIBLE : View.GONE);
            nameTextView = customLayout.nameTextView;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customLayout.mainLayout.getLayoutParams();
            imageLayoutParams = params;
        } else {
            nameTextView = tallLayout.nameTextView;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tallLayout.mainLayout.getLayoutParams();
            imageLayoutParams = params;
        }

        // show name in the button layout instead of the base layout
        layout.nameTextView.setVisibility(View.INVISIBLE);
        // Copies whatever text the base layout's name view holds, and hides the base view with
        // INVISIBLE rather than GONE, so it keeps its space in the base layout.
        nameTextView.setText(layout.nameTextView.getText());
        int nameTs = dashboardConfig.getNameTextSize();
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nameTs);
        // hide if text size is very small
        nameTextView.setVisibility(nameTs == 7 ? View.GONE : View.VISIBLE);

        // custom crop?
        DialogHelper.CustomIconOption crop = DialogHelper.CustomIconOption.fromString(device.getAttributeStr("customIconCrop"));
        ImageView.ScaleType scaleType;
        boolean belowName;
        // shift image under name?
        switch (crop) {
            case FILL_CROP:
                scaleType = ImageView.ScaleType.CENTER_CROP; // fill
                belowName = false;
                break;
            case FILL_NO_CROP:
                scaleType = ImageView.ScaleType.FIT_CENTER; // fit
                belowName = false;
                break;
            case DEFAULT_CROP:
                scaleType = ImageView.ScaleType.CENTER_CROP; // fill
                belowName = true;
                break;
            default:
                scaleType = ImageView.ScaleType.FIT_CENTER; // fit
                belowName = true;
                break;
        }

        // shift below name?
        if (imageLayoutParams != null) {
            int[] rules = imageLayoutParams.getRules();
            // getRules() is indexed by verb, and 0 at BELOW means no anchor. The rule is added or
            // removed only when it differs from the wanted state, so repeated setDevice calls
            // leave the params unchanged.
            if (belowName && rules[RelativeLayout.BELOW] == 0) {
                imageLayoutParams.addRule(RelativeLayout.BELOW, R.id.nameTextView);
            } else if (!belowName && rules[RelativeLayout.BELOW] != 0) {
                imageLayoutParams.removeRule(RelativeLayout.BELOW);
            }
        }

        // get all possible buttons (we only need as many as 'numButtonsToShow')
        int deviceIconColor = dashboardConfig.getDeviceIconColor(device, false);
        if (deviceIconColor == 0) {
            // A configured color of 0 is treated as unset and falls back to the white resource for
            // the label text.
            deviceIconColor = getResources().getColor(R.color.white);
        }
        IncludeDeviceButtonBinding[] allButtons = getButtons();
        // go through each button and show/hide based on 'numButtonsToShow', update attributes accordingly
        int buttonNumber = 1;
        // Two counters run together: the slot being filled and buttonNumber, the next device
        // button. With maxButtons 3 and button 2 hidden, slot 1 gets button 1, slot 2 skips to
        // button 3, and slots 3 to 6 are hidden because buttonNumber reaches 4.
        for (IncludeDeviceButtonBinding button : allButtons) {
            // if 'buttonNumber' is > maxButtons, hide
            boolean show = buttonNumber <= maxButtons;
            // The first check hides slots once button numbers run out. The second, after the skip
            // loop, covers the case where the remaining numbers are all hidden.
            button.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
            // possible to skip button (since it's hidden)
            if (!show) continue;

            // find next visible button
            while (buttonNumber <= maxButtons && device.getAttributeBoolean("hd-buttonHide" + buttonNumber)) {
                buttonNumber++;
            }

            // if 'buttonNumber' is > maxButtons, hide
            show = buttonNumber <= maxButtons;
            button.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
            // possible to still skip button
            if (!show) continue;

            // get button text
            String buttonText = HubitatUtils.getButtonLabel(device, buttonNumber);

            // get custom button image
            String buttonImageUrl = device.getAttributeStr("hd-buttonImage" + buttonNumber);
            boolean hasImage = TextUtils.notEmpty(buttonImageUrl);

            // simple case - 1 button with no image and no label: show the default button icon
            int defaultImageRes = 0;
            // The stock button drawable is used only for a device with exactly one button and one
            // shown, no custom image and no buttonLabel attribute. Setting hasImage makes it
            // follow the image path below.
            if (numButtonsToShow == 1 && maxButtons == 1 && !hasImage && !device.hasAttribute("buttonLabel" + buttonNumber)) {
                defaultImageRes = R.drawable.device_button;
                hasImage = true;
            }

            // icon padding only applies to a single button with an image
            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) button.buttonImage.getLayoutParams();
            if (buttonLayoutParams != null) {
                int padding = 0;
                // Padding applies only to a single visible button that shows an image; every other
                // slot gets zero margins, which resets any padding left from an earlier call.
                if (hasImage && numButtonsToShow == 1) {
                    padding = dashboardConfig.getIconPadding();
                }
                buttonLayoutParams.topMargin = buttonLayoutParams.bottomMargin = (int) UiUtils.dpToPx(getContext(), padding);
                button.buttonImage.setLayoutParams(buttonLayoutParams);
            }

            // set label (if available)
            button.buttonText.setText(buttonText);
            // Image and label are exclusive: the label text is always set, but is visible only
            // when no image is drawn.
            button.buttonText.setVisibility(hasImage ? View.GONE : View.VISIBLE);

            // load icon - custom image url or default button icon
            if (hasImage) {
                // show image
                button.buttonImage.setBackgroundResource(R.drawable.selector_clear_gray);
                button.buttonImage.setScaleType(scaleType);
                RequestBuilder<Drawable> request;
                // defaultImageRes is non-zero only in the single-default-button case above;
                // otherwise the URL from hd-buttonImage is loaded.
                if (defaultImageRes != 0) {
                    // use device type icon
                    request = Glide.with(this).load(Integer.valueOf(defaultImageRes));
                } else {
                    request = Glide.with(this).load(buttonImageUrl);
                }
                // Images get 15dp rounded corners. When the tile's iconColor is non-zero, a
                // ReplaceColorTransformation is chained after the corners through
                // MultiTransformation.
                RoundedCorners corners = new RoundedCorners((int) dpToPx(15));
                if (iconColor != 0) {
                    int change_color = -1;
                    request.transform(new MultiTransformation(
                            corners,
                            new ReplaceColorTransformation(change_color, iconColor)));
                } else {
                    request.transform(corners);
                }
                request.into(button.buttonImage);
            } else {
                // show text
                button.buttonImage.setBackgroundResource(R.drawable.selector_device_button);
                // The bitmap is cleared because the slot's views outlive a single setDevice call
                // and could still hold a previous image.
                button.buttonImage.setImageBitmap(null);
            }

            // set button color
            button.buttonText.setTextColor(deviceIconColor);

            // Advances past the button just shown, so the next slot's skip loop starts at the
            // following number.
            buttonNumber++;
        }
    }

    protected void addCustomLayout() {
        // A tall tile is one column wide with more than one row, for example 1x2. Every other
        // size, including 1x1 and 2x2, uses the normal layout.
        if ((getColSpan() == 1) && getRowSpan() > 1) {
            // vertical layout
            customLayout = (LayoutDeviceButtonBinding) removeViewIfNecessary(customLayout);
            if (tallLayout == null) {
                tallLayout = LayoutDeviceButtonVerticalBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        } else {
            // normal layout
            tallLayout = (LayoutDeviceButtonVerticalBinding) removeViewIfNecessary(tallLayout);
            if (customLayout == null) {
                customLayout = LayoutDeviceButtonBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        }

        // add to buttons
        IncludeDeviceButtonBinding[] allButtons = getButtons();
        int buttonNumber = 1;
        for (IncludeDeviceButtonBinding button : allButtons) {
            // A final copy of the counter is needed for the lambda, which must keep this slot's
            // number rather than the loop's final value.
            final int thisButtonNumber = buttonNumber;
            // Handlers are attached to all six slots, including hidden ones, and again on every
            // call. Only dashboard mode uses plain click and long-click listeners; the long click
            // is always consumed, returning true.
            if (displayMode == DisplayMode.MODE_DASHBOARD) {
                button.buttonImage.setOnClickListener(v -> {
                    // handle button click
                    handleButtonClicked(thisButtonNumber);
                });
                button.buttonImage.setOnLongClickListener(v -> {
                    if (listener != null) listener.handleDeviceLongClicked(device);
                    return true;
                });
            } else {
                // other modes - handle button press and release visuals and gestures
                button.buttonImage.setOnTouchListener(new ButtonListener(getContext(), device, thisButtonNumber, button.buttonImage, listener));
            }

            buttonNumber++;
        }
    }

    private void handleButtonClicked(int buttonNumber) {
        // In edit mode a tap opens the edit dialog with no listener, instead of sending a command.
        if (displayMode == DisplayMode.MODE_EDIT) {
            DialogHelper.showEditDialog(getContext(), device, null);
        } else {
            DashboardConfig.PrefClickAction clickAction = DashboardConfig.getInstance().getClickPref();
            // ACTION_NONE and ACTION_PROMPT_SOME send "push" with the button number at once; any
            // other preference opens the device popup, without a button number.
            switch (clickAction) {
                case ACTION_NONE:
                case ACTION_PROMPT_SOME: {
                    HubitatDevice.HubCommand cmd = new HubitatDevice.HubCommand("push", String.valueOf(buttonNumber));
                    if (listener != null) listener.handleDeviceCommand(device, cmd);
                    break;
                }
                default: {
                    DialogHelper.showDevicePopup(getContext(), device, DeviceType.TYPE_BUTTON, null);
                    break;
                }
            }
        }
    }

    /**
     * A new array on each call. Slot order matches button numbers 1 to 6, which addCustomLayout
     * and setDevice both rely on.
     */
    private IncludeDeviceButtonBinding[] getButtons() {
        if (tallLayout != null) {
            return new IncludeDeviceButtonBinding[]{
                    tallLayout.button1,
                    tallLayout.button2,
                    tallLayout.button3,
                    tallLayout.button4,
                    tallLayout.button5,
                    tallLayout.button6,
            };
        } else {
            return new IncludeDeviceButtonBinding[]{
                    customLayout.button1,
                    customLayout.button2,
                    customLayout.button3,
                    customLayout.button4,
                    customLayout.button5,
                    customLayout.button6,
            };
        }
    }

    /**
     * Touch listener for slots outside dashboard mode. It sets the pressed state itself and passes
     * every event to a GestureDetector, which picks the command.
     */
    public static class ButtonListener implements View.OnTouchListener {
        private final HubitatDevice device;
        private final View view;
        private final DeviceListener listener;
        private final GestureDetector gestureDetector;
        /**
         * Decided once in the constructor; the gesture callbacks read it for every tap.
         */
        private boolean isSwitch;

        public ButtonListener(Context ctx, HubitatDevice device, int buttonNumber, View view, DeviceListener listener) {
            this.device = device;
            this.view = view;
            this.listener = listener;

            this.isSwitch = false;
            // check for a simple case:
            // - device has a switch capability,
            // - AND does not have a "numberOfButtons" attribute
            if (device.getAttributeInt("numberOfButtons") == null) {
                isSwitch = device.hasCapability("Switch");
            }
            gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // switch? button 1 sends "on", others "off"; otherwise "push"
                    if (isSwitch) {
                        // For example, button 1 sends "on" and buttons 2 to 6 send "off".
                        String command = (buttonNumber == 1) ? "on" : "off";
                        HubitatDevice.HubCommand cmd = new HubitatDevice.HubCommand(command);
                        if (listener != null) listener.handleDeviceCommand(device, cmd);
                        return super.onSingleTapConfirmed(e);
                    } else {
                        HubitatDevice.HubCommand cmd = new HubitatDevice.HubCommand("push", String.valueOf(buttonNumber));
                        if (listener != null) listener.handleDeviceCommand(device, cmd);
                        return true;
                    }
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // disable longpress since double-tap could also be a holdable button
                    ButtonListener.this.gestureDetector.setIsLongpressEnabled(false);
                    // only non-switch buttons that support double-tap
                    boolean doIt = !isSwitch;
                    if (doIt) {
                        // doubleTap is sent only when the device lists DoubleTapableButton;
                        // otherwise the default handling applies and nothing is sent.
                        doIt = device.hasCapability("DoubleTapableButton");
                    }

                    if (doIt) {
                        HubitatDevice.HubCommand cmd = new HubitatDevice.HubCommand("doubleTap", String.valueOf(buttonNumber));
                        if (listener != null) listener.handleDeviceCommand(device, cmd);
                        // A DisplayTextEvent with true and the command name is posted, then one
                        // with false and null.
                        EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, "doubleTap"));
                        EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                        return true;
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // "hold" only for non-switch buttons that support it, otherwise treat as long-click
                    boolean doIt = !isSwitch;
                    if (doIt) {
                        // Without HoldableButton, or for a switch, a long press is passed on as a
                        // device long click instead of sending "hold".
                        doIt = device.hasCapability("HoldableButton");
                    }
                    if (doIt) {
                        HubitatDevice.HubCommand cmd = new HubitatDevice.HubCommand("hold", String.valueOf(buttonNumber));
                        if (listener != null) listener.handleDeviceCommand(device, cmd);
                        EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, "hold"));
                        EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                    } else {
                        if (listener != null) listener.handleDeviceLongClicked(device);
                    }
                    super.onLongPress(e);
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            // With no listener or a disabled device, false is returned, so the touch falls through
            // to the view's own handling and the gesture detector never sees it.
            if (listener != null && listener.isEnabled(device)) {
                handled = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The click sound is played on ACTION_UP because the touch is consumed
                        // here, and the view's own click handling does not run.
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        view.setPressed(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setPressed(true);
                        break;
                    default:
                        // Any other action, such as ACTION_CANCEL, clears the pressed state.
                        view.setPressed(false);
                        break;
                }
                gestureDetector.onTouchEvent(event);
                // Re-enabled after every event, so a double tap disables long press only for the
                // event that triggered it.
                gestureDetector.setIsLongpressEnabled(true);
            }
            return handled;
        }
    }
}
