/*
 * Describes one mode by numeric id and name, with a flag for whether it is active.
 */
package com.norviro.hubitat.api.models;

public class HubitatMode {
    public int id;
    public String name;
    public boolean active;
}
