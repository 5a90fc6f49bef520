/*
 * Builds a settings row that shows the current color and four favorite colors as tappable
 * swatches. add inflates the row, binds its fields and calls configure, which paints the swatches.
 * The color and colorListener setters are read whenever configure runs, which is in add and after
 * each selection. Tapping the current swatch opens a picker, and tapping a favorite picks it
 * directly. Both paths go through onColorSelected, which saves the color as a favorite, repaints
 * the row and notifies the listener.
 */
package com.norviro.hubitat.ui.views.settings;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.IncludeSettingColorBinding;
import com.norviro.hubitat.databinding.LayoutSettingColorItemBinding;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingColorView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingColorView.class);

    protected int color;
    protected ColorListener colorListener;

    private IncludeSettingColorBinding currentColor;
    private IncludeSettingColorBinding favoriteView1;
    private IncludeSettingColorBinding favoriteView2;
    private IncludeSettingColorBinding favoriteView3;
    private IncludeSettingColorBinding favoriteView4;

    @Override
    public SettingView add(ViewGroup parent) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        LayoutSettingColorItemBinding itemView = LayoutSettingColorItemBinding.inflate(inflater, parent, true);
        rootView = itemView.getRoot();
        this.itemView = itemView.itemLayout;
        labelIconView = itemView.iconImage;
        labelTextView = itemView.itemNameText;
        dividerView = itemView.dividerLine;
        currentColor = itemView.currentColor;
        favoriteView1 = itemView.favoriteView1;
        favoriteView2 = itemView.favoriteView2;
        favoriteView3 = itemView.favoriteView3;
        favoriteView4 = itemView.favoriteView4;

        // The label and icon are fixed for this row and are set before configure runs.
        labelId = R.string.set_light_color;
        iconId = R.drawable.icon_color;

        configure();

        return this;
    }

    @Override
    protected void configure() {
        super.configure();
        // currentColor stays null until add has inflated the layout, so before then configure does
        // only the base setup.
        if (currentColor == null) return;
        // display current color
        setupColorLayout(currentColor, color);
        currentColor.mainLayout.setOnClickListener(v -> showColorPicker());

        // display favorite colors (excluding the current one)
        List<Integer> colorList = HubitatUtils.getFavoriteColorList(context);
        // Integer.valueOf makes this remove by value, not by index, because a bare int would be
        // read as a list position. At least four entries must remain after the removal, or get(3)
        // throws IndexOutOfBoundsException.
        colorList.remove(Integer.valueOf(color));
        setupColorLayout(favoriteView1, colorList.get(0));
        setupColorLayout(favoriteView2, colorList.get(1));
        setupColorLayout(favoriteView3, colorList.get(2));
        setupColorLayout(favoriteView4, colorList.get(3));
    }

    // user tapped "current color"
    private void showColorPicker() {
        // A picker result of 0 is ignored and leaves the color unchanged.
        DialogHelper.showColorPickerDialog(context, color, false, c -> {
            if (c == 0) return;
            onColorSelected(c);
        });
    }

    private void setupColorLayout(IncludeSettingColorBinding include, int c) {
        include.colorView.setBackgroundColor(c);
        // White text on dark colors and black text on light ones keeps the hex label readable.
        int textColor = UiUtils.isColorDark(c) ? Color.WHITE : Color.BLACK;
        include.colorText.setTextColor(textColor);
        include.colorText.setText(UiUtils.colorToHex(c));
        // Each swatch's click picks the color it was painted with, and configure rebinds these
        // clicks as the list changes.
        include.mainLayout.setOnClickListener(v -> onColorSelected(c));
    }

    // color selected; update layout and notify listener
    private void onColorSelected(int selected) {
        // The color is stored and saved before configure, so the refreshed row shows it as current
        // and keeps it out of the favorites.
        color = selected;

        // save color as the "most recently selected"
        HubitatUtils.saveFavoriteColor(context, selected);

        // and refresh current setting
        configure();

        // and notify whoever set the listener
        if (colorListener != null) {
            colorListener.onColorSelected(selected);
        }
    }

    /**
     * This is a builder setter and only takes effect at the next configure, such as the one in
     * add.
     */
    public SettingColorView color(int c) {
        this.color = c;
        return this;
    }

    public SettingColorView colorListener(ColorListener listener) {
        colorListener = listener;
        return this;
    }

    // allow view to override
    @Override
    public SettingColorView showDivider(boolean showDivider) {
        super.showDivider(showDivider);
        return this;
    }

    /**
     * Called with each color chosen from the picker or a favorite swatch.
     */
    public interface ColorListener {
        void onColorSelected(int color);
    }
}
