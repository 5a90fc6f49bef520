/*
 * Builds a brightness settings row with an icon, a label, a percentage value and a DimmerSlider.
 * add binds the row, sets its label and icon, and runs configure to move the slider to progress.
 * It then wires three inputs: preview updates the text and posts a display-text event, a finished
 * slide clears that event and reports the level, and D-pad left and right step the level by 5.
 * Committed levels reach sliderListener, but preview levels do not.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.databinding.LayoutSettingBrightnessItemBinding;
import com.norviro.hubitat.ui.views.DimmerSlider;
import com.norviro.hubitat.utils.EventBusHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingSliderBrightnessView
 * <p>
 * Used to display a settings view with a slider
 * item_layout
 *     line1_layout     VALUE
 *     line2_layout     SEEKBAR
 */
public class SettingSliderBrightnessView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingSliderBrightnessView.class);

    protected boolean isEnabled;
    protected int progress;
    protected DimmerSlider.OnSliderChangedListener sliderListener;

    private DimmerSlider sliderView;

    @Override
    public SettingSliderBrightnessView add(ViewGroup parent) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        LayoutSettingBrightnessItemBinding itemView = LayoutSettingBrightnessItemBinding.inflate(inflater, parent, true);
        rootView = itemView.getRoot();
        this.itemView = itemView.itemLayout;
        labelIconView = itemView.iconImage;
        labelTextView = itemView.itemNameText;
        valueTextView = itemView.itemValueText;
        dividerView = itemView.dividerLine;
        sliderView = itemView.slider;

        // These are set inside add, so they replace any label or icon set before it.
        label = context.getString(R.string.brightness);
        iconId = R.drawable.device_light_sensor;
        configure();

        // Preview only changes the value text and posts the display event, without calling
        // sliderListener.
        itemView.slider.setOnPreviewListener(level -> {
            String val = level + "%";
            itemView.itemValueText.setText(val);
            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, val));
        });

        itemView.slider.setOnSliderChangedListener(level -> {
            // Clears the display event that preview posted, then reports the final level.
            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
            if (sliderListener != null) sliderListener.onValueChanged(level);
        });

        itemView.slider.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // For example, level 50 with D-pad right becomes 55. Other keys leave the level
                // unchanged, so nothing is applied.
                int oldLevel = itemView.slider.getLevel();
                int newLevel = oldLevel;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        newLevel = oldLevel + 5;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        newLevel = oldLevel - 5;
                        break;
                }
                if (oldLevel != newLevel) setSliderValue(newLevel);
            }
            // Returning false leaves the key event unconsumed, so the slider's own handling still
            // runs.
            return false;
        });

        return this;
    }

    @Override
    protected void configure() {
        super.configure();

        // sliderView is null until add binds it, so the progress setter before add only stores the
        // value.
        if (sliderView != null) {
            sliderView.setLevel(progress);
        }
    }

    private void setSliderValue(int newLevel) {
        // The level that setLevel returns, not the one requested, is what gets shown and reported.
        newLevel = sliderView.setLevel(newLevel);
        String val = newLevel + "%";
        valueTextView.setText(val);
        if (sliderListener != null) {
            sliderListener.onValueChanged(newLevel);
        }
    }

    public SettingSliderBrightnessView enabled(boolean e) {
        isEnabled = e;
        return this;
    }

    public SettingSliderBrightnessView progress(int p) {
        this.progress = p;
        // For example, progress(40) sets value to "40%" and then moves the slider once add has
        // run.
        this.value = p + "%";
        configure();
        return this;
    }

    /**
     * Receives levels from finished slides and from key steps.
     */
    public SettingSliderBrightnessView sliderListener(DimmerSlider.OnSliderChangedListener listener) {
        sliderListener = listener;
        return this;
    }

    // allow view to override
    @Override
    public SettingSliderBrightnessView showDivider(boolean showDivider) {
        super.showDivider(showDivider);
        return this;
    }
}
