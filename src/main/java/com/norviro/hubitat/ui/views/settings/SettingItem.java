/*
 * A settings row that shows a label and a value, assembled through the Lombok builder and then
 * placed on screen by add(). add() first turns any nonzero resource ids into text, then inflates
 * the row into the given group and applies label, value, colours, icons and divider. It also wires
 * a click that calls the listener and a long press that shows a toast. getValue, setValue,
 * isChanged and setVisible all work on the inflated layout, so add() has to run before them. The
 * value field keeps the starting value for later comparison.
 */
package com.norviro.hubitat.ui.views.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviro.hubitat.databinding.LayoutSettingItemBinding;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import lombok.Getter;
import lombok.experimental.SuperBuilder;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@SuperBuilder(toBuilder = true)
public class SettingItem {
    protected Context context;
    /**
     * When nonzero, init() overwrites label with this string resource, so the id wins over a label
     * string.
     */
    protected int labelId;
    protected String label;
    /**
     * Size in dp, converted to pixels in add(); zero or less keeps the layout's own size.
     */
    protected int fontSize;
    protected boolean lineWrap;
    protected int valueId;
    /**
     * Starting value; setValue changes only the displayed text, so isChanged compares against
     * this.
     */
    protected String value;
    protected int valueTextColorId;
    protected int hintTextId;
    protected String hintText;
    protected boolean showDivider;
    protected int iconId;
    protected boolean useOriginalIconColors;
    protected int valueIconId;

    /**
     * Null until add() inflates it.
     */
    @Getter
    protected LayoutSettingItemBinding layout;

    // listener
    protected SettingListener listener;
    /**
     * When set, it replaces the default toast on long press.
     */
    protected SettingListener longClickListener;

    public interface SettingListener {
        void onSettingClicked();
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * resolve resource IDs to strings (if set)
     */
    protected void init() {
        if (labelId != 0) label = context.getString(labelId);
        if (valueId != 0) value = context.getString(valueId);
        if (hintTextId != 0) hintText = context.getString(hintTextId);
    }

    public SettingItem add(ViewGroup groupView) {
        // A context supplied through the builder keeps priority over the group's.
        if (context == null) {
            context = groupView.getContext();
        }
        init();

        // inflate layout
        layout = LayoutSettingItemBinding.inflate(LayoutInflater.from(context), groupView, true);
        layout.itemNameText.setText(label);
        if (fontSize > 0) {
            layout.itemNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(context, fontSize));
        }
        if (lineWrap) {
            layout.itemNameText.setSingleLine(false);
            layout.itemNameText.setMaxLines(3);
        }
        layout.itemValueText.setText(value);
        if (valueTextColorId != 0) {
            int textColor = context.getResources().getColor(valueTextColorId);
            layout.itemValueText.setTextColor(textColor);
        }
        // Visibility is set even without an icon so the empty slot collapses.
        layout.iconImage.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
        if (iconId != 0) {
            if (useOriginalIconColors) {
                layout.iconImage.setColor(0);
            }
            layout.iconImage.setImageResource(iconId);
        }

        layout.valueImage.setVisibility(valueIconId != 0 ? View.VISIBLE : View.GONE);
        if (valueIconId != 0) {
            if (useOriginalIconColors) {
                layout.valueImage.setColor(0);
            }
            layout.valueImage.setImageResource(valueIconId);
        }
        layout.dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        // The listener is read at click time, so setListener after add() still takes effect.
        layout.itemLayout.setOnClickListener(view -> {
            if (listener != null) listener.onSettingClicked();
        });
        layout.itemLayout.setOnLongClickListener(view -> {
            if (longClickListener != null) {
                longClickListener.onSettingClicked();
            } else {
                // Falls back to the label plus the value on a new line, e.g. label "Volume" and
                // value "5" give "Volume\n5".
                String str = hintText;
                if (str == null) {
                    str = label;
                    if (TextUtils.notEmpty(value)) {
                        str += "\n" + value;
                    }
                }
                UiUtils.showToast(context, str);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });

        return this;
    }

    public String getValue() {
        return layout.itemValueText.getText().toString();
    }

    /**
     * update displayed value
     */
    public void setValue(String value) {
        layout.itemValueText.setText(value);
    }

    /**
     * check if value changed
     */
    public boolean isChanged() {
        // The comparison ignores case, so "On" shown against a starting "on" counts as unchanged.
        return !TextUtils.equalsIgnoreCase(value, getValue());
    }

    public void setVisible(boolean visible) {
        // GONE hides the whole row and frees its space.
        layout.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
