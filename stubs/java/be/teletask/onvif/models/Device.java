package be.teletask.onvif.models;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif): a device on the network, with
 * only the members this app calls.
 */
public class Device {
    private final String hostName;

    public Device(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
}
