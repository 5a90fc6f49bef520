/*
 * Finds ONVIF devices on the local network and asks a chosen device for its media stream
 * addresses, reporting results through the two listener interfaces declared at the end.
 * discoverDevices starts a fresh DiscoveryManager on each call and reports every OnvifDevice it
 * finds, followed by one finish event. getDeviceStreams fetches the device's media profiles and
 * then requests one stream URI per profile. All listener calls are routed through
 * Utils.runOnMainThread. The OnvifManager's response listener only logs, so it has no effect on
 * the results.
 */
package com.norviro.hubitat.api.core;

import android.net.Uri;

import be.teletask.onvif.DiscoveryManager;
import be.teletask.onvif.OnvifManager;
import be.teletask.onvif.listeners.DiscoveryListener;
import be.teletask.onvif.listeners.OnvifResponseListener;
import be.teletask.onvif.models.Device;
import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.models.OnvifMediaProfile;
import be.teletask.onvif.responses.OnvifResponse;

import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnvifDiscovery {
    private static final Logger log = LoggerFactory.getLogger(OnvifDiscovery.class);

    private OnvifManager onvifManager;
    private DiscoveryManager manager;
    /**
     * Counts the devices reported for the finish log line; reset at the start of each discovery.
     */
    private int numDevicesFound;

    public OnvifDiscovery() {
        numDevicesFound = 0;
        onvifManager = new OnvifManager();
        onvifManager.setOnvifResponseListener(new OnvifResponseListener() {
            @Override
            public void onResponse(OnvifDevice device, OnvifResponse response) {
                log.debug("onResponse: {}, {}", device.getHostName(), response);
            }

            @Override
            public void onError(OnvifDevice device, int errorCode, String errorMessage) {
                log.debug("onError: {}, {}, {}", device.getHostName(), errorCode, errorMessage);
            }
        });
    }

    /**
     * find any devices on the local network
     */
    public void discoverDevices(DeviceListener listener) {
        manager = new DiscoveryManager();
        // Limits how long each discovery runs; the value is handed to the library as is.
        manager.setDiscoveryTimeout(10000);
        numDevicesFound = 0;
        manager.discover(new DiscoveryListener() {
            @Override
            public void onDiscoveryStarted() {
            }

            @Override
            public void onDevicesFound(List<Device> devices) {
                for (Device device : devices) {
                    // Only OnvifDevice entries are counted and reported; other Device types in the
                    // same batch are skipped.
                    if (device instanceof OnvifDevice) {
                        // found device!
                        OnvifDevice onvifDevice = (OnvifDevice) device;
                        log.debug("onDevicesFound: {}, {}", onvifDevice.getHostName(), GsonHelper.toJson(onvifDevice.getAddresses()));
                        numDevicesFound++;
                        Utils.runOnMainThread(() -> listener.onResultFound(onvifDevice));
                    }
                }
            }

            @Override
            public void onDiscoveryFinished() {
                log.debug("onDiscoveryFinished: found: {}", numDevicesFound);
                Utils.runOnMainThread(listener::onDiscoveryFinished);
            }
        });
    }

    /**
     * get RTSP URL for a given device
     */
    public void getDeviceStreams(OnvifDevice device, MediaListener listener) {
        String mediaUriHost;
        // The first advertised address is parsed as a URI and only its authority is kept, so an
        // address made of scheme, host, port and path yields just host:port. A device with no
        // addresses falls back to its host name.
        if (device.getAddresses().size() > 0) {
            String firstAddress = device.getAddresses().get(0);
            Uri uri = Uri.parse(firstAddress);
            mediaUriHost = uri.getAuthority();
        } else {
            // just use IP address
            mediaUriHost = device.getHostName();
        }
        // A new OnvifDevice is built from that host alone, so the media queries go to the derived
        // host rather than to the discovered object.
        OnvifDevice mediaDevice = new OnvifDevice(mediaUriHost);
        log.debug("onDevicesFound: get media..");
        // get media for host
        onvifManager.getMediaProfiles(mediaDevice, (resultDevice, mediaProfiles) -> {
            log.debug("getMediaProfiles: device:{}, {}",
                    mediaUriHost,
                    mediaProfiles
            );
            // Each profile triggers its own stream URI request, so the listener is called once per
            // answered profile, possibly several times, and never if no profiles come back; no
            // completion callback follows.
            for (OnvifMediaProfile profile : mediaProfiles) {
                // example get 'rtsp'
                onvifManager.getMediaStreamURI(mediaDevice, profile, (device1, profile1, uri) -> {
                    log.debug("getMediaProfiles: device:{}, profile:{}, {}",
                            mediaUriHost,
                            profile,
                            uri);
                    Utils.runOnMainThread(() -> listener.onResultFound(uri));
                });
            }
        });
    }


    public interface DeviceListener {
        void onResultFound(OnvifDevice device);

        void onDiscoveryFinished();
    }

    public interface MediaListener {
        void onResultFound(String rtspUrl);
    }
}
