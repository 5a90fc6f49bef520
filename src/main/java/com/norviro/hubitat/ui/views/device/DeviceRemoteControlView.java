/*
 * Renders a remote-control tile whose buttons each send one hub command for a device. The span
 * decides the layout: a 1x1 tile shows only the device icon, a one-column tile taller than one row
 * uses the vertical binding, and anything wider uses the wide binding. setDevice calls
 * addCustomLayout first, so that getButtons reads whichever binding is attached. Each of the six
 * button slots then takes its label, icon and click handler from the device's "hd-remoteButtons"
 * attribute, or from default on/off/mute buttons. A click goes to handleButtonClicked, which sends
 * the command or opens a dialog.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.IncludeDeviceButtonBinding;
import com.norviro.hubitat.databinding.LayoutDeviceButtonBinding;
import com.norviro.hubitat.databinding.LayoutDeviceButtonVerticalBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRemoteControlView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceRemoteControlView.class);

    // standard (wide) layout
    private LayoutDeviceButtonBinding customLayout;
    // vertical layout (tall)
    private LayoutDeviceButtonVerticalBinding tallLayout;

    public DeviceRemoteControlView(Context context) {
        super(context);
    }

    public DeviceRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceRemoteControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup container, AppDialog.AppDialogListener listener) {
        Context context = getContext();

    }

    /**
     * Makes the attached binding match the current span. Each binding not needed is passed through
     * removeViewIfNecessary and the result is stored back in its field. The needed binding is
     * inflated into this view only when its field is null, so repeated calls reuse it. Example: a
     * 1x3 tile drops the wide binding and keeps or creates the vertical one.
     */
    protected void addCustomLayout() {
        int colSpan = getColSpan();
        int rowSpan = getRowSpan();
        if (colSpan == 1 && rowSpan == 1) {
            // 1x1 - normal
            customLayout = removeViewIfNecessary(customLayout);
            tallLayout = removeViewIfNecessary(tallLayout);
        } else if (colSpan == 1 && rowSpan > 1) {
            // 1x2, 1x3, 1x4 - tall (vertical) layout
            customLayout = removeViewIfNecessary(customLayout);
            if (tallLayout == null) {
                tallLayout = LayoutDeviceButtonVerticalBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        } else {
            // wider than 1 column - wide layout
            tallLayout = removeViewIfNecessary(tallLayout);
            if (customLayout == null) {
                customLayout = LayoutDeviceButtonBinding.inflate(LayoutInflater.from(getContext()), this, true);
            }
        }
    }

    @Override
    public void setDevice(HubitatDevice inDevice) {
        super.setDevice(inDevice);
        addCustomLayout();

        // This local copy of the field is only used for the null check below, which is false when
        // the vertical layout is active, so the row toggles only apply to the wide layout.
        LayoutDeviceButtonBinding customLayout = this.customLayout;

        int colSpan = getColSpan();
        int rowSpan = getRowSpan();
        // 1x1 - only the device icon is shown
        if (colSpan == 1 && rowSpan == 1) {
            layout.deviceImageView.setVisibility(View.VISIBLE);
            return;
        }
        layout.deviceImageView.setVisibility(View.GONE);

        // The attribute holds a JSON list of RemoteButton entries, and an empty list falls back to
        // the device's default buttons.
        List<RemoteButton> buttons = GsonHelper.stringToList(inDevice.getAttributeStr("hd-remoteButtons"), RemoteButton.class);
        if (buttons.size() == 0) {
            // no remote buttons defined - use default buttons
            buttons = getDefaultRemoteButtons();
        }
        // how many buttons are displayable?
        int buttonCount = buttons.size();

        if (customLayout != null) {
            // second row (buttons 3-4)
            this.customLayout.secondLayout.setVisibility(buttonCount > 2 ? View.VISIBLE : View.GONE);
            // third row (buttons 5-6)
            boolean show34 = buttonCount > 4 && getRowSpan() > 1;
            this.customLayout.thirdLayout.setVisibility(show34 ? View.VISIBLE : View.GONE);
        }

        // if device icon color was specified, use that for the button text
        int deviceIconColor = DashboardConfig.getInstance().getDeviceIconColor(inDevice, false);
        // A color of 0 means none was configured, so the button text falls back to the white
        // resource color.
        if (deviceIconColor == 0) deviceIconColor = getResources().getColor(R.color.white);

        IncludeDeviceButtonBinding[] elements = getButtons();
        int buttonIndex = 0;
        // Slots are filled in order. Once buttonIndex + 1 exceeds buttonCount, every later slot is
        // hidden. For example, with three buttons, slots 1 to 3 show entries 0 to 2 and slots 4 to
        // 6 are gone. Because the index stops growing after the first hidden slot, get() is never
        // called out of range.
        for (IncludeDeviceButtonBinding button : elements) {
            boolean visible = (buttonIndex + 1) <= buttonCount;
            button.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                // no more buttons
                continue;
            }

            final RemoteButton btn = buttons.get(buttonIndex);
            boolean hasIcon = btn.iconId != 0;

            // apply icon padding as image margins
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) button.buttonImage.getLayoutParams();
            if (p != null) {
                // Only buttons with an icon get the configured padding, converted from dp to px
                // and applied as the top and bottom image margins. Text-only buttons get zero
                // margins.
                int iconPadding = hasIcon ? DashboardConfig.getInstance().getIconPadding() : 0;
                p.topMargin = p.bottomMargin = (int) UiUtils.dpToPx(getContext(), iconPadding);
                button.buttonImage.setLayoutParams(p);
            }

            // set the appropriate text
            button.buttonText.setText(btn.label);
            // keep it a bit subdued.
            button.buttonImage.setAlpha(0.4f);

            if (hasIcon) {
                button.buttonImage.setBackgroundResource(R.drawable.selector_clear_gray);
                RequestBuilder<Drawable> builder = Glide.with(this).load(btn.iconId);
                // Icons are drawn with 15dp rounded corners. When iconColor is set, the corners
                // transform is chained with a ReplaceColorTransformation from white to iconColor.
                RoundedCorners transform = new RoundedCorners((int) dpToPx(15));

                // tint white icons with the configured icon color
                if (iconColor != 0) {
                    builder.transform(new MultiTransformation<>(
                            transform,
                            new ReplaceColorTransformation(Color.WHITE, iconColor)
                    ));
                } else {
                    builder.transform(transform);
                }

                builder.into(button.buttonImage);
            } else {
                // Buttons without an icon use the plain button background, and the image is
                // cleared so a bitmap left over from an earlier binding does not remain.
                button.buttonImage.setBackgroundResource(R.drawable.selector_device_button);
                button.buttonImage.setImageBitmap(null);
            }

            button.buttonText.setTextColor(deviceIconColor);
            button.buttonImage.setOnClickListener(view -> handleButtonClicked(btn));

            // A long press on a button is handed to the listener as a long press on the whole
            // device. Returning true consumes the event.
            button.buttonImage.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.handleDeviceLongClicked(device);
                }

                return true;
            });

            buttonIndex++;
        }
    }

    /**
     * Builds up to three buttons, in the order on, off, mute, each only if the device supports
     * that command. None of them has a parameter. A device with none of these commands yields an
     * empty list, which hides every button slot.
     */
    public List<RemoteButton> getDefaultRemoteButtons() {
        List<RemoteButton> buttons = new ArrayList<>();
        if (device.hasCommand("on")) {
            buttons.add(new RemoteButton(R.drawable.device_power_on, getString(R.string.on), "on", null));
        }
        if (device.hasCommand("off")) {
            buttons.add(new RemoteButton(R.drawable.device_power_off, getString(R.string.off), "off", null));
        }
        if (device.hasCommand("mute")) {
            buttons.add(new RemoteButton(R.drawable.device_speaker_off, getString(R.string.mute), "mute", null));
        }
        return buttons;
    }

    /**
     * In edit mode, a click opens the device edit dialog instead of sending a command. Otherwise,
     * a button with a command sends it directly when the click preference is ACTION_NONE or
     * ACTION_PROMPT_SOME, and every other preference opens the remote popup. A button without a
     * command always opens the popup.
     */
    private void handleButtonClicked(RemoteButton clickedButton) {
        if (displayMode == DisplayMode.MODE_EDIT) {
            DialogHelper.showEditDialog(getContext(), device, null);
            return;
        }
        if (clickedButton != null && clickedButton.command != null) {
            // specific command specified
            DashboardConfig.PrefClickAction action = DashboardConfig.getInstance().getClickPref();
            switch (action) {
                case ACTION_NONE:
                case ACTION_PROMPT_SOME: {
                    // send specific command
                    HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(clickedButton.command, clickedButton.param);
                    if (listener != null) {
                        listener.handleDeviceCommand(device, command);
                    }
                    break;
                }
                default: {
                    // show popup
                    DialogHelper.showDevicePopup(getContext(), device, DeviceType.TYPE_REMOTE, null);
                    break;
                }
            }
        } else {
            // NO command specified - bring up popup
            DialogHelper.showDevicePopup(getContext(), device, DeviceType.TYPE_REMOTE, null);
        }
    }

    /**
     * The vertical binding wins whenever it is attached. Otherwise the wide binding is used, which
     * setDevice only reaches after addCustomLayout has created it for any span other than 1x1.
     */
    private IncludeDeviceButtonBinding[] getButtons() {
        IncludeDeviceButtonBinding[] elements;
        if (tallLayout != null) {
            elements = new IncludeDeviceButtonBinding[]{
                    tallLayout.button1,
                    tallLayout.button2,
                    tallLayout.button3,
                    tallLayout.button4,
                    tallLayout.button5,
                    tallLayout.button6,
            };
        } else {
            elements = new IncludeDeviceButtonBinding[]{
                    customLayout.button1,
                    customLayout.button2,
                    customLayout.button3,
                    customLayout.button4,
                    customLayout.button5,
                    customLayout.button6,
            };
        }
        return elements;
    }

    /**
     * One remote button: a drawable resource id (0 means text only), a label, a hub command name,
     * and an optional command parameter. The fields are filled by name when the stored attribute
     * is parsed, and the no-argument constructor supports that.
     */
    public static class RemoteButton {
        int iconId;
        String label;
        String command;
        String param;

        public RemoteButton(int iconId, String label, String command, String param) {
            this.iconId = iconId;
            this.label = label;
            this.command = command;
            this.param = param;
        }

        public RemoteButton() {
        }

    }
}
