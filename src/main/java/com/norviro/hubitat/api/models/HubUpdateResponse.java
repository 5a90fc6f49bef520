/*
 * Holds an update check reply: whether an upgrade is offered, its version, release notes and a
 * status.
 */
package com.norviro.hubitat.api.models;

/**
 * Hubitat "update" response
 */
public class HubUpdateResponse {
    public boolean upgrade;
    public String version;
    public String releaseNotesUrl;
    public String releaseNotesContent;
    public String status;
}
