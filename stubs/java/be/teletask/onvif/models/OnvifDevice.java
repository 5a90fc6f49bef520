package be.teletask.onvif.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif): an ONVIF camera at a host,
 * with the service addresses it announced, with only the members this app calls.
 */
public class OnvifDevice extends Device {
    private final List<String> addresses = new ArrayList<>();

    public OnvifDevice(String hostName) {
        super(hostName);
    }

    public List<String> getAddresses() {
        return addresses;
    }
}
