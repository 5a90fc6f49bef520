/*
 * A settings row whose value is one of a list of choices. A tap opens a dialog with a horizontal
 * wheel of those choices, preset to the shown value. On OK, the chosen text replaces the row's
 * value and spinnerListener gets the index and string. Cancel leaves everything as it was. A
 * choice list given through the builder is copied into choiceArr in init(). Like the slider row,
 * add() inflates only spinnerLayout, and the value accessors are overridden to read it.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.LayoutSettingSpinnerItemBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.techdew.lib.HorizontalWheel.ArrayWheelAdapter;
import com.techdew.lib.HorizontalWheel.HorizontalView;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@SuperBuilder(toBuilder = true)
public class SettingSpinnerItem extends SettingItem {
    // choices as array
    protected String[] choiceArr;
    // or as list (converted to array in init)
    protected List<String> choiceList;
    /**
     * Null until add() inflates it.
     */
    @Getter
    protected LayoutSettingSpinnerItemBinding spinnerLayout;

    public interface SpinnerListener {
        /**
         * The index refers to choiceArr, and the value is the string at that index.
         */
        void onSpinnerChanged(int index, String value);
    }

    /**
     * Called only when the dialog is confirmed with OK.
     */
    protected SpinnerListener spinnerListener;

    @Override
    protected void init() {
        super.init();
        // When both are given, the list replaces the array.
        if (choiceList != null) {
            choiceArr = stringListToStringArray(choiceList);
        }
    }

    private String[] stringListToStringArray(List<String> stringList) {
        // Copies in order, so wheel index i matches list index i.
        String[] arr = new String[stringList.size()];
        for (int i = 0; i < stringList.size(); i++) arr[i] = stringList.get(i);
        return arr;
    }

    @Override
    public SettingSpinnerItem add(ViewGroup groupView) {
        if (context == null) {
            context = groupView.getContext();
        }
        init();

        spinnerLayout = LayoutSettingSpinnerItemBinding.inflate(LayoutInflater.from(context), groupView, true);
        spinnerLayout.itemNameText.setText(label);
        spinnerLayout.itemValueText.setText(value);

        spinnerLayout.itemLayout.setOnClickListener(view -> {
            // A new dialog and wheel are built on every tap, so each opening reflects the current
            // choices and shown value.
            AlertDialog dialog = AppDialog.createDialog(context, null);
            DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
            dialog.setView(binding.getRoot());

            // add wheel control
            HorizontalView wheel = new HorizontalView(context);
            binding.mainLayout.addView(wheel);

            // setup spinner options
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, choiceArr);
            adapter.setItemResource(R.layout.layout_setting_spinner_item_large);
            adapter.setItemTextResource(R.id.text);
            wheel.setViewAdapter(adapter);
            // Matches the shown text exactly and with case, e.g. choices ["Low", "High"] with
            // "High" shown select index 1.
            wheel.setCurrentItem(Arrays.asList(choiceArr).indexOf(getValue()));

            // capture DPAD scroll
            wheel.setOnKeyListener((v, keyCode, event) -> {
                // Steps only on key-down, so one press moves one position.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    selectNext(wheel, true);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    selectNext(wheel, false);
                }
                // Consumes only left and right; other keys pass on for focus moves and back.
                return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
            });

            AppDialog.setupTitle(dialog, binding.titleLayout, label, iconId, null);
            AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, confirmed -> {
                if (confirmed) {
                    int index = wheel.getCurrentItem();
                    log.debug("add: selected: {}", index);
                    // This local value shadows the field, which keeps the starting value for
                    // isChanged.
                    String value = choiceArr[index];
                    // After a pick that differs from the starting value, isChanged returns true.
                    spinnerLayout.itemValueText.setText(value);
                    if (spinnerListener != null) {
                        spinnerListener.onSpinnerChanged(index, value);
                    }
                }
            });
            AppDialog.showDialog(dialog);
        });

        spinnerLayout.iconImage.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
        if (iconId != 0) {
            spinnerLayout.iconImage.setImageResource(iconId);
        }
        spinnerLayout.dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        // Long press shows the hint, or else the starting value, and shows nothing when both are
        // null.
        spinnerLayout.itemLayout.setOnLongClickListener(view -> {
            if (longClickListener != null) {
                longClickListener.onSettingClicked();
            } else {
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

    @Override
    public String getValue() {
        // Reads spinnerLayout because this row never inflates the base layout.
        return spinnerLayout.itemValueText.getText().toString();
    }

    /**
     * update displayed value
     */
    @Override
    public void setValue(String value) {
        spinnerLayout.itemValueText.setText(value);
    }

    /**
     * check if value changed
     */
    @Override
    public boolean isChanged() {
        // Compares the starting value with the shown choice, ignoring case.
        return !TextUtils.equalsIgnoreCase(value, getValue());
    }

    private void selectNext(HorizontalView spinner, boolean next) {
        // The step is clamped, not wrapped: with 3 choices at index 2, right gives 3 and is held
        // at 2, and left from 0 is held at 0.
        int pos = spinner.getCurrentItem() + (next ? 1 : -1);
        if (pos < 0) pos = 0;
        else if (pos >= choiceArr.length) pos = choiceArr.length - 1;
        spinner.setCurrentItem(pos, true);
    }

}
