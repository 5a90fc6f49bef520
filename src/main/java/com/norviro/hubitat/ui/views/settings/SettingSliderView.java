/*
 * Builds a settings row that pairs a label and value text with an IndicatorSeekBar and reports
 * slider changes to a SliderListener, whose returned string becomes the displayed value. Builder
 * setters only store fields. add() inflates the row into a parent, binds the base-class view
 * fields, runs configure() to apply range, ticks, progress and enabled state, then wires touch,
 * D-pad, tap and long-press handlers. Drags, key presses and typed values all pass through
 * handleSeekChanged. Drags also post a DisplayTextEvent on the event bus, and a closing event is
 * posted when touch stops.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.databinding.LayoutSettingSliderItemBinding;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingSliderView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingSliderView.class);
    /**
     * Returning a string replaces the row's value text; returning null leaves the text as it is.
     */
    public interface SliderListener {
        // current state: start/moving/stop
        String onSliderChanged(SliderState state, int progress);
    }

    public enum SliderState {STATE_START, START_MOVING, START_STOP}

    /**
     * Initial position applied by configure(); later movement is read from the seek bar, not from
     * this field.
     */
    protected int progress;
    protected int min;
    /**
     * A max of 0 when configure() runs is treated as 100, so a slider with no max set spans
     * min..100.
     */
    protected int max;
    /**
     * Used only to derive the tick-mark count; the D-pad keys still move one unit per press
     * whatever this is.
     */
    protected int step;
    /**
     * When false, configure() disables both the seek bar and the row; when true it leaves their
     * enabled state untouched.
     */
    protected boolean isEnabled = true;

    private com.warkiz.widget.IndicatorSeekBar seekBarView;

    protected SliderListener sliderListener;

    @Override
    public SettingSliderView add(ViewGroup parent) {
        context = parent.getContext();
        // The binding's itemValueText is the same view stored in valueTextView, so the setText
        // calls below and the one in handleSeekChanged all write to one widget.
        LayoutSettingSliderItemBinding binding = LayoutSettingSliderItemBinding.inflate(LayoutInflater.from(context), parent, true);
        rootView = binding.getRoot();
        itemView = binding.itemLayout;
        labelIconView = binding.iconImage;
        labelTextView = binding.itemNameText;
        valueTextView = binding.itemValueText;
        dividerView = binding.dividerLine;
        seekBarView = binding.seekBar;

        // Runs after seekBarView is bound, because configure() skips the whole slider branch while
        // seekBarView is null.
        configure();

        binding.seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Changes not flagged as from the user are skipped here; the key and dialog
                // handlers report their own moves by calling handleSeekChanged directly.
                if (!seekParams.fromUser) return;
                String newString = handleSeekChanged(SliderState.START_MOVING, seekParams.progress);
                if (newString != null) {
                    binding.itemValueText.setText(newString);
                    // Lets other screens show the live value while dragging; onStopTrackingTouch
                    // posts the matching event with false and null.
                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, newString));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                String newString = handleSeekChanged(SliderState.STATE_START, seekBar.getProgress());
                if (newString != null) {
                    binding.itemValueText.setText(newString);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                String newString = handleSeekChanged(SliderState.START_STOP, seekBar.getProgress());
                if (newString != null) {
                    binding.itemValueText.setText(newString);
                }
                // Posted even when the listener returned null, so every drag ends with the closing
                // display event.
                EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
            }
        });
        // D-pad left and right change progress by one; any other key leaves newProgress equal to
        // prevProgress, so nothing is set or reported.
        binding.seekBar.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int prevProgress = binding.seekBar.getProgress();
                int newProgress = prevProgress;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        newProgress = prevProgress - 1;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        newProgress = prevProgress + 1;
                        break;
                }
                if (prevProgress != newProgress) {
                    // ensure within min/max
                    float min = binding.seekBar.getMin();
                    float max = binding.seekBar.getMax();
                    if (newProgress < min) {
                        newProgress = (int) min;
                    } else if (newProgress > max) {
                        newProgress = (int) max;
                    }
                    binding.seekBar.setProgress(newProgress);
                    // START_MOVING followed by START_STOP mirrors a full drag for each key press,
                    // so listeners that act on stop see every step; no DisplayTextEvent is posted
                    // on this path.
                    handleSeekChanged(SliderState.START_MOVING, newProgress);
                    handleSeekChanged(SliderState.START_STOP, newProgress);
                }
            }
            // Returning false leaves the key event unconsumed, so the view's default key handling
            // still runs after this listener.
            return false;
        });

        // Tapping the row opens a numeric input dialog given min and max and prefilled with the
        // seek bar's current position.
        binding.itemLayout.setOnClickListener(view -> {
            // show dialog for user to enter a specific value...
            InputDialog dialog = new InputDialog(context)
                    .titleId(labelId)
                    .messageId(hintTextId)
                    .defaultValue(String.valueOf(binding.seekBar.getProgress()))
                    .inputListener(new InputDialog.NumberInputListener(min, max) {
                        @Override
                        public void onSubmit(String value) {
                            if (value != null) {
                                // Parsed with 0 as the default argument; only START_MOVING is
                                // reported on this path, never START_STOP.
                                int newValue = TextUtils.getNumberInt(value, 0);
                                binding.seekBar.setProgress(newValue);
                                handleSeekChanged(SliderState.START_MOVING, newValue);
                            }
                            // The keyboard is hidden whether or not a value was submitted.
                            DeviceUtils.hideKeyboard(parent);
                        }
                    });
            dialog.show();
        });
        // Defers to longClickListener when set; otherwise toasts hintText, falling back to value,
        // and shows nothing if both are null. Returning true consumes the long press.
        binding.itemLayout.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onSettingClicked();
            } else {
                String textStr;
                if (hintText != null) {
                    textStr = hintText;
                } else {
                    textStr = value;
                }
                if (textStr != null) {
                    UiUtils.showToast(context, textStr);
                }
            }
            return true;
        });

        return this;
    }

    @Override
    protected void configure() {
        super.configure();
        if (seekBarView != null) {
            if(max == 0){
                max = 100;
            }
            seekBarView.setMin(min);
            seekBarView.setMax(max);

            // if step is set, then use it to calculate tick count
            // otherwise, 0 if the range is >5 or the range itself if <=5
            int tickCount = max - min + 1;
            // With min 0, max 100 and step 10 this gives 101 / 10 = 10 ticks (integer division).
            // With no step, 1..5 gives 5 ticks while 0..100 gives 0.
            if (step > 0) {
                tickCount = (max - min + 1) / step;
            } else {
                if (tickCount > 5) {
                    tickCount = 0;
                }
            }
            // don't allow more than 50 tick marks
            tickCount = Math.min(tickCount, 50);
            seekBarView.setTickCount(tickCount);
            // Set after setMin and setMax so the position is applied against the new range.
            seekBarView.setProgress(progress);
            if (!isEnabled) {
                seekBarView.setEnabled(false);
                itemView.setEnabled(false);
            }
        }
    }

    /**
     * Returns the listener's text, or null when no listener is set, and writes any non-null text
     * to valueTextView before returning it.
     */
    private String handleSeekChanged(SliderState sliderState, int progress) {
        String newString = null;
        if (sliderListener != null) {
            newString = sliderListener.onSliderChanged(sliderState, progress);
            if (newString != null) {
                valueTextView.setText(newString);
            }
        }
        return newString;
    }

    /**
     * Reads the live widget, so it reflects drags, keys and dialog input; seekBarView is only
     * assigned by add().
     */
    public int getProgress() {
        return seekBarView.getProgress();
    }

    public SettingSliderView enabled(boolean enabled) {
        this.isEnabled = enabled;
        return this;
    }

    public SettingSliderView progress(int progress) {
        this.progress = progress;
        return this;
    }

    public SettingSliderView min(int min) {
        this.min = min;
        return this;
    }

    public SettingSliderView max(int max) {
        this.max = max;
        return this;
    }

    public SettingSliderView step(int step) {
        this.step = step;
        return this;
    }

    public SettingSliderView sliderListener(SliderListener listener) {
        this.sliderListener = listener;
        return this;
    }

    @Override
    public SettingSliderView labelId(int labelId) {
        this.labelId = labelId;
        return this;
    }

    @Override
    public SettingSliderView label(String label) {
        this.label = label;
        return this;
    }

    @Override
    public SettingSliderView labelFontSize(int size) {
        this.labelFontSize = size;
        return this;
    }

    @Override
    public SettingSliderView lineWrap(boolean lineWrap) {
        this.lineWrap = lineWrap;
        return this;
    }

    @Override
    public SettingSliderView valueResId(int valueId) {
        super.valueResId(valueId);
        return this;
    }

    @Override
    public SettingSliderView value(String value) {
        super.value(value);
        return this;
    }

    @Override
    public SettingSliderView value(long value) {
        return value(String.valueOf(value));
    }

    @Override
    public SettingSliderView valueTextColorId(int colorId) {
        super.valueTextColorId(colorId);
        return this;
    }

    @Override
    public SettingSliderView hintTextId(int hintTextId) {
        this.hintTextId = hintTextId;
        return this;
    }

    @Override
    public SettingSliderView hintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    @Override
    public SettingSliderView showDivider(boolean showDivider) {
        super.showDivider(showDivider);
        return this;
    }

    @Override
    public SettingSliderView iconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    @Override
    public SettingSliderView useOriginalIconColors(boolean useOriginalIconColors) {
        this.useOriginalIconColors = useOriginalIconColors;
        return this;
    }

    @Override
    public SettingSliderView valueIconId(int valueIconId) {
        this.valueIconId = valueIconId;
        return this;
    }

    @Override
    public SettingSliderView ensureValueFits(boolean ensureValueFits) {
        this.ensureValueFits = ensureValueFits;
        return this;
    }

    @Override
    public SettingSliderView listener(SettingListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SettingSliderView longClickListener(SettingListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    @Override
    public SettingSliderView setVisible(boolean visible) {
        super.setVisible(visible);
        return this;
    }

    @Override
    public SettingSliderView setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        return this;
    }
}
