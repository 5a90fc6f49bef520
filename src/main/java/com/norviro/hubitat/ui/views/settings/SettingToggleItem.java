/*
 * Builds one settings row with a label, an optional value text, an optional icon and a switch, and
 * attaches it to a parent layout when add is called. A tap on the row flips the switch and reports
 * the new state to the toggle listener. A long press runs the long-click listener, or shows the
 * hint or value as a toast.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviro.hubitat.databinding.LayoutSettingToggleItemBinding;
import com.norviro.hubitat.utils.UiUtils;

import lombok.experimental.SuperBuilder;
import lombok.extern.slf4j.Slf4j;

/** Setting item with a label, an optional value and a toggle switch */
@SuperBuilder(toBuilder = true)
@Slf4j
public class SettingToggleItem extends SettingItem {
    /**
     * Starting checked state, applied to the switch in add.
     */
    protected boolean isEnabled;

    /**
     * Null until add inflates the row.
     */
    protected LayoutSettingToggleItemBinding toggleLayout;
    protected ToggleListener toggleListener;

    public LayoutSettingToggleItemBinding getToggleLayout() {
        return toggleLayout;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public SettingToggleItem add(ViewGroup settingLayout) {
        // Falls back to the parent's context when the builder gave none.
        if (context == null) {
            context = settingLayout.getContext();
        }
        init();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with attachToParent true, so the row is appended to settingLayout.
        toggleLayout = LayoutSettingToggleItemBinding.inflate(layoutInflater, settingLayout, true);

        toggleLayout.itemNameText.setText(label);
        // Only null hides the value text; an empty string still shows it.
        toggleLayout.itemEnabledText.setVisibility(value != null ? View.VISIBLE : View.GONE);
        toggleLayout.itemEnabledText.setText(value);
        if (valueTextColorId != 0) toggleLayout.itemEnabledText.setTextColor(context.getResources().getColor(valueTextColorId));
        toggleLayout.itemSwitch.setChecked(isEnabled);
        toggleLayout.iconImage.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
        if (iconId != 0) {
            toggleLayout.iconImage.setImageResource(iconId);
        }
        toggleLayout.dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        toggleLayout.itemLayout.setOnClickListener(v -> {
            // toggle current state
            boolean isEnabled = !toggleLayout.itemSwitch.isChecked();
            toggleLayout.itemSwitch.setChecked(isEnabled);
            if (toggleListener != null) {
                toggleListener.onStateChanged(isEnabled);
            }
        });

        // display a toast with the current value or hint
        toggleLayout.itemLayout.setOnLongClickListener(view -> {
            if (longClickListener != null) {
                longClickListener.onSettingClicked();
            } else {
                // The hint text wins over the value; if both are null, no toast is shown.
                String value = (hintText != null) ? hintText : this.value;
                if (value != null) {
                    UiUtils.showToast(context, value);
                }
            }
            // Returning true consumes the long press, so it does not also count as a tap.
            return true;
        });
        return this;
    }

    public interface ToggleListener {
        void onStateChanged(boolean newState);
    }

}
