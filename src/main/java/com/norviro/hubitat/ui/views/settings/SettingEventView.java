/*
 * Builds a settings row with a label, a value and an optional time line below them. add inflates
 * the row, binds its fields and calls configure, which runs the base setup and then shows the time
 * only when one is set. The time setter returns this for chaining, and its value is read at the
 * next configure.
 */
package com.norviro.hubitat.ui.views.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviro.hubitat.databinding.LayoutSettingEventItemBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingEventView
 * <p>
 * extends 'SettingView' and adds time
 */
public class SettingEventView extends SettingView {
    private static final Logger log = LoggerFactory.getLogger(SettingEventView.class);

    protected String time;

    private TextView timeTextView;

    @Override
    public SettingEventView add(ViewGroup parent) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        LayoutSettingEventItemBinding itemView = LayoutSettingEventItemBinding.inflate(inflater, parent, true);
        rootView = itemView.getRoot();
        this.itemView = itemView.itemLayout;
        labelTextView = itemView.itemNameText;
        valueTextView = itemView.itemValueText;
        dividerView = itemView.dividerLine;
        timeTextView = itemView.itemTimeText;

        configure();

        return this;
    }

    @Override
    protected void configure() {
        super.configure();

        // timeTextView stays null until add runs, so configure skips the time line before then.
        if (timeTextView != null) {
            // A null time hides the line with GONE so it takes no space. An empty string still
            // shows it.
            timeTextView.setVisibility(time != null ? View.VISIBLE : View.GONE);
            timeTextView.setText(time);
        }
    }

    public SettingEventView time(String t) {
        this.time = t;
        return this;
    }

    // allow view to override
    @Override
    public SettingEventView showDivider(boolean showDivider) {
        super.showDivider(showDivider);
        return this;
    }
}
