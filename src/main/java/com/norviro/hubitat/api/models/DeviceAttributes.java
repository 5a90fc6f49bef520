/*
 * Keeps a device's attributes as a map from name to string value and applies incoming
 * HubitatDeviceUpdate values to it. update changes only attributes that are already present and
 * never adds a new name. equals compares map contents through TextUtils.equals, and hashCode is
 * derived from the map.
 */
package com.norviro.hubitat.api.models;

import android.os.Build;

import com.norviro.hubitat.utils.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAttributes {
    private static final Logger log = LoggerFactory.getLogger(DeviceAttributes.class);

    public Map<String, String> attributeMap = new HashMap<>();

    public String getAttributeStr(String attribute) {
        return attributeMap.get(attribute);
    }

    public void setAttributeStr(String attribute, String value) {
        attributeMap.put(attribute, value);
    }

    /**
     * Update attributes; returns true if value was updated
     */
    public boolean update(HubitatDeviceUpdate deviceUpdate) {
        // Scans the entries in order and matches the update's name without regard to case, and the
        // first match decides the result. For example, with "Switch"="on" in the map, an update of
        // switch/ON returns false and changes nothing, while switch/off stores "off" and returns
        // true.
        for (Map.Entry<String, String> attribute : attributeMap.entrySet()) {
            String key = attribute.getKey();
            if (TextUtils.equalsIgnoreCase(key, deviceUpdate.name)) {
                // found match
                String value = attribute.getValue();
                if (TextUtils.equalsIgnoreCase(value, deviceUpdate.value)) {
                    // no changes
                    return false;
                }

                // Logs only when a non-null value is replaced; an attribute whose previous value
                // was null is updated without a trace.
                if (value != null) {
                    log.trace("update: {} ({}): key:{}: value:{} (was:{})", deviceUpdate.displayName, deviceUpdate.deviceId, key, deviceUpdate.value, value);
                }

                // attribute found, update with new value
                attribute.setValue(deviceUpdate.value);
                // setValue writes through to the map entry without changing the map's structure,
                // so changing it mid-iteration is allowed, and returning at once ends the scan.
                return true;
            }
        }

        // No key matched: the update is dropped, not inserted.
        return false;
    }

    //-------------------------------------------------------------------------------------------
    // lombok compatible methods
    //-------------------------------------------------------------------------------------------
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != this.getClass()) return false;
        final DeviceAttributes other = (DeviceAttributes) o;
        // Sizes must match first; then each of this map's values is compared with the other map's
        // value for the same key.
        if (attributeMap.size() != other.attributeMap.size()) return false;
        for (Map.Entry<String, String> entry : attributeMap.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            String val2 = other.attributeMap.get(key);
            if (!TextUtils.equals(val, val2)) return false;
        }
        return true;
    }

    public int hashCode() {
        // Both branches hash a one-element array that holds the map, so the result follows the
        // map's own hashCode.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return Arrays.hashCode(new Object[]{attributeMap});
        else
            return Arrays.hashCode(new Map[]{attributeMap});
    }
}
