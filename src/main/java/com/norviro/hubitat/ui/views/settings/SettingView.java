/*
 * Builds one row of a settings screen from the layout_setting_item binding. Callers chain setter
 * calls to record the label, value, icons, hint, divider and listeners, then call add() to inflate
 * the row into a parent and bind it. configure() copies the stored fields onto the cached views,
 * and several setters run it again, so a row already on screen can be updated. Setters that skip
 * configure(), such as labelId, iconId or lineWrap, only show up on the next add() or
 * configure-calling setter. The click and long-click handlers read the listener fields at the
 * moment of the tap.
 */
package com.norviro.hubitat.ui.views.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norviro.hubitat.databinding.LayoutSettingItemBinding;
import com.norviro.hubitat.ui.views.CustomColorImageView;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingView
 * <p>
 * This is for the common Settings layout (ie layout_setting_item)
 */
public class SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingView.class);

    protected View rootView;        // root layout view
    protected View itemView;        // item layout view
    protected View dividerView;     // divider view
    protected Context context;

    protected CustomColorImageView labelIconView; // icon on label side
    protected TextView labelTextView;             // label text
    /**
     * A nonzero labelId wins over label in getLabel(); the same rule, resource id over plain
     * string, holds for valueId/value and hintTextId/hintText.
     */
    protected int labelId;                        // string for label
    protected String label;                       // label
    /**
     * Given in dp; configure converts it to pixels, and 0 or less keeps the layout's own size.
     */
    protected int labelFontSize;                  // font size
    protected TextView valueTextView;             // value text
    protected int valueId;                        // string for value
    protected String value;                       // value
    protected int valueFontSize;                  // font size
    protected boolean lineWrap;                   // allow label to wrap lines?
    protected int valueTextColorId;
    protected int hintTextId;                    // string for hint text (ie tooltip)
    protected String hintText;                   // hint text
    /**
     * Defaults to true, so the divider shows unless it is turned off.
     */
    protected boolean showDivider = true;
    protected int iconId;                     // icon for label side
    protected boolean useOriginalIconColors;     // keep original icon colors?
    protected int valueIconId;                   // icon for value side
    protected CustomColorImageView valueIconView; // icon on value side
    protected boolean ensureValueFits;           // grows label to fit, ensures value is full width
    protected SettingListener listener;            // click listener
    protected SettingListener longClickListener; // longClick listener
    /**
     * Caller data carried with the row, read back through getExtraData, or as a number through
     * getExtraInt.
     */
    protected Object extraData;

    protected boolean isVisible;

    /**
     * add this SettingView to the given ViewGroup
     *
     * @param root_view can be anything that implements ViewGroup, ie RelativeLayout, LinearLayout, etc
     */
    public SettingView add(ViewGroup root_view) {
        // With attachToParent set to true, the inflated row joins root_view at once; the context
        // comes from the parent, so the resource lookups in getLabel, getValue and getHintText
        // work after this point.
        LayoutSettingItemBinding binding = LayoutSettingItemBinding.inflate(LayoutInflater.from(root_view.getContext()), root_view, true);
        context = root_view.getContext();
        rootView = binding.getRoot();
        itemView = binding.itemLayout;
        labelIconView = binding.iconImage;
        labelTextView = binding.itemNameText;
        valueTextView = binding.itemValueText;
        valueIconView = binding.valueImage;
        dividerView = binding.dividerLine;
        // Applies whatever the setters recorded before add(); until this call every view field is
        // null and configure has nothing to update.
        configure();

        return this;
    }

    /**
     * Each view is null-checked, so running this before add() is harmless. Nothing here resets
     * size, wrapping or colour, so setting labelFontSize back to 0 leaves the size applied
     * earlier.
     */
    protected void configure() {
        if (labelIconView != null) {
            // With iconId 0 the icon is removed from the layout entirely, not just hidden.
            labelIconView.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
            if (iconId != 0) {
                // When original icon colors are requested, setColor(0) is sent before the image is
                // set; the value icon is handled the same way.
                if (useOriginalIconColors) labelIconView.setColor(0);
                labelIconView.setImageResource(iconId);
            }
        }

        if (labelTextView != null) {
            String mLabel = getLabel();
            labelTextView.setVisibility(mLabel != null ? View.VISIBLE : View.GONE);
            if (mLabel != null) {
                labelTextView.setText(mLabel);
                // The size is converted from dp and applied as raw pixels, so a labelFontSize of
                // 16 becomes UiUtils.dpToPx(context, 16) px.
                if (labelFontSize > 0) labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(context, labelFontSize));
                if (lineWrap) {
                    labelTextView.setSingleLine(false);
                    // Wrapping is capped at three lines; without lineWrap the layout's own line
                    // setting stays.
                    labelTextView.setMaxLines(3);
                }
            }
        }

        if (valueTextView != null) {
            String mValue = getValue();
            // A null value hides the text with INVISIBLE rather than GONE, so it keeps its space
            // and the row doesn't shift; a null label uses GONE instead.
            valueTextView.setVisibility(mValue != null ? View.VISIBLE : View.INVISIBLE);
            if (mValue != null) {
                valueTextView.setText(mValue);
                if (valueFontSize > 0) valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(context, valueFontSize));
                if (valueTextColorId != 0) valueTextView.setTextColor(context.getResources().getColor(valueTextColorId));
                // force label to "grow" to fill used space
                if (ensureValueFits && labelTextView != null) {
                    // Both casts require the label and value to sit directly in a LinearLayout,
                    // otherwise a ClassCastException is thrown. Weight 1 with width 0 lets the
                    // label take all leftover width, while the value keeps wrap_content and is not
                    // squeezed.
                    LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelTextView.getLayoutParams();
                    labelParams.weight = 1;
                    labelParams.width = 0;
                    labelTextView.setLayoutParams(labelParams);
                    LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) valueTextView.getLayoutParams();
                    itemParams.weight = 0;
                    itemParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    valueTextView.setLayoutParams(itemParams);
                }
            }
        }

        if (valueIconView != null) {
            valueIconView.setVisibility(valueIconId != 0 ? View.VISIBLE : View.GONE);
            if (valueIconId != 0) {
                if (useOriginalIconColors) valueIconView.setColor(0);
                valueIconView.setImageResource(valueIconId);
            }
        }

        if (dividerView != null) dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        if (itemView != null) {
            // Registered again on each configure() run; the lambda reads listener at tap time, so
            // listener() called after add() works without a refresh.
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onSettingClicked();
                }
            });
            itemView.setOnLongClickListener(view -> {
                if (longClickListener != null) {
                    longClickListener.onSettingClicked();
                } else {
                    // With no long-click listener, the toast text is picked here. A non-null hint
                    // is shown alone. Otherwise the label and value are joined by a newline, e.g.
                    // label "Wi-Fi" and value "On" give "Wi-Fi\nOn", or just whichever one is
                    // non-empty. If there is nothing to show, no toast appears.
                    String displayStr = null;
                    String hintStr = getHintText();
                    if (hintStr != null) {
                        displayStr = hintStr;
                    } else {
                        String labelStr = getLabel();
                        String valueStr = getValue();
                        if (TextUtils.notEmpty(labelStr)) displayStr = labelStr;
                        if (TextUtils.notEmpty(valueStr)) {
                            if (displayStr != null) displayStr += "\n" + valueStr;
                            else displayStr = valueStr;
                        }
                    }
                    if (displayStr != null) {
                        UiUtils.showToast(context, displayStr);
                    }
                }
                // Returning true marks the long press as handled, so no plain click follows it.
                return true;
            });
        }
    }

    // Setters/Getters

    public SettingView setVisible(boolean isVisible) {
        // Only acts on a row that has been added; the flag is not stored, so a call before add()
        // has no later effect.
        if (rootView != null) {
            rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SettingView setEnabled(boolean isEnabled) {
        // A disabled item fires neither its click handler nor its long-click handler; before add()
        // this does nothing.
        if (itemView != null) {
            itemView.setEnabled(isEnabled);
        }
        return this;
    }

    protected String getLabel() {
        // Needs the context set by add() whenever labelId is nonzero; the resource id always
        // overrides the plain label string.
        if (labelId != 0) return context.getString(labelId);
        return label;
    }

    public String getValue() {
        if (valueId != 0) return context.getString(valueId);
        return value;
    }

    /**
     * Parses the value string field through TextUtils.getNumberInt, passing 0 as the default.
     */
    public int getValueInt() {
        return TextUtils.getNumberInt(value, 0);
    }

    public String getHintText() {
        if (hintTextId != 0) return context.getString(hintTextId);
        return hintText;
    }

    public Object getExtraData() {
        return extraData;
    }

    public int getExtraInt(int def) {
        // Any Number is narrowed with intValue, so 3.9 gives 3; null or any non-number returns
        // def.
        if (extraData instanceof Number) return ((Number) extraData).intValue();
        return def;
    }

    /**
     * Only records the id; unlike label(), it doesn't run configure, so the new text shows on the
     * next add() or refresh.
     */
    public SettingView labelId(int labelId) {
        this.labelId = labelId;
        return this;
    }

    public SettingView label(String label) {
        this.label = label;
        configure();
        return this;
    }

    public SettingView labelFontSize(int labelFontSize) {
        this.labelFontSize = labelFontSize;
        return this;
    }

    public SettingView valueFontSize(int valueFontSize) {
        this.valueFontSize = valueFontSize;
        return this;
    }

    public SettingView lineWrap(boolean lineWrap) {
        this.lineWrap = lineWrap;
        return this;
    }

    public SettingView valueResId(int valueId) {
        this.valueId = valueId;
        configure();
        return this;
    }

    public SettingView value(String value) {
        this.value = value;
        configure();
        return this;
    }

    /**
     * Formats the number as decimal text, e.g. 42 becomes "42", and goes through value(String) so
     * the row refreshes.
     */
    public SettingView value(long value) {
        return value(String.valueOf(value));
    }

    public SettingView valueTextColorId(int valueTextColorId) {
        this.valueTextColorId = valueTextColorId;
        configure();
        return this;
    }

    public SettingView hintTextId(int hintTextId) {
        this.hintTextId = hintTextId;
        return this;
    }

    public SettingView hintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public SettingView showDivider(boolean showDivider) {
        this.showDivider = showDivider;
        configure();
        return this;
    }

    public SettingView iconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public SettingView useOriginalIconColors(boolean useOriginalIconColors) {
        this.useOriginalIconColors = useOriginalIconColors;
        configure();
        return this;
    }

    public SettingView valueIconId(int valueIconId) {
        this.valueIconId = valueIconId;
        return this;
    }

    public SettingView ensureValueFits(boolean ensureValueFits) {
        this.ensureValueFits = ensureValueFits;
        return this;
    }

    public SettingView listener(SettingListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Once set, this takes the place of the hint/label toast that long presses show otherwise.
     */
    public SettingView longClickListener(SettingListener listener) {
        longClickListener = listener;
        return this;
    }

    public SettingView extraData(Object extraData) {
        this.extraData = extraData;
        return this;
    }

    /**
     * Used for both taps and long presses; it receives no arguments, so a handler that needs row
     * data must capture the SettingView itself.
     */
    public interface SettingListener {
        void onSettingClicked();
    }

}
