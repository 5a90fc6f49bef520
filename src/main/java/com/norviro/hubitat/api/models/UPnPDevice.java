package com.norviro.hubitat.api.models;

import java.net.URL;

/**
 * Device that answered an SSDP search: url is the LOCATION header of its reply (the address of its
 * description document).
 */
public class UPnPDevice {
    public URL url;

    public UPnPDevice(URL url) {
        this.url = url;
    }

    /**
     * host (IP address) taken from url
     */
    public String getHost() {
        return url != null ? url.getHost() : null;
    }
}
