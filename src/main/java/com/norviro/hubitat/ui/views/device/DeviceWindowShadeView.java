/*
 * Shows a window shade as a seek bar that starts at the device's position attribute and turns user
 * drags into hub commands. While the user drags, each change sets the status text and posts a
 * display-text event with the percentage. When the drag ends, that event is cleared and a close,
 * open or setPosition command goes to the listener. customLayout is only filled in init, so
 * setDevice relies on init having run first.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceWindowshadeBinding;
import com.norviro.hubitat.utils.EventBusHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DeviceWindowShadeView
 * <p>
 * display for window shades
 */
public class DeviceWindowShadeView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceWindowShadeView.class);

    private LayoutDeviceWindowshadeBinding customLayout;

    public DeviceWindowShadeView(Context context) {
        super(context);
    }

    public DeviceWindowShadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceWindowShadeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the seek bar is placed inside this view at once.
        customLayout = LayoutDeviceWindowshadeBinding.inflate(inflater, this, true);
    }

    @Override
    public void setDevice(final HubitatDevice device) {
        super.setDevice(device);

        // current position
        int level = device.getAttributeInt("position", 0);
        // A device with no position attribute falls back to 0, so the bar starts empty.
        customLayout.dimmerSeekbar.setProgress(level);

        // Each setDevice call replaces the listener, and the new one captures this device for the
        // command it sends.
        customLayout.dimmerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as the setProgress above, are skipped, so only user
                // drags update the status and post events.
                if (!fromUser) return;
                String val = progress + "%";
                setStatus(val);
                EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, val));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This is posted before the listener check, so the preview text is cleared even
                // when no command is sent.
                EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                if (listener != null) {
                    int position = seekBar.getProgress();
                    HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                    // The two ends get their own commands with no param: 0 sends close and 100
                    // sends open. A value such as 40 sends setPosition with param "40".
                    if (position == 0) {
                        command.command = "close";
                    } else if (position == 100) {
                        command.command = "open";
                    } else {
                        command.command = "setPosition";
                        command.param = String.valueOf(position);
                    }
                    listener.handleDeviceCommand(device, command);
                }
            }
        });
    }
}
