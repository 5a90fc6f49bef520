/*
 * Shows a dialog holding a single slider setting, built from the stored label, value, icon,
 * progress and range fields. show() calls init(), inflates the prompt layout, wires the title and
 * buttons, then adds the slider to the main layout. OK and Cancel both report through
 * SliderDialogListener with the slider's progress at that moment. Dismissal and closing from the
 * title bar report false with progress 0.
 */
package com.norviro.hubitat.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.ui.views.settings.SettingSliderView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SliderDialog extends AppDialog {
    private static final Logger log = LoggerFactory.getLogger(SliderDialog.class);

    // optional listener
    protected SettingSliderView.SliderListener sliderListener;
    /**
     * Receives the final outcome; when null, every way of closing goes unreported.
     */
    protected SliderDialogListener sliderDialogListener;

    protected int labelId;
    protected String value;
    /**
     * Starting slider position, passed unchanged with min, max and step to the slider view; each
     * defaults to 0 if not set.
     */
    protected int progress;
    protected int min;
    protected int max;
    protected int step;
    /**
     * Built in show(); the button handler reads its progress when a button is pressed.
     */
    private SettingSliderView sliderView;

    public SliderDialog(Context context) {
        super(context);
    }

    /**
     * Adds nothing to the base setup.
     */
    @Override
    protected void init() {
        super.init();
    }

    @Override
    public AppDialog show() {
        init();

        // Dismissal reports okPressed false and progress 0, not the slider's position.
        dialog = createDialog(context,
                dismissed -> {
                    if (sliderDialogListener != null) sliderDialogListener.onDialogDismissed(false, 0);
                });

        DialogPromptBinding binding = DialogPromptBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        // With useOriginalIconColors set, the title icon gets setColor(0, true) before setupTitle;
        // the same flag is passed to the slider below.
        if (useOriginalIconColors) {
            binding.titleLayout.iconImage.setColor(0, true);
        }
        setupTitle(dialog, binding.titleLayout, title, iconId,
                dismissed -> {
                    if (sliderDialogListener != null) sliderDialogListener.onDialogDismissed(false, 0);
                });

        // OK and Cancel both report the slider's current progress, and okPressed tells them apart.
        // 0 means "not set", so the default labels are used.
        if (okButtonId == 0) okButtonId = R.string.ok;
        if (cancelButtonId == 0) cancelButtonId = R.string.cancel;
        // The handler reads sliderView only when a button is pressed, and sliderView is assigned
        // further down in show(), so it is in place by then.
        setupButtons(dialog, binding.buttonsLayout, okButtonId, cancelButtonId,
                okPressed -> {
                    if (sliderDialogListener != null) sliderDialogListener.onDialogDismissed(okPressed, sliderView.getProgress());
                });

        // The message area is hidden, so the slider is the only body content.
        binding.detailText.setVisibility(View.GONE);

        // The dialog icon is also used as the slider's icon, and the divider is turned off;
        // sliderListener is handed straight to the slider view.
        sliderView = new SettingSliderView()
                .labelId(labelId)
                .value(value)
                .iconId(iconId)
                .showDivider(false)
                .useOriginalIconColors(useOriginalIconColors)
                .progress(progress)
                .min(min)
                .max(max)
                .step(step)
                .sliderListener(sliderListener)
                .add(binding.mainLayout);

        showDialog(dialog);
        return this;
    }

    /**
     * okPressed is true only for OK; progress is the slider value for either button press and 0
     * for dismissal.
     */
    public interface SliderDialogListener {
        void onDialogDismissed(boolean okPressed, int progress);
    }

    /****************************************************************************
     * extend base dialog class
     ***************************************************************************/

    @Override
    public SliderDialog titleId(int titleId) {
        // Each override narrows the base setter's return type, so chained calls keep access to the
        // SliderDialog setters.
        return (SliderDialog) super.titleId(titleId);
    }

    @Override
    public SliderDialog title(String title) {
        return (SliderDialog) super.title(title);
    }

    @Override
    public SliderDialog messageId(int messageId) {
        return (SliderDialog) super.messageId(messageId);
    }

    @Override
    public SliderDialog message(String message) {
        return (SliderDialog) super.message(message);
    }

    @Override
    public SliderDialog fontSize(int fontSize) {
        return (SliderDialog) super.fontSize(fontSize);
    }

    @Override
    public SliderDialog okButtonId(int okButtonId) {
        return (SliderDialog) super.okButtonId(okButtonId);
    }

    @Override
    public SliderDialog cancelButtonId(int cancelButtonId) {
        return (SliderDialog) super.cancelButtonId(cancelButtonId);
    }

    @Override
    public SliderDialog hideButtons(boolean hideButtons) {
        return (SliderDialog) super.hideButtons(hideButtons);
    }

    @Override
    public SliderDialog iconId(int iconId) {
        return (SliderDialog) super.iconId(iconId);
    }

    @Override
    public SliderDialog useOriginalIconColors(boolean useOriginalIconColors) {
        return (SliderDialog) super.useOriginalIconColors(useOriginalIconColors);
    }

    /****************************************************************************
     * custom methods
     ***************************************************************************/

    public SliderDialog labelId(int labelId) {
        this.labelId = labelId;
        return this;
    }

    public SliderDialog value(String value) {
        this.value = value;
        return this;
    }

    public SliderDialog sliderListener(SettingSliderView.SliderListener sliderListener) {
        this.sliderListener = sliderListener;
        return this;
    }

    public SliderDialog sliderDialogListener(SliderDialogListener sliderDialogListener) {
        this.sliderDialogListener = sliderDialogListener;
        return this;
    }

    /**
     * Initial position; this setter does no clamping to min and max.
     */
    public SliderDialog progress(int progress) {
        this.progress = progress;
        return this;
    }
    public SliderDialog min(int min) {
        this.min = min;
        return this;
    }
    public SliderDialog max(int max) {
        this.max = max;
        return this;
    }
    public SliderDialog step(int step) {
        this.step = step;
        return this;
    }

}
