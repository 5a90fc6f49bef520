/*
 * Builds a color temperature settings row like the brightness row, but with a ColorTempSlider and
 * values shown in kelvin. add binds the row, sets its label, value text and icon, moves the slider
 * to progress, and wires the preview, finish and D-pad inputs, with keys stepping by 50. Tapping
 * the row opens an options dialog of five preset temperatures. A picked preset goes through
 * setSliderValue, which updates the slider, the text and the listener in the same way as a key
 * step.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.databinding.LayoutSettingColorTempItemBinding;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.ColorTempSlider;
import com.norviro.hubitat.ui.views.DimmerSlider;
import com.norviro.hubitat.utils.EventBusHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingSliderColorTempView
 * <p>
 * Used to display a settings view with a slider (Color Temp)
 * item_layout
 * line1_layout     VALUE
 * line2_layout     SEEKBAR
 */
public class SettingSliderColorTempView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingSliderColorTempView.class);

    protected boolean isEnabled;
    protected int progress;
    protected DimmerSlider.OnSliderChangedListener sliderListener;

    private ColorTempSlider sliderView;

    @Override
    public SettingSliderColorTempView add(ViewGroup parent) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        LayoutSettingColorTempItemBinding itemView = LayoutSettingColorTempItemBinding.inflate(inflater, parent, true);
        rootView = itemView.getRoot();
        this.itemView = itemView.itemLayout;
        labelIconView = itemView.iconImage;
        labelTextView = itemView.itemNameText;
        valueTextView = itemView.itemValueText;
        dividerView = itemView.dividerLine;
        sliderView = itemView.slider;

        label = context.getString(R.string.color_temp);
        // value is built from progress at this point, so progress set earlier shows as, for
        // example, "2700K". With no progress set it shows "0K".
        value = progress + "K";
        iconId = R.drawable.device_thermostat_cool;
        configure();

        // Preview only updates the kelvin text and the display event and does not call
        // sliderListener.
        itemView.slider.setOnPreviewListener(level -> {
            String val = level + "K";
            itemView.itemValueText.setText(val);
            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, val));
        });

        itemView.slider.setOnSliderChangedListener(level -> {
            // Clears the preview display event before the final level goes to the listener.
            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
            if (sliderListener != null) sliderListener.onValueChanged(level);
        });

        // Tapping anywhere on the row opens the preset chooser.
        itemView.itemLayout.setOnClickListener(v -> {
            String[] optionArr = new String[] {
                    "Soft White (2700K)",
                    "Warm White (3500K)",
                    "Cool White (4100K)",
                    "Natural White (5000K)",
                    "Daylight (6500)",
            };
            OptionsDialog dialog = new OptionsDialog(context).choiceArr(optionArr);
            // This array must stay index-aligned with optionArr, so choice 2 maps to 4100.
            final int[] valArr = new int[] {
                    (2700),
                    (3500),
                    (4100),
                    (5000),
                    (6500),
            };
            dialog.optionListener(which -> {
                // Negative indexes are ignored, so only a picked entry reaches valArr.
                if (which < 0) return;
                setSliderValue(valArr[which]);
            }).show();
        });

        itemView.slider.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int oldLevel = itemView.slider.getLevel();
                int newLevel = oldLevel;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // For example, 3500 with D-pad right asks for 3550, which setSliderValue
                        // then applies.
                        newLevel = oldLevel + 50;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        newLevel = oldLevel - 50;
                        break;
                }
                if (oldLevel != newLevel) setSliderValue(newLevel);
            }
            // false leaves the key event unconsumed for the slider's own handling.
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
        // The level that setLevel returns is what gets shown and reported, so any change setLevel
        // makes to the request is reflected.
        newLevel = sliderView.setLevel(newLevel);
        String val = newLevel + "K";
        valueTextView.setText(val);
        if (sliderListener != null) {
            sliderListener.onValueChanged(newLevel);
        }
    }

    public SettingSliderColorTempView enabled(boolean e) {
        isEnabled = e;
        return this;
    }

    /**
     * For example, progress(4100) sets value to "4100K" and reconfigures the slider once it is
     * bound.
     */
    public SettingSliderColorTempView progress(int p) {
        this.progress = p;
        this.value = p + "K";
        configure();
        return this;
    }

    /**
     * This uses the same listener type as the brightness row. It receives levels from finished
     * slides, key steps and presets.
     */
    public SettingSliderColorTempView sliderListener(DimmerSlider.OnSliderChangedListener listener) {
        sliderListener = listener;
        return this;
    }

    // allow view to override
    @Override
    public SettingSliderColorTempView showDivider(boolean showDivider) {
        super.showDivider(showDivider);
        return this;
    }
}
