package be.teletask.onvif.listeners;

import be.teletask.onvif.models.Device;

import java.util.List;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif): the listener of a
 * DiscoveryManager search.
 */
public interface DiscoveryListener {

    void onDiscoveryStarted();

    void onDevicesFound(List<Device> devices);

    void onDiscoveryFinished();
}
