package be.teletask.onvif;

import be.teletask.onvif.listeners.DiscoveryListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif), with only the members this
 * app calls. This build has no ONVIF discovery: discover() reports a search that started and
 * finished without finding any device.
 */
public class DiscoveryManager {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryManager.class);

    private int discoveryTimeout;

    public void setDiscoveryTimeout(int discoveryTimeout) {
        this.discoveryTimeout = discoveryTimeout;
    }

    public void discover(DiscoveryListener listener) {
        log.debug("discover: ONVIF discovery is not supported in this build (timeout {} ms unused)", discoveryTimeout);
        listener.onDiscoveryStarted();
        listener.onDiscoveryFinished();
    }
}
