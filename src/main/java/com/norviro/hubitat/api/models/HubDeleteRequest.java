/*
 * Carries the type and name of an item to delete on the hub.
 */
package com.norviro.hubitat.api.models;

public class HubDeleteRequest {
    public String type;
    public String name;
}
