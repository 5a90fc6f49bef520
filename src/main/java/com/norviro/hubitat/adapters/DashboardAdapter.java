package com.norviro.hubitat.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dashboard grid: one tile per device, with a DeviceView subclass per device type. In edit mode
 * tiles can be moved, and the new order is saved as the custom sort order (or as the order of the
 * open folder).
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {
    private static final Logger log = LoggerFactory.getLogger(DashboardAdapter.class);

    // ------------------------------------------------------------------------
    // private data
    // ------------------------------------------------------------------------
    private final Context context;
    private final List<HubitatDevice> deviceList;
    private DeviceView.DeviceListener listener;
    private boolean isEditMode;

    // ------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------

    public DashboardAdapter(Context context) {
        this.context = context;
        this.deviceList = new ArrayList<>();
    }

    public void setListener(DeviceView.DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries and redraws every tile.
     */
    public void setDeviceList(List<HubitatDevice> list) {
        deviceList.clear();
        deviceList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<HubitatDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * null if position is outside the list
     */
    public HubitatDevice getDevice(int position) {
        if (position < 0 || position >= deviceList.size()) return null;
        return deviceList.get(position);
    }

    /**
     * -1 if the device is not in the list
     */
    public int getPositionOfDevice(String deviceId) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (TextUtils.equals(deviceList.get(i).id, deviceId)) return i;
        }
        return -1;
    }

    /**
     * Takes effect when tiles are bound again (the caller refreshes the list).
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Moves one tile; positions outside the list are ignored.
     */
    public void moveDevice(int fromPosition, int toPosition) {
        if (getDevice(fromPosition) == null || getDevice(toPosition) == null) return;
        HubitatDevice device = deviceList.remove(fromPosition);
        deviceList.add(toPosition, device);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void moveDeviceToTop(String deviceId) {
        int position = getPositionOfDevice(deviceId);
        if (position > 0) {
            moveDevice(position, 0);
        }
    }

    /**
     * Saves the current order. In a folder, the folder's item list is rewritten in this order
     * (exit tile included, so its place is kept). Otherwise every device gets its position as sort
     * order, and the dashboard switches to the custom sort order.
     */
    public void saveUpdatedPositions() {
        List<String> idList = new ArrayList<>();
        for (HubitatDevice device : deviceList) {
            idList.add(device.id);
        }

        HubitatManager manager = HubitatManager.getInstance();
        List<HubitatDevice> viewFolderList = manager.getViewFolderList();
        if (viewFolderList.size() > 0) {
            HubitatDevice folderDevice = viewFolderList.get(viewFolderList.size() - 1);
            folderDevice.setAttribute(HubitatDevice.VKEY_FOLDER_ITEMS, GsonHelper.toJson(idList));
            manager.saveDevice(folderDevice);
            log.debug("saveUpdatedPositions: folder:{}, {} items", folderDevice.getName(), idList.size());
            return;
        }

        DashboardConfig config = DashboardConfig.getInstance();
        for (int i = 0; i < idList.size(); i++) {
            config.setSortOrder(idList.get(i), i);
        }
        config.saveDevicePreferences();
        config.setSortOrderPref(DashboardConfig.SortOrderPref.SORT_CUSTOM);
        log.debug("saveUpdatedPositions: {} devices", idList.size());
    }

    // ------------------------------------------------------------------------
    // Recycler methods
    // ------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * One view type per device type, so a recycled tile always has the right DeviceView class.
     */
    @Override
    public int getItemViewType(int position) {
        return DashboardConfig.getInstance().getDeviceType(deviceList.get(position)).ordinal();
    }

    @NonNull
    @Override
    public DashboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DeviceType deviceType = DeviceType.values()[viewType];
        // a device carrying only the type picks the view class
        HubitatDevice typeDevice = new HubitatDevice();
        typeDevice.deviceType = deviceType;
        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, typeDevice, null);
        if (deviceType == DeviceType.TYPE_SECTION) {
            // section dividers are a fixed height (as in the spanned layout)
            deviceView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) UiUtils.dpToPx(context, 30)));
        }
        return new DashboardViewHolder(deviceView);
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardViewHolder holder, int position) {
        HubitatDevice device = deviceList.get(position);
        DeviceView deviceView = holder.deviceView;
        DashboardConfig config = DashboardConfig.getInstance();

        // display mode and spans must be set before the device
        deviceView.setDisplayMode(isEditMode ? DeviceView.DisplayMode.MODE_EDIT : DeviceView.DisplayMode.MODE_DASHBOARD);
        deviceView.setListener(listener);
        // capped at the grid width, like the layout manager's span lookup
        deviceView.setColSpan(Math.min(device.getColSpan(), config.colSpan));
        deviceView.setRowSpan(device.getRowSpan());
        deviceView.setDevice(device);
    }

    // ------------------------------------------------------------------------
    // sub classes
    // ------------------------------------------------------------------------
    public static class DashboardViewHolder extends RecyclerView.ViewHolder {
        public DeviceView deviceView;

        public DashboardViewHolder(DeviceView deviceView) {
            super(deviceView);
            this.deviceView = deviceView;
        }
    }
}
