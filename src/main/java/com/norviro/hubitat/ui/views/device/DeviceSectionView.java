/*
 * Displays a section header tile that shows the device's name as a title, with no icon. The layout
 * is inflated once in init. setDevice then applies the name, the text size and the title
 * alignment, all read from the shared DashboardConfig. The centering choice in the edit options is
 * stored globally rather than per device. Changing it posts a DeviceUpdatedEvent so that the views
 * showing sections redraw. The span setters force every section to two columns by one row.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceSectionBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.EventBusHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceSectionView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceSectionView.class);

    private LayoutDeviceSectionBinding customLayout;

    public DeviceSectionView(Context context) {
        super(context);
    }

    public DeviceSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // no device icons
        hideIcon = true;

        // Inflated and attached here rather than in setDevice, so the binding exists before any
        // device is set.
        customLayout = LayoutDeviceSectionBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup container, AppDialog.AppDialogListener listener) {
        Context context = getContext();

        // center text
        DashboardConfig config = DashboardConfig.getInstance();
        boolean centered = config.isSectionTitleCentered();
        new SettingToggleView()
                .labelId(R.string.center_text)
                .isEnabled(centered)
                .iconId(R.drawable.icon_text_centered)
                .toggleListener(isChecked -> {
                    // The setting is global, so toggling it on one section affects how every
                    // section title is aligned once it is redrawn.
                    config.setSectionTitleCenered(isChecked);
                    // notify other views
                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                })
                .add(container);

    }

    @Override
    public void setDevice(HubitatDevice inDevice) {
        super.setDevice(inDevice);

        DashboardConfig config = DashboardConfig.getInstance();
        boolean centered = config.isSectionTitleCentered();
        // Gravity is set on every call, so a change to the centering setting is applied the next
        // time a device is set.
        customLayout.sectionName.setGravity(centered ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);

        customLayout.sectionName.setText(inDevice.getName());
        customLayout.sectionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.getNameTextSize());
    }

    /**
     * Whatever span is requested, the section always spans two columns, for example 1 becomes 2.
     */
    @Override
    public void setColSpan(int colSpan) {
        // ignore span
        super.setColSpan(2);
    }

    /**
     * Sections are always one row tall, regardless of the requested row span.
     */
    @Override
    public void setRowSpan(int rowSpan) {
        // ignore span
        super.setRowSpan(1);
    }
}
