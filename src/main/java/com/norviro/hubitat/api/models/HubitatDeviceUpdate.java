/*
 * Holds one device attribute change and builds a one-line summary of it.
 */
package com.norviro.hubitat.api.models;

public class HubitatDeviceUpdate {
    public String name;
    public String unit;
    public String descriptionText;
    public String source;
    public String hubId;
    public String locationId;
    public String value;
    public String displayName;
    public String deviceId;
    public String installedAppId;

    public String getUserDesc() {
        // With displayName Lamp, name switch and value on, this gives "Lamp: switch is on"; a null
        // field prints as null.
        return displayName + ": " + name + " is " + value;
    }
}
