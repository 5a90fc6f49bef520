/*
 * Builds a section header row that has only a title text. add inflates the title layout into the
 * parent, binds the container and label, then runs configure. The label setters are overridden
 * only so that builder chains keep this class's type.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norviro.hubitat.databinding.LayoutSettingTitleBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingHeaderView
 * <p>
 * used for 'Section headers' (same as SettingView)
 */
public class SettingHeaderView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingHeaderView.class);

    private LayoutSettingTitleBinding layout;

    @Override
    public SettingHeaderView add(ViewGroup parent) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the header goes into the parent at once.
        layout = LayoutSettingTitleBinding.inflate(inflater, parent, true);
        this.itemView = layout.itemLayout;
        labelTextView = layout.itemText;

        configure();

        return this;
    }

    @Override
    public SettingHeaderView labelId(int id) {
        // The fields are written directly and take effect when configure runs in add.
        labelId = id;
        return this;
    }

    @Override
    public SettingHeaderView label(String s) {
        label = s;
        return this;
    }

    @Override
    public SettingHeaderView labelFontSize(int size) {
        labelFontSize = size;
        return this;
    }
}
