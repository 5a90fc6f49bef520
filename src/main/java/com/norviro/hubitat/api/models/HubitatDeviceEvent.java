/*
 * Holds one device event; isStateChange is kept as a string, while date is a parsed Date.
 */
package com.norviro.hubitat.api.models;

import java.util.Date;

public class HubitatDeviceEvent {
    public String unit;
    public Date date;
    public String source;
    public String label;
    public String isStateChange;
    public String value;
    public String name;
    public String device_id;
}
