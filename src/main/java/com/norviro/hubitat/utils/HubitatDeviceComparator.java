package com.norviro.hubitat.utils;

import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;

/**
 * Common comparators for Hubitat devices
 */
public class HubitatDeviceComparator {
    /**
     * Devices with a custom order (sort order >= 0) go before those without. For example, 2 before
     * 5, and 3 before -1. Ties fall back to lastUpdateTime.
     */
    public static int sortByCustom(HubitatDevice d1, HubitatDevice d2) {
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        // sort first by custom order, then updated time
        int d1Sort = dashboardConfig.getSortOrder(d1.id);
        int d2Sort = dashboardConfig.getSortOrder(d2.id);
        int compare;
        if (d1Sort >= 0 && d2Sort >= 0) {
            // both are custom sorted: sort by custom order
            compare = Integer.compare(d1Sort, d2Sort);
        } else if (d1Sort < 0 && d2Sort < 0) {
            // none are custom sorted: compare sort values
            compare = Integer.compare(d1Sort, d2Sort);
        } else if (d1Sort >= 0) {
            // d1 is sorted, d2 is not: d1 first
            compare = -1;
        } else {
            // d1 is not sorted, d2 is: d2 first
            compare = 1;
        }
        if (compare == 0) {
            long fav1 = d1.lastUpdateTime;
            long fav2 = d2.lastUpdateTime;
            // Ascending, so the older update comes first. sortByDate orders the opposite way.
            return (fav1 < fav2 ? -1 : (fav1 == fav2 ? 0 : 1));
        } else {
            return compare;
        }
    }

    /**
     * A lower priority value sorts first. Folders take the lowest value among their contents, so a
     * folder holding a priority-1 device sorts with priority-1 devices.
     */
    public static int sortByType(HubitatDevice d1, HubitatDevice d2) {
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        DeviceType t1 = dashboardConfig.getDeviceType(d1);
        DeviceType t2 = dashboardConfig.getDeviceType(d2);

        int pri1 = t1.priority;
        int pri2 = t2.priority;
        // folder types: use the highest priority of the devices inside
        if (t1 == DeviceType.TYPE_FOLDER) pri1 = getFolderPriority(d1);
        if (t2 == DeviceType.TYPE_FOLDER) pri2 = getFolderPriority(d2);

        int ret = Integer.compare(pri1, pri2);
        if (ret == 0) {
            // same type: sort by name
            ret = sortByName(d1, d2);
        }
        return ret;
    }

    /**
     * The result is the minimum of the folder's own type priority and its devices' priorities. An
     * empty folder keeps its own priority.
     */
    public static int getFolderPriority(HubitatDevice folder) {
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        int priority = folder.deviceType.priority;
        for (HubitatDevice device : folder.getFolderDevices()) {
            DeviceType type = dashboardConfig.getDeviceType(device);
            if (type.priority < priority) priority = type.priority;
        }
        return priority;
    }

    public static int sortByName(HubitatDevice d1, HubitatDevice d2) {
        String d1Name = d1.getName();
        String d2Name = d2.getName();

        // Case-insensitive. A device with a null name sorts before any named device.
        if (d1Name != null && d2Name != null) {
            return d1Name.compareToIgnoreCase(d2Name);
        } else if (d1Name == null && d2Name == null) {
            return 0;
        } else if (d1Name == null) {
            return -1;
        } else {
            return 1;
        }
    }

    public static int sortByDate(HubitatDevice d1, HubitatDevice d2) {
        // sort by last updated time
        // handle unknowns: put them at the end (next to name sorting)
        int compare;
        // Zero means the time is unknown. Known times come first, newest first: 2000, then 1000,
        // then 0.
        if (d1.lastUpdateTime == 0 || d2.lastUpdateTime == 0) {
            if (d1.lastUpdateTime != 0) return -1;
            if (d2.lastUpdateTime != 0) return 1;
            compare = 0;
        } else {
            compare = (d2.lastUpdateTime < d1.lastUpdateTime ? -1
                    : (d2.lastUpdateTime == d1.lastUpdateTime ? 0 : 1));
        }
        if (compare == 0) {
            // same update time (or neither has one): sort by name
            return sortByName(d1, d2);
        } else {
            return compare;
        }
    }

    public static int sortByRoom(HubitatDevice d1, HubitatDevice d2) {
        int compare;
        // Devices without a room go after those with one. Room names compare case-insensitively.
        if (TextUtils.isEmpty(d1.room) && TextUtils.isEmpty(d2.room)) {
            // rooms are null or empty: same
            compare = 0;
        } else if (TextUtils.isEmpty(d1.room)) {
            // first has no room: other goes first
            compare = 1;
        } else if (TextUtils.isEmpty(d2.room)) {
            // second has no room: other goes first
            compare = -1;
        } else {
            // both have a room: sort by room name
            compare = d1.room.compareToIgnoreCase(d2.room);
        }
        if (compare == 0) {
            // in the same room: sort by name
            return sortByName(d1, d2);
        } else {
            return compare;
        }
    }

}
