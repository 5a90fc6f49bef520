/*
 * Builds a settings row with a label, value text and a SwitchCompat, and reports each toggle to a
 * ToggleListener. add() inflates and binds the views, then runs configure(). configure() sets the
 * switch from isEnabled and makes a tap anywhere on the row flip the switch and notify the
 * listener.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.norviro.hubitat.databinding.LayoutSettingToggleItemBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingToggleView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingToggleView.class);
    public interface ToggleListener {
        void onStateChanged(boolean isChecked);
    }

    /**
     * Called only from the row's click handler, with the switch's new checked state.
     */
    protected ToggleListener toggleListener;

    private SwitchCompat switchView;
    /**
     * Starting checked state of the switch, separate from the inherited setEnabled(). Row taps do
     * not update it, so a later configure() call sets the switch back to this value.
     */
    protected boolean isEnabled;

    @Override
    public SettingToggleView add(ViewGroup parent) {
        context = parent.getContext();
        LayoutSettingToggleItemBinding binding = LayoutSettingToggleItemBinding.inflate(LayoutInflater.from(context), parent, true);
        rootView = binding.getRoot();
        itemView = binding.itemLayout;
        labelIconView = binding.iconImage;
        labelTextView = binding.itemNameText;
        // In this layout the value text is bound to itemEnabledText.
        valueTextView = binding.itemEnabledText;
        dividerView = binding.dividerLine;
        switchView = binding.itemSwitch;

        // Runs after switchView is bound, because configure() skips the switch setup while it is
        // null.
        configure();

        return this;
    }

    @Override
    protected void configure() {
        super.configure();
        if (switchView != null) {
            switchView.setChecked(isEnabled);

            // The click listener is installed again on each configure() run, replacing the earlier
            // one.
            itemView.setOnClickListener(v -> {
                // toggle!
                boolean isChecked = !switchView.isChecked();
                switchView.setChecked(isChecked);
                // notify listener
                if (toggleListener != null) {
                    toggleListener.onStateChanged(isChecked);
                }
            });
        }
    }

    /**
     * Sets the initial checked state only; whether the row accepts input is handled by the
     * inherited setEnabled().
     */
    public SettingToggleView isEnabled(boolean enabled) {
        this.isEnabled = enabled;
        return this;
    }

    public SettingToggleView toggleListener(ToggleListener listener) {
        this.toggleListener = listener;
        return this;
    }

    @Override
    public SettingToggleView labelId(int labelId) {
        this.labelId = labelId;
        return this;
    }

    @Override
    public SettingToggleView label(String label) {
        super.label(label);
        return this;
    }

    @Override
    public SettingToggleView value(String value) {
        super.value(value);
        return this;
    }

    @Override
    public SettingToggleView valueResId(int valueId) {
        super.valueResId(valueId);
        return this;
    }

    @Override
    public SettingToggleView labelFontSize(int size) {
        this.labelFontSize = size;
        return this;
    }

    @Override
    public SettingToggleView lineWrap(boolean lineWrap) {
        this.lineWrap = lineWrap;
        return this;
    }

    @Override
    public SettingToggleView hintTextId(int hintTextId) {
        super.hintTextId(hintTextId);
        return this;
    }

    @Override
    public SettingToggleView hintText(String hintText) {
        super.hintText(hintText);
        return this;
    }

    @Override
    public SettingToggleView showDivider(boolean showDivider) {
        super.showDivider(showDivider);
        return this;
    }

    @Override
    public SettingToggleView iconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    @Override
    public SettingToggleView useOriginalIconColors(boolean useOriginalIconColors) {
        this.useOriginalIconColors = useOriginalIconColors;
        return this;
    }

    @Override
    public SettingToggleView valueIconId(int valueIconId) {
        this.valueIconId = valueIconId;
        return this;
    }

    @Override
    public SettingToggleView ensureValueFits(boolean ensureValueFits) {
        this.ensureValueFits = ensureValueFits;
        return this;
    }

    @Override
    public SettingToggleView listener(SettingListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SettingToggleView longClickListener(SettingListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    @Override
    public SettingToggleView setVisible(boolean visible) {
        super.setVisible(visible);
        return this;
    }

    @Override
    public SettingToggleView setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        return this;
    }

}
