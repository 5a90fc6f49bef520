/*
 * Builds a settings row with minus and plus buttons that step an integer progress by one within
 * min..max. A StepperListener turns each new value into the row's displayed text. add() inflates
 * and binds the views, runs configure() and wires the buttons to handleButtonClicked; configure()
 * also lets a tap on the row open a dialog for an exact number. Both paths update progress, pass
 * it to the listener, store the returned string in the base value field and call configure() again
 * so the row redraws with it.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norviro.hubitat.databinding.LayoutSettingStepperItemBinding;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.CustomColorImageView;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Used by components to display a range of settings with an associated min and max.
 *
 * Button clicks are ignored when out of bounds
 */
public class SettingStepperView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingStepperView.class);
    public interface StepperListener {
        /**
         * stepper button clicked!
         *
         * @param value new value
         * @param up    "add/up" clicked (TRUE) or "remove/down" (FALSE)
         */
        String onButtonClicked(int value, boolean up);
    }

    /**
     * Current position, changed by the buttons and the dialog; getProgress() returns this field
     * directly.
     */
    protected int progress;
    protected int max;
    protected int min;

    private CustomColorImageView minusButtonView;
    private CustomColorImageView plusButtonView;

    protected StepperListener stepperListener;

    @Override
    public SettingStepperView add(ViewGroup parent) {
        context = parent.getContext();
        LayoutSettingStepperItemBinding binding = LayoutSettingStepperItemBinding.inflate(LayoutInflater.from(context), parent, true);
        rootView = binding.getRoot();
        itemView = binding.itemLayout;
        labelIconView = binding.iconImage;
        labelTextView = binding.itemNameText;
        valueTextView = binding.itemValueText;
        dividerView = binding.dividerLine;
        minusButtonView = binding.minusButton;
        plusButtonView = binding.plusButton;

        configure();

        minusButtonView.setOnClickListener(view -> {
            handleButtonClicked(false);
        });
        plusButtonView.setOnClickListener(view -> {
            handleButtonClicked(true);
        });
        return this;
    }

    /**
     * called when stepper button is clicked
     *
     * @param plus - "add/up" (TRUE) or "subtract/down" (FALSE)
     */
    private void handleButtonClicked(boolean plus) {
        // ignore if already at max or min
        if (plus && progress >= max) return;
        // Bounds are checked before stepping, so the buttons never move progress outside min..max;
        // the dialog path sets progress from whatever number it submits.
        if (!plus && progress <= min) return;

        // Example: with min 0, max 3 and progress 3, plus returns above without notifying, while
        // minus moves progress to 2.
        progress += plus ? 1 : -1;

        // notify listener of change
        if (stepperListener != null) {
            // The listener's result replaces value even when null, and configure() re-applies the
            // display. Without a listener, progress still changes but the shown text does not.
            value = stepperListener.onButtonClicked(progress, plus);
            configure();
        }
    }

    @Override
    protected void configure() {
        super.configure();
        if (itemView != null) {
            // Re-registered on every configure() call, each time replacing the previous click
            // listener on the same view.
            itemView.setOnClickListener(v -> {
                // show dialog for user to enter a specific value...
                final int prevValue = getValueInt();
                InputDialog dialog = new InputDialog(context)
                        .titleId(labelId)
                        .defaultValue(prevValue)
                        .inputListener(new InputDialog.NumberInputListener(min, max) {
                            @Override
                            public void onSubmit(String value) {
                                if (value != null) {
                                    // Parsed with 0 as the default argument and stored even when
                                    // no listener is set.
                                    progress = TextUtils.getNumberInt(value, 0);
                                    // Entering the same number as prevValue reports up as false,
                                    // e.g. 5 entered over 5 gives false.
                                    boolean increased = progress > prevValue;
                                    // notify listener of change
                                    if (stepperListener != null) {
                                        // The onSubmit parameter named value shadows the field, so
                                        // the field is reached through SettingStepperView.this.
                                        SettingStepperView.this.value = stepperListener.onButtonClicked(progress, increased);
                                        SettingStepperView.this.configure();
                                    }
                                }
                                // The keyboard is hidden whether or not a value was submitted.
                                DeviceUtils.hideKeyboard(itemView);
                            }
                        });
                dialog.show();
            });
        }
    }

    public SettingStepperView progress(int progress) {
        this.progress = progress;
        return this;
    }

    public SettingStepperView min(int min) {
        this.min = min;
        return this;
    }

    public SettingStepperView max(int max) {
        this.max = max;
        return this;
    }

    public SettingStepperView buttonListener(StepperListener listener) {
        this.stepperListener = listener;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public SettingStepperView labelId(int labelId) {
        this.labelId = labelId;
        return this;
    }

    @Override
    public SettingStepperView label(String label) {
        this.label = label;
        return this;
    }

    @Override
    public SettingStepperView labelFontSize(int size) {
        this.labelFontSize = size;
        return this;
    }

    @Override
    public SettingStepperView lineWrap(boolean lineWrap) {
        this.lineWrap = lineWrap;
        return this;
    }

    @Override
    public SettingStepperView valueResId(int valueId) {
        super.valueResId(valueId);
        return this;
    }

    @Override
    public SettingStepperView value(String value) {
        super.value(value);
        return this;
    }

    @Override
    public SettingStepperView value(long value) {
        return value(String.valueOf(value));
    }

    @Override
    public SettingStepperView valueTextColorId(int colorId) {
        super.valueTextColorId(colorId);
        return this;
    }

    @Override
    public SettingStepperView hintTextId(int hintTextId) {
        this.hintTextId = hintTextId;
        return this;
    }

    @Override
    public SettingStepperView hintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    @Override
    public SettingStepperView showDivider(boolean showDivider) {
        super.showDivider(showDivider);
        return this;
    }

    @Override
    public SettingStepperView iconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    @Override
    public SettingStepperView useOriginalIconColors(boolean useOriginalIconColors) {
        this.useOriginalIconColors = useOriginalIconColors;
        return this;
    }

    @Override
    public SettingStepperView valueIconId(int valueIconId) {
        this.valueIconId = valueIconId;
        return this;
    }

    @Override
    public SettingStepperView ensureValueFits(boolean ensureValueFits) {
        this.ensureValueFits = ensureValueFits;
        return this;
    }

    @Override
    public SettingStepperView listener(SettingListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SettingStepperView longClickListener(SettingListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }
}
