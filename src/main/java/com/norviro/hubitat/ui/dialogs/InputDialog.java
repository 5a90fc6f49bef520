/*
 * Builds and shows a dialog with a single text field on top of AppDialog. Chained setters store
 * the listener, preset text, line mode and input type, and show() reads them once, so they must be
 * set before show(). show() inflates the layout, wires the title and buttons, and configures the
 * field. The listener gets the entered text on OK and null from Cancel and from the callbacks
 * given to createDialog and setupTitle. Its isInputValid result enables or disables OK on every
 * text change and once before the dialog appears. The nested abstract listeners supply that check
 * for non-empty text, an int range or a float range.
 */
package com.norviro.hubitat.ui.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogInputBinding;
import com.norviro.hubitat.utils.EditTextWatcher;
import com.norviro.hubitat.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputDialog extends AppDialog {
    private static final Logger log = LoggerFactory.getLogger(InputDialog.class);
    private InputListener inputListener;
    private String defaultValue;
    private boolean isMultiline;
    /**
     * Zero means unset; any other value is applied after, and so replaces, the type picked from
     * the listener class.
     */
    private int inputType;

    public InputDialog(Context context) {
        super(context);
    }

    @Override
    public AppDialog show() {
        init();
        dialog = createDialog(context, aBoolean -> inputListener.onSubmit(null));
        LayoutInflater inflater = LayoutInflater.from(context);
        final DialogInputBinding dialogLayout = DialogInputBinding.inflate(inflater);
        dialog.setView(dialogLayout.getRoot());

        setupTitle(dialog, dialogLayout.titleLayout, titleId, iconId, aBoolean -> inputListener.onSubmit(null));
        // Zero means no label was chosen, so the OK and Cancel strings are used; the field itself
        // is overwritten, so a later show() sees the filled-in id.
        if (okButtonId == 0) okButtonId = R.string.ok;
        if (cancelButtonId == 0) cancelButtonId = R.string.cancel;
        setupButtons(dialog, dialogLayout.buttonsLayout, okButtonId, cancelButtonId, isOk -> {
            // Cancel yields null rather than the field text, so the listener can tell a cancel
            // from an OK on an empty field, which yields "".
            String text = isOk ? dialogLayout.editText.getText().toString() : null;
            inputListener.onSubmit(text);
        });

        // Only a null message hides the detail line; an empty string still shows it.
        boolean showMessage = message != null;
        dialogLayout.detailText.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        if (showMessage) {
            dialogLayout.detailText.setText(message);
        }

        // The text watcher is attached further down, and this preset value is checked by
        // isInputValid once the watcher is in place.
        if (defaultValue != null) {
            dialogLayout.editText.setText(defaultValue);
        }
        // The keyboard follows the listener kind and allows a sign only when the range admits
        // negatives. NumberInputListener(-5, 5) gets TYPE_NUMBER_FLAG_SIGNED, while the
        // no-argument constructor (min 0) gets plain digits. The outer class may read the private
        // min of its nested classes.
        if (inputListener instanceof NumberInputListener) {
            if(((NumberInputListener) inputListener).min < 0) {
                dialogLayout.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

            } else {
                dialogLayout.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else if (inputListener instanceof FloatInputListener) {
            if(((FloatInputListener) inputListener).min < 0) {
                dialogLayout.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                dialogLayout.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }
        if (inputType != 0) {
            dialogLayout.editText.setInputType(inputType);
        }
        // Multiline lets the field wrap up to three lines; otherwise it is kept to one line.
        if (isMultiline) {
            dialogLayout.editText.setSingleLine(false);
            dialogLayout.editText.setMaxLines(3);
        } else {
            dialogLayout.editText.setSingleLine();
        }

        // if input is not valid, disable 'ok' button
        dialogLayout.editText.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    boolean inputValid = inputListener.isInputValid(s.toString());
                    dialogLayout.buttonsLayout.okButton.buttonLayout.setEnabled(inputValid);
                }
            }
        });
        // Runs the check once for the starting text. With an empty field and a TextInputListener
        // built with no arguments, OK starts disabled.
        if (inputListener != null) {
            dialogLayout.buttonsLayout.okButton.buttonLayout.setEnabled(
                    inputListener.isInputValid(dialogLayout.editText.getText().toString()));
        }

        showDialog(dialog);
        return this;
    }

    public InputDialog inputListener(InputListener inputListener) {
        this.inputListener = inputListener;
        return this;
    }

    public InputDialog defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Stores the number as text, so defaultValue(42L) presets "42".
     */
    public InputDialog defaultValue(long defaultValue) {
        this.defaultValue = String.valueOf(defaultValue);
        return this;
    }

    public InputDialog multiline(boolean isMultiline) {
        this.isMultiline = isMultiline;
        return this;
    }

    public InputDialog inputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * These overrides only cast the AppDialog result back, so chained calls keep returning
     * InputDialog.
     */
    @Override
    public InputDialog titleId(int titleId) {
        return (InputDialog) super.titleId(titleId);
    }

    @Override
    public InputDialog title(String nameStr) {
        return (InputDialog) super.title(nameStr);
    }

    @Override
    public InputDialog messageId(int messageId) {
        return (InputDialog) super.messageId(messageId);
    }

    @Override
    public InputDialog message(String messageStr) {
        return (InputDialog) super.message(messageStr);
    }

    @Override
    public InputDialog fontSize(int fontSize) {
        return (InputDialog) super.fontSize(fontSize);
    }

    @Override
    public InputDialog okButtonId(int okButtonId) {
        return (InputDialog) super.okButtonId(okButtonId);
    }

    @Override
    public InputDialog cancelButtonId(int cancelButtonId) {
        return (InputDialog) super.cancelButtonId(cancelButtonId);
    }

    @Override
    public InputDialog hideButtons(boolean hideButtons) {
        return (InputDialog) super.hideButtons(hideButtons);
    }

    @Override
    public InputDialog iconId(int iconId) {
        return (InputDialog) super.iconId(iconId);
    }

    @Override
    public InputDialog useOriginalIconColors(boolean useOriginalIconColors) {
        return (InputDialog) super.useOriginalIconColors(useOriginalIconColors);
    }

    /**
     * onSubmit receives the field text on OK or null otherwise; isInputValid decides whether OK is
     * enabled for the current text.
     */
    public interface InputListener {
        void onSubmit(String text);

        boolean isInputValid(String text);
    }

    /**
     * Subclasses still supply onSubmit; only the validity check is provided here.
     */
    public static abstract class TextInputListener implements InputListener {
        private boolean allowEmpty;

        public TextInputListener() {
            allowEmpty = false;
        }

        public TextInputListener(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        @Override
        public boolean isInputValid(String input) {
            // allowEmpty short-circuits and accepts any text, including "".
            return allowEmpty || TextUtils.notEmpty(input);
        }
    }

    public static abstract class NumberInputListener implements InputListener {
        private int min;
        private int max;
        public NumberInputListener() {
            this.min = 0;
            this.max = Integer.MAX_VALUE;
        }
        public NumberInputListener(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean isInputValid(String input) {
            try {
                // Parse failures count as invalid: "", "-", "2.5" and "3000000000" (past int
                // range) all throw and fall through to false. The range is inclusive, so with (1,
                // 10) "10" passes and "11" fails.
                int value = Integer.parseInt(input);
                if(value >= min && value <= max) {
                    return true;
                }
            } catch (Exception ignored) { }
            return false;
        }
    }

    public static abstract class FloatInputListener implements InputListener {
        private float min;
        private float max;
        
        public FloatInputListener() {
            this.min = 0;
            // With these defaults negatives are rejected, and "Infinity" parses but fails the max
            // check.
            this.max = Float.MAX_VALUE;
        }
        public FloatInputListener(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean isInputValid(String input) {
            try {
                // "NaN" parses but fails both comparisons, so it is invalid; a null input throws
                // and is caught. Both bounds are inclusive.
                float value = Float.parseFloat(input);
                if(value >= min && value <= max) {
                    return true;
                }
            } catch (Exception ignored) { }
            return false;
        }
    }
}
