/*
 * Shows a media player device as a tile with track text, album art, previous/next/play/mute
 * buttons and a volume seekbar. setDevice reads playback attributes and which commands the device
 * supports, then sets visibility, icons and click handlers; each button sends a HubCommand to the
 * base class listener, with an attribute set to the expected new state. The play, mute and volume
 * controls drop their handlers when unavailable. Dragging the seekbar posts DisplayTextEvent to
 * show the value and releasing it sends the volume command; setDevice relies on the customLayout
 * that init inflates.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceMusicplayerBinding;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dashboard item view for music player
 */
public class DeviceMusicPlayerView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceMusicPlayerView.class);
    /**
     * Inflated in init and attached to this view; holds the album image, track and name text,
     * control buttons and volume seekbar.
     */
    private LayoutDeviceMusicplayerBinding customLayout;

    public DeviceMusicPlayerView(Context context) {
        super(context);
    }

    public DeviceMusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceMusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        customLayout = LayoutDeviceMusicplayerBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);
        if (device == null) return;

        // 'trackImage': image URI
        // 'status': 'playing', 'idle'
        // 'volume': number
        // 'trackDescription': 'null' 'None'
        // 'mute': 'muted'
        String trackImage = device.getAttributeStr("trackImage");
        String trackDescription = device.getAttributeStr("trackDescription");
        String status = device.getAttributeStr("status");
        String mediaSource = device.getAttributeStr("mediaSource");
        String mute = device.getAttributeStr("mute");
        Integer volume = device.getAttributeInt("volume");
        boolean canPlayPrev = device.hasCommand("previousTrack");
        boolean canPlayNext = device.hasCommand("nextTrack");
        // Play/pause support is judged by the "play" command alone.
        boolean canPlayStop = device.hasCommand("play");
        // Captured at bind time, so the play button toggles according to the status when setDevice
        // last ran.
        final boolean isPlaying = TextUtils.equalsAny(status, true, "playing");

        customLayout.nameTextView.setText(layout.nameTextView.getText());

        // Fallback chain: an empty, "null" or "None" description is replaced by mediaSource, else
        // by status unless it is idle/null/None, else null; for example description "None",
        // mediaSource "None" and status "playing" give "playing".
        if (!TextUtils.notEmpty(trackDescription) || TextUtils.equalsIgnoreCaseAny(trackDescription, "null", "None")) {
            // sometimes the attribute is missing or null; use mediaSource/status instead
            if (TextUtils.notEmpty(mediaSource) && !TextUtils.equalsIgnoreCaseAny(mediaSource, "None", "null")) {
                trackDescription = mediaSource;
            } else if (TextUtils.notEmpty(status) && !TextUtils.equalsIgnoreCaseAny(status, "idle", "null", "None")) {
                trackDescription = status;
            } else {
                trackDescription = null;
            }
        }

        // INVISIBLE rather than GONE keeps the text's space in the layout.
        customLayout.trackTextView.setVisibility(trackDescription != null ? View.VISIBLE : View.INVISIBLE);
        customLayout.trackTextView.setText(trackDescription);

        // if no track description, show status instead
        layout.statusTextView.setVisibility(trackDescription == null ? View.VISIBLE : View.INVISIBLE);

        // Album art replaces the device icon when a track image exists; otherwise the device icon
        // stays, dimmed to 0.2.
        boolean displayImage = TextUtils.notEmpty(trackImage);
        customLayout.albumImage.setVisibility(displayImage ? View.VISIBLE : View.GONE);
        customLayout.nameTextView.setVisibility(displayImage ? View.VISIBLE : View.INVISIBLE);
        layout.deviceImageView.setVisibility(displayImage ? View.INVISIBLE : View.VISIBLE);

        if (displayImage) {
            customLayout.albumImage.setAlpha(0.5F);
            Glide.with(this)
                 .load(Uri.parse(trackImage))
                 .into(customLayout.albumImage);
        } else {
            layout.deviceImageView.setAlpha(0.2F);
        }

        // An unset icon color defaults to white, and the field itself is changed, so later calls
        // see white.
        if (iconColor == 0) iconColor = Color.WHITE;
        // Previous and next are shown only on tiles wider than one column, though their click
        // handlers are set at any width.
        customLayout.prevImage.setVisibility(canPlayPrev && getColSpan() > 1 ? View.VISIBLE : View.GONE);
        if (canPlayPrev) {
            customLayout.prevImage.setColor(iconColor, true);
            customLayout.prevImage.setOnClickListener(view -> {
                HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("previousTrack");
                listener.handleDeviceCommand(device, command);
            });
        }

        customLayout.nextImage.setVisibility(canPlayNext && getColSpan() > 1 ? View.VISIBLE : View.GONE);
        if (canPlayNext) {
            customLayout.nextImage.setColor(iconColor, true);
            customLayout.nextImage.setOnClickListener(view -> {
                HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("nextTrack");
                listener.handleDeviceCommand(device, command);
            });
        }

        // True whenever the mute attribute is non-empty, whether it says muted or not; the button
        // is enabled only then.
        boolean isMuted = TextUtils.notEmpty(mute);
        customLayout.muteImage.setEnabled(isMuted);
        customLayout.muteImage.setColor(isMuted ? iconColor : getColor(R.color.lightGray2));
        int muteIcon = R.drawable.device_speaker_on2;
        if (isMuted) {
            // A value of "muted" shows the speaker-off icon and a tap sends "unmute"; any other
            // value, such as "unmuted", shows speaker-on and a tap sends "mute".
            final boolean isUnmute = TextUtils.equalsIgnoreCase(mute, "muted");
            customLayout.muteImage.setImageResource(isUnmute ? R.drawable.device_speaker_off : muteIcon);
            customLayout.muteImage.setOnClickListener(view -> {
                HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(isUnmute ? "unmute" : "mute");
                command.addAttribute("mute", isUnmute ? "unmuted" : "muted");
                listener.handleDeviceCommand(device, command);
            });
        } else {
            customLayout.muteImage.setImageResource(muteIcon);
            customLayout.muteImage.setOnClickListener(null);
        }

        // Without the play command the button is disabled, greyed, shows the play icon and has no
        // handler.
        customLayout.playImage.setEnabled(canPlayStop);
        customLayout.playImage.setColor(canPlayStop ? iconColor : getColor(R.color.lightGray2));
        int playIcon = R.drawable.icon_play;
        if (canPlayStop) {
            customLayout.playImage.setImageResource(isPlaying ? R.drawable.icon_pause : playIcon);
            customLayout.playImage.setOnClickListener(view -> {
                // Sends "pause" with status "stopped" while playing, otherwise "play" with status
                // "playing".
                HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(isPlaying ? "pause" : "play");
                command.addAttribute("status", isPlaying ? "stopped" : "playing");
                if (listener != null) {
                    listener.handleDeviceCommand(device, command);
                }
            });
        } else {
            customLayout.playImage.setImageResource(playIcon);
            customLayout.playImage.setOnClickListener(null);
        }

        // level setting
        customLayout.volumeSeekbar.setEnabled(volume != null);
        if (volume != null) {
            // The seekbar position comes straight from the volume attribute.
            customLayout.volumeSeekbar.setProgress(volume);
            customLayout.volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The third argument is the from-user flag, so the setProgress call above does
                    // not show the overlay; a drag to 40 shows "Volume: 40".
                    if (!b || listener == null) return;
                    String text = "Volume: " + i;
                    setStatus(text);
                    // send message to pager viewer
                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, String.valueOf(i)));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing hides the overlay; a position of 0 sends "mute" instead of setting
                    // volume 0, and any other value such as 35 sends setVolume with param "35".
                    if (listener == null) return;
                    // hide pager viewer
                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                    int progress = seekBar.getProgress();
                    HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                    if (progress == 0) {
                        command.command = "mute";
                        command.addAttribute("mute", "muted");
                    } else {
                        command.command = "setVolume";
                        command.param = String.valueOf(progress);
                        command.addAttribute("volume", command.param);
                    }
                    listener.handleDeviceCommand(device, command);
                }
            });
        } else {
            // Without a volume attribute the bar is reset to 0 and loses its handler, so it sends
            // nothing.
            customLayout.volumeSeekbar.setProgress(0);
            customLayout.volumeSeekbar.setOnSeekBarChangeListener(null);
        }
    }
}
