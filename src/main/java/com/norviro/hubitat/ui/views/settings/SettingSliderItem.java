/*
 * A settings row with a seek bar that reports drags to a listener, and the listener's returned
 * text becomes the shown value. add() does not call the base add(). It inflates only sliderLayout,
 * so the inherited layout field is left unset. The listener hears a start, a stream of moves and a
 * stop, and getProgress reads the live bar.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.norviro.hubitat.databinding.LayoutSettingSliderItemBinding;
import com.norviro.hubitat.utils.UiUtils;

import lombok.Getter;
import lombok.experimental.SuperBuilder;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@SuperBuilder(toBuilder = true)
public class SettingSliderItem extends SettingItem {
    protected boolean isEnabled;
    /**
     * Initial bar position, applied once in add().
     */
    protected int progress;
    /**
     * A value of 0 (the builder default) becomes 100 in init().
     */
    protected int max;

    @Getter
    protected LayoutSettingSliderItemBinding sliderLayout;

    /**
     * Each call may return text for the value label; null leaves the label as it is.
     */
    protected SliderListener sliderListener;

    public interface SliderListener {
        // returns value to display (or null to leave it unchanged)
        String onSliderChanged(SliderState state, int progress);
    }

    public enum SliderState {
        STATE_START,
        START_MOVING,
        START_STOP
    }

    @Override
    protected void init() {
        super.init();
        // For example, a builder without max gives a range of 0 to 100.
        if (max == 0) max = 100;
    }

    @Override
    public SettingSliderItem add(ViewGroup groupView) {
        if (context == null) {
            context = groupView.getContext();
        }
        init();

        sliderLayout = LayoutSettingSliderItemBinding.inflate(LayoutInflater.from(context), groupView, true);
        sliderLayout.itemNameText.setText(label);
        // The value text shows only when a starting value was given.
        sliderLayout.itemValueText.setVisibility(this.value != null ? View.VISIBLE : View.GONE);
        sliderLayout.itemValueText.setText(this.value);

        if (valueTextColorId != 0) {
            int textColor = context.getResources().getColor(valueTextColorId);
            sliderLayout.itemValueText.setTextColor(textColor);
        }

        // Max is set before progress because SeekBar clamps progress to the current max: with max
        // 200 and progress 150, reversing the order would leave the bar at 100.
        sliderLayout.seekBar.setMax(max);
        sliderLayout.seekBar.setProgress(progress);
        sliderLayout.iconImage.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
        if (iconId != 0) {
            sliderLayout.iconImage.setImageResource(iconId);
        }
        sliderLayout.dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        sliderLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported; changes made in code are ignored.
                if (fromUser && sliderListener != null) {
                    // progress changed
                    String newValue = sliderListener.onSliderChanged(SliderState.START_MOVING, progress);
                    if (newValue != null) sliderLayout.itemValueText.setText(newValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // starting to move
                if (sliderListener != null) {
                    // The start and stop callbacks get no progress argument, so the bar is read
                    // directly.
                    String newValue = sliderListener.onSliderChanged(SliderState.STATE_START, seekBar.getProgress());
                    if (newValue != null) sliderLayout.itemValueText.setText(newValue);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // stopped moving slider
                if (sliderListener != null) {
                    String newValue = sliderListener.onSliderChanged(SliderState.START_STOP, seekBar.getProgress());
                    if (newValue != null) sliderLayout.itemValueText.setText(newValue);
                }
            }
        });

        sliderLayout.itemLayout.setOnLongClickListener(view -> {
            if (longClickListener != null) {
                longClickListener.onSettingClicked();
            } else {
                // Unlike the base row, there is no label fallback: with no hint and no value, no
                // toast appears.
                String str = null;
                if (hintText != null) str = hintText;
                else if (value != null) str = value;
                if (str != null) {
                    UiUtils.showToast(context, str);
                }
            }
            return true;
        });

        return this;
    }

    public int getProgress() {
        // Reads the live bar, not the progress field, which holds only the initial position.
        return sliderLayout.seekBar.getProgress();
    }
}
