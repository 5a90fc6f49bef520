/*
 * Holds the status string returned after a delete request.
 */
package com.norviro.hubitat.api.models;

public class HubDeleteResponse {
    public String status;
}
